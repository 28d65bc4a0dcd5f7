/*
 * Shows a live video stream and details for one device. The device comes from the arguments or the
 * saved state, and the fragment wires a DetailsViewModel with interactors, a router, the binding
 * and a player. It then reacts to the view model's LiveData by showing dialogs, toggling the
 * livestream controls or going back. onCreateView must run before onActivityCreated, because
 * initViewModel needs both viewModel and binding. Between onStart and onStop the fragment listens
 * on the app event bus, where rename, device-info and stream-URL messages update the device, the
 * title and the cached stream URL.
 */
package com.dortevik.hm.ui.butterfleye.details

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dortevik.hm.R
import com.dortevik.hm.core.butterfleye.keepalive.StorageUrls
import com.dortevik.hm.core.events.DeviceInfoGetEvent
import com.dortevik.hm.core.events.DeviceRenameEvent
import com.dortevik.hm.core.interfaces.IDeviceManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.push.messages.ButterfleyeStreamMessage
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.databinding.FragmentButterfleyeDeviceDetailsBinding
import com.dortevik.hm.ui.butterfleye.details.interactor.ButterfleyeSyncInteractorImpl
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveInteractorImpl
import com.dortevik.hm.ui.butterfleye.details.router.DetailsRouterImpl
import com.dortevik.hm.ui.butterfleye.playback.player.PlayerImpl
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.device.VideoDeviceDetailsListener
import com.dortevik.hm.ui.home.HomeFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ButterfleyeDetailsFragment : BaseFragment(), HomeFragment {

    companion object {
        /**
         * Key used for the device parcel both in the fragment arguments and in the saved instance
         * state.
         */
        private const val DEVICE: String = "dashboardDevice"
    }

    private lateinit var binding: FragmentButterfleyeDeviceDetailsBinding
    private lateinit var device: Device
    private var actionBar: ActionBar? = null
    private lateinit var viewModel: DetailsViewModel
    /**
     * Non-null while the dialog is up, which stops repeated LiveData emissions from stacking
     * dialogs; each button handler clears it.
     */
    private var unavailableDialog: MaterialDialogFragment? = null
    /**
     * Set once and not cleared in this class, so the error dialog appears at most once per
     * fragment instance.
     */
    private var errorDialog: MaterialDialogFragment? = null

    /**
     * The control is looked up from the player view's root view, and the !! throws if that layout
     * has no livestream_control view.
     */
    private fun setLivestreamControlVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        with (binding.playerView.rootView) {
            findViewById<View>(R.id.livestream_control)!!.visibility = visibility
        }
    }

    private fun updateTitle() {
        actionBar?.setTitle(device.deviceName)
    }

    private fun initViewModel() {
        viewModel.injectDependency(ButterfleyeSyncInteractorImpl())
        viewModel.injectDependency(binding)
        viewModel.injectDependency(activity as VideoDeviceDetailsListener)
        viewModel.injectDependency(device)
        viewModel.injectDependency(DetailsRouterImpl(requireContext()))
        viewModel.injectDependency(KeepAliveInteractorImpl(device.deviceId))

        // Any emission of reloadState leaves the screen through the activity's back handling.
        viewModel.reloadState.observe(viewLifecycleOwner, object:Observer<Void?> {
            override fun onChanged(v: Void?) {
                activity?.onBackPressed()
            } })

        // The player gets the view model's own listener, so player events flow back into the
        // LiveData observed below.
        viewModel.injectDependency(PlayerImpl(requireContext(), binding.playerView, "", viewModel.createPlayerListener()))
        viewModel.loadingState2.observe(viewLifecycleOwner, object:Observer<Boolean?> {
            override fun onChanged(v: Boolean?) {
                // Only an explicit true opens the retry dialog; null and false are ignored.
                if (v != null && v == true) {
                    showRetryDialogOnce()
                }
            } })

        viewModel.timeoutState.observe(viewLifecycleOwner, object:Observer<Boolean?> {
            override fun onChanged(v: Boolean?) {
                // Only an explicit false opens the error dialog; null and true are ignored.
                if (v != null && v == false) {
                    showErrorDialogOnce()
                }
            } })

        viewModel.bufferingState.observe(viewLifecycleOwner, object:Observer<Boolean?> {
            override fun onChanged(v: Boolean?) {
                // True shows the controls and false hides them; a null emission would throw here.
                setLivestreamControlVisible(v!!)
            }})

        // Livestream controls start hidden.
        setLivestreamControlVisible(false)
    }

    private fun showRetryDialogOnce() {
        if (unavailableDialog != null) return
        // Loading is switched off before the dialog appears.
        viewModel.setLoading(false)
        unavailableDialog = MaterialDialogFragment.createDialogWithListener("",
            getString(R.string.butterfleye_video_not_available),
            getString(R.string.ok), getString(R.string.retry),
            object: MaterialDialogFragment.OnClickDialogListener {

            // This button is labelled Retry. It drops the cached URL for this device, asks for the
            // stream URL again and resets the retry count. Clearing the field lets a later loading
            // signal show the dialog again.
            override fun onNegativeClick(fragment: DialogFragment) {
                fragment.dismiss()
                StorageUrls.getInstance().removeUrl(device!!.deviceId)
                viewModel.loadStreamUrl()
                viewModel.resetRetryCount()
                unavailableDialog = null
            }

            override fun onPositiveClick(fragment: DialogFragment) {
                fragment.dismiss()
                unavailableDialog = null
            }
        })
        unavailableDialog?.showDialog(fragmentManager)
    }

    private fun showErrorDialogOnce() {
        if (errorDialog != null) return
        errorDialog = MaterialDialogFragment.createDialogWithListener("",
            getString(R.string.butterfleye_video_not_available), getString(R.string.ok), null,
            MaterialDialogFragment.DefaultClickDialogListener())

        errorDialog?.showDialog(fragmentManager)
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadStreamUrl()
    }

    override fun getTitle(): String {
        // The title is the class's simple name, not the device name; the action bar title is set
        // separately in updateTitle.
        return ButterfleyeDetailsFragment::class.java.simpleName
    }

    override fun onStart() {
        super.onStart()
        // The cast throws if the host activity does not implement ToolbarHolder.
        actionBar = (activity as ToolbarHolder).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        updateTitle()
        // Registration here pairs with unregister in onStop, so bus events reach the fragment only
        // while it is started.
        ServiceManager.getInstance().getEventBus().register(this)
        val manager = ServiceManager.getInstance().getManager("device") as IDeviceManager
        manager.selectDevice(device.deviceId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(DEVICE, device)
    }

    fun hasBackNavigation() = true

    override fun isReady() = true

    override fun onStop() {
        super.onStop()
        viewModel.stopPlayback()
        viewModel.stopKeepAlive()
        viewModel.resume()
        viewModel.restartPlayback()
        ServiceManager.getInstance().getEventBus().unregister(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments must be present, or the !! throws. A missing parcel falls back to an empty
        // Device, and a saved device then takes priority over the argument.
        device = arguments!!.getParcelable<Device>(DEVICE) ?: Device()
        if (savedInstanceState != null && savedInstanceState.containsKey(DEVICE)) {
            device = savedInstanceState.getParcelable<Device>(DEVICE) ?: Device()
        }
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProviders.of(this).get(DetailsViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_butterfleye_device_details, container, false)
        return binding.root
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoGetEvent(event: DeviceInfoGetEvent) {
        val currentDevice = event.device
        // Events for other devices, or events without a device, are dropped.
        if (currentDevice == null || currentDevice.deviceId != device.deviceId) return
        val error = event.message
        if (!TextUtils.isEmpty(error)) {
            showErrorMessage(error)
        }
        // The device is replaced with a copy of the event's device even when an error message was
        // shown.
        device = Device(event.device)
        updateTitle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeStreamUrl(event: ButterfleyeStreamMessage) {
        // The URL is cached for whatever device the message names, but playback restarts only for
        // the device shown here. For example, proxy id 42 is widened to 42L before it is compared
        // with deviceId.
        val deviceId: Int = event.getData().getDeviceProxyId()
        val url = event.getData().getStreamPayload().getUri()
        StorageUrls.getInstance().putUrl(deviceId.toLong(), url)
        if (deviceId.toLong() == device.deviceId) {
            // Playback stops before the reload so the old stream is not left running.
            viewModel.stopPlayback()
            viewModel.loadStreamUrl()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceRenameEvent(event: DeviceRenameEvent) {
        val currentDevice = event.device
        // Same filter as the device-info handler: only renames of the current device are applied.
        if (currentDevice == null || currentDevice.deviceId != device.deviceId) return
        val error = event.message
        if (!TextUtils.isEmpty(error)) {
            showErrorMessage(error)
        }
        device = Device(event.device)
        updateTitle()
    }

    private fun showErrorMessage(error: String) {
        MaterialDialogFragment.newSimpleDialog(error, getString(R.string.ok), null).showDialog(fragmentManager)
    }
}
