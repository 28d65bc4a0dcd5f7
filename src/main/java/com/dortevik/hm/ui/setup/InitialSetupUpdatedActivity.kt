/*
 * Runs a five-page setup wizard in a ViewPager: home location, map, geofencing switch, required
 * permissions and notification settings. Every page selection calls showStep, which sets up the
 * action bar and the left and right buttons and installs their click actions, while
 * InitialSetupPagerNavigator performs the page moves. Choices are read from the page fragments
 * into skipped, geofencingEnabled and geofencingInfo, and applyGeofencingSettings hands them to
 * the geofencing manager when the wizard ends on the last page. Permission results triggered from
 * the switch page send the user to page 3 when refused or page 4 when granted.
 */
package com.dortevik.hm.ui.setup

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IGeofencingManager
import com.dortevik.hm.core.interfaces.IStorageManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.GeofencingInfo
import com.dortevik.hm.databinding.ActivityInitialSetup2Binding
import com.dortevik.hm.ui.common.BaseActivity
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.geofence.GeofenceController
import com.dortevik.hm.utils.HMLog

class InitialSetupUpdatedActivity : BaseActivity(), InitialSetupListener {
    private lateinit var binding: ActivityInitialSetup2Binding
    private lateinit var adapter: FragmentViewPagerAdapter
    private lateinit var navigator: InitialSetupPagerNavigator

    /**
     * Set only by the default skip action and never cleared; once true, applyGeofencingSettings
     * still stores the settings but adds no geofences.
     */
    private var skipped: Boolean = false
    private var geofencingEnabled: Boolean = false
    /**
     * Starts as a default instance and is replaced whenever the map page is shown.
     */
    private var geofencingInfo: GeofencingInfo = GeofencingInfo()

    companion object {
        private val TAG = InitialSetupUpdatedActivity::class.java.simpleName

        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, InitialSetupUpdatedActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInitialSetup2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // Order matters: the pager and adapter must exist before the navigator wraps the pager,
        // and showStep(0) in setupToolbar needs both the navigator and the support action bar.
        setupViewPager()
        setupNavigator()
        setupToolbar()
    }

    private fun setupViewPager() {
        // Page positions are fixed by insertion order; getItem(1), getItem(2) and getItem(4)
        // elsewhere cast to the map, switch and notification fragments, so reordering these lines
        // breaks those casts.
        adapter = FragmentViewPagerAdapter(supportFragmentManager).also {
            it.addFragment(InitialSetupLocationFragment(), "")
            it.addFragment(InitialSetupMapFragment(), "")
            it.addFragment(InitialSetupGeofencingSwitchFragment(), "")
            it.addFragment(GeofencingRequiredPermissionsFragment(), "")
            it.addFragment(InitialSetupNotificationFragment(), "")
        }
        binding.initialSetupViewPager.adapter = adapter
        binding.initialSetupViewPager.addOnPageChangeListener(object : SimpleOnPageChangeListener {
            // Every selected page reapplies that step's toolbar and buttons through showStep.
            override fun onPageSelected(position: Int) = showStep(position)
        })
    }

    private fun setupNavigator() {
        navigator = InitialSetupPagerNavigator(binding.initialSetupViewPager, this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.setup_toolbar))
        // Step 0 is configured here directly rather than waiting for a page-change callback.
        showStep(0)
    }

    private fun loadMapLocation() {
        // Replaces geofencingInfo with whatever the map fragment reports, discarding any isEnabled
        // value set earlier by loadGeofencingSwitch.
        geofencingInfo = (adapter.getItem(1) as InitialSetupMapFragment).loadGeofencingInfo()
    }

    private fun isLocationPicked(): Boolean =
        (adapter.getItem(1) as InitialSetupMapFragment).isLocationLoaded()

    private fun loadGeofencingSwitch() {
        // Only turns isEnabled on, never off: if the map info already has isEnabled true and the
        // switch is unchecked, geofencingInfo stays enabled while geofencingEnabled becomes false.
        geofencingEnabled =
            (adapter.getItem(2) as InitialSetupGeofencingSwitchFragment).isSwitchChecked()
        if (!geofencingInfo.isEnabled) {
            geofencingInfo.isEnabled = geofencingEnabled
        }
    }

    /**
     * Both permission outcomes first capture the switch state, so the values applied at the end
     * reflect page 2 even when Next was never tapped.
     */
    private fun goToPermissionDenied() {
        loadGeofencingSwitch()
        navigator.setPage(3)
    }

    private fun goToPermissionGranted() {
        loadGeofencingSwitch()
        navigator.setPage(4)
    }

    /**
     * Requests only what is missing: activity recognition alone, location alone, or the combined
     * geofencing set when both are absent; with both already granted nothing is requested and the
     * user moves on with Next.
     */
    private fun requestLocationPermissions() {
        val isLocationGranted = com.dortevik.hm.utils.PermissionUtils.hasLocationPermissions(this)
        val isActivityRecognitionGranted = com.dortevik.hm.utils.PermissionUtils.hasActivityRecognitionPermission(this)

        if(!isActivityRecognitionGranted && isLocationGranted) {
            com.dortevik.hm.utils.PermissionUtils.requestActivityRecognitionPermission(this)
        } else if (isActivityRecognitionGranted && !isLocationGranted) {
            com.dortevik.hm.utils.PermissionUtils.requestLocationPermissions(this)
        } else if (!isActivityRecognitionGranted && !isLocationGranted) {
            com.dortevik.hm.utils.PermissionUtils.requestGeofencingPermissions(this)
        }
    }

    private fun showWelcomeDialog() {
        val storageManager = ServiceManager.getInstance()
            .getManager("storage") as IStorageManager
        // The preference defaults to true, so the welcome dialog appears the first time step 0 is
        // reached and the flag is cleared right after showing it, which keeps later visits silent.
        val showWelcomeDialog = storageManager.preferenceHelper.getBoolean("initialSetupNeedShowWelcomeDialog", true)

        if(showWelcomeDialog) {
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.account_notif_welcome_title),
                    getString(R.string.account_notif_welcome_message),
                    getString(R.string.ok),
                    null,
                    null
            ).showDialog(supportFragmentManager)

            storageManager.preferenceHelper.putBoolean("initialSetupNeedShowWelcomeDialog", false)
        }
    }

    private fun completeNotificationSetup() {
        (adapter.getItem(4) as InitialSetupNotificationFragment).submitForm()
        applyGeofencingSettings()
    }

    private fun applyGeofencingSettings() {
        val manager = ServiceManager.getInstance()
                .getManager("geofencing") as IGeofencingManager
        // The info and enabled flag are always written to the manager, even after a skip; only the
        // geofence registration below depends on skipped.
        manager.geofencingInfo = geofencingInfo
        manager.setCurrentDeviceGeofencingEnabled(geofencingEnabled)

        if(!skipped) {
            if (geofencingEnabled) GeofenceController.getInstance().addGeofences(geofencingInfo)
        }
    }

    private fun markSkipped() {
        skipped = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Each request code goes to the handler named for that request; unknown codes fall through
        // to the base activity.
        when(requestCode) {
            35 -> handleLocationPermissionResult(grantResults)
            36 -> handleActivityRecognitionResult(grantResults)
            37 -> handleLocationAndActivityResult(grantResults)
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun handleLocationPermissionResult(grantResults: IntArray) {
        when {
            grantResults.isEmpty() -> HMLog.debug(TAG, "Location permission is avoided")
            grantResults.size == 1 -> {
                // Before Android Q a single result decides the outcome; from Q on, a single result
                // is sent to the denied page whatever its value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        HMLog.debug(TAG, "Pre Android Q, location access is granted")
                        goToPermissionGranted()
                    } else {
                        HMLog.debug(TAG, "Pre Android Q, location permissions are denied.")
                        goToPermissionDenied()
                    }
                } else {
                    HMLog.debug(TAG,
                            "Android Q. Check whether all the necessary permissions are being requested.")
                    goToPermissionDenied()
                }
            }
            grantResults.size == 2 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // With two results both must be granted; one grant and one refusal, for
                    // example, leads to the denied page.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        HMLog.debug(TAG, "Location access is `always` granted")
                        goToPermissionGranted()
                    } else {
                        HMLog.debug(TAG,
                                "Location access is `only while using the app` granted or location access is denied")
                        goToPermissionDenied()
                    }
                }
            }
            else -> HMLog.debug(TAG,
                    "Wrong number of requested permissions!Check the permissions array param in a method which requests permissions.")
        }
    }


    private fun handleActivityRecognitionResult(grantResults: IntArray) {
        when {
            grantResults.isEmpty() -> HMLog.debug(TAG, "Activity recognition permission is avoided")
            grantResults.size == 1 -> {
                when {
                    // Before Android Q the result value is not checked and the step counts as
                    // granted.
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                        HMLog.debug(TAG, "Pre Android Q, activity recognition is granted by default")
                        goToPermissionGranted()
                    }
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        HMLog.debug(TAG, "Android Q, activity recognition is granted")
                        goToPermissionGranted()
                    }
                    else -> {
                        HMLog.debug(TAG, "Android Q. Activity recognition is denied.")
                        goToPermissionDenied()
                    }
                }
            }
        }
    }

    private fun handleLocationAndActivityResult(grantResults: IntArray) {
        when {
            grantResults.isEmpty() -> HMLog.debug(TAG, "Location permission is avoided")
            grantResults.size == 1 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        HMLog.debug(TAG, "Pre Android Q, location access is granted")
                        goToPermissionGranted()
                    } else {
                        HMLog.debug(TAG,
                                "Pre Android Q, location permission or activity recognition are denied.")
                        goToPermissionDenied()
                    }
                } else {
                    HMLog.debug(TAG,
                            "Android Q. Check whether all the necessary permissions have being requested.")
                    goToPermissionDenied()
                }
            }
            // From Android Q the combined request yields three results, and all three must be
            // granted to reach the notification page.
            grantResults.size == 3 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        HMLog.debug(TAG,
                                "Activity recognition access and location `always` access are granted")
                        goToPermissionGranted()
                    } else {
                        HMLog.debug(TAG,
                                "Either location access is `only while using the app` granted or location access is denied or activity recognition is denied.")
                        goToPermissionDenied()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Handles returning from system settings: if the user is still on the permissions page but
        // now holds the geofencing permissions, the wizard moves on to page 4.
        if(binding.initialSetupViewPager.currentItem == 3 && com.dortevik.hm.utils.PermissionUtils.hasGeofencingPermissions(this)) {
            navigator.setPage(4)
        }
    }

    private fun showStep(step: Int) {
        when (step) {
            0 -> {
                updateActionBar(true, R.string.geofence_set_home)
                setBottomButton(false)
                setNextButton(true, R.string.next)
                showWelcomeDialog()
            }
            1 -> {
                updateActionBar(true, R.string.geofence_set_home)
                setBottomButton(true, R.string.skip)
                setNextButton(true, R.string.next)
                loadMapLocation()
                // When the map fragment already has a location, the step advances at once, so the
                // map page is passed through without user input.
                if (isLocationPicked()) {
                    navigator.navigateFrom(binding.initialSetupViewPager.currentItem)
                }
            }
            2 -> {
                updateActionBar(false)
                setBottomButton(false)
                // Next reads the switch before moving, so geofencingEnabled is current even
                // without a permission callback.
                setNextButton(true, R.string.next) {
                    loadGeofencingSwitch()
                    navigator.navigateFrom(binding.initialSetupViewPager.currentItem)
                }

                // The permission request fires as soon as this page is shown; its result is routed
                // to page 3 or 4 through onRequestPermissionsResult.
                requestLocationPermissions()
            }
            3 -> {
                updateActionBar(false)
                setBottomButton(true, R.string.skip)
                // Opens the system app-details screen; coming back triggers onStart, which checks
                // whether the permissions were granted there.
                setNextButton(true, R.string.go_to_settings) {
                    startActivity(Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:com.dortevik.hm")
                    ))
                }
            }
            4 -> {
                updateActionBar(true, R.string.account_notif_intro_end_title)
                setBottomButton(true, R.string.skip) {
                    applyGeofencingSettings()
                    navigator.goHome()
                }
                setNextButton(true, R.string.done) {
                    completeNotificationSetup()
                    navigator.goHome()
                }
            }
        }
    }

    /**
     * A textRes of -1 keeps the current text and listener, and a hidden button also keeps its old
     * listener; the default action advances from the current page through the navigator.
     */
    private fun setNextButton(visible: Boolean,
                              textRes: Int = -1,
                              action: () -> Unit = {
                                  navigator.navigateFrom(binding.initialSetupViewPager.currentItem)
                              }) {
        binding.initialSetupRightButton.visibility = if (visible) View.VISIBLE else View.GONE
        if (textRes != -1 && visible) {
            binding.initialSetupRightButton.text = getString(textRes)
            binding.initialSetupRightButton.setOnClickListener { action() }
        }
    }

    /**
     * Follows the same rules as setNextButton; the default action marks the wizard as skipped, so
     * geofences are not added later.
     */
    private fun setBottomButton(visible: Boolean,
                                textRes: Int = -1,
                                action: () -> Unit = {
                                    markSkipped()
                                    navigator.setPage(4) // skip setting up home address and jump to notification fragment
                                }) {
        binding.initialSetupLeftButton.visibility = if (visible) View.VISIBLE else View.GONE
        if (textRes != -1 && visible) {
            binding.initialSetupLeftButton.text = getString(textRes)
            binding.initialSetupLeftButton.setOnClickListener { action() }
        }
    }

    /**
     * The title changes only when the bar is shown and a title resource is passed; hiding leaves
     * the old title in place.
     */
    private fun updateActionBar(visible: Boolean, titleRes: Int = -1) {
        if (visible) supportActionBar?.show() else supportActionBar?.hide()
        if (titleRes != -1 && visible) supportActionBar?.setTitle(getString(titleRes))
    }

    override fun onSetupFinished() {
        navigator.goHome()
    }

    /**
     * Enables or disables the right-hand button regardless of which step installed its click
     * action.
     */
    override fun setNextEnabled(enabled: Boolean) {
        binding.initialSetupRightButton.isEnabled = enabled
    }
}
