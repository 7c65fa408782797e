package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import app.model.AccountEntry;

import java.util.List;

/**
 * Lists the accounts saved on this device; picking one is reported to the listener, which logs in
 * with it.
 */
public class AccountSelectDialog extends Dialog {
    private final List<AccountEntry> accounts;
    private final MFLocalAccountAdapter.OnAccountSelectListener listener;

    public AccountSelectDialog(Activity activity, List<AccountEntry> accounts, MFLocalAccountAdapter.OnAccountSelectListener listener) {
        super(activity);
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(getContext());
        listView.setAdapter(new MFLocalAccountAdapter(getContext(), accounts, listener));
        setContentView(listView);
    }
}
