package com.sellelor.app.adapter;

/**
 * Callback to be invoked when a feature is enabled or declined.
 */
public interface OnEnabledListener {

    /**
     * The two methods report the two outcomes, and neither carries any data.
     */
    void onEnabled();
    void onDeclined();
}
