/*
 * Drives the multi-page first-run setup in a ViewPager. The next and skip buttons, permission
 * results and activity results move the pager between pages and call the page adapter to load,
 * record and apply the geofencing choice. A stored preference flag splits two modes: a first run
 * ends in completeSetup, which sets the flag and opens login, while a repeat run starts at page 3
 * and finishes with a result for its caller. onCreate sets both mode flags before setupViews,
 * because setupViews picks the start page and the skip label from them.
 */
package com.dortevik.hm.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.login.LoginActivity;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;
import com.google.android.gms.maps.MapsInitializer;

public class InitialSetupActivity extends BaseActivity implements InitialSetupListener, CustomDialogClickListener {
    private static final String TAG = InitialSetupActivity.class.getSimpleName();
    /**
     * True when the is_initial_setup_screen_shown preference was set by an earlier completeSetup.
     * On such a run skip cancels, page 4 is the final step, and a denied permission or cancelled
     * request-code-1 result finishes with RESULT_OK.
     */
    private boolean isAlreadyShown = false;
    /**
     * Set from the IS_NOTIFICATION_PERMISSION_ONLY extra. It puts the pager on page 0 and makes
     * any request-code-38 result end through onSetupFinished.
     */
    private boolean notificationPermissionOnly = false;
    private InitialSetupPageAdapter pageAdapter;
    private TextView nextButton;
    private TextView skipButton;
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Set by onActivityResult and cleared by requestPendingPermissions before the dialog is shown,
     * so each cancelled request produces one dialog.
     */
    private boolean showPermissionDialogOnResume = false;

    /**
     * Adds the extra that onCreate reads into notificationPermissionOnly.
     */
    public static void startNotificationPermissionOnly(Context context) {
        Intent intent = new Intent(context, InitialSetupActivity.class);
        intent.putExtra("IS_NOTIFICATION_PERMISSION_ONLY", true);
        context.startActivity(intent);
    }

    /**
     * Moves only from page 1, so permission callbacks and dialog confirmations never pull the user
     * back from a later page.
     */
    private void goToPageTwoIfOnPageOne() {
        if (this.viewPager.getCurrentItem() == 1) {
            this.viewPager.setCurrentItem(2);
        }
    }

    /**
     * Moves only from page 0, for the same reason as goToPageTwoIfOnPageOne.
     */
    private void goToPageOneIfOnStart() {
        if (this.viewPager.getCurrentItem() == 0) {
            this.viewPager.setCurrentItem(1);
        }
    }

    /**
     * setResult comes before finish so that the caller receives RESULT_OK; geofencing is enabled
     * and then applied with true.
     */
    private void finishSetupWithResult() {
        setResult(-1);
        this.pageAdapter.enableGeofencing();
        this.pageAdapter.applyGeofencing(true);
        finish();
    }

    private void setupViews() {
        this.viewPager = findViewById(R.id.setup_view_pager);
        this.nextButton = findViewById(R.id.setup_next);
        this.skipButton = findViewById(R.id.setup_skip);
        Toolbar toolbar2 = findViewById(R.id.setup_toolbar);
        this.toolbar = toolbar2;
        setSupportActionBar(toolbar2);

        // The adapter is assigned before the listeners below are added, since every listener reads
        // pageAdapter.
        InitialSetupPageAdapter initialSetupPageAdapter = new InitialSetupPageAdapter(getSupportFragmentManager());
        this.pageAdapter = initialSetupPageAdapter;
        this.viewPager.setAdapter(initialSetupPageAdapter);
        GeofenceController geofenceController = GeofenceController.getInstance();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Visibility is reset first; pages 0 and 1 then hide the button again, because
                // those pages advance through their permission flow and not through next.
                InitialSetupActivity.this.nextButton.setVisibility(View.VISIBLE);
                // On the last page the button reads done, and a click there falls to the final
                // else branch of the next handler.
                if (i == InitialSetupActivity.this.pageAdapter.getCount() - 1) {
                    InitialSetupActivity.this.nextButton.setText(InitialSetupActivity.this.getString(R.string.done));
                } else {
                    InitialSetupActivity.this.nextButton.setText(InitialSetupActivity.this.getString(R.string.next));
                }
                InitialSetupActivity.this.updateActionBar(i);
                // Skip is visible only on pages 3 and 5. INVISIBLE keeps its layout space, so the
                // other buttons do not shift.
                if (i == 3 || i == 5) {
                    InitialSetupActivity.this.skipButton.setVisibility(View.VISIBLE);
                } else {
                    InitialSetupActivity.this.skipButton.setVisibility(View.INVISIBLE);
                }
                if (i == 1 || i == 0) {
                    InitialSetupActivity.this.nextButton.setVisibility(View.GONE);
                }
                // Each time page 4 is selected, the location settings are checked against this
                // activity.
                if (i == 4) {
                    geofenceController.checkLocationSettings(InitialSetupActivity.this);
                }
                // On a repeat run page 4 is the final step, matching the next handler, which
                // finishes there.
                if (InitialSetupActivity.this.isAlreadyShown && i == 4) {
                    InitialSetupActivity.this.nextButton.setText(R.string.done);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving page 3 loads the geofencing info, and leaving page 4 records the
                // geofence switch, before any page change.
                int currentItem = InitialSetupActivity.this.viewPager.getCurrentItem();
                int i = currentItem + 1;
                if (currentItem == 3) {
                    InitialSetupActivity.this.pageAdapter.loadGeofencingInfo();
                }
                if (currentItem == 4) {
                    InitialSetupActivity.this.pageAdapter.updateGeofenceEnabled();
                }
                if (InitialSetupActivity.this.isAlreadyShown && currentItem == 4) {
                    InitialSetupActivity.this.setResult(-1);
                    InitialSetupActivity.this.pageAdapter.enableGeofencing();
                    InitialSetupActivity.this.pageAdapter.applyGeofencing(true);
                    InitialSetupActivity.this.finish();
                } else if (i < InitialSetupActivity.this.pageAdapter.getCount()) {
                    InitialSetupActivity.this.viewPager.setCurrentItem(i);
                    if (InitialSetupActivity.this.viewPager.getCurrentItem() == 3) {
                        InitialSetupActivity.this.pageAdapter.loadGeofencingInfo();
                        if (InitialSetupActivity.this.pageAdapter.isLocationSet()) {
                            InitialSetupActivity.this.viewPager.setCurrentItem(4);
                        }
                    }
                    // Permission pages whose permission is already held are passed over: page 0
                    // needs notification permission, and page 1 needs fine location.
                    if (InitialSetupActivity.this.viewPager.getCurrentItem() == 0 && PermissionUtils.hasNotificationPermission(InitialSetupActivity.this)) {
                        InitialSetupActivity.this.goToPageOneIfOnStart();
                        if (PermissionUtils.hasFineLocationPermission(InitialSetupActivity.this)) {
                            InitialSetupActivity.this.goToPageTwoIfOnPageOne();
                        }
                    }
                    if (InitialSetupActivity.this.viewPager.getCurrentItem() == 1 && PermissionUtils.hasFineLocationPermission(InitialSetupActivity.this)) {
                        InitialSetupActivity.this.goToPageTwoIfOnPageOne();
                    }
                } else {
                    // Past the last page on a first run, geofencing is applied with false and
                    // setup is completed.
                    InitialSetupActivity.this.pageAdapter.applyGeofencing(false);
                    InitialSetupActivity.this.completeSetup();
                }
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A repeat run cancels with RESULT_CANCELED (0). A first run on page 5 applies
                // geofencing with true and completes setup.
                if (InitialSetupActivity.this.isAlreadyShown) {
                    InitialSetupActivity.this.setResult(0);
                    InitialSetupActivity.this.finish();
                } else if (InitialSetupActivity.this.viewPager.getCurrentItem() == 5) {
                    InitialSetupActivity.this.pageAdapter.applyGeofencing(true);
                    InitialSetupActivity.this.completeSetup();
                } else {
                    // On any other page, the geofence step is marked done and the pager jumps to
                    // the last page.
                    InitialSetupActivity.this.pageAdapter.setGeofenceDone();
                    InitialSetupActivity.this.viewPager.setCurrentItem(InitialSetupActivity.this.pageAdapter.getCount() - 1);
                }
            }
        });
        // Notification-only mode is checked last, so it overrides the repeat-run start page with
        // page 0.
        if (this.isAlreadyShown) {
            this.skipButton.setText(R.string.cancel);
            this.viewPager.setCurrentItem(3);
        }
        if (this.notificationPermissionOnly) {
            this.viewPager.setCurrentItem(0);
        }
    }

    /**
     * Pages 2 and 3 show the action bar with the intro title, page 5 shows it with the end title,
     * and every other page hides it.
     */
    private void updateActionBar(int i) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (i == 2 || i == 3) {
                actionBar.show();
                this.toolbar.setTitle((int) R.string.account_notif_intro_title);
            } else if (i != 5) {
                actionBar.hide();
            } else {
                actionBar.show();
                this.toolbar.setTitle((int) R.string.account_notif_intro_end_title);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        boolean granted = false;
        // Request code 34. An empty result array is only logged and leaves the page unchanged; a
        // first entry of 0 is PERMISSION_GRANTED.
        if (i == 34) {
            if (iArr.length <= 0) {
                HMLog.debug(TAG, "Permission avoided");
            } else if (iArr[0] == 0) {
                HMLog.debug(TAG, "access granted");
                goToPageTwoIfOnPageOne();
            } else {
                // On a repeat run a denial finishes with a result. On a first run setup still
                // moves on from page 1 without the permission.
                HMLog.error(TAG, "Permission denied");
                if (this.isAlreadyShown) {
                    finishSetupWithResult();
                } else {
                    goToPageTwoIfOnPageOne();
                }
            }
        } else if (i == 38) {
            // Request code 38. In notification-only mode any outcome ends through onSetupFinished;
            // otherwise a grant and a denial both move from page 0 to page 1.
            if (this.notificationPermissionOnly) {
                onSetupFinished();
            } else if (iArr.length <= 0) {
                HMLog.debug(TAG, "Permission avoided");
            } else {
                if (iArr[0] == 0) {
                    granted = true;
                }
                if (granted) {
                    HMLog.debug(TAG, "access granted");
                    goToPageOneIfOnStart();
                    return;
                }
                HMLog.error(TAG, "Permission denied");
                goToPageOneIfOnStart();
            }
        } else {
            // Other request codes go to the superclass.
            super.onRequestPermissionsResult(i, strArr, iArr);
        }
    }

    /**
     * Called from onResumeFragments, when the fragment manager is resumed, so the dialog
     * transaction is not committed while its state may still be saved.
     */
    private void requestPendingPermissions() {
        if (this.showPermissionDialogOnResume) {
            this.showPermissionDialogOnResume = false;
            PermissionUtils.createGrantPermissionDialog(this).showDialog(getSupportFragmentManager());
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        requestPendingPermissions();
    }

    @Override
    public void onDialogConfirmed() {
        // The location permission fragment hands this activity to the rationale dialog as its
        // listener; confirming it moves from page 1 to page 2.
        goToPageTwoIfOnPageOne();
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // When request code 1 is cancelled, a first run defers a grant-permission dialog to the
        // next onResumeFragments call. A repeat run finishes with RESULT_OK instead.
        if (i == 1) {
            if (i2 == -1) {
                HMLog.debug(TAG, "result ok");
            } else if (i2 == 0) {
                HMLog.debug(TAG, "result cancel");
                if (!this.isAlreadyShown) {
                    this.showPermissionDialogOnResume = true;
                } else {
                    finishSetupWithResult();
                }
            }
        }
        // The superclass is called for every request code, after the code-1 handling.
        super.onActivityResult(i, i2, intent);
    }

    public static void startInitialSetup(Context context) {
        context.startActivity(new Intent(context, InitialSetupActivity.class));
    }

    /**
     * The results set by this activity, -1 on the finishing paths and 0 on cancel, reach this
     * fragment under request code i.
     */
    public static void startInitialSetupForResult(Fragment fragment, int i) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), InitialSetupActivity.class), i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The Maps SDK is initialized before setContentView and before the pages are created.
        MapsInitializer.initialize(this);
        setContentView((int) R.layout.activity_initial_setup);
        // The flag is written only by completeSetup, so it is false until one setup has been
        // completed.
        if (((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().getBoolean("is_initial_setup_screen_shown", false)) {
            this.isAlreadyShown = true;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("IS_NOTIFICATION_PERMISSION_ONLY")) {
            this.notificationPermissionOnly = extras.getBoolean("IS_NOTIFICATION_PERMISSION_ONLY");
        }
        setupViews();
        // The welcome dialog appears only on a first run.
        if (!this.isAlreadyShown) {
            MaterialDialogFragment.createDialogWithListener(getString(R.string.account_notif_welcome_title), getString(R.string.account_notif_welcome_message), getString(R.string.ok), null, null).showDialog(getSupportFragmentManager());
        }
    }

    private void completeSetup() {
        ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().putBoolean("is_initial_setup_screen_shown", true);
        // Login is launched and this activity finished; overridePendingTransition(0, 0) after
        // finish turns off the transition animation.
        LoginActivity.launch(this);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSetupFinished() {
        finish();
        HomeActivity.start(this);
    }

    @Override
    public void setNextEnabled(boolean z) {
        // Lets a page block or allow the next button, for example until its input is valid.
        this.nextButton.setEnabled(z);
    }

    @Override
    protected void onResume() {
        // When the user returns from a permission prompt or settings, permission pages whose
        // permission is now held are passed over. The page-1 check runs before the page-0 check,
        // so one resume moves at most one page: from page 0 with both permissions, it stops on
        // page 1.
        super.onResume();
        ViewPager viewPager2 = this.viewPager;
        if (viewPager2 != null) {
            if (viewPager2.getCurrentItem() == 1 && PermissionUtils.hasFineLocationPermission(this)) {
                goToPageTwoIfOnPageOne();
            }
            if (this.viewPager.getCurrentItem() == 0 && PermissionUtils.hasNotificationPermission(this)) {
                goToPageOneIfOnStart();
            }
        }
    }
}
