/*
 * Offers to save a fixed contact, whose name and number come from string resources, to the phone's
 * contacts, or to skip the step. onStart titles the toolbar and sets up the host's bottom bar: the
 * secondary button adds the contact and the confirm button skips. Adding first goes through
 * AddContactHelper's permission check. Once permission is available, either at once or after the
 * permission result, the view model's addContact result is observed. On success, a saved dialog
 * whose positive button advances the host flow through onActivate is shown; on error, an error
 * dialog appears.
 */
package com.dortevik.hm.ui.promonitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.dortevik.hm.R
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.settings.AddContactHelper
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.observeNonNull

class ProMonitoringAddToContactsFragment : BaseFragment(),  ToolbarFragment {

    private lateinit var addContactHelper: AddContactHelper
    private lateinit var addContactViewModel: ProMonitoringAddContactViewModel
    private lateinit var listener: ActivationScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, not shared with the host activity.
        addContactViewModel = ViewModelProviders.of(this).get(ProMonitoringAddContactViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_pro_monitor_add_to_contacts, container, false)
        (inflate as TextView).text = getString(R.string.pro_monitor_add_to_contacts_desc,
            getString(R.string.pro_monitor_add_to_contacts_number))
        // A new helper is made with each view. It is later used for permission requests and result
        // dialogs.
        addContactHelper = AddContactHelper(this, null)
        return inflate
    }

    override fun onStart() {
        super.onStart()
        (activity as ToolbarHolder).supportActionBar.run {
            setTitle(R.string.pro_monitor_add_to_contacts)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
        }
        // listener is cached here for use by the saved dialog's positive button; the skip button
        // reads the activity directly.
        listener = (activity as ActivationScreen)
        (activity as BottomBarHolder).run {
            barView.visibility = View.VISIBLE
            // The main (cancel) button is hidden, leaving only add and skip.
            cancelButton.visibility = View.GONE
            secondaryButton.run {
                visibility = View.VISIBLE
                setText(R.string.pro_monitor_add_to_contacts)
                setOnClickListener(this@ProMonitoringAddToContactsFragment::onAddContactClick)
            }
            confirmButton.run {
                visibility = View.VISIBLE
                setText(R.string.skip)
                setOnClickListener(this@ProMonitoringAddToContactsFragment::onSkipClick)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only results for request code 0 reach the helper. A denial leaves the screen unchanged.
        if (requestCode == 0) {
            addContactHelper.handlePermissionResult(requestCode, grantResults, object : AddContactHelper.PermissionResult {
                override fun onPermissionGranted() {
                    addOomaContact()
                }

                override fun onPermissionDenied() {

                }
            })
        }
    }

    private fun onAddContactClick(view: View) {
        // A false return leads straight to adding the contact. Otherwise adding waits for
        // onRequestPermissionsResult.
        if (!addContactHelper.requestMissingPermissions(
                arrayOf("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"))) {
            addOomaContact()
        }
    }

    private fun onSkipClick(view: View) {
        (activity as ActivationScreen).onActivate()
    }

    private fun addOomaContact() {
        val name = getString(R.string.pro_monitor_add_to_contacts_name)
        val number = getString(R.string.pro_monitor_add_to_contacts_number)
        // Each call observes the LiveData that addContact returns, with this fragment as the
        // lifecycle owner.
        addContactViewModel.addContact(name, number).observeNonNull(this) {
            handleContactResult(name, number, it)
        }
    }

    private fun handleContactResult(name: String, number: String, resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.LOADING -> {
            }
            Resource.Status.ERROR -> {
                addContactHelper.showErrorDialog(requireContext(), resource.message)
            }
            Resource.Status.SUCCESS -> {
                addContactHelper.showContactSavedDialog(requireContext(), name, number, object : MaterialDialogFragment.OnClickDialogListener {
                    override fun onNegativeClick(dialog: DialogFragment?) {
                    }

                    // Dismissing the dialog before onActivate keeps it from staying over the next
                    // step's screen.
                    override fun onPositiveClick(dialog: DialogFragment?) {
                        dialog?.dismiss()
                        listener.onActivate()
                    }
                })
            }
        }
    }
}
