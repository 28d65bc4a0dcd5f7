/*
 * Shows a vertical list of modes for the siren exit-delay screen and saves each mode the user
 * changes. onCreateView inflates the binding with a loading VO, onViewCreated attaches the list
 * adapter, and onActivityCreated creates and observes the view model, so the binding exists before
 * the other two steps use it. Loaded modes flow from viewModel.modes through handleModesResult
 * into the adapter. An edit made in the adapter goes to updateMode, which saves it through the
 * view model and shows a dialog only when the save fails.
 */
package com.dortevik.hm.ui.siren.prefs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IModesManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.core.utils.ModeUtils
import com.dortevik.hm.databinding.FragmentSirenModesDelayBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModesVO
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.ifNotNull
import com.dortevik.hm.utils.lazyInit
import com.dortevik.hm.utils.observeWith

class SirenModesDelayFragment : BaseFragment(), HomeFragment {

    override fun getTitle() = HomeFragmentFactory.sirenModesDelayTag

    private lateinit var binding: FragmentSirenModesDelayBinding
    private lateinit var viewModel: SirenModesViewModel
    private lateinit var adapter: SirenModesAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // The adapter reports each edited mode through this callback, which forwards it to
        // updateMode for saving.
        adapter = SirenModesAdapter(context, object : OnChangedModeState {
            override fun onModeChanged(mode: Mode) {
                updateMode(mode)
            }
        })
        binding.sirenModesList.adapter = adapter
        binding.sirenModesList.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this, SirenModesViewModelFactory()).get(SirenModesViewModel::class.java)
        // Observing with viewLifecycleOwner ties the modes subscription to the view, so results
        // stop arriving once the view is destroyed.
        viewModel.modes.observeWith(viewLifecycleOwner) { handleModesResult(it) }
        binding.executePendingBindings()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_siren_modes_delay, container, false)
        binding.vo = SirenModesVO().apply { isLoading = true }
        return binding.root
    }

    override fun isReady() = true

    override fun onResume() {
        super.onResume()
        val actionBar = (activity as ToolbarHolder).supportActionBar
        actionBar.setTitle(R.string.siren_exit_delay_modes_title)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    private fun updateMode(mode: Mode) {
        // Each call starts a separate save and observes its result with the fragment itself as
        // owner; of the three statuses, only ERROR has a visible effect.
        viewModel.saveMode(mode).observeWith(this) { handleModeResult(it) }
    }

    private fun handleModesResult(result: Resource<List<Mode>>) {
        when (result.status) {
            Resource.Status.SUCCESS -> result.data.ifNotNull { applyModes(it) }
            Resource.Status.ERROR -> result.message?.takeIf { it.isNotEmpty() }?.let(::showError)
            // LOADING only sets the flag, and applyModes clears it again; an ERROR leaves the flag
            // as it was.
            Resource.Status.LOADING -> modeVO.isLoading = true
        }
        // Pushes the VO changes into the views immediately, and the next line asks the activity to
        // rebuild its options menu.
        binding.executePendingBindings()
        activity?.invalidateOptionsMenu()
    }

    private fun applyModes(modes: List<Mode>) {
        // The OFF mode is not offered in the list
        ModeUtils.removeModesOfType(modes, Mode.Type.OFF)
        // The adapter receives the same list object that was passed to removeModesOfType.
        adapter.updateItems(modes)
        // A full data-set change redraws every row, because no finer change information is given
        // to the adapter.
        adapter.notifyDataSetChanged()
        modeVO.isLoading = false
    }

    private fun handleModeResult(resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.ERROR -> resource.message?.takeIf { it.isNotEmpty() }?.let(::showError)
            Resource.Status.SUCCESS, Resource.Status.LOADING -> Unit
        }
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
     * Reads binding.vo and throws if it is null, so it is valid only after onCreateView has set
     * the VO.
     */
    private val modeVO: SirenModesVO
        get() = binding.vo!!

    /**
     * Builds every requested view model as a SirenModesViewModel, whatever modelClass asks for, so
     * the unchecked cast holds only when that class is requested.
     */
    private class SirenModesViewModelFactory : ViewModelProvider.Factory {

        private val modesManager by lazyInit { resolveModesManager() }
        private val interactor by lazyInit { SirenModesInteractor(modesManager) }

        override fun <T : ViewModel> create(modelClass: Class<T>): T = SirenModesViewModel(interactor) as T

        private fun resolveModesManager(): IModesManager {
            // Looks up the manager registered under "modes" and casts it, which throws
            // ClassCastException if the registered object is not an IModesManager.
            return ServiceManager.getInstance().getManager("modes") as IModesManager
        }
    }
}
