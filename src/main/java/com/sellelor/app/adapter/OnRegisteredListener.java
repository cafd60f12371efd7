package com.sellelor.app.adapter;

/**
 * Callback to be invoked when a registration id is received.
 */
public interface OnRegisteredListener {

    /**
     * The received registration id arrives as a String.
     */
    void onRegister(String id);
}
