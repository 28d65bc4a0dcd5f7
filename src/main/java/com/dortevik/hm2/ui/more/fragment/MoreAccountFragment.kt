/*
 * Runs the account screen, where the user edits a mobile number and email, picks a time zone and
 * opens the 911 address editor. onCreateView binds the views and loads the time zone lists,
 * onActivityCreated subscribes to the view model's LiveData streams, and onCreateOptionsMenu
 * captures the Save item. Text watchers and the time zone popup push edits into the view model and
 * enable Save only when it reports a change. Pull-to-refresh reloads address, profile and time
 * zone, and the update result shows a snackbar whose action reverts the edit.
 */
package com.dortevik.hm2.ui.more.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IAccountManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.utils.PhoneUtils
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.BaseTextWatcher
import com.dortevik.hm.ui.common.PhoneNumberFormattingTextWatcher
import com.dortevik.hm.ui.common.PreferenceItem
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.ui.settings.EditAddressActivity
import com.dortevik.hm.utils.AccountUtils
import com.dortevik.hm.utils.SystemUtils
import com.dortevik.hm.utils.observeNonNull
import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.core.model.Profile
import com.dortevik.hm2.core.model.UserAddress
import com.dortevik.hm2.ui.common.ProcessingError
import com.dortevik.hm2.ui.more.viewmodel.MoreAccountViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class MoreAccountFragment : BaseFragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, HomeFragment {

    /**
     * Supplied lazily by Koin and scoped to this fragment, so it survives configuration changes;
     * it holds the profile and time zone state that the change checks compare against.
     */
    val viewModel: MoreAccountViewModel by viewModel()

    private lateinit var mSwipeLayout: SwipeRefreshLayout
    private lateinit var mNumberInput: TextInputLayout
    private lateinit var mEmailInput: TextInputLayout
    private lateinit var mUsernameInput: TextInputLayout
    private lateinit var m911AddressTextView: TextView

    private lateinit var m911AddressLinearLayout: LinearLayout

    /**
     * Stays null until onCreateOptionsMenu runs, so every enable or disable before then is skipped
     * through the safe call.
     */
    private var saveMenuItem: MenuItem? = null
    /**
     * Replaced with a new instance each time the time zone row is clicked; the click listener
     * dismisses whichever popup is current.
     */
    private lateinit var mPopupWindow: ListPopupWindow
    /**
     * Display labels, paired by index with mTimeZoneValues; both lists come from resource arrays
     * and must stay the same length and order.
     */
    private lateinit var mTimeZoneEntries: List<String>
    private lateinit var mTimeZoneValues: List<String>

    private lateinit var mTimeZonePref: PreferenceItem

    /**
     * Fires on user typing and also on setText in fillProfile, so a loaded profile is pushed into
     * the view model as well.
     */
    private val mNumberWatcher = object : PhoneNumberFormattingTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            super.afterTextChanged(editable)
            updateSaveEnabled()
        }
    }

    private val mEmailWatcher = object : BaseTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            super.afterTextChanged(editable)
            updateSaveEnabled()
        }
    }

    /**
     * Sums one item height per entry and returns minHeight once the running total passes it, so
     * minHeight acts as the cap. With item 48 and cap 300, 3 entries give 144, and 10 entries
     * return 300 after the seventh item (336). Zero entries give 0.
     */
    private fun calculatePopupHeight(size: Int): Int {
        val resources = resources
        val itemHeight = resources.getDimensionPixelSize(R.dimen.popup_list_dialog_item_height)
        val minHeight = resources.getDimensionPixelSize(R.dimen.popup_list_dialog_height)

        var calculatedHeight = 0
        var i = 0
        while (i < size) {
            calculatedHeight += itemHeight
            if (calculatedHeight > minHeight)
                return minHeight
            i++
        }

        return calculatedHeight
    }

    /**
     * Reads the form into the view model first, so isProfileChanged compares the current text;
     * only the contact fields decide here, not the time zone.
     */
    private fun updateSaveEnabled() {
        collectFormValues()
        saveMenuItem?.isEnabled = viewModel.isProfileChanged()
    }

    private fun collectFormValues() {
        val mobileNumber = PhoneUtils.normalizeDigits(mNumberInput.editText?.text.toString())
        // Trims every leading and trailing character with a code at or below a space, which covers
        // control characters as well as blanks.
        val email = mEmailInput.editText?.text.toString().trim { it <= ' ' }
        viewModel.updateContact(mobileNumber, email)
    }

    /**
     * The entry list is shown, and the value at the same index is sent to the view model on a
     * pick.
     */
    private fun showTimeZonePopup(anchor: View) {
        mPopupWindow = ListPopupWindow(requireContext())
        mPopupWindow.anchorView = anchor
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, mTimeZoneEntries)
        val resources = resources
        mPopupWindow.setAdapter(adapter)
        mPopupWindow.setWidth(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_width))
        mPopupWindow.setHeight(calculatePopupHeight(mTimeZoneEntries.size))
        mPopupWindow.setHorizontalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_hor_offset))
        mPopupWindow.setVerticalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_ver_offset))
        mPopupWindow.setOnItemClickListener { _, _, position, _ ->
            mPopupWindow.dismiss()
            mTimeZonePref.setSummary(mTimeZoneEntries[position])
            viewModel.setTimezone(mTimeZoneValues[position])
            // Picking a time zone sets Save from both the contact fields and the time zone state.
            saveMenuItem?.isEnabled = viewModel.isProfileChanged() || viewModel.isTimezoneChanged()
        }
        mPopupWindow.show()
        // Preselects the current zone by case-insensitive match. This runs after show(), once the
        // popup has built its list; if nothing matches, no row is selected.
        for (i in mTimeZoneValues.indices) {
            if (mTimeZoneValues[i].equals(viewModel.getCurrentTimezone(), true)) {
                mPopupWindow.setSelection(i)
                break
            }
        }
    }

    /**
     * Equal profiles mean the save restored the original, so the message says the changes were
     * canceled and no action is offered. Otherwise the Cancel action refills the form and sends
     * the original profile back through updateProfile.
     */
    private fun showSaveSnackbar(originalProfile: Profile, editedProfile: Profile) {
        val message: Int = if (editedProfile == originalProfile)
            R.string.changes_canceled
        else
            R.string.changes_applied
        val snackbar = Snackbar.make(mSwipeLayout, message, Snackbar.LENGTH_SHORT)
        if (editedProfile != originalProfile) snackbar.setAction(R.string.cancel) {
            fillProfile(originalProfile)
            viewModel.updateProfile(originalProfile)
        }
        snackbar.show()
    }

    /**
     * An empty zone, or one with no case-insensitive match, leaves the summary as it was; Save is
     * still re-evaluated either way.
     */
    private fun selectTimeZone(timeZone: String) {
        if (!TextUtils.isEmpty(timeZone)) {
            for (i in mTimeZoneValues.indices) {
                if (mTimeZoneValues[i].equals(timeZone, true)) {
                    mTimeZonePref.setSummary(mTimeZoneEntries[i])
                    break
                }
            }
        }
        saveMenuItem?.isEnabled = viewModel.isProfileChanged() || viewModel.isTimezoneChanged()
    }

    /**
     * Fields are re-enabled every time, but text is replaced only for non-empty values, so an
     * empty server value keeps what is already typed. setText fires the watchers, which feed the
     * view model again.
     */
    private fun fillProfile(profile: Profile) {
        //MOBILE NUMBER
        val mobileNumberEditText = mNumberInput.editText
        val mobileNumberText = profile.mobileNumber
        mobileNumberEditText?.isEnabled = true
        if (!mobileNumberText.isNullOrEmpty()) {
            mNumberInput.error = null
            mNumberInput.isErrorEnabled = false
            mobileNumberEditText?.setText(mobileNumberText)
            // Puts the cursor after the new text instead of at the start.
            mobileNumberEditText?.setSelection(mobileNumberEditText.text.length)
        }

        //EMAIL
        val emailEditText = mEmailInput.editText
        val emailText = profile.email
        emailEditText?.isEnabled = true
        if (emailText.isNotEmpty()) {
            mEmailInput.error = null
            mEmailInput.isErrorEnabled = false
            emailEditText?.setText(emailText)
            emailEditText?.setSelection(emailEditText.text.length)
        }
    }

    /**
     * Only the profile observers clear the spinner; the address and time zone results leave
     * isRefreshing untouched.
     */
    override fun onRefresh() {
        viewModel.apply {
            requestUserAddress()
            requestProfile()
            requestTimeZone()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and do
        // not touch stale views.
        viewModel.userAddress.observeNonNull(viewLifecycleOwner, {
            when (it) {
                is HSResponse.Success -> {
                    val userAddress = it.data
                    val strt = userAddress.streetAddress
                    val line1 = userAddress.addressLine1
                    val line2 = userAddress.addressLine2

                    if (TextUtils.isEmpty(strt)           // here it will check whether the strt variable is empty
                        && TextUtils.isEmpty(line1)       // here it will check whether the line1 variable is empty
                        && TextUtils.isEmpty(line2)){     // here it will check whether the line2 variable is empty
                        m911AddressTextView.visibility = View.GONE

                    } else {
                        m911AddressTextView.visibility = View.VISIBLE

                    }
                    // Both address lines win over the street field whenever either is set. With
                    // line1 empty and line2 "Apt 4" the text is " Apt 4", with a leading space.
                    m911AddressTextView.text = if(!TextUtils.isEmpty(line1) || !TextUtils.isEmpty(line2)) "$line1 $line2" else strt

                }
                is HSResponse.Failure -> ProcessingError(it.error).show(context, parentFragmentManager)
                else -> {}
            }
        })

        viewModel.profileLiveData.observeNonNull(viewLifecycleOwner, {
            when (it) {
                is HSResponse.Success -> {
                    mSwipeLayout.isRefreshing = false
                    fillProfile(it.data)
                }
                is HSResponse.Failure -> {
                    mSwipeLayout.isRefreshing = false
                    ProcessingError(it.error).show(context, parentFragmentManager)
                }
                else -> {}
            }
        })

        viewModel.profileUpdateLiveData.observeNonNull(viewLifecycleOwner, {
            when (it) {
                is HSResponse.Success -> {
                    // The payload destructures as (original, edited): component2 is the edited
                    // profile and component1 is the original.
                    val (_, editedProfile) = it.data
                    val (originalProfile) = it.data
                    mSwipeLayout.isRefreshing = false
                    fillProfile(editedProfile)
                    showSaveSnackbar(originalProfile, editedProfile)
                }
                is HSResponse.Failure -> {
                    mSwipeLayout.isRefreshing = false
                    // On failure the form is rolled back to the view model's copy, so the fields
                    // do not show an unsaved value.
                    fillProfile(viewModel.profileCopy)
                    ProcessingError(it.error).show(context, parentFragmentManager)
                }
                else -> {}
            }
        })

        viewModel.timezoneLiveData.observeNonNull(viewLifecycleOwner, {
            when (it) {
                is HSResponse.Success -> selectTimeZone(it.data)
                is HSResponse.Failure -> ProcessingError(it.error).show(context, parentFragmentManager)
                else -> {}
            }
        })
        // The username is shown formatted as a phone number in a field that stays disabled.
        viewModel.getUsernameLiveData().observeNonNull(viewLifecycleOwner, {
            mUsernameInput.editText?.setText(PhoneUtils.formatPhoneNumber(it))
        })

        viewModel.loadLocalUsername()
    }

    /**
     * `and` does not short-circuit, so both validators run and both fields can show their errors
     * at once. Nothing is collected or saved unless both pass.
     */
    fun trySave() {
        val euValid = AccountUtils.validatePhoneNumber(mNumberInput)
        val emailValid = AccountUtils.validateEmail(mEmailInput)
        if (euValid and emailValid) {
            collectFormValues()
            viewModel.saveData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.account_save_menu, menu)
        // Kept so the watchers and the time zone handlers can toggle Save later.
        saveMenuItem = menu.findItem(R.id.account_save)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_account, container, false)
        mSwipeLayout = rootView.findViewById(R.id.more_account_swipe_refresh)
        mSwipeLayout.setOnRefreshListener(this)

        //USERNAME
        mUsernameInput = rootView.findViewById(R.id.more_account_username)
        mUsernameInput.isErrorEnabled = false
        // Read-only; its text comes only from the username LiveData.
        mUsernameInput.isEnabled = false

        //NUMBER
        mNumberInput = rootView.findViewById(R.id.more_account_number)
        mNumberInput.editText?.addTextChangedListener(mNumberWatcher)

        //EMAIL
        mEmailInput = rootView.findViewById(R.id.more_account_email)
        mEmailInput.editText?.addTextChangedListener(mEmailWatcher)

        //911 ADDRESS
        m911AddressTextView = rootView.findViewById(R.id.more_account_911_address)
        m911AddressLinearLayout = rootView.findViewById(R.id.more_account_911_address_linear_layout)
        m911AddressLinearLayout.setOnClickListener(this)

        //TIME ZONE
        mTimeZoneEntries = listOf(*resources.getStringArray(R.array.time_zone_entries))
        mTimeZoneValues = listOf(*resources.getStringArray(R.array.time_zone_values))
        mTimeZonePref = rootView.findViewById(R.id.more_account_time_zone)
        mTimeZonePref.setOnClickListener { anchor -> showTimeZonePopup(anchor) }

        return rootView
    }

    /**
     * Only the 911 address row is registered with this listener; it opens the address editor with
     * the 911 title.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.more_account_911_address_linear_layout -> EditAddressActivity.start(requireContext(), getString(R.string.address_911_title))
        }
    }

    override fun isReady(): Boolean {
        return true
    }

    /**
     * The keyboard is hidden for any menu item, before checking whether it is Save.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        SystemUtils.hideKeyboard(mNumberInput.windowToken, requireContext())
        if (item.itemId == R.id.account_save) {
            trySave()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getTitle(): String {
        return HomeFragmentFactory.MORE_TAG
    }

    override fun onStart() {
        super.onStart()
        // The toolbar is set up only when the host activity provides one.
        if (activity is ToolbarHolder) {
            (activity as ToolbarHolder).supportActionBar.apply {
                setTitle(R.string.more_account)
                setDisplayHomeAsUpEnabled(true)
            }
        }

        // Shows the cached address from the account manager as "line1 line2" at each start.
        // Visibility is not changed here, and a later userAddress result overwrites this text.
        val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        val fetchUserAddress: UserAddress? = accountManager.getUserAddress()

        if (fetchUserAddress != null) {
            m911AddressTextView.text = "${fetchUserAddress.addressLine1} ${fetchUserAddress.addressLine2}"
        }
    }
}
