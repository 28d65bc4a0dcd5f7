package com.dortevik.hm.ui.promonitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dortevik.hm.R
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAddressVO
import com.dortevik.hm.utils.Resource
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shared base of the home address screens: the progress dialog, the error path and the submit of
 * an address for validation. A validated address goes back to the view model, which then offers
 * suggestions or saves it.
 */
abstract class ProMonitoringBaseAddressFragment : BaseFragment() {

    val viewModel: ProMonitoringHomeLocationViewModel by viewModel()

    lateinit var progressDialog: MaterialDialogFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        progressDialog = MaterialDialogFragment.newProgressDialog(requireContext(), null, getString(R.string.dlg_msg_please_wait))
        viewModel.validationEvent.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> showProgressDialog()
                Resource.Status.SUCCESS -> viewModel.onValidationResult(resource.data)
                Resource.Status.ERROR -> handleError()
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun showProgressDialog() {
        if (!progressDialog.isAdded) {
            progressDialog.showDialog(parentFragmentManager)
        }
    }

    fun handleError() {
        if (progressDialog.isAdded) {
            progressDialog.dismiss()
        }
        showActionFailedDialog()
    }

    fun submitHomeLocation(address: ProMonitoringAddressVO) {
        viewModel.submitAddress(address)
    }

    override fun handleBackPress() {
        super.handleBackPress()
        onBackPressed()
    }

    /**
     * Runs when the host activity handles a back press on this screen.
     */
    open fun onBackPressed() {
    }
}
