/*
 * Drives the dialogs a host fragment uses to add a notification contact: picking an existing
 * device contact or typing a new one, choosing among a contact's e-mail addresses or phone
 * numbers, and for type 12 choosing a carrier that is appended to the national number. Each path
 * ends in AddContactListener.onContactSelected with the value and its type. Picking an existing
 * contact needs READ_CONTACTS, requested with request code 0, so the host must route permission
 * results back through handlePermissionResult. The contact picker is started on the host fragment
 * with the type as its request code, so the result arrives in the host's onActivityResult under
 * that code.
 */
package com.dortevik.hm.ui.settings

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IStorageManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Contact
import com.dortevik.hm.core.utils.PhoneUtils
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.PhoneNumberFormattingTextWatcher

/**
 * The fragment supplies context, resources and the fragment manager for every dialog; when
 * listener is null, selections are silently dropped.
 */
class AddContactHelper(private val fragment: Fragment, private val listener: AddContactListener?) {

	/**
	 * For type 12 the data is the national number with the carrier value appended; type 12 is
	 * always reported as the literal 12.
	 */
	interface AddContactListener {
		fun onContactSelected(data: String, type: Int)
	}

	interface PermissionResult {
		fun onPermissionGranted()
		fun onPermissionDenied()
	}

	companion object {
		/**
		 * After an earlier denial, the rationale is shown instead of asking again; otherwise
		 * requestMissingPermissions returns true when it has just launched a request, so the
		 * picker opens only when READ_CONTACTS is already granted.
		 */
		private fun onPickExistingClicked(helper: AddContactHelper, fragment: MaterialDialogFragment, i: Int, view1: View) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(helper.fragment.requireActivity(), Manifest.permission.READ_CONTACTS)) {
				helper.showPermissionRationale()
			} else if (!helper.requestMissingPermissions(arrayOf(Manifest.permission.READ_CONTACTS))) {
				val intent = Intent(Intent.ACTION_PICK).apply {
					type = ContactsContract.Contacts.CONTENT_TYPE
				}
				// A null resolve means no installed app handles a contacts pick, so a toast is
				// shown and the chooser dialog stays open.
				if (intent.resolveActivity(helper.fragment.requireContext().packageManager) != null) {
					fragment.dismiss()
					helper.fragment.startActivityForResult(intent, i)
				} else {
					Toast.makeText(helper.fragment.context, R.string.error_no_apps_to_view_message, Toast.LENGTH_SHORT).show()
				}
			}
		}

		/**
		 * The chooser is closed before the new-contact dialog opens, and the type is passed along.
		 */
		private fun onAddNewClicked(fragment: MaterialDialogFragment, helper: AddContactHelper, i: Int, view: View) {
			fragment.dismiss()
			helper.showAddNewContact(i)
		}

		/**
		 * The list holds carrier values parallel to the displayed names, so the tapped index i
		 * maps a name to its value, which is appended straight after the number s.
		 */
		private fun onCarrierSelected(list: List<String>, helper: AddContactHelper, s: String, c_: DialogFragment, i: Int) {
			val carrierTag = list[i]
			helper.listener?.onContactSelected("$s$carrierTag", 12)
			c_.dismiss()
		}

		/**
		 * Here i is the contact type and i1 the tapped row; type 12 numbers go on to the carrier
		 * picker instead of straight to the listener.
		 */
		private fun onNumberChosen(list: ArrayList<String>, i: Int, helper: AddContactHelper, c_: DialogFragment, i1: Int) {
			val number = list[i1]
			if (i == 12) {
				helper.showCarrierPicker(number)
			} else {
				helper.listener?.onContactSelected(number, i)
			}
			c_.dismiss()
		}

		/**
		 * Opens this app's settings page and then cancels the rationale dialog.
		 */
		private fun onSettingsClicked(helper: AddContactHelper, di: DialogInterface, i: Int) {
			helper.openAppSettings()
			di.cancel()
		}

		private fun onDenyClicked(di: DialogInterface, i: Int) {
			di.cancel()
		}
	}

	fun getListener() = listener

	/**
	 * Only request code 0, the code used by requestMissingPermissions, is handled; other codes
	 * call neither callback. An empty result counts as denied, and one non-granted entry is
	 * enough: [GRANTED, DENIED] calls onPermissionDenied once and never onPermissionGranted.
	 */
	fun handlePermissionResult(requestCode: Int, grantResults: IntArray, listener: PermissionResult) {
		if (requestCode == 0) {
			if (grantResults.isNotEmpty()) {
				grantResults.forEach {
					if (it != PackageManager.PERMISSION_GRANTED) {
						listener.onPermissionDenied()
						return
					}
				}
				listener.onPermissionGranted()
			} else {
				listener.onPermissionDenied()
			}
		}
	}

	/**
	 * Returns true only when a request was actually started; false means either every permission
	 * is already granted or the fragment has no activity, in which case nothing was checked.
	 */
	fun requestMissingPermissions(permissions: Array<String>): Boolean {
		val activity = fragment.activity
		val prefHelper = (ServiceManager.getInstance().getManager("storage") as IStorageManager).preferenceHelper
		activity?.run {
			val permissionsToRequest = permissions
					.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
			if (permissionsToRequest.isNotEmpty()) {
				fragment.requestPermissions(permissionsToRequest.toTypedArray(), 0)
				// Stores under the isContactPopupShown key that the contacts permission prompt has
				// been shown.
				prefHelper.putBoolean("isContactPopupShown", true)
				return true
			}
		}
		return false
	}

	/**
	 * The dialog is not cancelable, so the user must choose Settings or Don't allow.
	 */
	private fun showPermissionRationale() {
		val res = fragment.activity?.resources
		with(AlertDialog.Builder(fragment.requireContext())) {
			setMessage(res?.getString(R.string.contact_permission_rational_dialogue_message))
			setCancelable(false)
			setPositiveButton(res?.getString(R.string.settings)) { dialog, id ->
				onSettingsClicked(this@AddContactHelper, dialog, id)
			}
			setNegativeButton(res?.getString(R.string.dont_allow)) { dialog, id ->
				onDenyClicked(dialog, id)
			}
			create().apply {
				setTitle(res?.getString(R.string.contact_permission_rational_dialogue_title))
				show()
			}
		}
	}

	/**
	 * The type i is carried through to the picker's request code or to the new-contact dialog.
	 */
	fun showAddContactDialog(i: Int) {
		val context = fragment.context!!
		// Because a parent is given, inflate attaches the layout to the new ConstraintLayout and
		// returns that container, which findViewById then searches.
		val root = LayoutInflater.from(context).inflate(R.layout.dialog_add_contact, ConstraintLayout(context))
		val fragment = MaterialDialogFragment.createDialogWithView(this@AddContactHelper.fragment.getString(R.string.notification_recepients_item_add_contact), null,
		                                                           null, this@AddContactHelper.fragment.getString(R.string.cancel), root, null)
		root.findViewById<View>(R.id.add_contact_pick_existing).setOnClickListener { view1 -> onPickExistingClicked(this@AddContactHelper, fragment, i, view1) }
		root.findViewById<View>(R.id.add_contact_add_new).setOnClickListener { view1 -> onAddNewClicked(fragment, this@AddContactHelper, i, view1) }
		fragment.showDialog(this@AddContactHelper.fragment.parentFragmentManager)
	}

	// Type 11 picks an e-mail address, type 12 a phone number that is completed with a carrier.
	fun showContactChooser(contact: Contact, i: Int) {
		val list = ArrayList<String>()
		val title: String
		// Any type other than 11, not only 12, lists phone numbers formatted by PhoneUtils.
		if (i != 11) {
			contact.phoneEntries.forEach { list.add(PhoneUtils.formatPhoneNumber(it.number)) }
			title = fragment.getString(R.string.notification_recepients_choose_number)
		} else {
			contact.emailEntries.forEach { list.add(it.address) }
			title = fragment.getString(R.string.notification_recepients_choose_email)
		}
		// An empty list shows a toast and never calls the listener.
		if (list.isEmpty()) {
			val res: Int = if (i == 11) R.string.notification_recepients_no_emails else
				R.string.notification_recepients_no_phones
			Toast.makeText(fragment.context, res, Toast.LENGTH_LONG).show()
		} else {
			// A single entry skips the list dialog and is used directly.
			if (list.size == 1) {
				val number = list[0]
				if (i == 12) {
					showCarrierPicker(number)
				} else {
					listener?.onContactSelected(number, i)
				}
			} else {
				val dialog = MaterialDialogFragment.newSimpleListDialog(fragment.context, title, list) { c, index ->
					onNumberChosen(list, i, this@AddContactHelper, c, index)
				}
				dialog.showDialog(fragment.parentFragmentManager)
			}
		}
	}

	private fun showCarrierPicker(number: String) {
		// The carrier value is appended to the number without its country code.
		val numberWOCode = PhoneUtils.getNationalNumber(number)
		// Names and values must share length and order, since the tapped index is looked up in the
		// values.
		val carriersList = fragment.resources.getStringArray(R.array.carriers_names).asList()
		val carriersValues = fragment.resources.getStringArray(R.array.carriers_values).asList()
		MaterialDialogFragment
				.newSimpleListDialog(fragment.context, fragment.getString(R.string.notification_recepients_choose_carrier), carriersList) { c_, i ->
					onCarrierSelected(carriersValues, this@AddContactHelper, numberWOCode, c_, i)
				}
				.showDialog(fragment.parentFragmentManager)
	}

	private fun showAddNewContact(i: Int) {
		val itemView = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_add_new_contact, null)
		val til = itemView.findViewById<TextInputLayout>(R.id.notification_recepients_add_new_contact)
		val etEmailOrPhone = til.editText
		// Type 11 sets up e-mail input; any other type gets phone input with live formatting.
		when (i) {
			11 -> {
				til.hint = fragment.getString(R.string.notification_recepients_add_new_email_hint)
				etEmailOrPhone?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
			}
			else -> {
				til.hint = fragment.getString(R.string.notification_recepients_add_new_number_hint)
				etEmailOrPhone?.inputType = InputType.TYPE_CLASS_PHONE
				etEmailOrPhone?.addTextChangedListener(PhoneNumberFormattingTextWatcher())
			}
		}
		val dialog = MaterialDialogFragment
				.createDialogWithView(fragment.getString(R.string.notification_recepients_add_new_title), null, fragment.getString(R.string.ok),
				                      fragment.getString(R.string.cancel), itemView, object : MaterialDialogFragment.OnClickDialogListener {

					override fun onPositiveClick(dialog: DialogFragment) {
						dialog.dismiss()
						val number = etEmailOrPhone?.text.toString()
						// Typed type 12 input goes to the carrier picker, other types straight to
						// the listener.
						if (i == 12) {
							showCarrierPicker(number)
						} else {
							listener?.onContactSelected(number, i)
						}
					}

					// Cancel reports nothing to the listener.
					override fun onNegativeClick(dialog: DialogFragment) {}
				})
		dialog.showDialog(fragment.parentFragmentManager)
	}

	private fun openAppSettings() {
		val i = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		// The package: URI selects this app's entry on the system app-details screen.
		val uri = Uri.parse("package:" + fragment.activity?.packageName)
		i.data = uri
		fragment.activity?.startActivity(i)
	}

	fun showErrorDialog(context: Context, data: String?) {
		// The data text is used when present, otherwise a generic unable-to-perform-action string.
		val title: String = data ?: context.getString(R.string.error_dlg_unable_to_perform_action_title)
		MaterialDialogFragment.createDialogWithListener(null, title, context.getString(R.string.ok), null,
		                                                MaterialDialogFragment.DefaultClickDialogListener())
				.showDialog(fragment.parentFragmentManager)
	}

	fun showContactSaved(context: Context, name: String, number: String) {
		// Shows the same confirmation as showContactSavedDialog, with the default click listener.
		showContactSavedDialog(context, name, number, MaterialDialogFragment.DefaultClickDialogListener())
	}

	/**
	 * The number and the name fill the saved message's format arguments in that order.
	 */
	fun showContactSavedDialog(context: Context, name: String, number: String, listener: MaterialDialogFragment.OnClickDialogListener) {
		MaterialDialogFragment
				.createDialogWithListener(context.getString(R.string.pro_monitor_add_to_contacts_saved_title),
				                          context.getString(R.string.pro_monitor_add_to_contacts_saved_msg, number, name),
				                          context.getString(R.string.ok), null, listener)
				.showDialog(fragment.parentFragmentManager)
	}
}
