package com.dortevik.hm.ui.promonitoring

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.promonitoring.models.EmergencyContact
import com.dortevik.hm.core.utils.PhoneUtils

/**
 * Lists emergency contacts. Edit, delete and drag start are forwarded to the listener, which owns
 * changes to the data.
 */
class ProMonitoringContactsAdapter(
    val listener: ProMonitoringContactsListener
) : RecyclerView.Adapter<ProMonitoringContactsAdapter.ContactsHolder>() {

    private var contacts: List<EmergencyContact> = ArrayList()
    /**
     * When the list size is at or below this value, the delete button is hidden.
     */
    private var minimumCount = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_emergency_contacts_item, parent, false)
        return ContactsHolder(view)
    }

    override fun onBindViewHolder(holder: ContactsHolder, position: Int) {
        val contact = contacts[position]
        holder.bind(contact)
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    fun getContactsList(): ArrayList<EmergencyContact> =
        contacts as ArrayList<EmergencyContact>

    fun setMinimumCount(minimumCount: Int) {
        this.minimumCount = minimumCount
    }

    interface ProMonitoringContactsListener {
        /**
         * Dispatches the start of a drag from this item.
         *
         * @param viewHolder ViewHolder for the item we are dragging
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

        /**
         * Dispatches the event that contact should be deleted.
         *
         * @param emergencyContact
         * @param position         - position of the item we selected for deletion.
         */
        fun onDeleteContact(emergencyContact: EmergencyContact, position: Int)

        /**
         * Dispatches the event that contact should be edited.
         *
         * @param emergencyContact
         * @param position         - position of the item we selected for edit.
         */
        fun onContactSelected(emergencyContact: EmergencyContact, position: Int)
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class ContactsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView = itemView.findViewById<TextView>(R.id.contact_name)
        private val numberView = itemView.findViewById<TextView>(R.id.contact_number)
        private val deleteButton = itemView.findViewById<ImageButton>(R.id.contact_delete)
        private val dragHandle = itemView.findViewById<ImageView>(R.id.contact_drag)

        init {
            itemView.setOnClickListener {
                // The position can be NO_POSITION while a layout change is pending, so indexing
                // the list is skipped then.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onContactSelected(contacts[adapterPosition], adapterPosition)
                }
            }
            deleteButton.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onDeleteContact(contacts[adapterPosition], adapterPosition)
                    // Rebinds every row so the delete and drag visibility is recomputed against
                    // the current list size.
                    notifyDataSetChanged()
                }
            }
            dragHandle.setOnTouchListener { _, event ->
                when (event.actionMasked) {
                    // Only ACTION_DOWN starts a drag. Returning false leaves the event unconsumed.
                    MotionEvent.ACTION_DOWN -> listener.onStartDrag(this)
                }
                false
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(contact: EmergencyContact) {
            nameView.text = contact.firstName + " " + contact.lastName
            numberView.text = PhoneUtils.formatPhoneNumber(contact.phone)
            // A single contact cannot be reordered, so the drag handle is hidden.
            if (contacts.size == 1) {
                deleteButton.visibility = View.GONE
                dragHandle.visibility = View.GONE
            } else {
                deleteButton.visibility = View.VISIBLE
                dragHandle.visibility = View.VISIBLE
            }
            // This check runs last, so it alone decides the delete button's visibility. For
            // example, with minimumCount 2, one or two contacts hide it and three contacts show it.
            if (contacts.size <= minimumCount) {
                // we cannot delete more contacts for current user
                deleteButton.visibility = View.GONE
            } else {
                deleteButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Replaces the whole list and redraws all rows, since visibility in every row depends on the
     * list size.
     */
    fun setContacts(contacts: List<EmergencyContact>) {
        this.contacts = contacts
        notifyDataSetChanged()
    }
}
