/*
 * Edits the siren settings: three time pickers, an exit-delay beep switch, a link to the
 * exit-delay modes screen and a Save menu action. Settings arrive from viewModel.settings as a
 * SirenSettingsVO that replaces the binding's VO. Every picker or switch change is sent to the
 * view model together with the current VO, and Save sends that VO to saveSettings. Every settings
 * or save result invalidates the options menu, so onPrepareOptionsMenu re-checks whether Save
 * should be enabled. The host activity must implement SirenModesDelayListener, which receives the
 * tap on the modes row.
 */
package com.dortevik.hm.ui.siren.prefs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.dortevik.hm.R
import com.dortevik.hm.databinding.FragmentSirenPreferencesBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.PreferenceSwitchItem
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenTimeOptionVO
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.ifNotNull
import com.dortevik.hm.utils.observeWith

class SirenPrefsFragment : BaseFragment(), HomeFragment {

    override fun getTitle() = HomeFragmentFactory.sirenPrefsTag

    private lateinit var binding: FragmentSirenPreferencesBinding
    private lateinit var viewModel: SirenPrefsViewModel
    private lateinit var mListener: SirenModesDelayListener

    private var popupWindow: PrefsPopupWindow? = null
    private var saveMenuItem: MenuItem? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The wiring crosses the names: secondaryItem opens the first picker (exit delays) and
        // primaryItem opens the second (alert grace periods).
        binding.secondaryItem.setOnClickListener(::onFirstPickerClick)
        binding.primaryItem.setOnClickListener(::onSecondPickerClick)
        binding.silentSirensAfterItem.setOnClickListener(::onThirdPickerClick)
        binding.exitDelayModes.setOnClickListener(::onModesDelayClicked)
        binding.enabledSwitch.setOnCheckedChangeListener(::onToggleChanged)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = requireContext().applicationContext
        // The factory receives the application context, never the activity context.
        viewModel = ViewModelProvider(this, SirenPrefsViewModelFactory(context)).get(SirenPrefsViewModel::class.java)
        viewModel.settings.observeWith(viewLifecycleOwner) { handleSettingsResult(it) }
        viewModel.saveResult.observeWith(viewLifecycleOwner) { handleSaveResult(it) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast throws ClassCastException unless the host activity implements
        // SirenModesDelayListener.
        mListener = context as SirenModesDelayListener
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.notification_settings_menu, menu)
        // The item is kept so that onPrepareOptionsMenu can update its enabled state; until the
        // menu is created it stays null, and onPrepareOptionsMenu skips it.
        saveMenuItem = menu.findItem(R.id.action_save)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_siren_preferences, container, false)
        binding.vo = SirenSettingsVO().apply { isLoading = true }
        return binding.root
    }

    override fun isReady() = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            // Save sends the currently bound VO, and its progress and outcome come back through
            // saveResult.
            viewModel.saveSettings(settingsVO)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        saveMenuItem.ifNotNull { updateSaveMenuItem(it) }
    }

    override fun onResume() {
        super.onResume()
        val actionBar = (activity as ToolbarHolder).supportActionBar
        actionBar.setTitle(R.string.more_system_pref)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun handleBackPress() {
        // The local copy allows a smart cast of the mutable field. Back first closes an open
        // picker popup; a remembered popup that is already dismissed falls through to the default
        // handling.
        val popupWindow = popupWindow
        if (popupWindow == null) {
            super.handleBackPress()
            return
        }
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            super.handleBackPress()
        }
    }

    private fun updateSaveMenuItem(item: MenuItem) {
        // The enabled state follows canSave on the current VO and is evaluated again whenever the
        // menu is invalidated.
        item.isEnabled = settingsVO.canSave()
    }

    private fun handleSettingsResult(resource: Resource<SirenSettingsVO>) {
        when (resource.status) {
            // On success the whole VO is replaced, so the loading VO set in onCreateView is
            // discarded and the screen shows only the received values.
            Resource.Status.SUCCESS -> resource.data.ifNotNull { bindSettings(it) }
            Resource.Status.ERROR -> resource.message?.takeIf { it.isNotEmpty() }?.let(::showError)
            // LOADING marks the current VO as loading; ERROR leaves its flags unchanged and only
            // shows a dialog.
            Resource.Status.LOADING -> settingsVO.isLoading = true
        }
        binding.executePendingBindings()
        activity?.invalidateOptionsMenu()
    }

    private fun bindSettings(vo: SirenSettingsVO) {
        binding.vo = vo
    }

    private fun handleSaveResult(resource: Resource<*>) {
        when (resource.status) {
            // On success, saving ends and isDirty is cleared; on ERROR, isDirty is kept, so the
            // edits still count as unsaved.
            Resource.Status.SUCCESS -> {
                settingsVO.isSaving = false
                settingsVO.isDirty = false
            }
            Resource.Status.ERROR -> {
                settingsVO.isSaving = false
                resource.message?.takeIf { it.isNotEmpty() }?.let(::showError)
            }
            Resource.Status.LOADING -> settingsVO.isSaving = true
        }
        binding.executePendingBindings()
        activity?.invalidateOptionsMenu()
    }

    private fun showError(error: String) {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_title_error),
            error,
            null,
            getString(R.string.ok),
            null
        ).showDialog(childFragmentManager)
    }

    /**
     * Throws if binding.vo is null, so it is valid only after onCreateView; after a successful
     * load it returns the VO from bindSettings.
     */
    private val settingsVO: SirenSettingsVO
        get() = binding.vo!!

    private fun onModesDelayClicked(view: View) {
        // A tap on the exit-delay modes row is passed to the host activity through onDelayElapsed.
        mListener.onDelayElapsed()
    }

    private fun onFirstPickerClick(view: View) {
        showPopup(view, settingsVO.exitDelays, ::getFirstLabel, ::onFirstOptionSelected)
    }

    private fun getFirstLabel(option: SirenTimeOptionVO): String = option.label

    private fun onFirstOptionSelected(option: SirenTimeOptionVO) {
        // Each selection handler passes the current VO and the chosen option, and the view model
        // decides what changes.
        viewModel.selectExitDelay(settingsVO, option)
    }

    private fun onSecondPickerClick(view: View) {
        showPopup(view, settingsVO.alertGracePeriods, ::getSecondLabel, ::onSecondOptionSelected)
    }

    private fun getSecondLabel(option: SirenTimeOptionVO): String = option.label

    private fun onSecondOptionSelected(option: SirenTimeOptionVO) {
        viewModel.selectAlertGracePeriod(settingsVO, option)
    }

    private fun onThirdPickerClick(view: View) {
        showPopup(view, settingsVO.silentSirensAfterOptions, ::getThirdLabel, ::onThirdOptionSelected)
    }

    private fun getThirdLabel(option: SirenTimeOptionVO): String = option.label

    private fun onThirdOptionSelected(option: SirenTimeOptionVO) {
        viewModel.selectSilentSirensAfter(settingsVO, option)
    }

    private fun onToggleChanged(item: PreferenceSwitchItem, checked: Boolean) {
        viewModel.setExitDelayBeep(settingsVO, checked)
    }

    private fun <T> showPopup(
        view: View,
        list: List<T>,
        labelOf: (T) -> String,
        onSelected: (T) -> Unit
    ) {
        // Labels keep the list order, so the clicked position indexes straight back into the same
        // list in the click listener.
        val labels = list.map(labelOf)
        // Each tap creates a new popup anchored at the tapped view, and the field keeps only the
        // latest one for handleBackPress.
        val popupWindow = PrefsPopupWindow(view)
        popupWindow.showEntries(labels, requireContext())
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            onSelected(list[position])
            // The popup closes after the choice has been handed to the callback.
            popupWindow.dismiss()
        }
        popupWindow.show()
        this.popupWindow = popupWindow
    }
}
