/*
 * Builds the account binding screen: a form for account, password, confirmation and optional
 * email, plus Google, Facebook and Play Games buttons and a policy line with clickable agreement
 * links. The constructor reads the stored AppConfig, and then initViews inflates the layout,
 * resolves every view id by name, applies the theme, registers this view as the click listener and
 * sets up the links. onClick routes each button. Sign-up and the three third-party buttons must
 * first pass validateAgreement; their successful paths end in the activity's bindAccount, and
 * failures go to showError or MF.bindFailed. A checked agreement is persisted in MfStorage, so the
 * box starts checked on later screens.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.auth.LoginPlatform;
import app.auth.PushChannel;
import app.model.AppConfig;
import app.model.GlobalConfig;
import app.net.SdkConfig;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.google.GameDataManager;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.util.EmailValidator;
import app.util.Logger;
import app.util.MfResourceUtil;
import app.util.MfStorage;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class RegistView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = RegistView.class.getSimpleName();

    /**
     * Refers to this same view, because the layout is inflated with this as its root and attached
     * to it.
     */
    private View rootView;

    private Resources resources;
    private MFActivity activity;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText rePasswordEdit;
    private EditText emailEdit;
    private CheckBox agreementCheckBox;
    private ImageView showPasswordIcon;
    private ImageView showConfirmPasswordIcon;
    private TextView errorView;

    private String packageName;
    /**
     * Resource ids are resolved by name in initViews, and onClick compares the clicked view's id
     * against them.
     */
    private int backButtonId;
    private int signUpId;
    private int policyTextId;
    private int googleLoginId;
    private int facebookLoginId;
    private int playGameLoginId;
    private int tvPlayGameId;
    private int clearAccountId;
    private int clearEmailId;
    private int showPasswordId;
    private int showConfirmPasswordId;
    private int accountTitleId;

    private final AppConfig config;

    /**
     * Holds the values read from the form on the last sign-up attempt.
     */
    String account;
    String password;

    // Agreement dialogs
    private AgreementDialog termsDialog;
    /**
     * Each dialog is created on the first click of its link and reused on later clicks.
     */
    private AgreementDialog policyDialog;
    private AgreementDialog rulesDialog;

    public RegistView(Context context) {
        super(context);
        activity = (MFActivity) context;
        // Must run before initViews, which reads the login portal list from this config.
        config = (AppConfig) MfStorage.getInstance(getContext()).getObject("mf_config");
        initViews();
    }

    /**
     * Returns true when the caller must stop: when the box is unchecked (a toast explains why) and
     * also when the checkbox is absent. When the box is checked, it stores a marker that
     * setupAgreementLinks reads to pre-check the box next time.
     */
    private boolean validateAgreement() {
        if (agreementCheckBox == null) {
            return true;
        }

        if (!agreementCheckBox.isChecked()) {
            // When none of IsKoLocal, IsUsEu and IsTh is set, the lucy variant of the warning is
            // shown.
            String warningText = !RemoteRequestUrl.IsKoLocal && !RemoteRequestUrl.IsUsEu && !RemoteRequestUrl.IsTh ? MfResourceUtil.getString(getContext(), "toast_agreement_lucy") : MfResourceUtil.getString(getContext(), "toast_agreement");
            Toast.makeText(getContext(), warningText, Toast.LENGTH_SHORT).show();
            return true;
        }

        MfStorage.getInstance(getContext()).putString("agreement", "agreement");
        return false;
    }

    private void setupAgreementLinks() {
        // Any stored value counts, and validateAgreement writes one only after a checked
        // submission.
        if (MfStorage.getInstance(getContext()).getString("agreement") != null) {
            agreementCheckBox.setChecked(true);
        }

        Locale currentLanguage;
        // API 24 introduced the locale list; older versions read the single locale field. Only the
        // primary locale's language decides which span offsets apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLanguage = getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLanguage = getResources().getConfiguration().locale;
        }

        // Configure spans for clickable links
        ForegroundColorSpan termsColorSpan = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan termsUnderlineSpan = new UnderlineSpan();
        // Each link gets its own span instances, because setting the same span object again on a
        // Spannable moves it instead of adding a second copy.
        ForegroundColorSpan policyColorSpan = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan policyUnderlineSpan = new UnderlineSpan();

        SpannableString spannableString;

        // Create click listeners
        ClickableSpan termsClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (termsDialog == null) {
                    termsDialog = new AgreementDialog(activity, AgreementType.terms);
                }
                termsDialog.show();
            }
        };

        ClickableSpan policyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (policyDialog == null) {
                    policyDialog = new AgreementDialog(activity, AgreementType.policy);
                }
                policyDialog.show();
            }
        };

        // The offsets below are hard-coded character ranges into the localized text, with the end
        // index exclusive; for example, the English terms link covers indices 23 to 38, which is
        // 16 characters. Changing the wording of the string resource means updating these numbers.
        // A language other than zh, ko, en or th gets the text with no links at all.
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsTh) {
            spannableString = new SpannableString(AndroidUtil.getStringResource(activity, "mf_policy"));

            if (currentLanguage.getLanguage().equals("zh")) {
                spannableString.setSpan(termsColorSpan, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (currentLanguage.getLanguage().equals("ko")) {
                spannableString.setSpan(termsColorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (currentLanguage.getLanguage().equals("en")) {
                spannableString.setSpan(termsColorSpan, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 23, 39, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 44, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 44, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 44, 58, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (currentLanguage.getLanguage().equals("th")) {
                spannableString.setSpan(termsColorSpan, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 18, 40, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 45, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 45, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 45, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // The lucy text carries a third link, which opens the rules dialog, in addition to
            // terms and policy.
            spannableString = new SpannableString(AndroidUtil.getStringResource(activity, "mf_policy_lucy"));
            ForegroundColorSpan rulesColorSpan = new ForegroundColorSpan(Color.parseColor("#598eef"));
            UnderlineSpan rulesUnderlineSpan = new UnderlineSpan();

            ClickableSpan rulesClickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (rulesDialog == null) {
                        rulesDialog = new AgreementDialog(activity, AgreementType.rules);
                    }
                    rulesDialog.show();
                }
            };

            if (currentLanguage.getLanguage().equals("zh")) {
                spannableString.setSpan(termsColorSpan, 7, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 7, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 12, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 12, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(rulesColorSpan, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesUnderlineSpan, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesClickSpan, 18, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (currentLanguage.getLanguage().equals("ko")) {
                spannableString.setSpan(termsColorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(rulesColorSpan, 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesUnderlineSpan, 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesClickSpan, 14, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (currentLanguage.getLanguage().equals("en")) {
                spannableString.setSpan(termsColorSpan, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 23, 39, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 41, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 41, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 41, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(rulesColorSpan, 60, 76, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesUnderlineSpan, 60, 76, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesClickSpan, 60, 76, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (currentLanguage.getLanguage().equals("th")) {
                spannableString.setSpan(termsColorSpan, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsUnderlineSpan, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(termsClickSpan, 18, 40, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(policyColorSpan, 44, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyUnderlineSpan, 44, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(policyClickSpan, 44, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(rulesColorSpan, 74, 94, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesUnderlineSpan, 74, 94, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(rulesClickSpan, 74, 94, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // Update TextView with SpannableString and set movement method for clicks
        TextView policyTextView = rootView.findViewById(policyTextId);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would render
        // but not respond. A transparent highlight colour hides the selection flash on tap.
        policyTextView.setText(spannableString);
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        policyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Starts a Facebook login and, on success, fetches the profile so it can be bound. When
     * messenger is enabled and the page id is missing, the exception is thrown to onClick, which
     * reports it through MF.switchFailed.
     */
    private void loginWithFacebook() throws PackageManager.NameNotFoundException {
        // Logging out first clears any cached session, so each click starts a fresh login.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(activity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws if id or name is absent, and the catch then reports
                            // code 4011; email falls back to an empty string.
                            String userId = object.getString("id");
                            String email = object.optString("email", "");
                            String nick = object.getString("name");

                            activity.bindAccount(LoginPlatform.Facebook.name(), userId, "", email, nick);
                        } catch (Exception e) {
                            showError(e.getMessage());
                            MF.bindFailed(4011, e.getMessage());
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,gender,link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancel is reported as 4009 and an SDK error as 4010.
                Logger.error("FB_LOGIN", "cancel");
                showError("Facebook login cancel");
                MF.bindFailed(4009, "Facebook login cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Logger.error(TAG, "FBException" + e.toString());
                showError("FacebookException" + e.getMessage());
                MF.bindFailed(4010, e.getMessage());
            }
        });

        // Only the exact string "1" adds the messenger permission. That path requires a non-empty
        // com.facebook.PAGE_ID entry in the application meta-data.
        if (GlobalConfig.with_messenger.equals("1")) {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String pageId = info.metaData.getString("com.facebook.PAGE_ID");
            if (pageId == null || pageId.isEmpty())
                throw new PackageManager.NameNotFoundException("Invalid facebook page id!");

            LoginManager.getInstance().setMessengerPageId(pageId).logInWithReadPermissions(activity
                    , Arrays.asList("user_messenger_contact", "public_profile", "email"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity
                    , Arrays.asList("public_profile", "email"));
        }
    }

    private void loginWithGoogle() {
        // The sign-in client is created lazily on first use.
        if (activity.googleSignInClient == null) {
            activity.initGoogleSignIn();
        }
        Intent signInIntent = activity.googleSignInClient.getSignInIntent();
        // The sign-in result returns to the activity's onActivityResult under this request code.
        activity.startActivityForResult(signInIntent, MFActivity.GOOGLE_SIGN_IN);
    }

    //login with google play games
    private void loginWithPlayGame() {
        // Two steps: sign in to Play Games, then fetch the current player. A failure of either is
        // reported with code -1.
        GameDataManager.getInstance().googleGameSignIn(activity, new GameDataManager.MGoogleGameSignInCallBack() {
            @Override
            public void onSuccess() {
                // The Play Games success callback only confirms sign-in; the player id and display
                // name used for binding come from this second call.
                GameDataManager.getInstance().getCurrentPlayer(activity, new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        activity.bindAccount(LoginPlatform.PlayGame.name(), player.getPlayerId(), "", "", player.getDisplayName());
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        MF.bindFailed(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(String result) {
                MF.bindFailed(-1, result);
            }
        });
    }

    /**
     * Every id is looked up by name in the host package; a name missing from the resources yields
     * 0, and the later findViewById then returns null.
     */
    public void initViews() {
        resources = activity.getResources();
        packageName = activity.getPackageName();

        backButtonId = resources.getIdentifier("mf_back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        policyTextId = resources.getIdentifier("tv_policy", "id", packageName);
        googleLoginId = resources.getIdentifier("login_google", "id", packageName);
        facebookLoginId = resources.getIdentifier("login_facebook", "id", packageName);
        playGameLoginId = resources.getIdentifier("login_play_game", "id", packageName);
        tvPlayGameId = resources.getIdentifier("tv_play_game", "id", packageName);
        int cbAgreementId = resources.getIdentifier("cb_agreement", "id", packageName);
        int registerTopId = resources.getIdentifier("register_top", "id", packageName);
        int rootRegisterId = resources.getIdentifier("root_register", "id", packageName);
        clearAccountId = resources.getIdentifier("clear_account", "id", packageName);
        clearEmailId = resources.getIdentifier("clear_email", "id", packageName);
        showPasswordId = resources.getIdentifier("show_password", "id", packageName);
        showConfirmPasswordId = resources.getIdentifier("show_confirm_password", "id", packageName);
        accountTitleId = resources.getIdentifier("mf_account_title", "id", packageName);

        // Inflating with this as the root attaches the layout to this view, so
        // rootView.findViewById and findViewById search the same children.
        rootView = LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_register_layout", "layout", packageName), this);

        //init thirdParty
        if (config.getLogin_portal() != null) {
            // Each third-party button is shown only when the login portal string contains its key
            // (a substring match). With no portal list, the visibility set in the layout stays.
            if (config.getLogin_portal().contains("google")) {
                rootView.findViewById(googleLoginId).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(googleLoginId).setVisibility(View.GONE);
            }

            if (config.getLogin_portal().contains("facebook")) {
                rootView.findViewById(facebookLoginId).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(facebookLoginId).setVisibility(View.GONE);
            }

            if (config.getLogin_portal().contains("playgame")) {
                rootView.findViewById(playGameLoginId).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(playGameLoginId).setVisibility(View.GONE);
            }
        }

        accountEdit = rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordEdit = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        rePasswordEdit = rootView.findViewById(resources.getIdentifier("re_password", "id", packageName));
        emailEdit = rootView.findViewById(resources.getIdentifier("email", "id", packageName));
        agreementCheckBox = rootView.findViewById(cbAgreementId);
        showPasswordIcon = findViewById(showPasswordId);
        showConfirmPasswordIcon = findViewById(showConfirmPasswordId);
        errorView = rootView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        TextView accountTitle = rootView.findViewById(accountTitleId);
        TextView version = rootView.findViewById(resources.getIdentifier("tv_version", "id", packageName));
        version.setText(SdkConfig.sdkVersion);
        TextView tvPlayGame = rootView.findViewById(tvPlayGameId);
        // The mf_game_login string is a format pattern filled with the game name.
        tvPlayGame.setText(String.format(MfResourceUtil.getString(activity, "mf_game_login"), SdkConfig.gameName));

        // The three theme checks are independent. Each one picks a landscape or portrait header
        // image, applies it, and sets a light background.
        if (GlobalConfig.theme.equals(PushChannel.lky.string())) {
            int registerTopImage;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                registerTopImage = resources.getIdentifier("login_top_billion", "drawable", packageName);
            } else {
                registerTopImage = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }
            ((ImageView) rootView.findViewById(registerTopId)).setImageDrawable(resources.getDrawable(registerTopImage));
            rootView.findViewById(rootRegisterId).setBackgroundColor(0xfffbfbfb);
            accountTitle.setText(MfResourceUtil.getString(getContext(), "mf_billion_bind"));
        }

        if (GlobalConfig.theme.equals(PushChannel.hms.string())) {
            int loginTopImage;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loginTopImage = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            } else {
                loginTopImage = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }
            ((ImageView) rootView.findViewById(registerTopId)).setImageDrawable(resources.getDrawable(loginTopImage));
            rootView.findViewById(rootRegisterId).setBackgroundColor(0xfffbfbfb);
            accountTitle.setText(MfResourceUtil.getString(getContext(), "mf_hms_bind"));
        }
        if (GlobalConfig.theme.equals(PushChannel.emt.string())) {
            int loginTopImage;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loginTopImage = resources.getIdentifier("login_top_emt", "drawable", packageName);
            } else {
                loginTopImage = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }
            ((ImageView) rootView.findViewById(registerTopId)).setImageDrawable(resources.getDrawable(loginTopImage));
            rootView.findViewById(rootRegisterId).setBackgroundColor(0xfffbfbfb);
            // INVISIBLE hides the title but keeps its space in the layout.
            accountTitle.setVisibility(INVISIBLE);
        }

        rootView.findViewById(backButtonId).setOnClickListener(this);
        rootView.findViewById(signUpId).setOnClickListener(this);
        rootView.findViewById(facebookLoginId).setOnClickListener(this);
        rootView.findViewById(googleLoginId).setOnClickListener(this);
        rootView.findViewById(clearAccountId).setOnClickListener(this);
        rootView.findViewById(clearEmailId).setOnClickListener(this);
        rootView.findViewById(showPasswordId).setOnClickListener(this);
        rootView.findViewById(showConfirmPasswordId).setOnClickListener(this);
        rootView.findViewById(playGameLoginId).setOnClickListener(this);

        // Must come after inflation, because it reads rootView and agreementCheckBox.
        setupAgreementLinks();
    }

    public void showError(final String msg) {
        // A null message is dropped, which covers exceptions whose getMessage returns null.
        if (errorView == null || msg == null) return;

        // Posting to the UI thread lets callbacks on any thread update the error text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorView.setText(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButtonId) {
            activity.finish();
        } else if (view.getId() == signUpId) {
            // Checks run in a fixed order and stop at the first failure: agreement, account
            // length, email, password length, then password match.
            boolean notValid = validateAgreement();
            if (notValid)
                return;

            account = accountEdit.getText().toString();
            password = passwordEdit.getText().toString();
            String retype = rePasswordEdit.getText().toString();
            String email = emailEdit.getText().toString();

            // The length must be 6 to 18 characters inclusive: a 5-character account is rejected
            // and an 18-character one passes.
            if (account.length() < 6 || account.length() > 18) {
                showError(MfResourceUtil.getString(getContext(), "account_invalid"));
                return;
            }

            // Email is optional; only a non-empty value goes through the validator.
            if (!email.isEmpty() && !EmailValidator.isValid(email)) {
                showError(MfResourceUtil.getString(getContext(), "email_invalid"));
                return;
            }

            if (password.length() < 6 || password.length() > 18) {
                showError(MfResourceUtil.getString(getContext(), "password_invalid"));
                return;
            }

            if (!password.equals(retype)) {
                showError(MfResourceUtil.getString(getContext(), "password_inconsistency"));
                return;
            }

            // Account and password go to bindAccount as typed, with an empty nick.
            activity.bindAccount(LoginPlatform.MBean.name(), account, password, email, "");
        } else if (view.getId() == googleLoginId) {
            boolean notValid = validateAgreement();
            if (notValid)
                return;
            loginWithGoogle();
        } else if (view.getId() == facebookLoginId) {
            boolean notValid = validateAgreement();
            if (notValid)
                return;
            try {
                loginWithFacebook();
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("Facebook login", e.getMessage());
                // A missing messenger page id ends up here and is reported with code 208.
                MF.switchFailed(208, e.getMessage());
            }
        } else if (view.getId() == clearAccountId) {
            accountEdit.setText("");
        } else if (view.getId() == clearEmailId) {
            emailEdit.setText("");
        } else if (view.getId() == showPasswordId || view.getId() == showConfirmPasswordId) {
            // The toggle depends on whether the password field holds the hidden text-password
            // type. If so, both fields become visible; otherwise both return to hidden. Both icons
            // change together, so either eye button flips both fields.
            if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // VISIBLE_PASSWORD is set without TYPE_CLASS_TEXT, so the equality check fails on
                // the next click and the else branch restores hiding.
                rePasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                showPasswordIcon.setImageDrawable(MfResourceUtil.getDrawable(activity, "ic_show_pwd"));
                showConfirmPasswordIcon.setImageDrawable(MfResourceUtil.getDrawable(activity, "ic_show_pwd"));
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                rePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                showPasswordIcon.setImageDrawable(MfResourceUtil.getDrawable(activity, "ic_hide_pwd"));
                showConfirmPasswordIcon.setImageDrawable(MfResourceUtil.getDrawable(activity, "ic_hide_pwd"));
            }

            // After the input type changes, the caret is placed at the end of whichever field has
            // focus.
            if (passwordEdit.isFocused()) {
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
            if (rePasswordEdit.isFocused()) {
                rePasswordEdit.setSelection(rePasswordEdit.getText().length());
            }
        } else if (view.getId() == playGameLoginId) {
            boolean notValid = validateAgreement();
            if (notValid)
                return;
            loginWithPlayGame();
        }
    }

}
