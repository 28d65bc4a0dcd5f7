/*
 * Lets the user pick and submit a home address, in two modes chosen by whether the monitoring
 * manager reports a subscription. Tapping the address opens an edit screen under request code 101,
 * and its result returns through onActivityResult. Without a subscription, the edited address is
 * only shown and the Next button submits it; a successful verification then hands over to the
 * host's activation. With a subscription, the bottom bar is hidden, each edit is submitted at
 * once, and the prior address is restored on error. Address loading, suggestion lists and
 * verification results arrive through three view model streams observed in onCreateView.
 */
package com.dortevik.hm.ui.promonitoring

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.ProMonitoringFragmentFactory
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAddressVO
import com.dortevik.hm.utils.AccountUtils
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.observe
import androidx.fragment.app.DialogFragment

class ProMonitoringHomeLocationFragment : ProMonitoringBaseAddressFragment() {

    /**
     * Looked up once at construction and read by the verification and activity-result handlers to
     * choose the subscribed or unsubscribed path.
     */
    private val proMonitoringManager =
        ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager

    private lateinit var addressField: TextView
    private lateinit var nextBtn: Button
    private var address: ProMonitoringAddressVO? = null
    /**
     * Address shown before a subscribed user's latest edit, put back into the field if
     * verification of that edit fails.
     */
    private var previousAddress: ProMonitoringAddressVO? = null
    private var isUserAddress: Boolean = false
    /**
     * Kept so a later suggestions event does not stack a second dialog while one is still added.
     */
    private var verificationDialog: MaterialDialogFragment? = null

    private fun setupViews() {
        val toolbar = (activity as ToolbarHolder).supportActionBar
        toolbar.setTitle(R.string.pro_monitor_home_location_title)
        toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        toolbar.setDisplayHomeAsUpEnabled(true)
        val bbHolder = (activity as BottomBarHolder)
        val pmManager = ServiceManager.getInstance()
            .getManager("pro_monitoring") as ProMonitoringManager
        // When subscribed, the whole bottom bar, including Next, is hidden, because edits are then
        // submitted directly from onActivityResult.
        bbHolder.barView.visibility = if (pmManager.isSubscribed) View.GONE else View.VISIBLE
        bbHolder.cancelButton.visibility = View.GONE
        bbHolder.confirmButton.visibility = View.GONE
        nextBtn = bbHolder.secondaryButton
        nextBtn.visibility = View.VISIBLE
        // Starts disabled on every call; only updateAddress turns it back on, based on the field
        // text.
        nextBtn.isEnabled = false
        nextBtn.setText(R.string.next)
        nextBtn.setOnClickListener(this::onNextClicked)
    }

    private fun onNextClicked(view: View) {
        viewModel.logEvent(FirebaseEvent("button_click", Bundle().apply {
            putString("button_label", "next")
            putString("screen_label", "pro_monitoring_home_location")
        }))
        // Does nothing until an address has been stored through setAddressText.
        address?.let { submitHomeLocation(it) }
    }

    private fun updateAddress(address: ProMonitoringAddressVO?) {
        // A null address leaves the field untouched, so the enabled state then reflects whatever
        // text was already shown.
        address?.let {
            setAddressText(it)
            // After showing the address, asks the manager to fetch the home location with a null
            // argument.
            clearAddress()
        }
        // "Next" is enabled only while an address is shown
        nextBtn.isEnabled = addressField.text.isNotBlank()
    }

    /**
     * Passes the current address and flag to the edit screen; 101 is the request code matched in
     * onActivityResult.
     */
    private fun onAddressFieldClicked(view: View) {
        val extras = Bundle().apply {
            putParcelable("extra_address", address)
            putBoolean("extra_is_user_address", isUserAddress)
        }
        (activity as ProMonitoringActivity).navigateTo(
            ProMonitoringFragmentFactory.EditAddressFragmentName,
            extras,
            this,
            101
        )
    }

    private fun handleAddressResource(resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                progressDialog.dismiss()
                updateAddress(resource.data as ProMonitoringAddressVO?)
            }
            Resource.Status.ERROR -> {
                handleError()
            }
            Resource.Status.LOADING -> {
                showProgressDialog()
            }
        }
    }

    private fun handleSuggestions(suggestions: ProMonitoringHomeLocationViewModel.SuggestionsList) {
        // Hides the progress dialog before listing the suggested addresses for the user to choose
        // from.
        progressDialog.dismiss()
        showVerificationDialog(suggestions.suggestions)
    }

    private fun handleVerificationResource(resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                progressDialog.dismiss()
                // Unsubscribed users go on to activation; subscribed users stay here and see the
                // address returned with the result, if any.
                if (!proMonitoringManager.isSubscribed) {
                    (activity as ActivationScreen).onActivate()
                } else {
                    (resource.data as ProMonitoringAddressVO?)?.let { setAddressText(it) }
                }
            }
            Resource.Status.ERROR -> {
                handleError()
                // Example: a subscribed user changes A to B, so B is shown and submitted; if that
                // fails, the field and the stored address both return to A.
                if (proMonitoringManager.isSubscribed) {
                    // revert to previous address
                    previousAddress?.let { setAddressText(it) }
                }
            }
            Resource.Status.LOADING -> {
                showProgressDialog()
            }
        }
    }

    private fun showVerificationDialog(suggestions: List<ProMonitoringAddressVO>) {
        // True only for an added dialog, so a null or dismissed dialog leads to a fresh one being
        // built.
        if (verificationDialog?.isAdded != true) {
            val layout = LayoutInflater.from(requireContext()).inflate(
                R.layout.dialog_verification_address, null, false
            ) as LinearLayout
            val recyclerView = layout.findViewById<RecyclerView>(R.id.verification_addresses)
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = ProMonitoringAddressesAdapter(
                suggestions,
                object : ProMonitoringAddressesAdapter.OnAddressClickListener {
                    override fun onAddressClick(selectedPosition: Int) {

                        verificationDialog?.dismiss()
                        // The tapped row's position in the suggestions list given to the adapter
                        // is what the view model receives.
                        viewModel.confirmSuggestion(selectedPosition)
                    }
                })

            verificationDialog = MaterialDialogFragment.createDialogWithView(
                getString(R.string.pro_monitor_home_location_verif_dialog_title),
                getString(R.string.pro_monitor_home_location_verif_dialog_desc),
                getString(R.string.pro_monitor_home_location_verif_dialog_positive_btn),
                getString(R.string.cancel),
                layout,
                object : MaterialDialogFragment.OnClickDialogListener {
                    // Cancelling only closes the dialog; nothing is submitted and the field keeps
                    // its text.
                    override fun onNegativeClick(dialog: DialogFragment) {
                        dialog.dismiss()
                    }

                    override fun onPositiveClick(dialog: DialogFragment) {
                        dialog.dismiss()
                        // submit as entered:
                        viewModel.submitEnteredLocation()
                    }
                })

            verificationDialog?.showDialog(parentFragmentManager)
        }
    }

    private fun setAddressText(address: ProMonitoringAddressVO) {
        addressField.text = AccountUtils.formatProAddress(address)
        // Keeps the stored address in step with the displayed text, so Next and the edit screen
        // both use what is shown.
        this.address = address
    }

    private fun clearAddress() {
        val pmManager = ServiceManager.getInstance()
            .getManager("pro_monitoring") as ProMonitoringManager
        pmManager.fetchHomeLocation(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            // Reapplies the toolbar and bottom bar, which leaves Next disabled until updateAddress
            // runs below.
            setupViews()

            val editedAddress: ProMonitoringAddressVO? = data?.getParcelableExtra(
                "extra_edited_address"
            )

            if (proMonitoringManager.isSubscribed) {
                // For a subscribed user, an OK result without an address changes nothing.
                if (editedAddress != null) {
                    previousAddress = address
                    setAddressText(editedAddress)
                    submitHomeLocation(editedAddress)
                }
            } else {
                updateAddress(editedAddress)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val layout = inflater.inflate(
            R.layout.fragment_pro_monitor_home_location,
            container, false
        )
        addressField = layout.findViewById(R.id.pro_monitor_home_location_address)
        addressField.setOnClickListener(this::onAddressFieldClicked)

        // Registered against the view lifecycle after addressField is assigned, which matters
        // because updateAddress reads that field.
        viewModel.addressLive.observe(viewLifecycleOwner, ::handleAddressResource)
        viewModel.suggestionsEvent.observe(viewLifecycleOwner, ::handleSuggestions)
        viewModel.addressEvent.observe(viewLifecycleOwner, ::handleVerificationResource)

        return layout
    }

    override fun onResume() {
        super.onResume()
        setupViews()
        // Asks the view model to cancel validation each time the screen resumes, after the bars
        // are reset.
        viewModel.cancelValidation()
    }
}
