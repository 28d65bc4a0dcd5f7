/*
 * Hosts the login screen: onCreate inflates the data-bound layout, sets up the toolbar, attaches a
 * retained LoginViewModel with a fresh AuthInteractorImpl, and then reads the relogin flag from
 * the intent. That flag steers two exits in opposite directions. During re-login a back press
 * opens HomeActivity while a finished login goes back; otherwise a back press goes back while a
 * finished login opens HomeActivity. onResume and onPause reach the view model through the binding
 * and throw if binding was never assigned.
 */
package com.dortevik.hm.ui.butterfleye.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.dortevik.hm.R;
import com.dortevik.hm.databinding.ActivityButterfleyeLoginBinding;
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthInteractorImpl;
import com.dortevik.hm.ui.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ButterfleyeLoginActivity extends AppCompatActivity {
    /**
     * This is the intent extra key; when it is absent, relogin is false.
     */
    private static final String EXTRA_IS_RELOGIN = "isRelogin";
    private ActivityButterfleyeLoginBinding binding;
    /**
     * onBackPressed and the finish observer read this field when they run, so its value is not
     * captured when the observer is registered.
     */
    private boolean relogin;

    static {
        // Creates a Companion and discards it; Companion holds no state and no methods.
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void setupToolbar() {
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_view));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black);
        ActionBar actionBar = getSupportActionBar();
        // Each of the three steps fetches and null-checks the bar on its own, so a missing bar
        // skips them all without failing.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // During re-login, back opens HomeActivity instead of popping to the previous screen.
        if (this.relogin) {
            HomeActivity.start(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setContentView both inflates the layout and installs it as the content view, then
        // returns its binding.
        ViewDataBinding viewDataBinding = DataBindingUtil.setContentView(this, R.layout.activity_butterfleye_login);
        Intrinsics.checkNotNullExpressionValue(viewDataBinding, "DataBindingUtil.setConte…tivity_butterfleye_login)");
        this.binding = (ActivityButterfleyeLoginBinding) viewDataBinding;
        setupToolbar();
        ActivityButterfleyeLoginBinding activityButterfleyeLoginBinding = this.binding;
        // This branch is always taken here, because checkNotNullExpressionValue has already
        // rejected a null binding.
        if (activityButterfleyeLoginBinding != null) {
            bindViewModel(activityButterfleyeLoginBinding);
            this.relogin = getIntent().getBooleanExtra(EXTRA_IS_RELOGIN, false);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z;
        // The toolbar up arrow reports android.R.id.home and is routed through onBackPressed, so
        // the relogin rule applies to it as well.
        if (menuItem.getItemId() != android.R.id.home) {
            z = super.onOptionsItemSelected(menuItem);
        } else {
            onBackPressed();
            z = true;
        }
        return z;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityButterfleyeLoginBinding activityButterfleyeLoginBinding = this.binding;
        if (activityButterfleyeLoginBinding != null) {
            // When the binding holds no view model, the pause step is skipped quietly.
            LoginViewModel viewModel = (LoginViewModel) activityButterfleyeLoginBinding.getViewModel();
            if (viewModel != null) {
                viewModel.finishIfSuccessShown();
                return;
            }
            return;
        }
        // Reached only if binding was never assigned; Kotlin's Intrinsics throws
        // UninitializedPropertyAccessException naming it.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityButterfleyeLoginBinding activityButterfleyeLoginBinding = this.binding;
        if (activityButterfleyeLoginBinding != null) {
            LoginViewModel viewModel = (LoginViewModel) activityButterfleyeLoginBinding.getViewModel();
            if (viewModel != null) {
                // Runs on every return to the foreground, including the first one after onCreate.
                viewModel.initFields();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    private final void bindViewModel(ActivityButterfleyeLoginBinding activityButterfleyeLoginBinding) {
        // A new interactor is made on each onCreate. ViewModelProviders returns the same
        // LoginViewModel across activity recreation, so the retained view model gets a fresh
        // interactor and binding each time.
        AuthInteractorImpl authInteractorImpl = new AuthInteractorImpl();
        ViewModel viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(th…ginViewModel::class.java)");
        LoginViewModel loginViewModel = (LoginViewModel) viewModel;
        // The link goes both ways, and both setters run before promptAccountIfMissing is called.
        activityButterfleyeLoginBinding.setViewModel(loginViewModel);
        loginViewModel.setBinding(activityButterfleyeLoginBinding);
        loginViewModel.setAuthInteractor(authInteractorImpl);
        // When login finishes, go back on re-login, otherwise open the home screen
        loginViewModel.getFinishEvent().observe(this, new Observer<Void>() {
            @Override
            public final void onChanged(Void unused) {
                if (relogin) {
                    // Calling the superclass directly bypasses this class's override, which would
                    // open HomeActivity during re-login; the default back handling is used
                    // instead.
                    ButterfleyeLoginActivity.super.onBackPressed();
                } else {
                    HomeActivity.start(ButterfleyeLoginActivity.this);
                }
            }
        });
        // Runs only after the finish observer has been registered.
        loginViewModel.promptAccountIfMissing();
    }
}
