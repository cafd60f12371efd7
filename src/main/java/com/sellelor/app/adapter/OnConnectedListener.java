package com.sellelor.app.adapter;

/**
 * Callback to be invoked when an HTTP connection is made.
 */
public interface OnConnectedListener {

    /**
     * Carries no arguments, so the call itself says nothing about the connection.
     */
    void httpConnect();
}
