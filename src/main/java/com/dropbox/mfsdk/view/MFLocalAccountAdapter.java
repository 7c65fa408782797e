/*
 * Backs a list of stored accounts. getView inflates or reuses a row, fills its two text views from
 * the AccountEntry at that position, and sets a click listener. That listener passes the entry's
 * username and from value to the OnAccountSelectListener. The list is kept as given, not copied.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.AccountEntry;
import app.util.MfResourceUtil;

import java.util.List;

/**
 * Rows of the accounts used on this device, each showing the account and the platform it came
 * from. Tapping a row hands both to the listener.
 */
public class MFLocalAccountAdapter extends BaseAdapter {

    public interface OnAccountSelectListener {
        void onAccountSelected(String account, String from);
    }

    private final Context context;
    private final List<AccountEntry> accounts;
    private final OnAccountSelectListener listener;

    public MFLocalAccountAdapter(Context context, List<AccountEntry> accounts, OnAccountSelectListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getItem is never
        // reached.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public AccountEntry getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever rows are added or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // convertView is a recycled row of the same layout; inflating only when none is given
        // avoids a new view per scrolled row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(MfResourceUtil.getLayout(context, "mf_item_account"), parent, false);
        }
        final AccountEntry entry = getItem(position);
        ((TextView) view.findViewById(MfResourceUtil.getId(context, "mf_item_username"))).setText(entry.getUsername());
        ((TextView) view.findViewById(MfResourceUtil.getId(context, "mf_item_from"))).setText(entry.getFrom());
        // The listener is replaced on every bind because a recycled row would otherwise report the
        // entry it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountSelected(entry.getUsername(), entry.getFrom());
            }
        });
        return view;
    }
}
