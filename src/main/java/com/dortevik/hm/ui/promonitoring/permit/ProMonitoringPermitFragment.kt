/*
 * Shows one agency's permit number and expiry date, lets the user edit them, and saves them
 * through ProMonitoringPermitViewModel, leaving the screen once a save succeeds. onCreateView
 * reads the agency from the arguments and fills the fields from its first permit. Text watchers
 * copy each edit into the ProMonitoringPermitsVO held by the binding and request a menu refresh.
 * onPrepareOptionsMenu then compares the edits with the loaded values to enable or disable Save.
 * The date field is filled only through a DatePickerDialog, and the shared calendar carries the
 * chosen date from the picker to the field.
 */
package com.dortevik.hm.ui.promonitoring.permit

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import com.dortevik.hm.R
import com.dortevik.hm.core.promonitoring.models.Agency
import com.dortevik.hm.core.promonitoring.models.Permit
import com.dortevik.hm.databinding.FragmentProMonitorPermitBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.BaseTextWatcher
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPermitsVO
import com.dortevik.hm.utils.DateUtils
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.SystemUtils
import com.dortevik.hm.utils.observe
import com.dortevik.hm.utils.runIfNotNull

import java.util.Calendar
import java.util.Date

import java.time.OffsetDateTime

class ProMonitoringPermitFragment : BaseFragment(), ToolbarFragment {

    private lateinit var binding: FragmentProMonitorPermitBinding
    private lateinit var viewModel: ProMonitoringPermitViewModel

    /**
     * Baseline for hasChanges(): the values loaded from the agency's first permit, or empty
     * strings if there is none.
     */
    private var permitNumber: String = ""
    private var permitDate: String = ""

    private lateinit var agency: Agency
    private lateinit var agencyName: String
    private var saveMenuItem: MenuItem? = null

    /**
     * Starts at the current time rather than the loaded expiry date, and then keeps the last
     * picked date, so reopening the picker starts from that pick.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Non-null only after onCreateView has set binding.permits; reading it earlier throws.
     */
    private val bindingVo: ProMonitoringPermitsVO
        get() = binding.permits!!

    /**
     * monthOfYear is zero-based, matching Calendar.MONTH, so it is stored unchanged.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        calendar.apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, monthOfYear)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
        updateDateField()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(ProMonitoringPermitViewModel::class.java)
        // SUCCESS acts only when data is non-null, and ERROR shows a dialog only for a non-empty
        // message. Whatever the status, pending bindings are flushed at once and the menu is
        // re-prepared, so Save reflects the new isLoading value.
        viewModel.resources.observe(this) {
            when (it.status) {
                Resource.Status.SUCCESS -> it.data.runIfNotNull {
                    bindingVo.isLoading = false
                    activity?.onBackPressed()
                }
                Resource.Status.ERROR -> {
                    bindingVo.isLoading = false
                    val message = it.message
                    if (!message.isNullOrEmpty()) {
                        showErrorDialog(message)
                    }
                }
                Resource.Status.LOADING -> bindingVo.isLoading = true
            }
            binding.executePendingBindings()
            activity?.invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.save_menu, menu)
        // Kept so onPrepareOptionsMenu can toggle it; it stays null until the menu has been
        // inflated.
        saveMenuItem = menu.findItem(R.id.action_save)
    }



    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pro_monitor_permit, container, false)
        binding.permits = ProMonitoringPermitsVO().apply {
            isLoading = false
        }
        // The date is picked from a dialog, so the field takes no typed input
        binding.firstInputLayout.editText?.apply {
            inputType = InputType.TYPE_NULL
        }

        // Both arguments must be present with these types, or the cast throws here.
        agency = arguments?.get("agency_data") as Agency
        agencyName = arguments?.get("agency_name") as String

        bindLinkText(agency.ordinanceURL, binding.fourthTextView, R.string.pro_monitor_permit_info)
        bindLinkText(agency.applicationURL, binding.thirdTextView, R.string.pro_monitor_permit_application)

        binding.secondTextView.visibility = if (agency.isPermitRequiredWithoutPermits) View.VISIBLE else View.GONE

        // Runs before the watchers below are attached, so it sets the VO fields itself instead of
        // relying on them.
        loadPermit()

        binding.secondInputLayout.editText?.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bindingVo.number = s.toString()
                activity?.invalidateOptionsMenu()
            }
        })

        binding.firstInputLayout.editText?.apply {
            addTextChangedListener(object : BaseTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    bindingVo.data = s.toString()
                    activity?.invalidateOptionsMenu()
                }
            })
            // The field accepts no typed input, so gaining focus hides any keyboard and opens the
            // picker instead.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    SystemUtils.hideKeyboard(binding.firstInputLayout.editText?.windowToken, context)
                    showDatePicker()
                }
            }
        }

        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        SystemUtils.hideKeyboard(binding.secondInputLayout.windowToken, context)
        when (item.itemId) {
            R.id.action_save -> savePermit()
        }
        // The base result is returned even after a save.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        saveMenuItem.runIfNotNull {
            // isDirty is refreshed on every menu preparation, just before canSave() sets whether
            // Save is enabled.
            bindingVo.isDirty = hasChanges()
            this.isEnabled = bindingVo.canSave()
        }
    }

    /**
     * A blank number never counts as a change; otherwise any difference from the baseline does.
     * For example, if "A1" was loaded, typing "A2" gives true, retyping "A1" with the same date
     * gives false, and clearing the number gives false.
     */
    private fun hasChanges(): Boolean {
        return if (bindingVo.number.isBlank()) {
            false
        } else {
            !(bindingVo.data == permitDate && bindingVo.number == permitNumber)
        }
    }

    private fun savePermit() {
        // The date sent is the display string produced by DateUtils.formatDate, not the original
        // offset timestamp.
        val perm = Permit(bindingVo.number, bindingVo.data)
        viewModel.save(agency.id, perm)
    }

    override fun onStart() {
        super.onStart()
        // The host activity must implement ToolbarHolder, or this cast throws.
        val actionBar = (requireActivity() as ToolbarHolder).supportActionBar
        actionBar.setTitle(agencyName)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadPermit() {
        // Only the first permit is shown; any further permits are ignored.
        if (agency.permits.isNotEmpty()) {
            val perm = agency.permits[0]
            permitNumber = perm.permit
            bindingVo.number = permitNumber
            binding.secondInputLayout.editText?.setText(permitNumber)
            if (perm.expireDate?.isNotEmpty() == true) {
                // The expiry is parsed as an ISO-8601 offset date-time, so malformed text throws
                // DateTimeParseException. It is then turned into epoch milliseconds and formatted
                // for display.
                val d = DateUtils.formatDate(Date(OffsetDateTime.parse(perm.expireDate).toInstant().toEpochMilli()))
                permitDate = d
                binding.firstInputLayout.editText?.setText(d)
                bindingVo.data = d
            }
        }
    }

    private fun updateDateField() {
        // setText fires the date watcher, which stores the text in the VO. Clearing focus lets the
        // next tap refocus the field and reopen the picker.
        val d = DateUtils.formatDate(calendar.time)
        binding.firstInputLayout.editText?.setText(d)
        binding.firstInputLayout.editText?.clearFocus()
        activity?.invalidateOptionsMenu()
    }

    private fun showDatePicker() {
        // Throws if the fragment is no longer attached to a context.
        DatePickerDialog(context!!, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).apply {
            // Focus is cleared on dismissal too, so tapping the field again reopens the picker.
            setOnCancelListener { binding.firstInputLayout.editText?.clearFocus() }
        }.show()
    }

    private fun showErrorDialog(message: String) {
        val fragment = MaterialDialogFragment.createDialogWithListener(
                getString(R.string.error_dlg_title_error),
                message,
                null,
                getString(R.string.ok),
                null)
        // Shown in the parent fragment manager with a title and a single OK button.
        fragment.showDialog(parentFragmentManager)
    }

    private fun bindLinkText(url: String?, textView: TextView, resId: Int) {
        // A missing or blank URL hides the whole line instead of showing a dead link.
        if (url.isNullOrBlank()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            // The URL is inserted into the string resource, and the result is rendered as HTML.
            // LinkMovementMethod makes the links in it respond to taps.
            textView.text = Html.fromHtml(getString(resId, url))
            textView.isClickable = true
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    companion object
}
