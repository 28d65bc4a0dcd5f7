package com.dortevik.hm.ui.promonitoring

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.databinding.DataBindingUtil
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.databinding.FragmentProMonitorSafewordBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.BaseTextWatcher
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringSafewordVO
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.SystemUtils
import com.dortevik.hm.utils.ifNotNull
import com.dortevik.hm.utils.observe
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProMonitoringSafewordFragment: BaseFragment(), ToolbarFragment {

    // ViewModel
    private val viewModel by viewModel<ProMonitoringSafewordViewModel>()

    private lateinit var binding: FragmentProMonitorSafewordBinding
    private lateinit var nextBtn: Button // Bottom bar button of the hosting activity, not part of the binding.
    private var saveMenuItem: MenuItem? = null
    /**
     * Valid only after onCreateView has assigned binding and its vo; earlier access throws.
     */
    private val bindingVo: ProMonitoringSafewordVO get() = binding.vo!!
    private var savedSafeword: String = ""
    private var isFirstSetup = true // is this the first time we have set up professional monitoring? we need different UI if so.

    /**
     * The word is trimmed before checking, so surrounding spaces are never sent.
     */
    private fun saveSafeword() {
        viewModel.checkWord(bindingVo.word.trim())
    }

    private fun showErrorDialog(errorMsg: String) {
        MaterialDialogFragment.createDialogWithListener (
            getString(R.string.error_dlg_title_error),
            errorMsg,
            null,
            getString(R.string.ok),
            null
        ).showDialog(parentFragmentManager)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Setup safeword observer
        viewModel.word.observe(viewLifecycleOwner) {
            // Decide what to do depending on state
            when(it.status) {
                Resource.Status.SUCCESS -> {
                    // Grab data
                    it.data.ifNotNull { word ->
                        // Set the word, hide the progress indicator, and enable the Next button if a safeword exists.
                        bindingVo.word = word
                        bindingVo.isLoading = false
                        savedSafeword = word // Keep a save of the data...
                        // Next stays disabled until a non-blank safeword exists on the server; an
                        // empty fetched word leaves onboarding blocked here.
                        if (::nextBtn.isInitialized) nextBtn.isEnabled = savedSafeword.isNotBlank()
                    }
                }

                Resource.Status.ERROR -> {
                    bindingVo.isLoading = false
                    // Have message and it's not empty? Show the error dialog.
                    it. message?.let { msg -> if(msg.isNotEmpty()) showErrorDialog(msg) }
                }

                // Loading and saving are separate flags, so a fetch and a save can each show
                // progress independently.
                Resource.Status.LOADING -> bindingVo.isLoading = true
            }
            // Apply the VO changes to the views
            binding.executePendingBindings()
            // Finally, hit that update to keep the menu items correct!
            activity?.invalidateOptionsMenu()
        }

        // Setup result observer
        viewModel.result.observe(viewLifecycleOwner) {
            // Decide what to do depending on state
            when(it.status) {
                Resource.Status.SUCCESS -> {
                    // Grab response
                    // First and foremost, this is no-longer "Dirty" and should no-longer be able to be saved :)
                    // Also no-longer saving anything as well :)
                    bindingVo.isSaving = false
                    bindingVo.isDirty = false

                    // The saved word is the trimmed text, matching what saveSafeword() sends, so
                    // later dirty checks compare like with like.
                    savedSafeword = bindingVo.word.trim()

                    // During the first setup the Next button continues the onboarding, otherwise leave the screen.
                    if (isFirstSetup) { if (::nextBtn.isInitialized) nextBtn.isEnabled = savedSafeword.isNotBlank() }
                    else activity?.onBackPressed()
                }

                Resource.Status.ERROR -> {
                    bindingVo.isSaving = false
                    // A failed save puts the last confirmed word back into the VO and, after
                    // binding.executePendingBindings(), into the field, so the text shown always matches what the
                    // server holds.
                    bindingVo.word = savedSafeword
                    if (::nextBtn.isInitialized) nextBtn.isEnabled = savedSafeword.isNotBlank()
                    // Have message and it's not empty? Show the error dialog.
                    it.message?.let { msg -> if(msg.isNotEmpty()) showErrorDialog(msg) }
                }

                Resource.Status.LOADING -> bindingVo.isSaving = true
            }
            // Apply the VO changes to the views
            binding.executePendingBindings()
            // Finally, hit that update to keep the menu items correct!
            activity?.invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.save_menu, menu)

        menu.findItem(R.id.action_save).let {
            saveMenuItem = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pro_monitor_safeword, container, false)
        // Loading starts true so canSave() and the view show a busy state until the first fetch
        // result arrives.
        binding.vo = ProMonitoringSafewordVO().apply { isLoading = true }

        binding.safewordLayout.editText?.addTextChangedListener(object: BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bindingVo.word = s.toString()
                // Let's call into setting menu state...we do this by invalidating the Activity's Options Menu...
                bindingVo.isDirty = s?.trim()?.isNotBlank() ?: false && savedSafeword != s?.trim().toString()
                activity?.invalidateOptionsMenu()
            }
        })

        binding.safewordLayout.editText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Done or enter key: save if possible.
                if (bindingVo.canSave()) {
                    saveSafeword()
                }

                // Done or Enter is consumed even when saving is not allowed, so the keyboard stays
                // and no newline or default action occurs.
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The keyboard is hidden for every menu item, including navigation, before the item is
        // handled.
        SystemUtils.hideKeyboard(binding.safewordLayout.windowToken, context)
        if (item.itemId == R.id.action_save) saveSafeword()
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The item is null before the menu is first created; canSave() ties the Save action to the
        // VO's dirty and busy flags.
        saveMenuItem.ifNotNull {
            // Let's grab some state out of the binding VO to see if it's enabled or not...
            it.isEnabled = bindingVo.canSave()
        }
    }

    override fun onStart() {
        super.onStart()
        
        binding.safewordLayout.editText?.apply {

            // Attempt to ensure we always have that keyboard up when focused.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, 1)
                }
            }

            // Requesting focus after the listener is set makes the listener fire and show the
            // keyboard as the screen starts.
            requestFocus()
        }
    }

    override fun onResume() {
        super.onResume()

        // Setup the Action Bar
        val actionBar = (requireActivity() as ToolbarHolder).supportActionBar
        actionBar.setTitle(R.string.pro_monitor_settings_safeword)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        actionBar.setDisplayHomeAsUpEnabled(true)

        // Determine if the "Pro Monitoring" status is already "OK" determining if this is the first time we're "subscribing"/"onboarding" and if we should use a single step or two step UI...
        isFirstSetup = (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).isSubscribed().not()

        // Setup the Bottom App Bar
        (activity as BottomBarHolder).run {
            barView.visibility = if (this@ProMonitoringSafewordFragment.isFirstSetup) View.VISIBLE else View.GONE
            // Manually set these to GONE...
            cancelButton.visibility = View.GONE
            confirmButton.visibility = View.GONE

            // The secondary button is reconfigured on each resume since the hosting activity's
            // bottom bar is shared; it starts disabled until a fetch or save confirms a word.
            nextBtn = this.secondaryButton
            nextBtn.apply {
                visibility = View.VISIBLE
                // Enabled again only by the observers, once a non-blank word is known.
                isEnabled = false
                setText(R.string.next)
                setOnClickListener {
                    viewModel.logEvent(FirebaseEvent("button_click", Bundle().apply {
                        putString("button_label", "next")
                        putString("screen_label", "pro_monitoring_safe_word")
                    }))
                    (this@ProMonitoringSafewordFragment.activity as ActivationScreen).onActivate()
                }
            }
        }

        // Fetch the Safeword!!!
        viewModel.fetchWord()
    }
}
