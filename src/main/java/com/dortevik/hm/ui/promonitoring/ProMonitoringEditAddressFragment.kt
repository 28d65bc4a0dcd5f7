/*
 * Lets the user edit an address in five text fields and hands an edited copy back to the target
 * fragment. onCreateView reads the address and a user-address flag from the arguments, makes a
 * working copy, attaches one shared text watcher to every field and then fills the fields. Each
 * edit copies all the fields into the working copy, and the save item is enabled only when that
 * copy differs from the original and the required fields are filled. Saving, from the menu or with
 * done or enter on the zip field, sends the copy through onActivityResult with request code 101
 * and pops the back stack.
 */
package com.dortevik.hm.ui.promonitoring

import android.app.Activity
import android.content.Intent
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
import androidx.appcompat.app.ActionBar
import com.google.android.material.textfield.TextInputLayout
import com.dortevik.hm.R
import com.dortevik.hm.ui.common.BaseTextWatcher
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAddressVO
import com.dortevik.hm.utils.CityInputFilter
import com.dortevik.hm.utils.SystemUtils

class ProMonitoringEditAddressFragment : ProMonitoringBaseAddressFragment() {
    /**
     * One watcher is shared by all five fields, so any edit re-reads every field. It also fires on
     * the setText calls in populateInputs, while saveItem may still be null, so the safe call is
     * needed.
     */
    private val textWatcher = object : BaseTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            syncFromInputs()
            saveItem?.isEnabled = addressDiffers() && hasRequiredField()
        }
    }

    /**
     * address is the starting value and is never written here. tmpAddress is the working copy that
     * the inputs write into and that addressDiffers compares against address.
     */
    private lateinit var address: ProMonitoringAddressVO
    private lateinit var tmpAddress: ProMonitoringAddressVO

    private lateinit var address1Input: TextInputLayout
    private lateinit var address2Input: TextInputLayout
    private lateinit var cityInput: TextInputLayout
    private lateinit var stateInput: TextInputLayout
    private lateinit var zipInput: TextInputLayout

    private var saveItem: MenuItem? = null

    /**
     * When true, the working copy starts as a new empty object instead of a copy of address, and
     * the save item starts out enabled.
     */
    private var isUserAddress = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_pro_monitor_edit_address, container, false)
        progressDialog = MaterialDialogFragment.newProgressDialog(requireContext(), null, getString(R.string.dlg_msg_please_wait))
        val arguments = arguments
        // With no address argument the form starts from an empty object.
        address = arguments?.getParcelable<ProMonitoringAddressVO>("extra_address") ?: ProMonitoringAddressVO()
        isUserAddress = arguments?.getBoolean("extra_is_user_address") ?: false
        // A copy is taken so that edits to tmpAddress leave address unchanged for the comparison.
        tmpAddress = if (isUserAddress) ProMonitoringAddressVO() else address.copy()
        address1Input = root.findViewById(R.id.pm_address_1)
        address2Input = root.findViewById(R.id.pm_address_2)
        cityInput = root.findViewById(R.id.pm_city)
        stateInput = root.findViewById(R.id.pm_state)
        zipInput = root.findViewById(R.id.pm_zip)

        address1Input.editText?.addTextChangedListener(textWatcher)
        address2Input.editText?.addTextChangedListener(textWatcher)
        cityInput.editText?.addTextChangedListener(textWatcher)
        // Assigning filters replaces any filters already set on the city field with this one.
        cityInput.editText?.filters = arrayOf(CityInputFilter())
        stateInput.editText?.addTextChangedListener(textWatcher)
        zipInput.editText?.addTextChangedListener(textWatcher)

        // Done or enter is always consumed. When save is disabled the key simply does nothing;
        // other editor actions fall through by returning false.
        zipInput.editText?.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                if (saveItem?.isEnabled == true) {
                    SystemUtils.hideKeyboard(
                        activity?.window?.decorView?.windowToken,
                        activity
                    )
                    returnResult(tmpAddress)
                }
                return@setOnEditorActionListener true
            }
            false
        }

        // This runs after the watchers are attached, so each setText syncs tmpAddress to the field
        // text.
        populateInputs()

        return root
    }

    /**
     * The result depends entirely on how ProMonitoringAddressVO defines equality.
     */
    private fun addressDiffers(): Boolean = tmpAddress != address

    // Address line 1, city, state and zip must all be filled in
    private fun hasRequiredField(): Boolean = when {
        tmpAddress.address1.isBlank() -> false
        tmpAddress.city.isBlank() -> false
        tmpAddress.state.isBlank() -> false
        tmpAddress.zip.isBlank() -> false
        else -> true
    }

    private fun returnResult(vo: ProMonitoringAddressVO) {
        val bundle = Intent().apply {
            putExtra("extra_edited_address", vo)
        }
        // The result goes straight to the target fragment before this fragment is popped, so that
        // fragment receives it while this one is still on the back stack.
        targetFragment?.onActivityResult(101, Activity.RESULT_OK, bundle)
        activity?.supportFragmentManager?.popBackStack()
    }

    private fun syncFromInputs() {
        tmpAddress.address1 = address1Input.editText?.text.toString().trim()
        tmpAddress.address2 = address2Input.editText?.text.toString().trim()
        tmpAddress.city = cityInput.editText?.text.toString().trim()
        tmpAddress.state = stateInput.editText?.text.toString().trim()

        // A hyphen splits the zip on its first occurrence: "12345-6789" stores zip "12345" and
        // zip4 "6789". Without a hyphen the whole text goes to zip and zip4 is reset to "", so a removed
        // suffix does not linger.
        val zip = zipInput.editText?.text.toString().trim()
        tmpAddress.zip = zip
        tmpAddress.zip4 = ""
        // A leading hyphen, as in "-6789", leaves zip empty, so hasRequiredField fails and save
        // stays disabled.
        val index = zip.indexOf("-")
        if (index != -1) {
            tmpAddress.zip = zip.substring(0, index)
            tmpAddress.zip4 = zip.substring(index+1)
        }
    }

    private fun populateInputs() {
        address1Input.editText?.setText(address.address1)
        address2Input.editText?.setText(address.address2)
        cityInput.editText?.setText(address.city)
        stateInput.editText?.setText(address.state)

        var zip = address.zip
        // This is the reverse of the split in syncFromInputs: a non-empty zip4 is appended after a
        // hyphen, so unchanged text parses back to the same parts.
        if (address.zip4.isNotEmpty()) {
            zip += "-" + address.zip4
        }
        zipInput.editText?.setText(zip)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.save_menu, menu)
        saveItem = menu.findItem(R.id.action_save)
        // This sets the state before any edit. After that, the watcher updates it on each change.
        saveItem?.isEnabled = isUserAddress
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The keyboard is hidden for every menu item, including home, before the item is handled.
        SystemUtils.hideKeyboard(address1Input.windowToken, context)

        return when (item.itemId) {
            R.id.action_save -> {
                returnResult(tmpAddress)
                true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Back reports RESULT_OK with null data, which carries no address, and this method does
        // not pop the back stack itself.
        targetFragment?.onActivityResult(101, Activity.RESULT_OK, null)
    }

    override fun onResume() {
        super.onResume()
        // The host activity must implement both ToolbarHolder and BottomBarHolder, or these casts
        // throw. The bottom bar is hidden on every resume.
        val actionBar: ActionBar = (activity as ToolbarHolder).supportActionBar
        actionBar.setTitle(R.string.pro_monitor_edit_address_title)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close)
        actionBar.setDisplayHomeAsUpEnabled(true)

        (activity as BottomBarHolder).barView.visibility = View.GONE
    }

    companion object
}
