/*
 * Lets the user activate pro monitoring through the host activity's bottom bar and hands off to
 * the host once the feature is reported available. On each resume it sets up the toolbar, takes
 * the activity as its ActivationScreen listener, turns cancelButton into the activate button,
 * observes availabilityResult and logs an open_screen event. A click calls viewModel.activate();
 * LOADING shows a progress dialog, SUCCESS either calls listener.onActivate() or explains that the
 * feature is unavailable, and ERROR shows a generic error dialog. The host must implement
 * ToolbarHolder, ActivationScreen and BottomBarHolder, or the casts throw.
 */
package com.dortevik.hm.ui.promonitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.observeNonNull
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProMonitoringActivateFragment : BaseFragment(), ToolbarFragment {

    /**
     * Supplied by Koin's viewModel delegate and tied to this fragment.
     */
    val viewModel: ProMonitoringActivateViewModel by viewModel()
    private lateinit var progressDialog: MaterialDialogFragment

    /**
     * Assigned in onResume before the observer is registered, so results handled there find it
     * set.
     */
    private lateinit var listener: ActivationScreen

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pro_monitor_activate, container, false)
        // Recreated with each view, so the isAdded checks below always test the dialog of the
        // current view.
        progressDialog = MaterialDialogFragment.newProgressDialog(
            requireContext(),
            null, getString(R.string.dlg_msg_please_wait)
        )
        return view
    }

    override fun onResume() {
        super.onResume()

        (activity as ToolbarHolder).supportActionBar.run {
            setTitle(R.string.pro_monitor_activate_title)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
        }
        listener = activity as ActivationScreen

        (activity as BottomBarHolder).run {
            barView.visibility = View.VISIBLE
            confirmButton.visibility = View.GONE
            secondaryButton.visibility = View.GONE
            cancelButton.run {
                visibility = View.VISIBLE
                setText(R.string.pro_monitor_activate)
                setOnClickListener(::onActivateClicked)
            }
        }

        viewModel.availabilityResult.observeNonNull(viewLifecycleOwner) {
            when (it.status) {
                // Missing data counts as unavailable: SUCCESS with null data leads to the
                // availability dialog, not onActivate.
                Resource.Status.SUCCESS -> handleActivationResult(it.data ?: false)
                Resource.Status.ERROR -> onActivationError()
                Resource.Status.LOADING -> showProgressDialog()
            }
        }
        // Logged on every resume, so returning to this screen logs open_screen again.
        viewModel.logEvent(FirebaseEvent("open_screen", Bundle().apply {
            putString("screen_label", "pro_monitoring_activate")
        }))
    }

    override fun handleBackPress() {
        // The base back handling runs first, then close_screen is logged with the back button as
        // its label.
        super.handleBackPress()
        viewModel.logEvent(FirebaseEvent("close_screen", Bundle().apply {
            putString("button_label", "back")
            putString("screen_label", "pro_monitoring_activate")
        }))
    }

    private fun handleActivationResult(isAvailable: Boolean) {
        dismissProgressDialog()
        if (isAvailable) {
            listener.onActivate()
        } else {
            MaterialDialogFragment.createDialogWithListener(
                getString(R.string.pro_monitor_availability_dialog_title),
                getString(R.string.pro_monitor_availability_dialog_msg),
                getString(R.string.ok),
                null, MaterialDialogFragment.DefaultClickDialogListener()
            ).showDialog(parentFragmentManager)
        }
    }

    private fun onActivationError() {
        dismissProgressDialog()
        showActivationError()
    }

    private fun onActivateClicked(@Suppress("UNUSED_PARAMETER") v: View) =
        viewModel.activate()

    private fun showProgressDialog() {
        // The isAdded guard keeps repeated LOADING values from adding the same dialog twice.
        if (!progressDialog.isAdded)
            progressDialog.showDialog(parentFragmentManager)
    }

    private fun dismissProgressDialog() {
        // Dismissing only when added lets a result arrive without a LOADING before it.
        if (progressDialog.isAdded) {
            progressDialog.dismiss()
        }
    }

    /**
     * Public and independent of the progress dialog, so callers must dismiss that dialog
     * themselves, as onActivationError does.
     */
    fun showActivationError() {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_unable_to_perform_action_title),
            getString(R.string.error_dlg_unable_to_perform_action_message),
            getString(R.string.ok),
            null, MaterialDialogFragment.DefaultClickDialogListener()
        ).showDialog(parentFragmentManager)
    }
}
