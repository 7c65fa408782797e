package com.dropbox.mfsdk.myinterface;

/**
 * Result of sending a verification code to a phone number.
 */
public interface OnSendMobileVerificationCodeListener {
    void onSuccess(String msg);

    void onFailed(String error);
}
