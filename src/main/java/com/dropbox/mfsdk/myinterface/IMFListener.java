package com.dropbox.mfsdk.myinterface;

import com.android.billingclient.api.Purchase;

/**
 * The game's listener for SDK results: each code names the action (1 login, 2 switch, 3 pay, ...).
 */
public interface IMFListener {
    void onSuccess(int code, String msg);

    void onFailed(int code, int subCode, String msg);

    void onQuit(int code, String msg);

    void onPurchasesUpdate(Purchase purchase);
}
