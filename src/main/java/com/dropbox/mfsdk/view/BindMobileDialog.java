/*
 * Shows a dialog that the user cannot cancel and that links a phone number in two steps. The send
 * button calls sendVerificationCode, which asks for a code for the chosen dialing prefix and phone
 * number, then starts a 60-second countdown that keeps the send button disabled. The confirm
 * button calls bindMobile, which submits the typed code. onCreate builds all views, the timer and
 * the spinner handler, so both request methods depend on it having run. Both fields report errors
 * in one shared error text, and any edit clears it.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.net.ApiClient;
import app.util.MfResourceUtil;

import com.dropbox.mfsdk.myinterface.OnBindMobileListener;
import com.dropbox.mfsdk.myinterface.OnSendMobileVerificationCodeListener;

import java.util.ArrayList;
import java.util.List;

public class BindMobileDialog extends Dialog {

    private TextView errorView, confirmView, sendCodeView;
    private EditText codeEdit, phoneEdit;
    private Spinner countrySpinner;

    /**
     * Built in onCreate and started only after a code is sent successfully.
     */
    private CountDownTimer countDownTimer;

    /**
     * countryCode holds the dialing prefix without the plus sign and is updated by the spinner.
     * Its initial value matches the spinner's first entry, so a send before any selection still
     * carries a prefix. phoneNumber holds the last trimmed number read by sendVerificationCode.
     */
    private String countryCode = "886", phoneNumber;

    /**
     * Outer callback told about bind results. It stays null when the first two constructors are
     * used, hence the null checks before each call.
     */
    private OnBindMobileListener listener;

    public BindMobileDialog(@NonNull Context context) {
        super(context);
    }

    public BindMobileDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BindMobileDialog(@NonNull Context context, int themeResId, OnBindMobileListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    /**
     * Validates the trimmed code, then passes only the code to associatePhone; the phone number
     * and prefix are not passed here. Confirm is disabled while the request runs so repeated taps
     * cannot start a second one, and each callback turns it back on.
     */
    private void bindMobile() {
        if (codeEdit.getText().toString().trim().isEmpty()) {
            errorView.setText(MfResourceUtil.getString(getContext(), "mf_code_empty_toast"));
            return;
        }
        errorView.setText("");
        confirmView.setEnabled(false);
        String code = codeEdit.getText().toString().trim();
        ApiClient.associatePhone(getContext(), code, new OnBindMobileListener() {
            @Override
            public void onFailed(String error) {
                errorView.setText(error);
                confirmView.setEnabled(true);
                if (listener != null) listener.onFailed(error);
            }

            @Override
            public void onSuccess(String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                confirmView.setEnabled(true);
                // The dialog is dismissed before the outer listener hears of the success.
                dismiss();
                if (listener != null) listener.onSuccess(msg);
            }
        });
    }

    /**
     * Reads and trims the phone number and rejects an empty one, then asks for a code to be sent
     * to countryCode plus phoneNumber. The send button stays disabled from the tap until a failure
     * re-enables it or the countdown ends. Failures show only in the dialog and never reach the
     * outer listener.
     */
    private void sendVerificationCode() {
        phoneNumber = phoneEdit.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            errorView.setText(MfResourceUtil.getString(getContext(), "mf_phone_empty_toast"));
            return;
        }
        errorView.setText("");
        sendCodeView.setEnabled(false);
        ApiClient.sendVerificationCode(getContext(), countryCode, phoneNumber, new OnSendMobileVerificationCodeListener() {
            @Override
            public void onFailed(String error) {
                errorView.setText(error);
                sendCodeView.setEnabled(true);
            }

            @Override
            public void onSuccess(String msg) {
                // the send button is re-enabled when the countdown finishes
                countDownTimer.start();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();
        // The layout is resolved by name at runtime through getIdentifier rather than compiled
        // resource constants. A name that does not exist yields id 0, and inflating id 0 throws.
        View view = LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_dialog_bind_phone", "layout", packageName), null);
        setContentView(view);
        // Back presses and outside taps do not close the dialog. In this code, the close icon and
        // a successful bind are the only paths to dismiss.
        setCancelable(false);

        ImageView close = view.findViewById(MfResourceUtil.getId(getContext(), "mf_dialog_close"));
        phoneEdit = view.findViewById(MfResourceUtil.getId(getContext(), "mf_et_phone"));
        codeEdit = view.findViewById(MfResourceUtil.getId(getContext(), "mf_et_verification"));
        ImageView clear = view.findViewById(MfResourceUtil.getId(getContext(), "mf_clear_phone"));
        sendCodeView = view.findViewById(MfResourceUtil.getId(getContext(), "mf_send_code"));
        confirmView = view.findViewById(MfResourceUtil.getId(getContext(), "tv_confirm"));
        errorView = view.findViewById(MfResourceUtil.getId(getContext(), "mf_error"));
        countrySpinner = view.findViewById(MfResourceUtil.getId(getContext(), "spinner"));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
                phoneEdit.requestFocus();
            }
        });

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMobile();
            }
        });

        // Editing either field clears the shared error text, so a stale message never sits next to
        // new input.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorView.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorView.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A sixty-second countdown that ticks once a second. The label shows whole seconds left by
        // integer division; for example, 42500 ms remaining displays as 42s.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText(MfResourceUtil.getString(getContext(), "mf_send_code"));
            }
        };

        // Display entries in spinner order. The handler below strips the plus sign to get the
        // prefix, and the final localized entry sits at index 6.
        final List<String> countryList = new ArrayList<>();
        countryList.add("+886");
        countryList.add("+852");
        countryList.add("+853");
        countryList.add("+82");
        countryList.add("+65");
        countryList.add("+60");
        countryList.add(MfResourceUtil.getString(getContext(), "mf_other"));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), MfResourceUtil.getLayout(getContext(), "mf_item_spinner"), countryList);
        countrySpinner.setAdapter(arrayAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the last entry ("other") carries no country code
                if (position == 6) {
                    // This index is hard-wired, so the check must change if entries are added or
                    // removed above the final one.
                    countryCode = "";
                } else {
                    // Example: selecting +852 at position 1 leaves countryCode as 852.
                    countryCode = countryList.get(position).replace("+", "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
