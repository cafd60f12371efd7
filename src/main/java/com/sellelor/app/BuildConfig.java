package com.sellelor.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
