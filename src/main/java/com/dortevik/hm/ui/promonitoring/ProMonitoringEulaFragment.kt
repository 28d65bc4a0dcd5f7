/*
 * Shows a license agreement from a bundled HTML asset in a WebView and drives the accept step.
 * onCreateView builds the WebView and the progress dialog. onViewCreated starts observing the view
 * model's subscription result. onResume points the toolbar and the host's bottom bar at this
 * screen, binds the Accept button and asks the view model to start the subscription. Loading,
 * success and error states of that result show or hide the progress dialog or raise an error
 * dialog. Accepting records the agreement, then either opens the subscription offer or hands
 * control to the host activity.
 */
package com.dortevik.hm.ui.promonitoring

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.core.enforcement.models.Feature
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.enforcement.SubscriptionDialog
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.observe
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProMonitoringEulaFragment : BaseFragment(), ToolbarFragment {

    /**
     * Host activity cast in onResume, which also wires the Accept button, so it is set before any
     * click can reach onAcceptClicked.
     */
    private lateinit var listener: ActivationScreen
    private val viewModel: ProMonitoringActivateViewModel by viewModel()
    val activateViewModel: ProMonitoringActivateViewModel get() = viewModel
    /**
     * Created in onCreateView; every show or hide call depends on that having run, which holds
     * because the observer is only registered later in onViewCreated.
     */
    private lateinit var progressDialog: MaterialDialogFragment

    private fun hideProgressDialog() {
        // Dismissing only when added means a result that arrives without a preceding loading state
        // never touches a dialog that was not shown.
        if (progressDialog.isAdded) progressDialog.dismiss()
    }

    private fun handleError() {
        hideProgressDialog()
        showErrorDialog()
    }

    private fun onAcceptClicked(view: View) {
        // The agreement is recorded before the feature check, so it counts as accepted even when
        // the user is then sent to the subscription offer instead of activation.
        activateViewModel.acceptAgreement()
        if (!Feature.COPS_MONITORING.isAvailable()) {
            SubscriptionDialog.show(requireActivity(), Feature.COPS_MONITORING)
        } else {
            listener.onActivate()
        }
    }

    private fun handleResource(resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                hideProgressDialog()
            }
            Resource.Status.ERROR -> {
                handleError()
            }
            Resource.Status.LOADING -> {
                showProgressDialog()
            }
        }
    }

    private fun showProgressDialog() {
        // Prevents adding the same dialog fragment twice when several loading states arrive in a
        // row.
        if (!progressDialog.isAdded) {
            progressDialog.showDialog(parentFragmentManager)
        }
    }

    fun showErrorDialog() {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_unable_to_perform_action_title),
            getString(R.string.error_dlg_unable_to_perform_action_message),
            getString(R.string.ok), null, MaterialDialogFragment.DefaultClickDialogListener())
            .showDialog(parentFragmentManager)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pro_monitor_eula, container, false) as WebView
        view.isHorizontalScrollBarEnabled = false

        var lastX = 0f
        // Returning false for single-finger events still lets the WebView process them, but with x
        // rewritten to the down position. Vertical scrolling works while horizontal movement is
        // always zero. For example, a drag from (120, 400) to (300, 250) reaches the WebView as
        // (120, 250).
        view.setOnTouchListener(View.OnTouchListener { v, event ->
            // WebView scrolls vertically only here
            if (event.pointerCount > 1) {
                // Multi-touch disallowed
                true
            } else {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Start gesture
                        lastX = event.x
                        false
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_MOVE -> {
                        // Keep the horizontal position where the gesture started
                        event.setLocation(lastX, event.y)
                        false
                    }
                    else -> false
                }
            }
        })
        view.loadUrl("file:///android_asset/pm_eula.html")
        progressDialog = MaterialDialogFragment.newProgressDialog(
            requireContext(),
            null,
            getString(R.string.dlg_msg_please_wait)
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activateViewModel.subscriptionResult.observe(viewLifecycleOwner, ::handleResource)
    }

    override fun onResume() {
        super.onResume()
        val toolbar = (activity as ToolbarHolder).supportActionBar
        toolbar.setTitle(R.string.eula_screen_title)
        toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        toolbar.setDisplayHomeAsUpEnabled(true)

        listener = activity as ActivationScreen

        (activity as BottomBarHolder).let {
            it.barView.visibility = View.VISIBLE
            it.cancelButton.visibility = View.GONE
            it.confirmButton.visibility = View.GONE
            it.secondaryButton.visibility = View.VISIBLE
            it.secondaryButton.setText(R.string.eula_button_accept)
            it.secondaryButton.setOnClickListener(this::onAcceptClicked)
        }
        // Runs on every resume, so coming back to this screen requests the subscription again, and
        // its result flows back through handleResource.
        activateViewModel.startSubscription()
    }

    override fun handleBackPress() {
        super.handleBackPress()
        // Logs that the screen was closed with the back button, after the base class's back
        // handling has run.
        activateViewModel.logEvent(FirebaseEvent("close_screen", Bundle().apply {
            putString("button_label", "back")
            putString("screen_label", "pro_monitoring_license_agreement")
        }))
    }
}
