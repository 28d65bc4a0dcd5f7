/*
 * Shows a smoke and carbon monoxide device's state as colored summaries plus an icon, and offers
 * sync, log, notifications, contacts and disconnect actions. onCreateView turns the Device from
 * the arguments into a NestDevice, hands it to the view model, finds the views, and subscribes to
 * three LiveData streams. Clicks either call the view model (sync, or logout after a confirmation)
 * or go to the host's DeviceDetailsListener captured in onAttach. Device updates rebind the status
 * views, while sync and logout results share one progress dialog and end in a success or error
 * dialog, or in leaving the screen. The view model's event bus is registered only between onResume
 * and onPause.
 */
package com.dortevik.hm.ui.nest.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.dortevik.hm.R
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.core.nest.models.NestDevice
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment.DefaultClickDialogListener
import com.dortevik.hm.ui.common.PreferenceItem
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.device.DeviceDetailsListener
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.Resource.Status.ERROR
import com.dortevik.hm.utils.Resource.Status.LOADING
import com.dortevik.hm.utils.Resource.Status.SUCCESS

class NestDetailsFragment : BaseFragment(), View.OnClickListener, HomeFragment {
    /**
     * Set first in onCreateView and replaced by every successful device resource; updateStatus
     * reads it, so it must be set before that runs.
     */
    private lateinit var nestDevice: NestDevice
    /**
     * One progress dialog, created in onCreateView and reused by both the sync and the logout
     * flows.
     */
    private lateinit var dialog: MaterialDialogFragment
    private lateinit var viewModel: NestDetailsViewModel
    private lateinit var listener: DeviceDetailsListener

    private lateinit var deviceIcon: ImageView
    private lateinit var smokeStatus: PreferenceItem
    private lateinit var coStatus: PreferenceItem

    // Closes the progress dialog when it is currently in use
    private fun hideDialog() {
        // Success and error paths call this even when no progress dialog was shown, so dismiss
        // runs only when the dialog is actually added.
        if (dialog.isAdded) {
            dialog.dismiss()
        }
    }

    /**
     * A null device leaves the current state untouched; the elvis to Unit gives both branches the
     * same Unit result.
     */
    private fun bindDevice(device: NestDevice?) = device?.let {
        nestDevice = it
        updateStatus()
    } ?: Unit

    private fun showErrorDialog(message: String?) {
        // The progress dialog is closed first so it does not stay behind the error dialog.
        hideDialog()
        MaterialDialogFragment.createDialogWithListener(getString(R.string.error_dlg_title_connection_error),
            message,
            getString(R.string.ok), null,
            DefaultClickDialogListener())
            .showDialog(parentFragmentManager)
    }

    private fun finishAfterDisconnect() {
        hideDialog()
        // Leaves the screen once logout succeeds; if the fragment is detached, activity is null
        // and nothing happens.
        activity?.onBackPressed()
    }

    private fun showSyncSuccessDialog() {
        hideDialog()
        MaterialDialogFragment.createDialogWithListener(getString(R.string.nest_sync_success_dlg_title),
            getString(R.string.nest_sync_success_dlg_msg),
            getString(R.string.ok), null,
            DefaultClickDialogListener())
            .showDialog(parentFragmentManager)
    }

    private fun showDisconnectDialog() =
        MaterialDialogFragment.newErrorDialog(context,
            getString(R.string.nest_disconnect_dlg_title),
            getString(R.string.nest_disconnect_dlg_msg),
            getString(R.string.remove),
            getString(R.string.cancel),
            object : DefaultClickDialogListener() {
                // Logout starts only on the positive button; its loading, success and error states
                // come back through logoutLiveData.
                override fun onPositiveClick(dialog: DialogFragment?) {
                    super.onPositiveClick(dialog)
                    viewModel.logout()
                }
            })
            .showDialog(parentFragmentManager)

    private fun showProgressDialog() =
        dialog.showDialog(parentFragmentManager)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement DeviceDetailsListener, otherwise this cast throws
        // ClassCastException.
        listener = context as DeviceDetailsListener
    }

    private fun updateStatus() {
        val context = requireContext()
        val normalSummary = getString(R.string.nest_state_normal)
        val normalSummaryColor = ContextCompat.getColor(context, R.color.colorTextGreen)

        val emergencySummary = getString(R.string.nest_state_emergency)
        val emergencySummaryColor = ContextCompat.getColor(context, R.color.colorTextRed)

        val statusValue = nestDevice.getStatus()
        // Example: BOTH_NORMAL marks both as normal; SMOKE_EMERGENCY keeps CO normal but marks
        // smoke as emergency; CO_EMERGENCY does the reverse; any other Status value marks both as
        // emergency.
        val coIsEnabled = statusValue == NestDevice.Status.BOTH_NORMAL ||
                statusValue == NestDevice.Status.SMOKE_EMERGENCY
        val smokeIsEnabled = statusValue == NestDevice.Status.BOTH_NORMAL ||
                statusValue == NestDevice.Status.CO_EMERGENCY

        smokeStatus.summary = if (smokeIsEnabled) normalSummary else emergencySummary
        coStatus.summary = if (coIsEnabled) normalSummary else emergencySummary

        smokeStatus.setSummaryColor(if (smokeIsEnabled) normalSummaryColor else emergencySummaryColor)
        coStatus.setSummaryColor(if (coIsEnabled) normalSummaryColor else emergencySummaryColor)

        // The icon switches to its alternate form for every status except BOTH_NORMAL.
        val icDetailsIconId =
            nestDevice.device.type.getIcDetailsIconId(statusValue != NestDevice.Status.BOTH_NORMAL)

        deviceIcon.setImageResource(icDetailsIconId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_nest_device_details, container, false)

        // Missing arguments throw, but a missing parcelable only falls back to a default Device().
        val bundle = arguments ?: throw IllegalArgumentException("Device must be passed")
        nestDevice = NestDevice(bundle.getParcelable<Device>("dashboardDevice") ?: Device())

        viewModel = ViewModelProviders.of(this).get(NestDetailsViewModel::class.java)
        // The view model receives this same instance before any observer is attached.
        viewModel.nestDevice = nestDevice

        dialog = MaterialDialogFragment.newProgressDialog(context,
            null,
            getString(R.string.dlg_msg_please_wait))

        smokeStatus = rootView.findViewById(R.id.device_details_smoke_status)
        coStatus = rootView.findViewById(R.id.device_details_co_status)
        deviceIcon = rootView.findViewById(R.id.device_details_icon)
        // Runs only after the three views above are found, because it writes into them.
        updateStatus()

        // Typed as View because these items only need a click listener.
        val syncNest: View = rootView.findViewById<PreferenceItem>(R.id.device_details_sync_nest)
        val log: View = rootView.findViewById<PreferenceItem>(R.id.device_details_log)
        val notification: View = rootView.findViewById<PreferenceItem>(R.id.device_details_notification)
        val contacts: View = rootView.findViewById<PreferenceItem>(R.id.device_details_contacts)
        val disconnect = rootView.findViewById<PreferenceItem>(R.id.device_details_disconnect)
        disconnect.setTitleColor(ContextCompat.getColor(rootView.context, R.color.colorTextRed))

        syncNest.setOnClickListener(this)
        log.setOnClickListener(this)
        notification.setOnClickListener(this)
        contacts.setOnClickListener(this)
        disconnect.setOnClickListener(this)

        viewModel.run {
            // Old observers are removed first, so a view created again while the fragment lives
            // does not stack duplicate observers that would each open dialogs.
            deviceLiveData.removeObservers(this@NestDetailsFragment)
            syncLiveData.removeObservers(this@NestDetailsFragment)
            logoutLiveData.removeObservers(this@NestDetailsFragment)

            deviceLiveData.observe(this@NestDetailsFragment) { onDeviceResource(it) }
            syncLiveData.observe(this@NestDetailsFragment) { onSyncResource(it) }
            logoutLiveData.observe(this@NestDetailsFragment) { onDisconnectResource(it) }
        }

        return rootView
    }

    override fun onClick(view: View?) {
        // Dispatches on the view id; a null view or an unlisted id does nothing.
        when (view?.id) {
            R.id.device_details_sync_nest -> viewModel.sync()
            R.id.device_details_log -> listener.openLog(nestDevice.device)
            R.id.device_details_notification -> listener.openNotifications(nestDevice.device)
            R.id.device_details_contacts -> listener.onRecipientsUpdated()
            R.id.device_details_disconnect -> showDisconnectDialog()
        }
    }

    override fun getTitle(): String =
        HomeFragmentFactory.nestDetailsTag

    override fun isReady(): Boolean =
        true

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the registration in onResume, so events are handled only
        // while resumed.
        viewModel.unregisterEventBus()
    }

    override fun onResume() {
        super.onResume()
        viewModel.registerEventBus()
    }

    override fun onStart() {
        super.onStart()
        (activity as ToolbarHolder).run {
            supportActionBar.run {
                setTitle(nestDevice.device.deviceName)
                setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    private fun onDeviceResource(resource: Resource<NestDevice>?) {
        // A null resource or null status returns early; only SUCCESS rebinds, and loading or error
        // states for the device are ignored.
        val deviceStatus = resource?.status ?: return

        if (deviceStatus == SUCCESS) bindDevice(resource.data)
    }

    private fun onSyncResource(resource: Resource<Unit>?) {
        // LOADING opens the shared progress dialog, while SUCCESS and ERROR close it through their
        // helpers; a null resource falls to the else branch.
        when (resource?.status) {
            SUCCESS -> showSyncSuccessDialog()
            ERROR -> showErrorDialog(resource?.message)
            LOADING -> showProgressDialog()
            else -> Unit
        }
    }

    private fun onDisconnectResource(resource: Resource<Unit>?) {
        // The same pattern as sync, except success closes the screen instead of showing a dialog.
        when (resource?.status) {
            SUCCESS -> finishAfterDisconnect()
            ERROR -> showErrorDialog(resource?.message)
            LOADING -> showProgressDialog()
            else -> Unit
        }
    }
}
