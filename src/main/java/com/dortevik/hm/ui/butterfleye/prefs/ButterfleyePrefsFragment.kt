/*
 * Shows the preferences screen by inflating its data-bound layout in onCreateView and wiring
 * everything once the activity exists. It sets the toolbar title and up arrow, obtains a
 * PrefsViewModel and hands it the binding and three interactors. It observes the model's result
 * event to leave the screen, then starts loading the stored duration. The binding must exist
 * before setupViewModel runs, which the fragment lifecycle order guarantees.
 */
package com.dortevik.hm.ui.butterfleye.prefs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dortevik.hm.R
import com.dortevik.hm.databinding.FragmentButterfleyePreferencesBinding
import com.dortevik.hm.ui.butterfleye.details.interactor.ButterfleyeSyncInteractorImpl
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthInteractorImpl
import com.dortevik.hm.ui.butterfleye.prefs.interactor.SettingsInteractorImpl
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.HomeFragment

class ButterfleyePrefsFragment: BaseFragment(), HomeFragment {
    private lateinit var binding: FragmentButterfleyePreferencesBinding
    private lateinit var viewModel: PrefsViewModel

    private fun setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(PrefsViewModel::class.java)

        // The binding is injected before the interactors, and fetchDuration runs last because it
        // needs the settings interactor.
        binding.setViewModel(viewModel)
        viewModel.injectDependency(binding)
        viewModel.injectDependency(SettingsInteractorImpl(requireContext(), childFragmentManager))
        viewModel.injectDependency(AuthInteractorImpl())
        viewModel.injectDependency(ButterfleyeSyncInteractorImpl())
        // A posted result (after a successful login) pops this fragment off the back stack;
        // observing with viewLifecycleOwner stops delivery once the view is gone.
        viewModel.resultEvent.observe(viewLifecycleOwner, object : Observer<Void?> {
            override fun onChanged(t: Void?) {
                fragmentManager!!.popBackStack()
            }
        })
        viewModel.fetchDuration()
    }

    private fun setupToolbar() {
        // Assumes the host activity implements ToolbarHolder; any other host fails with a cast
        // exception here.
        val toolbar = (activity as ToolbarHolder).supportActionBar
        toolbar.setTitle(R.string.more_butterfleye)
        toolbar.setDisplayHomeAsUpEnabled(true)
    }

    override fun getTitle(): String {
        return ButterfleyePrefsFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The generic inflate result is cast to the generated binding type for this layout.
        binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_butterfleye_preferences, container, false) as FragmentButterfleyePreferencesBinding
        return binding.root
    }

    /**
     * Toolbar and model setup wait until the activity is created so the cast host and the inflated
     * binding are both available.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
        setupViewModel()
    }

    override fun isReady() = true

    fun hasBackNavigation(): Boolean {
        return true
    }


    override fun onDetach() {
        super.onDetach()
    }
}
