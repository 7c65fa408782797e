package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.Crypto;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import app.analytics.EventTracker;
import app.auth.LoginPlatform;
import app.callback.ResponseCallback;
import app.model.AccountEntry;
import app.model.UserAccounts;
import app.model.UserProfile;
import app.net.ApiClient;
import app.util.MfStorage;
import app.util.SavedCredentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the SDK's screens, one view at a time. The intent that opens it picks the first view
 * (login, bind, game hub or pay center); the views then switch between themselves through
 * showView. The login and bind requests of those views, and the Google and Facebook sign-in
 * results they wait for, are handled here.
 */
public class MFActivity extends Activity {
    public static final int VIEW_LOGIN = 1;
    public static final int VIEW_BIND = 2;
    public static final int VIEW_GAME_HUB = 3;
    public static final int VIEW_PAY_CENTER = 4;

    /** Request code of the Google sign-in screen the login and bind views start. */
    static final int GOOGLE_SIGN_IN = 1009;

    public CallbackManager callbackManager;
    public GoogleSignInClient googleSignInClient;

    private int viewType;
    private FrameLayout content;
    private ProgressBar loading;
    private MfDialog loadingDialog;
    private View firstView;
    private View currentView;

    /** Opens the SDK screen viewType; url is the page of the web views, sku the pay center's product. */
    public static void start(Activity activity, int viewType, String url, String sku) {
        Intent intent = new Intent(activity, MFActivity.class);
        intent.putExtra("view", viewType);
        intent.putExtra("url", url);
        intent.putExtra("sku", sku);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        callbackManager = CallbackManager.Factory.create();

        FrameLayout root = new FrameLayout(this);
        content = new FrameLayout(this);
        root.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        viewType = getIntent().getIntExtra("view", VIEW_LOGIN);
        String url = getIntent().getStringExtra("url");
        switch (viewType) {
            case VIEW_BIND:
                firstView = new RegistView(this);
                break;
            case VIEW_GAME_HUB:
                firstView = new GameHubView(this, this, url);
                break;
            case VIEW_PAY_CENTER:
                firstView = new PayCenterView(this, this, url, getIntent().getStringExtra("sku"));
                break;
            default:
                firstView = new LoginViewNew(this);
                break;
        }
        showView(firstView);
    }

    /** Replaces the view on screen. */
    public void showView(View view) {
        content.removeAllViews();
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        currentView = view;
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    /** Shows a spinner in a dialog the user cannot dismiss, while a login request runs. */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MfDialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Builds the Google sign-in client, asking for the account's id, profile and email. */
    public void initGoogleSignIn() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GOOGLE_SIGN_IN) {
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            String email = account.getEmail() == null ? "" : account.getEmail();
            if (viewType == VIEW_BIND) {
                bindAccount(LoginPlatform.Google.name(), account.getId(), "", email, account.getDisplayName());
            } else {
                notifyLogin(LoginPlatform.Google.name(), account.getId(), "", email, account.getDisplayName());
            }
        } catch (ApiException e) {
            showError("Google sign-in failed: " + e.getStatusCode());
            if (viewType == VIEW_BIND) {
                MF.bindFailed(e.getStatusCode(), e.getMessage());
            } else {
                MF.switchFailed(e.getStatusCode(), e.getMessage());
            }
        }
    }

    /**
     * Logs in (switches to) the account uid of platform. On success the game's listener gets the
     * signed user as action 2 and the screen closes.
     */
    public void notifyLogin(final String platform, final String uid, final String password, String email, String name) {
        showLoadingDialog();
        ApiClient.switchMfAccount(platform, uid, password, email, name, new ResponseCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile data) {
                signedIn(platform, uid, password, data, MF.ACTION_SWITCH);
                if (data.getNew() == 1) {
                    EventTracker.getInstance().logRegistration(MFActivity.this);
                }
                EventTracker.getInstance().logLogin(MFActivity.this);
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                hideLoadingDialog();
                showError(msg);
                MF.switchFailed(code, msg);
            }
        });
    }

    /**
     * Binds the account to the current user. On success the game's listener gets the signed user
     * as action 4 and the screen closes.
     */
    public void bindAccount(final String platform, final String account, final String password, String email, String nick) {
        showLoadingDialog();
        ApiClient.bindMfAccount(platform, account, password, email, nick, new ResponseCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile data) {
                signedIn(platform, account, password, data, MF.ACTION_BIND);
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                hideLoadingDialog();
                showError(msg);
                MF.bindFailed(code, msg);
            }
        });
    }

    /**
     * Keeps the new token, adds the account to the device's account list, keeps an account
     * login's credentials for the next visit, and hands the signed user to the game.
     */
    private void signedIn(String platform, String account, String password, UserProfile data, int action) {
        MfStorage storage = MfStorage.getInstance(this);
        storage.putString("token", data.getToken());
        UserAccounts saved = (UserAccounts) storage.getObject("mf_account");
        List<AccountEntry> accounts = new ArrayList<>();
        if (saved != null && saved.getAccounts() != null) {
            accounts.addAll(saved.getAccounts());
        }
        boolean known = false;
        for (AccountEntry entry : accounts) {
            known |= account.equals(entry.getUsername()) && platform.equals(entry.getFrom());
        }
        if (!known) {
            AccountEntry entry = new AccountEntry();
            entry.setUsername(account);
            entry.setFrom(platform);
            accounts.add(entry);
            storage.putObject("mf_account", new UserAccounts(accounts));
        }
        if (LoginPlatform.MBean.name().equals(platform)) {
            SavedCredentials.save(this, account, password);
        }
        data.setSignature(Crypto.MakeSignature(data));
        MF.mfContext.listener.onSuccess(action, JSON.toJSONString(data));
        hideLoadingDialog();
        finish();
    }

    private void showError(String msg) {
        if (currentView instanceof LoginViewNew) {
            ((LoginViewNew) currentView).showError(msg);
        } else if (currentView instanceof RegistView) {
            ((RegistView) currentView).showError(msg);
        }
    }

    /** Back leads from a later view to the one the screen opened with, and from that one out. */
    @Override
    public void onBackPressed() {
        if (currentView != firstView) {
            showView(firstView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
