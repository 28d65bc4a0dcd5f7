/*
 * Shows each mode's pro-monitoring triggers, lets the user edit them in TriggerSettingsActivity,
 * saves what comes back and reloads the list. onCreateView builds the progress dialog and an empty
 * adapter, and onActivityCreated then observes the load resource and starts the first load.
 * LOADING shows the dialog, SUCCESS dismisses it and fills the adapter, and ERROR dismisses it and
 * shows an error dialog. A mode click launches the settings screen for a result, and
 * onActivityResult saves the returned triggers; a successful save runs the load again. onResume
 * sets up the toolbar and bottom bar, whose Next button logs an event and hands control to the
 * host activity.
 */
package com.dortevik.hm.ui.promonitoring

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.utils.ModeUtils
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.device.AbsModesAdapter
import com.dortevik.hm.ui.device.ModeTriggersVO
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.promonitoring.vo.ModeTriggersResultVO
import com.dortevik.hm.ui.triggers.TriggerSettingsActivity
import com.dortevik.hm.ui.triggers.TriggerVO
import com.dortevik.hm.ui.triggers.TriggersModesAdapter
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.observeData
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the click listener for its own TriggersModesAdapter, so onModeClick receives taps on
 * mode rows.
 */
class ProMonitoringTriggersFragment : BaseFragment(), ToolbarFragment, AbsModesAdapter.OnModeClickListener {

    private lateinit var modesList: RecyclerView
    private lateinit var dialog: MaterialDialogFragment
    /**
     * Holds the triggers from the last successful load for onModeClick to use; while null, a click
     * opens the settings screen with an empty trigger list.
     */
    private var modeTriggers: List<ModeTriggersVO>? = null

    val viewModel: ProMonitoringTriggersViewModel
            by viewModel<ProMonitoringTriggersViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing before calling loadModeTriggers makes sure the first LOADING state reaches the
        // handler. The dialog it uses already exists because onCreateView has run.
        viewModel.modeTriggersResource().observeData(viewLifecycleOwner) {
            handleTriggersResource(it)
        }
        viewModel.loadModeTriggers()
    }

    private fun handleTriggersResource(triggersVO: Resource<*>) {
        when (triggersVO.status) {
            // If data is null, the dialog is still dismissed and the list is left as it was.
            Resource.Status.SUCCESS -> showModeTriggers(triggersVO.data as ModeTriggersResultVO?)
            Resource.Status.ERROR -> dismissDialogAndShowError()
            Resource.Status.LOADING -> showLoading()
        }
    }

    private fun showLoading() {
        // Repeated LOADING states must not add the same dialog fragment a second time.
        if (!dialog.isAdded) {
            dialog.showDialog(parentFragmentManager)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the settings request is handled. A cancelled screen changes
        // nothing.
        if (requestCode == TriggerSettingsActivity.requestCode && resultCode == Activity.RESULT_OK) {
            val triggers = data?.getParcelableArrayListExtra<TriggerVO>(TriggerSettingsActivity.triggersKey)
            val mode = data?.getParcelableExtra<Mode>(TriggerSettingsActivity.modeKey)
            // The save runs only when the reply holds at least one trigger and a mode. Any other
            // reply is ignored.
            if (!(triggers.isNullOrEmpty() || mode == null)) {
                // The save observer is added here, not at creation, so it exists only after the
                // first save request. Later results reuse that observer for the same view
                // lifecycle.
                if (!viewModel.saveTriggersResource().hasObservers()) {
                    viewModel.saveTriggersResource().observeData(viewLifecycleOwner) {
                        handleSaveResult(it)
                    }
                }

                // The save is made for the mode's id. When it succeeds, handleSaveResult reloads
                // the list, so the screen shows the saved state.
                viewModel.saveTriggers(mode.id, triggers)
            }
        }
    }

    private fun handleSaveResult(saveResource: Resource<*>) {
        when (saveResource.status) {
            // The save's own LOADING does nothing. The progress dialog comes back only when the
            // reload emits LOADING.
            Resource.Status.SUCCESS -> viewModel.loadModeTriggers()
            Resource.Status.ERROR -> dismissDialogAndShowError()
            Resource.Status.LOADING -> {}
        }
    }

    private fun dismissDialogAndShowError() {
        dialog.dismiss()
        showErrorDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pro_monitor_triggers, container, false)
        val context = requireContext()
        // Must be created here because showLoading, showModeTriggers and the error path all use
        // this lateinit dialog.
        dialog = MaterialDialogFragment.newProgressDialog(context, null, getString(R.string.dlg_msg_please_wait))
        modesList = view.findViewById(R.id.pro_monitor_triggers_settings)
        modesList.layoutManager = LinearLayoutManager(this.context)
        // Starts empty and is filled only through setModesAndTriggers in showModeTriggers.
        modesList.adapter = TriggersModesAdapter(requireContext(), mutableListOf(), this)
        return view
    }

    override fun onModeClick(mode: Mode) {
        val triggers = arrayListOf<TriggerVO>()
        // Merges the triggers of every entry whose modeId matches. For example, two entries for
        // mode 3 holding 2 and 1 triggers give a list of 3.
        modeTriggers?.forEach { modeTrigger ->
            if (modeTrigger.modeId == mode.id) {
                triggers.addAll(modeTrigger.triggers)
            }
        }
        startActivityForResult(
            TriggerSettingsActivity.createIntent(requireContext(), mode, TriggerSettingsActivity.TriggersType.PRO_MONITORING, triggers),
            TriggerSettingsActivity.requestCode
        )
    }

    private fun showModeTriggers(data: ModeTriggersResultVO?) {
        dialog.dismiss()
        data?.apply {
            // Called only for its effect on data.modes, since its return value is not used. OFF
            // modes are meant to be left out of the list.
            ModeUtils.removeModesOfType(modes, Mode.Type.OFF)
            (modesList.adapter as TriggersModesAdapter).apply {
                this@ProMonitoringTriggersFragment.modeTriggers = data.modeTriggers
                // The adapter is updated only when the result has non-null modeTriggers. Otherwise
                // the cached value becomes null and the old rows stay.
                this@ProMonitoringTriggersFragment.modeTriggers?.let { setModesAndTriggers(data.modes, it) }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // The host must implement both ToolbarHolder and BottomBarHolder, or these casts throw.
        val toolbarHolder = activity as ToolbarHolder
        toolbarHolder.supportActionBar.apply {
            setTitle(R.string.pro_monitor_settings_triggers)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
        }
        val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
        (toolbarHolder as BottomBarHolder).let {
            // The bar is shown only while the pro-monitoring manager reports no subscription.
            it.barView.visibility = if (manager.isSubscribed) View.GONE else View.VISIBLE
            it.cancelButton.visibility = View.GONE
            it.confirmButton.visibility = View.GONE
            it.secondaryButton.apply {
                visibility = View.VISIBLE
                setText(R.string.next)
                setOnClickListener {
                    onNextClicked(it)
                }
            }
        }
    }

    private fun onNextClicked(v: View) {
        viewModel.logEvent(
            FirebaseEvent(
                "button_click", Bundle().apply {
                    putString("button_label", "next")
                    putString("screen_label", "pro_monitoring_triggers")
                }
            )
        )
        // The host activity must implement ActivationScreen, and onActivate decides what comes
        // after this screen.
        val activity = activity as ActivationScreen
        activity.onActivate()
    }

    /**
     * Shows a generic failure message with a single OK button. It is used for both load errors and
     * save errors.
     */
    fun showErrorDialog() {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_unable_to_perform_action_title),
            getString(R.string.error_dlg_unable_to_perform_action_message),
            getString(R.string.ok), null,
            MaterialDialogFragment.DefaultClickDialogListener()
        ).showDialog(parentFragmentManager)
    }
}
