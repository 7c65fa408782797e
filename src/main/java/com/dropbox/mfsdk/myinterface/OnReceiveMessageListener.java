package com.dropbox.mfsdk.myinterface;

/**
 * Told of customer-service messages waiting for the user.
 */
public interface OnReceiveMessageListener {
    void onReceiveMessage(int code, int rType);
}
