/*
 * Edits one emergency contact's first name, last name and mobile number, then saves it through
 * ProMonitoringContactsViewModel. onCreateView reads the contact, its position and a new-contact
 * flag from the arguments, copies the contact into tmpContact and fills the inputs. After each
 * edit, a text watcher writes the inputs back into tmpContact and recomputes whether the save menu
 * item is enabled. Saving starts from that menu item or from the keyboard's done/enter action. It
 * validates the number, updates or adds the contact, and observes the result to show progress,
 * show an error dialog, or leave the screen on success.
 */
package com.dortevik.hm.ui.promonitoring

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.dortevik.hm.R
import com.dortevik.hm.core.promonitoring.models.EmergencyContact
import com.dortevik.hm.core.utils.PhoneUtils
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.BaseTextWatcher
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.PhoneNumberFormattingTextWatcher
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.utils.AccountUtils
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.SystemUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProMonitoringContactDetailsFragment : BaseFragment(), ToolbarFragment {
    companion object {
        private const val EXTRA_CONTACT = "extra_contact"
        private const val EXTRA_CONTACT_POSITION = "extra_contact_order"
        private const val EXTRA_NEW = "extra_new"
    }

    val viewModel by viewModel<ProMonitoringContactsViewModel>()
    private lateinit var contact: EmergencyContact
    /**
     * Working copy that the inputs write into; hasChanges compares it against contact, which keeps
     * the values loaded from the arguments.
     */
    private lateinit var tmpContact: EmergencyContact
    private var contactOrder = 0
    private var isNewContact = false
    private lateinit var firstNameInput: TextInputLayout
    private lateinit var lastNameInput: TextInputLayout
    private lateinit var mobileNumberInput: TextInputLayout
    private lateinit var progressDialog: MaterialDialogFragment

    /**
     * The error is cleared before updateSaveMenuItem because that method requires a null error.
     * Without this, an error left by a failed validation would keep save disabled after the user
     * corrects the number.
     */
    private val numberWatcher = object : PhoneNumberFormattingTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            mobileNumberInput.error = null
            updateSaveMenuItem()
        }
    }
    private var saveMenuItem: MenuItem? = null
    /**
     * One observer instance serves both the update and the add LiveData, so both paths share
     * onSaveResult.
     */
    private val resourceObserver = Observer<Resource<Unit>> { onSaveResult(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pro_monitor_contact_details, container, false)
        progressDialog = MaterialDialogFragment.newProgressDialog(requireContext(), null, getString(R.string.dlg_msg_please_wait))
        // If the arguments or the parcelable are missing, the cast to the non-null
        // EmergencyContact throws, so callers must always supply EXTRA_CONTACT.
        contact = arguments?.getParcelable<EmergencyContact>(EXTRA_CONTACT) as EmergencyContact
        contactOrder = arguments?.getInt(EXTRA_CONTACT_POSITION, 0) ?: 0
        isNewContact = arguments?.getBoolean(EXTRA_NEW, false) ?: false
        tmpContact = contact.copy()
        firstNameInput = view.findViewById(R.id.pm_contact_first_name)
        lastNameInput = view.findViewById(R.id.pm_contact_last_name)
        mobileNumberInput = view.findViewById(R.id.pm_contact_mobile_number)
        firstNameInput.editText?.addTextChangedListener(ContactNameTextWatcher(firstNameInput))
        lastNameInput.editText?.addTextChangedListener(ContactNameTextWatcher(lastNameInput))
        mobileNumberInput.editText?.addTextChangedListener(numberWatcher)
        mobileNumberInput.editText?.setOnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? -> handleEditorAction(actionId, event) }
        // Runs after the watchers are attached, so each setText fires them. saveMenuItem may still
        // be null at this point, and the ?. calls then only refresh tmpContact and the counters.
        populateInputs()
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.save_menu, menu)
        saveMenuItem = menu.findItem(R.id.action_save)
        // A new contact gets save enabled before anything is typed. An existing contact's save
        // item is changed only by later edits.
        if (isNewContact) {
            saveMenuItem?.isEnabled = true
        }
    }

    override fun onResume() {
        super.onResume()
        val toolbar = (activity as ToolbarHolder).supportActionBar
        toolbar.setTitle(R.string.pro_monitor_contact_details)
        toolbar.setHomeAsUpIndicator(R.drawable.ic_close)
        toolbar.setDisplayHomeAsUpEnabled(true)
        (activity as BottomBarHolder).barView.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        SystemUtils.hideKeyboard(firstNameInput.windowToken, requireContext())
    }

    private fun handleEditorAction(actionId: Int, event: KeyEvent?): Boolean {
        // && binds tighter than ||, so this matches the Done action, or any event whose key code
        // is Enter.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            // The action is reported as handled whether or not save actually ran.
            saveMenuItem?.let { if (it.isEnabled) saveContact() }
            return true
        }
        return false
    }

    private fun populateInputs() {
        firstNameInput.editText?.setText(contact.firstName)
        lastNameInput.editText?.setText(contact.lastName)
        mobileNumberInput.editText?.setText(contact.phone)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item == saveMenuItem) {
            SystemUtils.hideKeyboard(firstNameInput.windowToken, requireContext())
            saveContact()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateSaveMenuItem() {
        readInputsIntoTmpContact()
        // Example: with the name changed from "Ann" to "Anna" and no error on the number, save is
        // enabled. If the number field still shows an error, save stays disabled.
        saveMenuItem?.isEnabled = hasChanges() && mobileNumberInput.error == null
    }

    private fun saveContact() {
        if (AccountUtils.validatePhoneNumber(mobileNumberInput)) {
            // A null contactNum is treated as a contact not yet stored. It is appended with order
            // contactOrder + 1, so position 2 gives order 3.
            if (contact.contactNum != null) {
                viewModel.updateContact(tmpContact).observe(viewLifecycleOwner, resourceObserver)
            } else {
                tmpContact.order = contactOrder + 1
                viewModel.addContact(tmpContact).observe(viewLifecycleOwner, resourceObserver)
            }
        } else {
            // After a failed validation, save stays disabled until the next number edit runs
            // updateSaveMenuItem again.
            saveMenuItem?.isEnabled = false
        }
    }

    private fun onSaveResult(resource: Resource<Unit>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                progressDialog.dismiss()
                // On success the progress dialog is dismissed and the screen is closed via back
                // navigation.
                activity?.onBackPressed()
            }
            Resource.Status.ERROR -> showSaveError(resource.message)
            Resource.Status.LOADING -> showProgress()
        }
    }

    private fun showSaveError(errorMessage: String?) {
        progressDialog.dismiss()
        showErrorDialog(errorMessage)
    }

    private fun readInputsIntoTmpContact() {
        tmpContact.firstName = firstNameInput.editText?.text.toString().trim()
        tmpContact.lastName = lastNameInput.editText?.text.toString().trim()
        tmpContact.phone = PhoneUtils.normalizeDigits(mobileNumberInput.editText?.text.toString())
    }

    private fun showProgress() {
        // The isAdded check keeps repeated LOADING emissions from showing the same dialog fragment
        // twice.
        if (!progressDialog.isAdded) progressDialog.showDialog(childFragmentManager)
    }

    private fun shouldShowNameCounter(editable: Editable) =
        editable.length >= resources.getInteger(R.integer.emergency_contact_name_counter_showing_threshold)

    /**
     * Returns false when tmpContact equals contact, or when any field is blank after trimming. For
     * example, clearing the last name disables save even if the phone number also changed.
     */
    private fun hasChanges() = !(tmpContact == contact || isInputEmpty())
    private fun isInputEmpty() = firstNameInput.editText?.text.toString().trim().isEmpty() ||
            lastNameInput.editText?.text.toString().trim().isEmpty() ||
            PhoneUtils.normalizeDigits(mobileNumberInput.editText?.text.toString()).isEmpty()

    fun showErrorDialog(message: String?) {
        // A null message falls back to the generic unable-to-perform-action text.
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_unable_to_perform_action_title),
            message ?: getString(R.string.error_dlg_unable_to_perform_action_message),
            getString(R.string.ok),
            null,
            MaterialDialogFragment.DefaultClickDialogListener(),
        ).showDialog(childFragmentManager)
    }

    /**
     * Turns on the character counter of its own layout once the text length reaches the resource
     * threshold, then applies the same save-item check as the number field.
     */
    private inner class ContactNameTextWatcher constructor(private val inputLayout: TextInputLayout) : BaseTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            inputLayout.isCounterEnabled = shouldShowNameCounter(s)
            updateSaveMenuItem()
        }
    }
}
