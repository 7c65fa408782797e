/*
 * Builds the SDK's login screen as a LinearLayout inflated from a layout resource looked up by
 * name, and sends each tap to a sign-in path: Google, Facebook, Play Games, account and password,
 * or a previously used local account. Construction reads the stored AppConfig and the global theme
 * to decide which buttons and header art appear, then wires the clickable views to onClick. Each
 * login button first passes checkAgreement, which stops the flow until the agreement box is ticked
 * and records consent in MfStorage. Third-party and password logins hand their ids to the hosting
 * MFActivity through notifyLogin, while a local-account login calls ApiClient directly and
 * finishes the activity; failures go to showError and MF.switchFailed.
 */
package com.dropbox.mfsdk.view;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.google.GameDataManager;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.Crypto;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.analytics.EventTracker;
import app.auth.LoginPlatform;
import app.auth.PushChannel;
import app.callback.ResponseCallback;
import app.model.AccountEntry;
import app.model.AppConfig;
import app.model.GlobalConfig;
import app.model.UserAccounts;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.SdkConfig;

import app.util.EmailValidator;
import app.util.Logger;
import app.util.MfResourceUtil;
import app.util.MfStorage;
import app.util.SavedCredentials;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as its own click listener: onClick tells the buttons apart by comparing the tapped view's
 * id with the int fields that initViews resolves by resource name.
 */
public class LoginViewNew extends LinearLayout implements View.OnClickListener {

    /**
     * Hosting activity, taken from the constructor context; it provides the Google sign-in client,
     * the Facebook callback manager, the loading dialog, showView and notifyLogin.
     */
    private MFActivity activity;

    private static final String TAG = LoginViewNew.class.getSimpleName();

    /**
     * Resource ids like this one are filled in initViews through getIdentifier rather than R
     * constants, and onClick matches taps against them.
     */
    private int googleLoginId;

    private int facebookLoginId;

    private int moreFunId;

    private int showPasswordId;

    private int playGameId;

    private int playGameTextId;

    private int policyTextId;

    /**
     * Read from MfStorage under "mf_config"; its login portal list decides which third-party
     * buttons are visible.
     */
    private AppConfig config;

    private int backButtonId;

    private int forgotPasswordId;

    private int accountTitleId;

    private EditText accountEdit;

    private EditText passwordEdit;

    private TextView errorText;

    private int clearAccountId;

    private TextView titleText;

    /**
     * Each of these three agreement dialogs is created on the first tap of its link in the policy
     * text and then reused.
     */
    private AgreementDialog policyDialog;

    private AgreementDialog termsDialog;

    private AgreementDialog rulesDialog;

    private ImageView showPasswordIcon;

    private int localAccountId;

    private int serviceId;

    private CheckBox agreementCheckBox;

    /**
     * Stored local accounts, read once in initViews; the same list is handed to the account dialog
     * when it is first built.
     */
    private List<AccountEntry> accounts;

    private View rootView;

    /**
     * Built on the first tap of the local account entry and reused, so it keeps the account list
     * read when this view was constructed.
     */
    private AccountSelectDialog accountDialog;

    public LoginViewNew(Context context) {
        super(context);
        // The cast requires the context to be an MFActivity; any other context throws
        // ClassCastException here.
        this.activity = (MFActivity) context;
        // Must be loaded before initViews runs, because initViews reads the login portal list from
        // it.
        this.config = (AppConfig) MfStorage.getInstance(getContext()).get("mf_config");
        this.initViews();
    }

    /**
     * Returns true when the caller must stop and false when login may go on, so callers write "if
     * (checkAgreement()) return". It clears any earlier error message first. When the box is
     * ticked it records consent; when it is not, it shows a toast whose wording depends on the
     * region flags.
     */
    private boolean checkAgreement() {
        errorText.setText("");
        if (agreementCheckBox == null) {
            return true;
        }
        if (agreementCheckBox.isChecked()) {
            // The stored marker is what setupPolicyText looks up with find("agreement"), so the
            // box starts ticked the next time this screen is built.
            MfStorage.getInstance(getContext()).put("agreement", "agreement");
            return false;
        }
        String toast;
        // This is the same region test setupPolicyText uses to choose between the two policy
        // texts, so the toast wording matches the sentence shown.
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsTh) {
            toast = MfResourceUtil.getString(getContext(), "toast_agreement");
        } else {
            toast = MfResourceUtil.getString(getContext(), "toast_agreement_lucy");
        }
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Pre-ticks the agreement box if consent was stored, then loads the localized agreement
     * sentence and turns fixed character ranges into blue, underlined, tappable links that open
     * agreement dialogs. The ranges are chosen from the device language, and the region flags
     * decide between a text with two links and one with a third rules link.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void setupPolicyText() {
        if (MfStorage.getInstance(getContext()).find("agreement") != null) {
            agreementCheckBox.setChecked(true);
        }
        Locale locale;
        // Configuration.getLocales exists from API 24 (N) onward; older versions fall back to the
        // deprecated locale field. Only the language code of the first locale is used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        SpannableString policyText;
        // Each link gets its own span objects because setting an already attached span again only
        // moves it; sharing one colour span between two links would leave only the last range
        // coloured.
        ForegroundColorSpan blueSpenForTerms = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan underLineSpanForTerms = new UnderlineSpan();
        ForegroundColorSpan blueSpenForPrivacy = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan underLineSpanForPrivacy = new UnderlineSpan();

        // Clicking a ClickableSpan only reaches this method because the TextView is given
        // LinkMovementMethod at the end of this method.
        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (termsDialog == null) {
                    termsDialog = new AgreementDialog(activity, AgreementType.terms);
                }
                termsDialog.show();
            }
        };

        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (policyDialog == null) {
                    policyDialog = new AgreementDialog(activity, AgreementType.policy);
                }
                policyDialog.show();
            }
        };
        // In these regions the sentence carries two links; in the else branch the other resource
        // adds a third link for the rules dialog.
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsTh) {
            policyText = new SpannableString(AndroidUtil.getStringResource(activity, "mf_policy"));
            // The start and end offsets index into the localized resource string and are kept by
            // hand, so they must change whenever that translation changes. The end is exclusive:
            // the English range 23 to 39 covers characters 23 through 38, sixteen characters. A
            // language not listed here gets the sentence with no links at all.
            if (locale.getLanguage().equals("zh")) {
                policyText.setSpan(blueSpenForTerms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            } else if (locale.getLanguage().equals("ko")) {
                policyText.setSpan(blueSpenForTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ja")) {
                policyText.setSpan(blueSpenForTerms, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 0, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 11, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 11, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 11, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                policyText.setSpan(blueSpenForTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 23, 39, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 44, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 44, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 44, 58, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("th")) {
                policyText.setSpan(blueSpenForTerms, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 18, 40, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 45, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 45, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 45, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // Three-link variant: besides terms and privacy it links a rules range that opens a
            // third, lazily built dialog.
            policyText = new SpannableString(AndroidUtil.getStringResource(activity, "mf_policy_lucy"));
            ForegroundColorSpan blueSpenForRules = new ForegroundColorSpan(Color.parseColor("#598eef"));
            UnderlineSpan underLineSpanForRules = new UnderlineSpan();

            ClickableSpan rules = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (rulesDialog == null) {
                        rulesDialog = new AgreementDialog(activity, AgreementType.rules);
                    }
                    rulesDialog.show();
                }
            };

            // Same hand-kept offsets as the two-link branch, now with three ranges; in Chinese the
            // rules link covers characters 18 through 21.
            if (locale.getLanguage().equals("zh")) {
                policyText.setSpan(blueSpenForTerms, 7, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 7, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 12, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 12, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForRules, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForRules, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 18, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                policyText.setSpan(blueSpenForTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForRules, 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForRules, 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 14, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ja")) {
                policyText.setSpan(blueSpenForTerms, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 7, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 7, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 7, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForRules, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForRules, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 18, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                policyText.setSpan(blueSpenForTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 23, 39, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 41, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 41, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 41, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // English rules link: offsets 60 to 76 cover sixteen characters, starting five
                // characters after the privacy range ends at 55.
                policyText.setSpan(blueSpenForRules, 60, 76, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForRules, 60, 76, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 60, 76, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("th")) {
                policyText.setSpan(blueSpenForTerms, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForTerms, 18, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(terms, 18, 40, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForPrivacy, 44, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForPrivacy, 44, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacy, 44, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(blueSpenForRules, 74, 94, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underLineSpanForRules, 74, 94, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(rules, 74, 94, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // Looked up through rootView, so this method must run after the layout is inflated in
        // initViews.
        TextView policy = rootView.findViewById(policyTextId);
        policy.setText(policyText);
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from showing a coloured selection
        // background.
        policy.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Resolves every view id by name within the host package, inflates the login layout into this
     * view, and sets visibility, texts and theme art from AppConfig, GlobalConfig and stored data.
     * It then builds the policy links and attaches this view as the click listener. The field
     * assignments have to come before setupPolicyText and before any click can arrive.
     */
    private void initViews() {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        // getIdentifier returns 0 when no resource with that name and type exists in the package.
        backButtonId = resources.getIdentifier("mf_login_back", "id", packageName);
        accountTitleId = resources.getIdentifier("mf_account_title", "id", packageName);
        googleLoginId = resources.getIdentifier("login_google", "id", packageName);
        facebookLoginId = resources.getIdentifier("login_facebook", "id", packageName);
        moreFunId = resources.getIdentifier("login_more_fun", "id", packageName);
        playGameId = resources.getIdentifier("login_play_game", "id", packageName);
        playGameTextId = resources.getIdentifier("tv_play_game", "id", packageName);
        policyTextId = resources.getIdentifier("tv_policy", "id", packageName);
        forgotPasswordId = resources.getIdentifier("forgot_psw", "id", packageName);
        int titleId = resources.getIdentifier("mf_top", "id", packageName);
        int versionId = resources.getIdentifier("version", "id", packageName);
        int loginRootId = resources.getIdentifier("root_login", "id", packageName);
        int cbAgreementId = resources.getIdentifier("cb_agreement", "id", packageName);
        serviceId = resources.getIdentifier("mf_service", "id", packageName);
        clearAccountId = resources.getIdentifier("clear_account", "id", packageName);
        showPasswordId = resources.getIdentifier("show_password", "id", packageName);
        localAccountId = resources.getIdentifier("mf_local_account", "id", packageName);
        // Passing this as the root attaches the inflated layout as a child and returns this view
        // itself, so rootView and this are the same object.
        rootView = LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_login_layout", "layout", packageName), this);
        ((TextView) rootView.findViewById(versionId)).setText(SdkConfig.sdkVersion);
        Log.e("SDK", "SDK VERSION:" + SdkConfig.sdkVersion);
        // Matching is by substring on the portal value; when it is null, the three buttons keep
        // whatever visibility the layout gives them.
        if (config.getLogin_portal() != null) {
            if (config.getLogin_portal().contains("google")) {
                rootView.findViewById(googleLoginId).setVisibility(VISIBLE);
            } else {
                rootView.findViewById(googleLoginId).setVisibility(GONE);
            }
            if (config.getLogin_portal().contains("facebook")) {
                rootView.findViewById(facebookLoginId).setVisibility(VISIBLE);
            } else {
                rootView.findViewById(facebookLoginId).setVisibility(GONE);
            }
            if (config.getLogin_portal().contains("playgame")) {
                rootView.findViewById(playGameId).setVisibility(VISIBLE);
            } else {
                rootView.findViewById(playGameId).setVisibility(GONE);
            }

        }
        showPasswordIcon = rootView.findViewById(showPasswordId);
        agreementCheckBox = rootView.findViewById(cbAgreementId);
        errorText = rootView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        TextView localAccountText = rootView.findViewById(localAccountId);
        accountEdit = rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordEdit = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        titleText = rootView.findViewById(accountTitleId);
		// prefill the saved account and password
		String[] accountPassword = SavedCredentials.load(activity);
		// SavedCredentials.load has to return at least two entries, the account at index 0 and the
		// password at index 1; anything shorter leaves both fields empty.
		if(accountPassword != null && accountPassword.length > 1){
			accountEdit.setText(accountPassword[0]);
			passwordEdit.setText(accountPassword[1]);
		}
        ((TextView) rootView.findViewById(playGameTextId)).setText(String.format(MfResourceUtil.getString(activity, "mf_game_login"), SdkConfig.gameName));
        int resId;
        // Up to three theme checks follow, each swapping the header image for the current
        // orientation and setting a light background. A theme that matches none of them keeps the
        // layout's own header, background and title.
        if (GlobalConfig.theme.equals(PushChannel.lky.string())) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resId = resources.getIdentifier("login_top_billion", "drawable", packageName);
            } else {
                resId = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }
            ((ImageView) rootView.findViewById(titleId)).setImageDrawable(resources.getDrawable(resId));
            rootView.findViewById(loginRootId).setBackgroundColor(0xFFFBFBFB);
            titleText.setText(MfResourceUtil.getString(getContext(), "mf_billion_login"));
        }
        if (GlobalConfig.theme.equals(PushChannel.hms.string())) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resId = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            } else {
                resId = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }
            ((ImageView) rootView.findViewById(titleId)).setImageDrawable(resources.getDrawable(resId));
            rootView.findViewById(loginRootId).setBackgroundColor(0xFFFBFBFB);   //#FBFBFB
            titleText.setText(MfResourceUtil.getString(getContext(), "mf_hms_login"));
        }
        if (GlobalConfig.theme.equals(PushChannel.emt.string())) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resId = resources.getIdentifier("login_top_emt", "drawable", packageName);
            } else {
                resId = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }
            ((ImageView) rootView.findViewById(titleId)).setImageDrawable(resources.getDrawable(resId));
            rootView.findViewById(loginRootId).setBackgroundColor(0xFFFBFBFB);   //#FBFBFB
            // INVISIBLE hides the title but keeps its space in the layout, unlike GONE.
            titleText.setVisibility(INVISIBLE);
        }

        // Must follow the agreementCheckBox assignment above, since setupPolicyText may tick that
        // box.
        setupPolicyText();

        // Every id compared in onClick is wired here, including buttons that the portal settings
        // may have hidden.
        rootView.findViewById(googleLoginId).setOnClickListener(this);
        rootView.findViewById(facebookLoginId).setOnClickListener(this);
        rootView.findViewById(moreFunId).setOnClickListener(this);
        rootView.findViewById(forgotPasswordId).setOnClickListener(this);
        rootView.findViewById(backButtonId).setOnClickListener(this);
        rootView.findViewById(clearAccountId).setOnClickListener(this);
        rootView.findViewById(serviceId).setOnClickListener(this);
        rootView.findViewById(localAccountId).setOnClickListener(this);
        rootView.findViewById(playGameId).setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);

        // The local account entry is shown only when stored accounts exist and the list is not
        // empty; the list is kept in accounts for the selection dialog.
        UserAccounts userAccounts = (UserAccounts) MfStorage.getInstance(getContext()).get("mf_account");
        if (userAccounts != null) {
            accounts = userAccounts.getAccounts();
            if (accounts != null && !accounts.isEmpty()) {
                localAccountText.setVisibility(VISIBLE);
            } else {
                localAccountText.setVisibility(GONE);
            }
        } else {
            localAccountText.setVisibility(GONE);
        }
    }

    /**
     * Starts a Facebook login and registers a callback that, on success, asks the Graph API for
     * the user's profile and passes id, email and name to notifyLogin. When the messenger flag is
     * "1", the Facebook page id must be present in the manifest meta-data; if it is not, the
     * method throws and onClick reports the failure with code 208.
     */
    private void loginWithFacebook() throws PackageManager.NameNotFoundException {
        // Logging out first clears the current Facebook access token, so each tap begins a new
        // login instead of reusing an old session.
        LoginManager.getInstance().logOut();
        // Login results reach this callback through the activity's callbackManager, which the
        // activity feeds from its activity result.
        LoginManager.getInstance().registerCallback(activity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Sends a /me request with the token just granted; the reply is handled in
                // onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // "id" and "name" are required: getString throws when either is
                            // absent, and a null object throws too. The catch reports that as a
                            // Facebook error. A missing email becomes "".
                            String uid = object.getString("id");
                            String email = object.optString("email", "");
                            String username = object.getString("name");
                            activity.notifyLogin(LoginPlatform.Facebook.name(), uid, "", email, username);
                        } catch (Exception e) {
                            Logger.log(TAG, "--------" + e.getMessage());
                            showError(e.getMessage());
                            MF.switchFailed(2010, e.getMessage());
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Four fields are requested, but only id, name and email are read from the reply.
                parameters.putString("fields", "name,email,gender,link");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Logger.log("FB_LOGIN", "cancel");
                showError("Facebook login cancel");
                // Cancellation reports code 2009, while SDK errors and profile parsing failures
                // both report 2010.
                MF.switchFailed(2009, "Facebook login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.log(TAG, "FBException" + error.toString());
                showError("FacebookException" + error.toString());
                MF.switchFailed(2010, error.toString());
            }
        });
        if (GlobalConfig.with_messenger.equals("1")) {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Read from the application's manifest meta-data under the Facebook page id key.
            String pageId = info.metaData.getString("com.facebook.PAGE_ID");
            if (pageId == null || pageId.isEmpty()) {
                // Thrown deliberately so the existing catch in onClick reports it as code 208.
                throw new PackageManager.NameNotFoundException("Invalid facebook page id!");
            }
            // With messenger enabled the page id is set on the manager and an extra messenger
            // permission is requested alongside public_profile and email.
            LoginManager.getInstance().setMessengerPageId(pageId).logInWithReadPermissions(activity, Arrays.asList("user_messenger_contact", "public_profile", "email"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));

        }
    }

    private void loginWithGoogle() {
        // The Google client is created lazily on the first Google login.
        if (activity.googleSignInClient == null) {
            activity.initGoogleSignIn();
        }
        Intent intent = activity.googleSignInClient.getSignInIntent();
        // The activity checks this request code when it receives the sign-in result.
        activity.startActivityForResult(intent, MFActivity.GOOGLE_SIGN_IN);
    }

    /**
     * Runs in two steps: a Play Games sign-in first, then a lookup of the current player whose id
     * and display name go to notifyLogin with an empty password and email. A failure at either
     * step reports code -1 with the message.
     */
    private void loginWithPlayGame() {
        GameDataManager.getInstance().googleGameSignIn(activity, new GameDataManager.MGoogleGameSignInCallBack() {
            @Override
            public void onFailure(String msg) {
                MF.switchFailed(-1, msg);
            }

            @Override
            public void onSuccess() {
                GameDataManager.getInstance().getCurrentPlayer(activity, new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        activity.notifyLogin(LoginPlatform.PlayGame.name(), player.getPlayerId(), "", "", player.getDisplayName());
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        MF.switchFailed(-1, e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Logs in with an account chosen from the stored list, using the platform it was saved under.
     * On success it signs the returned profile, hands it to the SDK listener as JSON, stores the
     * token and finishes the activity. On failure it shows the message, reports it and hides the
     * loading dialog.
     */
    private void onLocalAccountLogin(String account, String platform) {
        activity.showLoadingDialog();
        // For an MBean account an 8-character value from EmailValidator.generateRandom is sent as
        // the password; for other platforms the password is "".
        ApiClient.localAccountLogin(platform, account, platform.equals(LoginPlatform.MBean.name()) ? EmailValidator.generateRandom(8) : "", new ResponseCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile data) {
                // The signature is set before serialization so the JSON given to the listener
                // includes it.
                data.setSignature(Crypto.MakeSignature(data));
                // The listener receives the switch action and the whole profile serialized with
                // fastjson.
                MF.mfContext.listener.onSuccess(MF.ACTION_SWITCH, JSON.toJSONString(data));
                EventTracker.getInstance().logLogin(activity);
                // Stores the session token under "token" before the activity closes.
                MfStorage.getInstance(activity).put("token", data.getToken());
                activity.finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                // The base callback runs before this view shows the error and reports it.
                super.onFailed(code, msg);
                showError(msg);
                MF.switchFailed(code, msg);
                // The loading dialog opened at the start is hidden only here, because the success
                // path finishes the activity.
                activity.hideLoadingDialog();
            }
        });
    }

    /**
     * Dispatches taps by view id. Every login path goes through checkAgreement first, while forgot
     * password, back, clear account, service and the password toggle do not.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == googleLoginId) {
            // A true result means the box is not ticked and the toast is already shown, so the tap
            // ends here.
            if (checkAgreement()) return;
            loginWithGoogle();
        } else if (v.getId() == facebookLoginId) {
            if (checkAgreement()) return;
            try {
                // Only the missing page id case throws here; failures after the dialog opens come
                // back through the Facebook callback.
                loginWithFacebook();
            } catch (PackageManager.NameNotFoundException e) {
                Logger.log("Facebook login", e.getMessage());
                showError(e.getMessage());
                MF.switchFailed(208, e.getMessage());
            }
        } else if (v.getId() == moreFunId) {
            if (checkAgreement()) return;
            String account = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            // Both fields must be 6 to 32 characters inclusive: a 5-character account is rejected,
            // while 6 and 32 pass. The account is checked first, so only its error shows when both
            // are wrong.
            if (account.length() < 6 || account.length() > 32) {
                showError(MfResourceUtil.getString(getContext(), "account_invalid"));
                return;
            }

            if (password.length() < 6 || password.length() > 32) {
                showError(MfResourceUtil.getString(getContext(), "password_invalid"));
                return;
            }

            // Password login goes to the activity under the MBean platform, with empty email and
            // name.
            activity.notifyLogin(LoginPlatform.MBean.name(), account, password, "", "");
        } else if (v.getId() == forgotPasswordId) {
            // Replaces this screen in the activity with the forgot password view.
            activity.showView(new ForgetView(activity));
        } else if (v.getId() == backButtonId) {
            activity.finish();
        } else if (v.getId() == clearAccountId) {
            accountEdit.setText("");
        } else if (v.getId() == showPasswordId) {
            // The masked type is the one the else branch sets, so each click toggles between the
            // two states.
            if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordIcon.setImageDrawable(MfResourceUtil.getDrawable(activity, "ic_show_pwd"));
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordIcon.setImageDrawable(MfResourceUtil.getDrawable(activity, "ic_hide_pwd"));
            }
            // Changing the input type can move the caret, so it is put back at the end of the text
            // while the field has focus.
            if (passwordEdit.isFocused()) {
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        } else if (v.getId() == serviceId) {
            // The service button opens the SDK feedback screen.
            MF.feedback(getContext());
        } else if (v.getId() == localAccountId) {
            if (checkAgreement()) return;
            if (accountDialog == null) {
                // The dialog is built with the accounts read in initViews and the listener defined
                // at the end of this class.
                accountDialog = new AccountSelectDialog(activity, accounts, accountSelectListener);
            }
            accountDialog.show();
        } else if (v.getId() == playGameId) {
            if (checkAgreement()) return;
            loginWithPlayGame();
        }
    }

    /**
     * Sets the error line on the UI thread, because it is called from Facebook, Play Games and
     * network callbacks as well as from click handlers. A null message, or a screen whose error
     * view was not found, is ignored.
     */
    public void showError(final String message) {
        if (errorText == null || message == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorText.setText(message);
            }
        });
    }

    /**
     * Called by the account dialog when an entry is picked: it dismisses the dialog, then starts
     * the local-account login with the chosen account and the platform it came from.
     */
    private final MFLocalAccountAdapter.OnAccountSelectListener accountSelectListener = new MFLocalAccountAdapter.OnAccountSelectListener() {
        @Override
        public void onAccountSelected(String account, String from) {
            if (accountDialog != null) {
                accountDialog.dismiss();
            }
            onLocalAccountLogin(account, from);
        }
    };
}
