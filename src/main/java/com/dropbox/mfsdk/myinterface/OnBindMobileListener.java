package com.dropbox.mfsdk.myinterface;

/**
 * Result of associating a phone number with the account.
 */
public interface OnBindMobileListener {
    void onSuccess(String msg);

    void onFailed(String error);
}
