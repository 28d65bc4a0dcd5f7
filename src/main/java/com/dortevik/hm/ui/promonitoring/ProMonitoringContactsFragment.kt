/*
 * Shows the ordered list of pro monitoring emergency contacts and lets the user add, edit, delete
 * and drag-reorder them. The Next button is enabled once enough contacts are listed. onResume
 * loads contacts through the view model, fills the adapter and calls updateViews. The adapter's
 * list is the shared state: deletes and drags change it locally first, then sync through the view
 * model. A failed delete puts the contact back; a failed save shows an error and asks the view
 * model to load again. The lateinit fields set in onCreateView and onResume must be set before any
 * callback or updateViews runs.
 */
package com.dortevik.hm.ui.promonitoring

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.core.interfaces.IContactsManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Contact
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.models.ContactName
import com.dortevik.hm.core.promonitoring.models.EmergencyContact
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.ProMonitoringFragmentFactory
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.settings.AddContactHelper
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.observe as observeResource
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements the adapter, touch helper and AddContactHelper listener interfaces, so the list, drag
 * gestures and contact picker all report back to this fragment.
 */
class ProMonitoringContactsFragment : BaseFragment(), ToolbarFragment,
    AddContactHelper.AddContactListener,
    ProMonitoringContactsAdapter.ProMonitoringContactsListener, ProMonitoringContactsTouchHelper.ActionCompletionListener {

    val viewModel: ProMonitoringContactsViewModel by viewModel()
    /**
     * Name of the contact last chosen in the device picker, read by onContactSelected(name,
     * position); a null value gives empty first and last names.
     */
    private var contactName: ContactName? = null
    private var addMenuItem: MenuItem? = null
    /**
     * Least number of contacts needed before Next is enabled; the default 2 is replaced in
     * onCreateView by the view model's count.
     */
    private var minContacts = 2
    private lateinit var contactsAdapter: ProMonitoringContactsAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var addContactHelper: AddContactHelper
    private lateinit var nextBtn: Button
    private lateinit var progressDialog: MaterialDialogFragment
    private lateinit var hint: TextView

    /**
     * Results that are not RESULT_OK or have no data are ignored; otherwise the picked URI is
     * resolved to a contact and a name, and the helper shows its chooser with the same request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            val contactsManager: IContactsManager =
                ServiceManager.getInstance().getManager("contacts") as IContactsManager
            val contact: Contact? = contactsManager.getContactByUri(data.data)
            contactName = contactsManager.getContactName(data.data)

            if (contact != null) {
                addContactHelper.showContactChooser(contact, requestCode)
            }
        }
    }

    override fun onContactSelected(name: String, position: Int) {
        val contacts = contactsAdapter.getContactsList()
        // Reads the order of the first entry in the adapter list, or null when the list is empty.
        val last = contacts.firstOrNull()?.order
        val firstName = contactName?.firstName ?: ""
        val lastName = contactName?.lastName ?: ""
        // New contact order is that value plus one, e.g. first entry order 1 gives 2, or 0 for an
        // empty list; isNew is true so the editor treats it as an addition.
        openContactEditor(
            EmergencyContact(
                firstName, lastName, name,
                last?.plus(1) ?: 0, null
            ), true
        )
    }

    override fun onContactSelected(contact: EmergencyContact, position: Int) {
        openContactEditor(contact)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.pro_monitoring_contacts_menu, menu)
        addMenuItem = menu.findItem(R.id.contacts_add)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item == addMenuItem) {
            // Cleared so a name from an earlier pick is not applied to this addition.
            contactName = null
            addContactHelper.showAddContactDialog(10)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_pro_monitor_contacts, container, false)

        addContactHelper = AddContactHelper(this, this)

        val emergencyContactsListView =
            rootView.findViewById<RecyclerView>(R.id.emergency_contacts_list)
        emergencyContactsListView.layoutManager = LinearLayoutManager(requireContext())
        contactsAdapter = ProMonitoringContactsAdapter(this)
        emergencyContactsListView.adapter = contactsAdapter

        // The touch helper reports drag steps to onMoved and the end of a gesture to
        // onActionCompleted.
        itemTouchHelper = ItemTouchHelper(ProMonitoringContactsTouchHelper(this))
        itemTouchHelper.attachToRecyclerView(emergencyContactsListView)
        hint = rootView.findViewById(R.id.emergency_contacts_hint)

        progressDialog = MaterialDialogFragment.newProgressDialog(
            requireContext(), null,
            getString(R.string.dlg_msg_please_wait)
        )

        minContacts = viewModel.getContactCount()
        val numbersArrays: Array<String> = resources.getStringArray(R.array.numbers)
        // Caps the minimum at the string array's last index, e.g. an array of 5 entries and a
        // count of 7 gives minContacts 4.
        if (minContacts >= numbersArrays.size) {
            minContacts = numbersArrays.size - 1
        }
        val description = resources.getString(R.string.pro_monitor_contacts_desc)
        rootView.findViewById<TextView>(R.id.emergency_contacts_desc).text = description
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // ActionBar
        (activity as ToolbarHolder).supportActionBar.apply {
            setTitle(R.string.pro_monitor_settings_call_list)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
        }

        val proMonitoringManager: ProMonitoringManager =
            ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
        (activity as BottomBarHolder).apply {
            // The bottom bar is hidden for subscribed users and shown otherwise; only the
            // secondary button is kept visible and used as Next.
            barView.visibility = if (proMonitoringManager.isSubscribed()) View.GONE else View.VISIBLE
            cancelButton.visibility = View.GONE
            confirmButton.visibility = View.GONE
            // Taken from the host's bottom bar on every resume, so nextBtn refers to whatever
            // button the activity currently holds.
            nextBtn = secondaryButton.apply {
                visibility = View.VISIBLE
            }
        }

        // Stays disabled until a successful load runs updateViews.
        nextBtn.isEnabled = false
        nextBtn.setText(R.string.next)
        nextBtn.setOnClickListener { onNextClicked(it) }
        // LOADING shows the progress dialog, SUCCESS dismisses it and fills the adapter with null
        // data treated as an empty list, and ERROR dismisses it and shows the error dialog.
        viewModel.loadContacts().observeResource(viewLifecycleOwner) { status ->
            when (status.status) {
                Resource.Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val contacts = (status.data as List<EmergencyContact>?) ?: emptyList()
                    contactsAdapter.setContacts(contacts)
                    updateViews()
                }
                Resource.Status.ERROR -> {
                    dismissProgressAndShowError()
                }
                Resource.Status.LOADING -> {
                    showProgress()
                }
            }
        }
        contactsAdapter.setMinimumCount(minContacts)
    }

    /**
     * Logs the click, then hands control to the activity, which must implement ActivationScreen or
     * the cast throws.
     */
    private fun onNextClicked(view: View) {
        viewModel.logEvent(
            FirebaseEvent(
                "button_click",
                Bundle().apply {
                    putString("button_label", "next")
                    putString("screen_label", "pro_monitoring_contacts_list")
                }
            )
        )
        (activity as ActivationScreen).onActivate()
    }

    override fun onDeleteContact(contact: EmergencyContact, position: Int) {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.pro_monitor_contacts_delete_title),
            getString(R.string.pro_monitor_contacts_delete_msg),
            getString(R.string.delete), getString(R.string.cancel),
            object : MaterialDialogFragment.DefaultClickDialogListener() {
                override fun onPositiveClick(dialog: DialogFragment) {
                    super.onPositiveClick(dialog)
                    val contacts = contactsAdapter.getContactsList()
                    // The row is removed before the server call so the list updates at once;
                    // position comes from the adapter callback.
                    contacts.removeAt(position)
                    contactsAdapter.notifyDataSetChanged()
                    updateViews()

                    viewModel.removeContact(contact).observeResource(viewLifecycleOwner) { status ->
                        when (status.status) {
                            Resource.Status.SUCCESS -> {

                            }
                            Resource.Status.LOADING -> {
                            }
                            Resource.Status.ERROR -> {
                                dismissProgressAndShowError()
                                // On failure the contact is put back at the same position and the
                                // views are refreshed, undoing the early removal.
                                contacts.add(position, contact)
                                contactsAdapter.notifyDataSetChanged()
                                updateViews()
                            }
                        }
                    }
                }
            }
        ).showDialog(parentFragmentManager)
    }

    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(holder)
    }

    /**
     * Only the local list and the adapter move here. Order numbers and the server copy are updated
     * once in onActionCompleted, not on every step of a drag.
     */
    override fun onMoved(fromPosition: Int, toPosition: Int) {
        val contacts = contactsAdapter.getContactsList()
        // E.g. moving from 0 to 2 in [A, B, C]: removal gives [B, C], insertion at 2 gives [B, C,
        // A].
        val temp = contacts[fromPosition]
        contacts.removeAt(fromPosition)
        contacts.add(toPosition, temp)
        contactsAdapter.notifyItemMoved(fromPosition, toPosition)
    }

    override fun onActionCompleted() {
        val contacts = contactsAdapter.getContactsList()
        // After a drag, every contact gets a 1-based order matching its row, then the whole list
        // is saved.
        renumberContacts(contacts)
        viewModel.saveContacts(contacts).observeResource(viewLifecycleOwner, ::onSyncResult)
    }

    private fun showProgress() {
        // Repeated LOADING updates would otherwise try to add the same dialog fragment more than
        // once.
        if (!progressDialog.isAdded) {
            progressDialog.showDialog(parentFragmentManager)
        }
    }

    private fun onSyncResult(result: Resource<*>) {
        when (result.status) {
            Resource.Status.SUCCESS -> {

            }
            Resource.Status.ERROR -> {
                dismissProgressAndShowError()
                // After a failed save the local order may differ from the server, so contacts are
                // requested again.
                viewModel.loadContacts()
            }
            Resource.Status.LOADING -> {
            }
        }
    }

    private fun renumberContacts(contacts: List<EmergencyContact>) {
        // Orders start at 1, e.g. [B, C, A] becomes B=1, C=2, A=3.
        contacts.forEachIndexed { index, emergencyContact ->
            emergencyContact.order = index + 1
        }
    }

    fun updateViews() {
        val contacts = contactsAdapter.getContactsList()
        // The hint is only shown when there is at least one contact.
        hint.visibility = if (contacts.isEmpty()) View.GONE else View.VISIBLE

        // E.g. with minContacts 2, one contact keeps Next disabled and two enable it.
        nextBtn.isEnabled = contacts.size >= minContacts
        // The add item is hidden once the list reaches the view model's limit; before the menu is
        // created addMenuItem is null and this step is skipped.
        addMenuItem?.isVisible = contacts.size < viewModel.getContactLimit()
    }

    private fun openContactEditor(contact: EmergencyContact, isNew: Boolean = false) {
        val arguments = Bundle().apply {
            putParcelable("extra_contact", contact)
            putBoolean("extra_new", isNew)
            if (contactsAdapter.getContactsList().isNotEmpty()) {
                // The first entry's order is passed to the editor as the minimal allowed order;
                // the extra is left out when the list is empty.
                val minimalAllowedOrder = contactsAdapter.getContactsList().first().order
                putInt("extra_contact_order", minimalAllowedOrder)
            }
        }
        (activity as ProMonitoringActivity).navigateTo(
            ProMonitoringFragmentFactory.ContactDetailsFragmentName, arguments
        )
    }

    /**
     * Shared by every error path so the progress dialog never stays open under the error dialog.
     */
    private fun dismissProgressAndShowError() {
        progressDialog.dismiss()
        showErrorDialog()
    }

    /**
     * Shows a generic error dialog with a single OK button and no negative button.
     */
    fun showErrorDialog() {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_unable_to_perform_action_title),
            getString(R.string.error_dlg_unable_to_perform_action_message), getString(R.string.ok),
            null, MaterialDialogFragment.DefaultClickDialogListener()
        ).showDialog(parentFragmentManager)
    }
}
