/*
 * Drives the login screen: it animates the logo, reveals the phone and password form, validates
 * input and passes the credentials to the login manager fetched from ServiceManager. Outcomes come
 * back on the main thread as bus events (LoginEvent, AccountSetActiveEvent,
 * AccountLastLoginGetEvent) and each one closes the progress dialog that attemptLogin opened. A
 * success routes through onAuthSucceeded to the EULA, the initial setup or home, based on two
 * stored preference flags. Failures map to error dialogs and log codes, and a multiple-devices
 * result opens a SubscriptionDialog whose callbacks return to this activity.
 */
package com.dortevik.hm.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.EnforcementManager;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.enforcement.net.events.EnforcementResponseEvent;
import com.dortevik.hm.core.enforcement.net.events.EnforcementUpdateMobileDeviceIdResponseEvent;
import com.dortevik.hm.core.events.AccountLastLoginGetEvent;
import com.dortevik.hm.core.events.AccountSetActiveEvent;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.BaseTextWatcher;
import com.dortevik.hm.ui.common.KeyboardStateLayout;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PhoneNumberFormattingTextWatcher;
import com.dortevik.hm.ui.enforcement.SubscriptionDialog;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.setup.InitialSetupActivity;
import com.dortevik.hm.ui.setup.InitialSetupUpdatedActivity;
import com.dortevik.hm.ui.shop.ShopActivity;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.core.model.Account;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also receives keyboard open and close callbacks from the root layout to shrink the logo margins,
 * and subscription choices from SubscriptionDialog.
 */
public class LoginActivity extends BaseActivity implements KeyboardStateLayout.OnKeyboardStateListener, SubscriptionDialog.OnSubscriptionsListener {

    private static final String TAG3 = "LoginActivity";

    /**
     * Hidden until the logo animation ends, then faded in by showLoginFields.
     */
    private LinearLayout formLayout;
    private TextView versionText;
    private Button loginButton;
    private EditText phoneNumberInput;
    private EditText passwordInput;
    private ImageView logoView;
    /**
     * Holds the last progress dialog shown, so any result handler can dismiss it; stays null until
     * the first showProgressDialog call.
     */
    private MaterialDialogFragment progressDialog;
    /**
     * Logo top and bottom margins in pixels, read from dimension resources in initViews; the first
     * applies with the keyboard closed, the second with it open.
     */
    private int logoMargin;
    private int logoKeyboardMargin;

    /**
     * Keeps its formatting behaviour through super and then recomputes whether login is allowed
     * after each edit. It touches loginButton, which is assigned in initViews, so it must only be
     * attached after that assignment.
     */
    private final PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher() {
        @Override
        public void afterTextChanged(Editable text) {
            super.afterTextChanged(text);
            loginButton.setEnabled(hasRequiredInput());
        }
    };

    /**
     * Same enable check as the phone watcher, so an edit in either field updates the button.
     */
    private final BaseTextWatcher passwordWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable text) {
            super.afterTextChanged(text);
            loginButton.setEnabled(hasRequiredInput());
        }
    };

    public static void launch(Context context) {
        launchWithTaskFlags(context, false);
    }

    /**
     * With makeNewTask set, CLEAR_TASK together with NEW_TASK removes every activity in the
     * existing task, so login becomes the only screen and Back leaves the app.
     */
    public static void launchWithTaskFlags(Context context, boolean makeNewTask) {
        Intent i = new Intent(context, LoginActivity.class);
        if (makeNewTask) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    private void setupDebugMenuTrigger() {
        // The handler returns true for every long press, including ones that start nothing, so the
        // press is always consumed.
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String username = PhoneUtils.normalizeDigits(phoneNumberInput.getText().toString());
                // an all-zero number unlocks the debug menu
                if (username.equals("0000000000")) {
                    Intent debugMenu = new Intent(getApplicationContext(), DebugMenuActivity.class);
                    startActivity(debugMenu);
                }
                return true;
            }
        });
    }

    /**
     * Sends the phone text as typed, formatting characters included, and sends nothing unless both
     * fields are non-empty.
     */
    private void requestAuthCode() {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");
        if (hasRequiredInput()) {
            loginManager.refreshToken(phoneNumberInput.getText().toString());
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Must run before the watchers, the keyboard callbacks or the debug trigger are used, since it
     * assigns every view field they read.
     */
    private void initViews() {
        final KeyboardStateLayout root = findViewById(R.id.login_root);
        // The listener is attached before logoView is assigned, which is why
        // onKeyboardStateChanged checks logoView for null.
        root.setOnKeyboardStateListener(this);

        logoView = findViewById(R.id.login_logo);
        formLayout = findViewById(R.id.login_form);

        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        final View activateButton = findViewById(R.id.activate_button);
        activateButton.setOnClickListener(this::openActivation);
        activateButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rectangle_border_blue, getTheme()));
        final View shopButton = findViewById(R.id.shop_button);
        shopButton.setOnClickListener(this::openShop);

        phoneNumberInput = findViewById(R.id.number);
        phoneNumberInput.addTextChangedListener(phoneNumberWatcher);

        passwordInput = findViewById(R.id.password);
        passwordInput.addTextChangedListener(passwordWatcher);

        // Returning false when a field is empty leaves the editor action to the system's default
        // handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (hasRequiredInput()) {
                    attemptLogin();
                    return true;
                } else {
                    return false;
                }
            }
        });

        versionText = findViewById(R.id.build_version);
        final Resources res = getResources();
        logoMargin = res.getDimensionPixelSize(R.dimen.login_logo_margin);
        logoKeyboardMargin = res.getDimensionPixelSize(R.dimen.login_logo_keyb_margin);
    }

    /**
     * Checks only that both fields are non-empty; length and format rules are enforced later in
     * attemptLogin.
     */
    private boolean hasRequiredInput() {
        final String number = phoneNumberInput.getText().toString();
        final String password = passwordInput.getText().toString();

        return !TextUtils.isEmpty(number) && !TextUtils.isEmpty(password);
    }

    private void openActivation(final View view) {
        ActivationActivity.start(this);
    }

    private void openShop(final View view) {
        ShopActivity.Companion.startShop(this, ShopActivity.SHOP_TYPE.LOGIN.name());
    }

    /**
     * Ignores every event other than a device-id update. A failed update, or emptied input fields,
     * closes the progress dialog, shows the event's message and asks for a new auth code; a
     * successful update stores the typed phone text as the session token.
     */
    private void handleDeviceIdResponse(final IAccountManager accountManager, final EnforcementResponseEvent event) {
        if (event instanceof EnforcementUpdateMobileDeviceIdResponseEvent) {
            if (!((EnforcementUpdateMobileDeviceIdResponseEvent) event).isUpdated() || !hasRequiredInput()) {
                dismissProgressDialog();
                showOtherError(event.getMessage());
                requestAuthCode();
            } else {
                accountManager.setSessionToken(phoneNumberInput.getText().toString());
            }
        }
    }

    private void logNoConnection() {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.logDebug("AUTH_CODE_NO_CONNECTION");
    }

    /**
     * Routing after authentication: EULA unread opens EulaActivity and leaves this screen open;
     * EULA read and setup already shown finishes into home; EULA read and setup not shown opens
     * initial setup. Missing preferences count as false, so a fresh install gets the EULA first.
     */
    private void onAuthSucceeded() {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.logDebug("AUTH_CODE_OK");

        final IStorageManager storageManager = (IStorageManager) serviceManager.getManager("storage");
        final IPreferenceHelper preferenceHelper = storageManager.getPreferenceHelper();

        final boolean isEulaRead = preferenceHelper.getBoolean("is_eula_read", false);
        if (!isEulaRead) {
            EulaActivity.start(LoginActivity.this);
        } else {
            final boolean isInitialSetupScreenShown = preferenceHelper.getBoolean("is_initial_setup_screen_shown", false);
            if (isInitialSetupScreenShown) {
                openHome();
            } else {
                openInitialSetup();
            }
        }
    }

    /**
     * The order matters: validation returns early with a dialog and no network call, and the
     * progress dialog appears only once a request is actually sent.
     */
    private void attemptLogin() {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final String number = phoneNumberInput.getText().toString();
        final String password = passwordInput.getText().toString();

        // checking if number and password are valid.
        if (PhoneUtils.normalizeDigits(number).length() != 10) {
            showErrorDialog(getString(R.string.login_dlg_title_login_failed), getString(R.string.login_dlg_invalid_number));
            return;
        }

        if (password.length() < 8) {
            showErrorDialog(getString(R.string.login_dlg_title_login_failed), getString(R.string.login_dlg_short_password));
            return;
        }

        SystemUtils.hideKeyboard(loginButton.getWindowToken(), this);

        //everything OK. let's try to login
        final ILoginManager manager = (ILoginManager) serviceManager.getManager("login");
        // The reply arrives later as a LoginEvent handled in onLoginEvent, which closes the
        // progress dialog shown below.
        manager.loginWithCredentials(number, password);

        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.resetLogs();

        showProgressDialog();
    }

    private void showMaintenanceError(final String message) {
        showErrorDialog(getString(R.string.login_dlg_title_login_failed), message);
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.logDebug("AUTH_CODE_MAINTENANCE");
    }

    private void showOtherError(final String message) {
        showErrorDialog(getString(R.string.login_dlg_title_login_failed), message);
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.logDebug("AUTH_CODE_OTHER_ERROR");
    }

    private void showUnauthorizedError() {
        showErrorDialog(getString(R.string.login_dlg_title_login_failed), getString(R.string.login_dlg_unauthorized));
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.logDebug("AUTH_CODE_UNAUTHORIZED");
    }

    private void showMultipleAttemptsError() {
        // The message resource takes two format arguments, filled with the two support numbers
        // held in string resources.
        showErrorDialog(getString(R.string.login_dlg_title_login_failed), getString(R.string.login_dlg_multiple_attemps, getString(R.string.usa_phone), getString(R.string.canada_phone)));
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.logDebug("Need help");
    }

    /**
     * The user's choice in this dialog comes back through onFeatureSubscribe or onFeatureContinue.
     */
    private void showMultipleDevicesError() {
        SubscriptionDialog.show(this, Feature.USE_ON_MULTIPLE_DEVICES, getString(R.string.enforcement_logout_action));
    }

    /**
     * Passing null for the extra button and the listener gives a dialog with only an OK button and
     * no callback.
     */
    private void showErrorDialog(String title, String message) {
        MaterialDialogFragment.createDialogWithListener(title, message, getString(R.string.ok), null, null).showDialog(getSupportFragmentManager());
    }

    /**
     * NO_CONNECTION is only logged with no dialog, and any result without a case here does
     * nothing; the progress dialog has already been closed by the caller.
     */
    private void handleLoginEvent(final LoginEvent event) {
        switch (event.getResult()) {
            case MAINTENENCE:
                showMaintenanceError(event.getMessage());
                break;

            case UNAUTHORIZED:
                showUnauthorizedError();
                break;

            case OTHER:
                showOtherError(event.getMessage());
                break;

            case MULTIPLE_ATTEMPS:
                showMultipleAttemptsError();
                break;

            case MULTIPLE_DEVICES:
                showMultipleDevicesError();
                break;

            case NO_CONNECTION:
                logNoConnection();
                break;
        }
    }

    private void updateVersionText() {
        final String appVersion = SystemUtils.getAppVersion(this);
        versionText.setText(appVersion);
    }

    private void showLoginFields() {
        formLayout.setVisibility(View.VISIBLE);
        final Animation loginFieldsAnimation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.login_fields_animation);
        formLayout.startAnimation(loginFieldsAnimation);
    }

    /**
     * The listener is set right after startAnimation, which is early enough because the end
     * callback fires only when the animation finishes. The form and the version text appear only
     * then.
     */
    private void playLogoAnimation() {
        final Animation logoAnimation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.logo_animation);
        logoView.startAnimation(logoAnimation);

        logoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logoView.setVisibility(View.VISIBLE);
                showLoginFields();
                updateVersionText();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = MaterialDialogFragment.newProgressDialog(LoginActivity.this,
                getString(R.string.login_dlg_title_login_in_progress),
                getString(R.string.dlg_msg_please_wait));
        progressDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * finish only marks this activity to close, so the start call after it still runs from this
     * context.
     */
    private void openHome() {
        finish();
        HomeActivity.start(this);
    }

    private void openInitialSetup() {
        // A feature flag chooses between two setup screens; after either one starts, this activity
        // closes with no transition animation.
        if (com.dortevik.hm2.Feature.FEATURE_ANDROID_Q_PERMISSIONS.isEnabled()) {
            InitialSetupUpdatedActivity.Companion.start(this);
        } else {
            InitialSetupActivity.startInitialSetup(this);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opening the keyboard swaps both vertical logo margins to the smaller keyboard value and
     * removes the version text from layout; closing restores both. Setting the layout params again
     * is what makes the changed margins take effect.
     */
    @Override
    public void onKeyboardStateChanged(boolean opened) {
        if (logoView != null) {
            final RelativeLayout.LayoutParams logoLP = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            if (opened) {
                logoLP.setMargins(logoLP.leftMargin, logoKeyboardMargin, logoLP.rightMargin, logoKeyboardMargin);
                versionText.setVisibility(View.GONE);
            } else {
                logoLP.setMargins(logoLP.leftMargin, logoMargin, logoLP.rightMargin, logoMargin);
                versionText.setVisibility(View.VISIBLE);
            }
            logoView.setLayoutParams(logoLP);
        }
    }

    /**
     * Every result other than RESULT_OK is ignored. Request 1 continues the post-auth routing;
     * request 2 copies the "spn" extra into the phone field and moves focus to the password, and
     * an empty or missing extra changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                onAuthSucceeded();
                break;
            case 2:
                final String number = data.getStringExtra("spn");
                if (!TextUtils.isEmpty(number)) {
                    phoneNumberInput.setText(number);
                    passwordInput.requestFocus();
                }
                break;
        }
    }

    /**
     * The logger is released after the default back handling, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.releaseLogger();
    }

    /**
     * Views must be bound before the animation and the long-press trigger are set up, since both
     * use logoView and the form.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HMLog.debug(TAG3, "onCreate()");
        setContentView(R.layout.activity_login);
        initViews();
        playLogoAnimation();
        setupDebugMenuTrigger();
    }

    /**
     * The null checks cover a destroy that happens before initViews has assigned the inputs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phoneNumberInput != null) {
            phoneNumberInput.removeTextChangedListener(phoneNumberWatcher);
        }
        if (passwordInput != null) {
            passwordInput.removeTextChangedListener(passwordWatcher);
        }
    }

    /**
     * Prefills the phone field from the last account only while it is still empty, so anything
     * already typed is kept. The formatting watcher is detached during setText because the number
     * is formatted already, then reattached, and the cursor is placed at the end of the text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastAccountEvent(final AccountLastLoginGetEvent event) {
        if (phoneNumberInput.getText().length() == 0) {
            final Account lastAccount = event.getAccount();
            if (lastAccount != null && !TextUtils.isEmpty(lastAccount.getUsername())) {
                final String phone = PhoneUtils.formatPhoneNumber(lastAccount.getUsername());
                phoneNumberInput.removeTextChangedListener(phoneNumberWatcher);
                phoneNumberInput.setText(phone);
                phoneNumberInput.setSelection(phone.length());
                phoneNumberInput.addTextChangedListener(phoneNumberWatcher);
            }
        }
    }

    /**
     * Every login reply closes the progress dialog before it is handled, whatever the outcome.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(final LoginEvent event) {
        dismissProgressDialog();
        if (event.isSuccessful()) {
            onAuthSucceeded();
        } else {
            handleLoginEvent(event);
        }
    }

    /**
     * An inactive account with both fields still filled triggers a fresh attemptLogin, which
     * validates again and shows a new progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetActiveAccountEvent(final AccountSetActiveEvent event) {
        dismissProgressDialog();
        if (event.isActive()) {
            onAuthSucceeded();
        } else {
            if (hasRequiredInput()) {
                attemptLogin();
            }
        }
    }

    /**
     * Runs on every return to the foreground, so the post-auth routing or the account sync can
     * start again each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");

        if (loginManager.isAuthenticated() && !loginManager.isSessionValid()) {
            onAuthSucceeded();
        } else {
            // Account sync starts only when the login manager reports no logged-in user.
            if (!loginManager.isLoggedIn()) {
                final IAccountManager accountManager = (IAccountManager) serviceManager.getManager("account");
                accountManager.startAccountSync();
            }
        }
    }

    @Override
    public void onFeatureSubscribe(final Feature feature) {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final EnforcementManager enforcementManager = (EnforcementManager) serviceManager.getManager("enforcement");
        final IAccountManager accountManager = (IAccountManager) serviceManager.getManager("account");
        // The progress dialog stays up until a handler such as handleDeviceIdResponse or a login
        // event dismisses it.
        showProgressDialog();
        enforcementManager.unregisterListener(event -> handleDeviceIdResponse(accountManager, event));
    }

    /**
     * Continuing without subscribing falls back to the auth code request, which is skipped when
     * either field is empty.
     */
    @Override
    public void onFeatureContinue(final Feature feature) {
        requestAuthCode();
    }

    public void onKeyboardOpened() {
    }
}
