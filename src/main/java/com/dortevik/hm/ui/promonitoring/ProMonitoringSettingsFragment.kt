/*
 * Runs the professional monitoring settings screen. It shows and edits the monitoring on/off
 * state, practice mode, the safeword summary, the siren grace period and a button that adds a
 * contact. onCreateView inflates the binding, seeds an empty SirenSettingsVO, wires the click
 * handlers and applies the stored enabled flag. onActivityCreated then creates the view models,
 * subscribes to their LiveData and starts loadStatus. The binding's vo is the shared siren state
 * that sirenSettings reads and the observers update. The enabled switch gets its listener only
 * once a status result arrives, so the first setChecked calls leave enableProMonitoring uncalled.
 */
package com.dortevik.hm.ui.promonitoring

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IStorageManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.databinding.FragmentProMonitorSettingsBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.PreferenceSwitchItem
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.ProMonitoringFragmentFactory
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPracticeModeVO
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringStatusVO
import com.dortevik.hm.ui.settings.AddContactHelper
import com.dortevik.hm.ui.siren.prefs.PrefsPopupWindow
import com.dortevik.hm.ui.siren.prefs.SirenPrefsViewModel
import com.dortevik.hm.ui.siren.prefs.SirenPrefsViewModelFactory
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.ifNotNull
import com.dortevik.hm.utils.observeChanges
import com.dortevik.hm.utils.setItemEnabled
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList

class ProMonitoringSettingsFragment : BaseFragment(), ToolbarFragment, PreferenceSwitchItem.OnCheckedChangeListener {

    private lateinit var binding: FragmentProMonitorSettingsBinding

    private lateinit var sirenPrefsViewModel: SirenPrefsViewModel

    private lateinit var addContactViewModel: ProMonitoringAddContactViewModel

    val viewModel: ProMonitoringSettingsViewModel by viewModel()

    private lateinit var progress: MaterialDialogFragment

    /**
     * Resolved from ServiceManager when the fragment is constructed. Its preference helper
     * supplies "isProMonitoringEnabled", read with a default of true, whenever the server status
     * is unavailable.
     */
    private val storageManager = ServiceManager.getInstance().getManager("storage") as IStorageManager

    private lateinit var addContactHelper: AddContactHelper

    private var popupWindow: PrefsPopupWindow? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val app = requireContext().applicationContext
        // SirenPrefsViewModel needs the application context, so it is built through its factory
        // and scoped to this fragment.
        sirenPrefsViewModel = ViewModelProviders.of(this, SirenPrefsViewModelFactory(app)).get(SirenPrefsViewModel::class.java)

        addContactViewModel = ViewModelProviders.of(this).get(ProMonitoringAddContactViewModel::class.java)

        // On LOADING the progress dialog shows while any data the resource already carries is
        // still rendered. On SUCCESS the switch follows the server's isEnabled. On ERROR it falls
        // back to the stored preference.
        viewModel.statusLiveData.observeChanges(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    showProgress()
                    updateStatus(it.data)
                }

                Resource.Status.SUCCESS -> {
                    hideProgress()
                    updateStatus(it.data)
                    it.data?.let { status ->
                        bindEnabledSwitch(status.isEnabled)
                    }
                }

                Resource.Status.ERROR -> {
                    hideProgress()
                    bindEnabledSwitch(enabled = storageManager.getPreferenceHelper().getBoolean("isProMonitoringEnabled", true))

                    it.message?.takeIf { it.isNotEmpty() }?.let {
                        showErrorDialog(it) }
                }
            }
        }
        // Called after the observer above is registered, so the loaded status reaches it.
        viewModel.loadStatus()

        viewModel.practiceModeLiveData.observeChanges(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                }
                Resource.Status.SUCCESS -> {
                    updatePracticeMode(it.data)
                }
                Resource.Status.ERROR -> {
                    it.message?.takeIf { it.isNotEmpty() }?.let { showErrorDialog(it) }
                    updatePracticeMode(it.data)
                }
            }
        }

        // On LOADING the flag is set on the placeholder vo from onCreateView; on SUCCESS the vo is
        // replaced. executePendingBindings applies the change at once, and the options menu is
        // rebuilt so it can reflect the new state.
        sirenPrefsViewModel.settings.observeChanges(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    sirenSettings.isLoading = true
                }

                Resource.Status.SUCCESS -> {
                    it.data.ifNotNull { vo -> binding.vo = vo }
                }

                Resource.Status.ERROR -> {
                    it.message?.takeIf { it.isNotEmpty() }?.let { showErrorDialog(it) }
                }
            }
            binding.executePendingBindings()
            activity?.invalidateOptionsMenu()
        }

        // isSaving is cleared on both outcomes, but isDirty is cleared only after a successful
        // save, so unsaved edits stay marked after an error.
        sirenPrefsViewModel.saveResult.observeChanges(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    sirenSettings.isSaving = true
                }

                Resource.Status.SUCCESS -> {
                    sirenSettings.isSaving = false
                    sirenSettings.isDirty = false
                }

                Resource.Status.ERROR -> {
                    sirenSettings.isSaving = false
                    it.message?.takeIf { it.isNotEmpty() }?.let { showErrorDialog(it) }
                }
            }
            binding.executePendingBindings()
            activity?.invalidateOptionsMenu()
        }

        // After either result the items are re-enabled from the stored preference rather than from
        // the requested value.
        viewModel.enableStatus.observeChanges(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> {
                    showProgress()
                }
                Resource.Status.SUCCESS -> reloadEnabledState()
                Resource.Status.ERROR -> {
                    reloadEnabledState()
                    resource.message?.takeIf { it.isNotEmpty() }?.let { showErrorDialog(it) }
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pro_monitor_settings, container, false)
        // Placeholder so that sirenSettings, which uses !!, has a value before the real settings
        // load.
        binding.vo = SirenSettingsVO()
        progress = MaterialDialogFragment.newProgressDialog(requireContext(), null, getString(R.string.dlg_msg_please_wait))

        binding.emergencyContacts.setOnClickListener { openEmergencyContactsScreen() }
        binding.triggers.setOnClickListener { openTriggersScreen() }
        binding.saveWord.setOnClickListener { openSaveWordScreen() }
        binding.homeLocation.setOnClickListener { openHomeLocationScreen() }

        binding.permits.setOnClickListener { openPermitsScreen() }

        // Choosing a grace period updates the current settings and saves them straight away, with
        // no separate save step.
        binding.sirenItem.setOnClickListener { view ->
            showOptionsPopup(view,
                    sirenSettings.alertGracePeriods,
                    { it.label })
            { value ->
                sirenPrefsViewModel.selectAlertGracePeriod(sirenSettings, value)
                sirenPrefsViewModel.saveSettings(sirenSettings)
            }
        }

        binding.practiceModeSwitch.setOnCheckedChangeListener(this)

        addContactHelper = AddContactHelper(this, null)

        binding.addOomaToContacts.setOnClickListener {
            // When requestMissingPermissions returns true the click stops here, and
            // onRequestPermissionsResult calls addToContacts after a grant.
            if (addContactHelper.requestMissingPermissions(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS))) return@setOnClickListener
            addToContacts()
        }

        updateIconEvent()

        // Applies the stored flag before the server status arrives. No switch listener is attached
        // yet, so this does not call enableProMonitoring.
        applyEnabledState(
            enabled = storageManager.getPreferenceHelper().getBoolean("isProMonitoringEnabled", true)
        )

        return binding.root
    }


    /**
     * Reads the bound vo and throws if it is null.
     */
    private val sirenSettings: SirenSettingsVO
        get() = binding.vo!!

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 0 is passed to the helper. A grant retries the contact add, and a
        // denial does nothing.
        if (requestCode == 0) {
            addContactHelper.handlePermissionResult(requestCode, grantResults, object : AddContactHelper.PermissionResult {
                override fun onPermissionGranted() {
                    addToContacts()
                }

                override fun onPermissionDenied() {
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Both casts require the host activity to implement ToolbarHolder and BottomBarHolder; any
        // other host throws ClassCastException.
        with(requireActivity() as ToolbarHolder) {
            with(supportActionBar) {
                setTitle(R.string.pro_monitor_activate_title)
                setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
                setDisplayHomeAsUpEnabled(true)
            }
        }
        // hide bottom bar
        with (activity as BottomBarHolder) {
            barView.visibility = View.GONE
        }
    }

    /**
     * Opens a popup with given options and handles the user's choice
     * @param view the view the popup is created for
     * @param values options to choose
     * @param valueToString transforms value to the displayable option
     * @param onChecked lambda function which will be called on value chose
     */
    private fun <T> showOptionsPopup(view: View, values: List<T>, valueToString: (T) -> String, onChecked: (T) -> Unit) {
        // Entries are mapped in order, so the clicked position indexes straight back into values.
        val entries = values.map(valueToString)

        popupWindow = PrefsPopupWindow(view).apply {
            showEntries(entries as ArrayList<String>, requireContext())
            setOnItemClickListener { _, _, position, _ ->
                onChecked(values[position])
                dismiss()
            }
            show()
        }
    }


    /**
     * Fired by the practice mode switch. updatePracticeMode detaches this listener while it sets
     * the checked state, so server updates do not call switchPracticeMode again.
     */
    override fun onSwitchChecked(item: PreferenceSwitchItem, value: Boolean) {
        viewModel.switchPracticeMode(value)
    }

    /**
     * A null status leaves the safeword summary and practice mode as they were.
     */
    private fun updateStatus(status: ProMonitoringStatusVO?) {
        if (status != null) {
            binding.saveWord.setSummary(status.safeword)
            updatePracticeMode(status.testMode)
        }
    }

    private fun applyEnabledState(enabled: Boolean) {
        setItemsEnabled(enabled)
        binding.proMonitoringEnabledSwitch.setChecked(enabled)
    }

    /**
     * Sets the visual state first and then attaches the listener, so the first bind does not
     * report a change to the view model.
     */
    private fun bindEnabledSwitch(enabled: Boolean) {
        applyEnabledState(enabled)
        binding.proMonitoringEnabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.enableProMonitoring(isChecked)
        }
    }

    /**
     * The disabled notice gets the inverse value, so it is enabled exactly when the other items
     * are not.
     */
    private fun setItemsEnabled(value: Boolean) {
        binding.emergencyContacts.setItemEnabled(value)
        binding.triggers.setItemEnabled(value)
        binding.saveWord.setItemEnabled(value)
        binding.homeLocation.setItemEnabled(value)
        binding.permits.setItemEnabled(value)
        binding.sirenItem.setItemEnabled(value)

        binding.practiceModeSwitch.setItemEnabled(value)
        binding.addOomaToContacts.setItemEnabled(value)

        binding.proMonitoringDisabledText.setItemEnabled(!value)
    }

    private fun updatePracticeMode(practiceMode: ProMonitoringPracticeModeVO?) {
        val practiceModeItem = binding.practiceModeSwitch
        practiceModeItem.setOnCheckedChangeListener(null)
        practiceModeItem.setChecked(practiceMode?.isEnabled ?: false)
        // expiresOn counts days. For example, 5 puts 5 into the pro_monitor_settings_mode_comment
        // string, while 0, a negative value or null data gives an empty summary.
        val days = practiceMode?.expiresOn ?: 0
        practiceModeItem.setSummary(if (days > 0) getString(R.string.pro_monitor_settings_mode_comment, days) else "")
        practiceModeItem.setOnCheckedChangeListener(this)
    }

    private fun openHomeLocationScreen() {
        (activity as ProMonitoringActivity).navigateTo(ProMonitoringFragmentFactory.HomeLocationFragmentName, null)
    }

    private fun openTriggersScreen() {
        (activity as ProMonitoringActivity).navigateTo(ProMonitoringFragmentFactory.TriggersFragmentName, null)
    }

    private fun openPermitsScreen() {
        (activity as ProMonitoringActivity).navigateTo(ProMonitoringFragmentFactory.AgenciesFragmentName, null)
    }

    private fun openSaveWordScreen() {
        (activity as ProMonitoringActivity).navigateTo(ProMonitoringFragmentFactory.SafewordFragmentName, null)
    }

    private fun openEmergencyContactsScreen() {
        (activity as ProMonitoringActivity).navigateTo(ProMonitoringFragmentFactory.ContactsFragmentName, null)
    }

    private fun addToContacts() {
        val name = getString(R.string.pro_monitor_add_to_contacts_name)
        val number = getString(R.string.pro_monitor_add_to_contacts_number)
        // Observes the LiveData returned by this call. Success shows a confirmation with the same
        // name and number, and an error passes the message to the helper's dialog.
        addContactViewModel.addContact(name, number).observeChanges(this) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> {}
                Resource.Status.SUCCESS -> {
                    addContactHelper.showContactSaved(requireContext(), name, number)
                }

                Resource.Status.ERROR ->
                    addContactHelper.showErrorDialog(requireContext(), resource.message)
            }
        }
    }

    private fun updateIconEvent() {
        // When isAgreementSigned is true the permits item shows an exclamation icon; otherwise the
        // icon is hidden.
        val isEventVisible = (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).isAgreementSigned
        if (isEventVisible) {
            binding.permits.setIconEventDrawable(resources.getDrawable(R.drawable.ic_exclamation))
        } else {
            binding.permits.setIconEventVisibility(false)
        }
    }

    private fun showProgress() {
        // The isAdded check keeps repeated LOADING events from showing the same dialog twice.
        if (!progress.isAdded) {
            progress.showDialog(parentFragmentManager)
        }
    }

    private fun hideProgress() {
        // The isAdded check avoids dismissing a dialog that was never shown.
        if (progress.isAdded) {
            progress.dismiss()
        }
    }

    /**
     * Updates only the items' enabled state. The switch's checked state is not reset here.
     */
    private fun reloadEnabledState() {
        hideProgress()

        setItemsEnabled(
            storageManager.getPreferenceHelper().getBoolean("isProMonitoringEnabled", true)
        )
    }

    private fun showErrorDialog(message: String) {
        val errorTitle: String = getString(R.string.error_dlg_title_error)
        // A single OK button and no listener, so the dialog only informs.
        MaterialDialogFragment.createDialogWithListener(errorTitle, message, null, getString(R.string.ok), null).showDialog(parentFragmentManager)
    }
}
