/*
 * Runs the pro monitoring setup as a chain of fragments in one container, moving forward each time
 * the current screen calls onActivate. onCreate picks the first screen from the intent extras, or
 * from whether the pro_monitoring manager reports a subscription. It also looks up a three-button
 * bottom bar that fragments drive through BottomBarHolder, and starts observing the settings view
 * model's status. showProgressWithTimeout opens a progress dialog and schedules a status reload
 * after 30 s. handleSettingsStatus cancels that reload and, while the dialog is up, either jumps
 * to the monitoring screen or advances the flow. navigateTo clears the back stack when going to
 * the start or monitoring screen, and shows the action bar only for ToolbarFragment screens.
 */
package com.dortevik.hm.ui.promonitoring

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.core.enforcement.models.Feature
import com.dortevik.hm.core.interfaces.IDeviceManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.ui.common.BaseActivity
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.enforcement.SubscriptionDialog
import com.dortevik.hm.ui.factories.AbstractFragmentFactory
import com.dortevik.hm.ui.factories.ProMonitoringFragmentFactory
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringStatusVO
import com.dortevik.hm.utils.HMLog
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.SystemUtils
import com.dortevik.hm.utils.observeNonNull
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProMonitoringActivity : BaseActivity(), ToolbarHolder, BottomBarHolder, ActivationScreen,
    SubscriptionDialog.ProMonitoringSubscriptionsListener {

    override fun createFragmentFactory(): AbstractFragmentFactory =
        ProMonitoringFragmentFactory()

    override fun getBarView(): RelativeLayout =
        bottomBar
    /**
     * Bar roles map to views by position: cancel is the main button, confirm the left one and
     * secondary the right one. Fragments reach these views only through the roles.
     */
    override fun getCancelButton(): Button =
        bottomMainBtn
    override fun getConfirmButton(): Button =
        bottomLeftBtn
    override fun getSecondaryButton(): Button =
        bottomRightBtn

    fun getToolbarActionBar(): ActionBar? = supportActionBar

    override fun onFeatureUpdated(feature: Feature) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pro_monitoring)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_layout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // handler and progress must exist before any fragment can call showProgressWithTimeout,
        // and handler is also used by onDestroy.
        handler = Handler()
        progress = MaterialDialogFragment.newProgressDialog(
            this,
            null,
            getString(R.string.dlg_msg_please_wait)
        )

        bottomBar = findViewById(R.id.pro_monitor_bottom_bar)
        bottomMainBtn = findViewById(R.id.pro_monitor_main_btn)
        bottomLeftBtn = findViewById(R.id.pro_monitor_left_btn)
        bottomRightBtn = findViewById(R.id.pro_monitor_right_btn)

        // A missing extra gives 0. Only the value 1 makes the result screen return RESULT_OK and
        // close instead of moving to the monitoring screen.
        requestCode = intent?.getIntExtra("key_request_code", 0) ?: 0

        // With no extras, the start screen depends on subscription state. Extras without
        // pm_start_fragment commit no fragment here; a null or missing string under that key falls
        // back to the subscription-based screen.
        if (intent?.extras == null) {
            navigateTo(getStartFragmentTag(), Bundle())
        }
        if (intent?.extras?.containsKey("pm_start_fragment") == true) {
            val fragmentTag = intent.extras?.getString("pm_start_fragment") ?: getStartFragmentTag()
            navigateTo(fragmentTag, Bundle())
        }

        // The observer receives every status update, but handleSettingsStatus acts only while the
        // progress dialog is showing.
        settingsViewModel.statusLiveData.observeNonNull(this) { handleSettingsStatus(it) }
    }

    override fun onDestroy() {
        // Drops a pending timeout so the status is not reloaded after the activity is gone.
        handler.removeCallbacks(mProgressTimeoutRunnable)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                SystemUtils.hideKeyboard(window.decorView.windowToken, this)
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Steps run in a fixed order: start → activation → contacts → confirm → enroll → (device) →
     * pro status or done → result. From enroll, screens may be skipped depending on devices and
     * agreement state. A current tag not listed here, such as the monitoring screen, makes this
     * call do nothing. For example, onActivate on the contacts screen opens the confirm screen.
     */
    override fun onActivate() {
        when (currentFragmentTag) {
            ProMonitoringFragmentFactory.startTag() -> {
                navigateTo(ProMonitoringFragmentFactory.activationTag(), null)
            }
            ProMonitoringFragmentFactory.activationTag() -> {
                navigateTo(ProMonitoringFragmentFactory.contactsTag(), null)
            }
            ProMonitoringFragmentFactory.contactsTag() -> {
                navigateTo(ProMonitoringFragmentFactory.confirmTag(), null)
            }
            ProMonitoringFragmentFactory.confirmTag() -> {
                navigateTo(ProMonitoringFragmentFactory.enrollTag(), null)
            }
            ProMonitoringFragmentFactory.enrollTag() -> {
                showDeviceStep()
            }
            ProMonitoringFragmentFactory.deviceTag() -> {
                showProStep()
            }
            ProMonitoringFragmentFactory.proStatusTag() -> {
                navigateTo(ProMonitoringFragmentFactory.proDoneTag(), null)
            }
            ProMonitoringFragmentFactory.proDoneTag() -> {
                navigateTo(ProMonitoringFragmentFactory.resultTag(), null)
            }
            ProMonitoringFragmentFactory.resultTag() -> {
                // Request code 1 returns RESULT_OK to the caller and closes. Any other value opens
                // the monitoring screen, which also clears the back stack.
                if (requestCode == 1) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    navigateTo(ProMonitoringFragmentFactory.proMonitoringTag(), null)
                }
            }
        }
    }

    override fun onBackPressed() {
        // The count is read before super pops an entry. A count of 1 means the last fragment is
        // being popped, so the activity finishes instead of showing an empty container.
        val count = supportFragmentManager.backStackEntryCount

        super.onBackPressed()

        if (count <= 1) {
            finish()
        }
    }

    override fun onSubscriptionDialogCancel(feature: Feature) {
        // Cancel and offering clicks are both logged as button_click with the same screen label;
        // only the button label differs.
        settingsViewModel.logEvent(FirebaseEvent("button_click", Bundle().apply {
            putString("button_label", "cancel")
            putString("screen_label", "pro_monitoring_subscription_dialog")
        }))
    }

    override fun onOfferingSelected(offeringName: String) {
        settingsViewModel.logEvent(FirebaseEvent("button_click", Bundle().apply {
            putString("button_label", offeringName)
            putString("screen_label", "pro_monitoring_subscription_dialog")
        }))
    }

    @Suppress("SameParameterValue")
    private fun setActionBarShown(shown: Boolean) {
        val actionBar = supportActionBar ?: return
        if (shown) {
            actionBar.show()
        } else {
            actionBar.hide()
        }
    }

    private fun getStartFragmentTag(): String {
        // Subscribed users land on the monitoring screen, others on the first activation step.
        val manager = ServiceManager.getInstance().
                getManager("pro_monitoring") as ProMonitoringManager
        return if (manager.isSubscribed()) {
            ProMonitoringFragmentFactory.proMonitoringTag()
        } else {
            ProMonitoringFragmentFactory.startTag()
        }
    }

    /**
     * These two tags are roots: navigating to either clears the back stack first.
     */
    private fun isProMonitoringFragment(fragmentTag: String): Boolean {
        return fragmentTag == ProMonitoringFragmentFactory.startTag() ||
                fragmentTag == ProMonitoringFragmentFactory.proMonitoringTag()
    }

    fun navigateTo(tag: String, args: Bundle?, parentFragment: Fragment? = null, targetRequestCode: Int? = null) {
        // A destroyed activity commits nothing, and asking for the tag already shown is a no-op.
        if (isDestroyed || tag == currentFragmentTag) {
            return
        }

        if (isProMonitoringFragment(tag)) {
            try {
                // A failure to clear is only logged, and the new fragment is still committed.
                clearBackStack()
            } catch (e: IllegalStateException) {
                HMLog.errorWithCause(TAG, "cleanBackStack", e)
            }
        }

        val fragment = commitFragment(tag, args, R.id.container, true, parentFragment, targetRequestCode)
        // The action bar is visible only when the new fragment is a ToolbarFragment.
        setActionBarShown(fragment is ToolbarFragment)
    }

    val settingsViewModel: ProMonitoringSettingsViewModel by viewModel()

    /**
     * Every call posts another timeout; a pending one is removed when a status update arrives or
     * the activity is destroyed. After 30 s the timeout re-requests the status instead of closing the dialog.
     */
    override fun showProgressWithTimeout() {
        if (!progress.isAdded) {
            progress.showDialog(supportFragmentManager)
        }
        handler.postDelayed(mProgressTimeoutRunnable, progressTimeoutMs)
    }

    private fun refreshSettingsStatus() {
        settingsViewModel.loadStatus()
    }

    private fun handleSettingsStatus(resource: Resource<ProMonitoringStatusVO>) {
        // removeCallbacks drops every posted copy of this runnable, so all timeouts queued by
        // repeated showProgressWithTimeout calls are cancelled at once.
        handler.removeCallbacks(mProgressTimeoutRunnable)
        if (progress.isAdded) {
            when(resource.status) {
                Resource.Status.SUCCESS -> {
                    progress.dismiss()
                    val data = resource.data
                    // An active status skips the remaining steps and opens the monitoring screen.
                    // Missing data or an inactive status advances one step from the current
                    // screen.
                    if (data != null && data.isActive()) {
                        navigateTo(ProMonitoringFragmentFactory.proMonitoringTag(), null)
                    } else {
                        onActivate()
                    }
                }
                Resource.Status.ERROR -> {
                    progress.dismiss()
                    showError(resource.message)
                }
                Resource.Status.LOADING -> {}
            }
        }
    }

    private fun showDeviceStep() {
        val manager = ServiceManager.getInstance().getManager("device") as IDeviceManager
        // With no devices the device screen is skipped and the flow goes straight to the pro step.
        if (manager.getDevices().isEmpty()) {
            showProStep()
        } else {
            navigateTo(ProMonitoringFragmentFactory.deviceTag(), null)
        }
    }

    private fun showProStep() {
        val manager = ServiceManager.getInstance().
                getManager("pro_monitoring") as ProMonitoringManager
         // A signed agreement shows the pro status screen first. Without one, the flow goes
         // directly to the done screen, which onActivate follows with the result screen.
         if (manager.isAgreementSigned()) {
             navigateTo(ProMonitoringFragmentFactory.proStatusTag(), null)
         } else {
             navigateTo(ProMonitoringFragmentFactory.proDoneTag(), null)
         }
    }

    @Suppress("MemberVisibilityCanPrivate")
    fun showError(message: String?) {
        var executeMsg = message
        // A null or blank message is replaced by the generic text, so executeMsg is non-null when
        // it reaches the !! below.
        if (executeMsg.isNullOrBlank()) {
            executeMsg = getString(R.string.error_dlg_unable_to_perform_action_message)
        }
        MaterialDialogFragment.createDialogWithListener(
                getString(R.string.error_dlg_unable_to_perform_action_title),
                executeMsg!!,
                getString(R.string.ok),
                null,
                MaterialDialogFragment.DefaultClickDialogListener()
        ).showDialog(supportFragmentManager)
    }

    private lateinit var bottomBar: RelativeLayout
    private lateinit var bottomMainBtn: Button
    private lateinit var bottomLeftBtn: Button
    private lateinit var bottomRightBtn: Button
    private lateinit var handler: Handler
    private var requestCode: Int = 0
    private lateinit var progress: MaterialDialogFragment

    /**
     * A single runnable instance is kept so that postDelayed and removeCallbacks refer to the same
     * object.
     */
    private val mProgressTimeoutRunnable: Runnable = Runnable {
        refreshSettingsStatus()
    }

    companion object {
        private val TAG = ProMonitoringActivity::class.java.simpleName
        /**
         * 30 seconds, that is 30000 ms.
         */
        private val progressTimeoutMs = TimeUnit.SECONDS.toMillis(30)

        fun start(ctx: Context) {
            startWithExtras(ctx, null)
        }

        fun startWithExtras(ctx: Context, args: Bundle?) {
            val intent = Intent(ctx, ProMonitoringActivity::class.java)
            if (args != null) {
                intent.putExtras(args)
            }
            ctx.startActivity(intent)
        }

        /**
         * The request code goes into the extras only when args is non-null. With null args the
         * activity reads 0, so the result screen leads to the monitoring screen instead of
         * returning RESULT_OK. The passed Bundle is modified in place.
         */
        fun startForResult(ctx: Activity, args: Bundle?, requestCode: Int) {
            val intent = Intent(ctx, ProMonitoringActivity::class.java)
            if (args != null) {
                args.putInt("key_request_code", requestCode)
                intent.putExtras(args)
            }
            ctx.startActivityForResult(intent, requestCode)
        }
    }
}
