/*
 * Shows a disclaimer screen with a privacy policy link and an accept button, and passes each tap
 * to the host activity through two listener interfaces taken from the context in onAttach.
 * onCreateView inflates the layout, binds both views, and sets up the toolbar and click handling.
 * onResume and onPause turn blinking on the host activity on and off in matching pairs.
 */
package com.dortevik.hm.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dortevik.hm.R
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeActivity
import com.dortevik.hm.ui.home.HomeFragment

class ContactsDisclaimerFragment : BaseFragment(), HomeFragment, View.OnClickListener {

    private lateinit var privacyPolicy: TextView
    private lateinit var understandAndAgreeBtn: Button

    private var contactDisclaimerListener: ContactDisclaimerListener? = null
    private var privacyPolicyListener: PrivacyPolicyClickListener? = null
    private var addContactHelper: AddContactHelper? = null

    /**
     * The host context must implement both listener interfaces; otherwise either cast throws
     * ClassCastException when the fragment attaches.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        contactDisclaimerListener = context as ContactDisclaimerListener
        privacyPolicyListener = context as PrivacyPolicyClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contactsDisclaimerView = inflater.inflate(R.layout.fragment_contacts_desclaimer, container, false)
        privacyPolicy = contactsDisclaimerView.findViewById(R.id.privacy_policy_textview)
        understandAndAgreeBtn = contactsDisclaimerView.findViewById(R.id.i_understand_and_agree_button)
        // A new helper is created each time the view is created, replacing any helper from an
        // earlier view.
        addContactHelper = AddContactHelper(this, null)

        setupToolbarAndListeners()

        return contactsDisclaimerView
    }

    private fun setupToolbarAndListeners() {
        // Assumes the host activity is a ToolbarHolder; the title and up arrow are set again every
        // time the view is created.
        with ((activity as ToolbarHolder).supportActionBar) {
            setTitle(R.string.notification_recepients)
            setDisplayHomeAsUpEnabled(true)
        }

        privacyPolicy.setOnClickListener(this)
        understandAndAgreeBtn.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).setBlinking(true)
    }

    override fun getTitle() = HomeFragmentFactory.contactsDisclaimerTag

    override fun isReady() = true

    /**
     * Dispatches by view id; a null view or an unrelated id matches no branch and does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.privacy_policy_textview -> privacyPolicyListener?.onPrivacyPolicyClicked()
            R.id.i_understand_and_agree_button -> contactDisclaimerListener?.onDisclaimerAccepted()
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity).setBlinking(false)
    }
}
