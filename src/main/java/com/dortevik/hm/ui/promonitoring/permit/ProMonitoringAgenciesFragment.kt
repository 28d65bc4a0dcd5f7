/*
 * Lists monitoring agencies and opens the permit screen for the agency the user picks.
 * onCreateView binds a ProMonitoringAgenciesVO marked as loading and sets up the adapter with its
 * selection listener. onActivityCreated then observes the view model's agencies resource, and
 * every onStart asks the view model to refresh. Each resource state updates the VO's loading flag,
 * fills the adapter or shows an error dialog. After that the binding is flushed and the options
 * menu is rebuilt.
 */
package com.dortevik.hm.ui.promonitoring.permit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.hm.R
import com.dortevik.hm.core.promonitoring.models.Agency
import com.dortevik.hm.databinding.FragmentProMonitorAgenciesBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.ProMonitoringFragmentFactory
import com.dortevik.hm.ui.home.ToolbarFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringActivity
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAgenciesVO
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.ifNotNull
import com.dortevik.hm.utils.observeData

class ProMonitoringAgenciesFragment : BaseFragment(), ToolbarFragment {

    private lateinit var viewModel: ProMonitoringAgenciesViewModel
    private lateinit var binding: FragmentProMonitorAgenciesBinding

    /**
     * Reads the VO back from the binding. It is valid only after onCreateView has set
     * binding.agencies, and the !! throws if it is read earlier.
     */
    private val agencyVO: ProMonitoringAgenciesVO
        get() = binding.agencies!!
    private lateinit var adapter: AgenciesAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so it outlives the fragment's views.
        viewModel = ViewModelProviders.of(this).get(ProMonitoringAgenciesViewModel::class.java)
        // Drop observers left from an earlier subscription before observing again
        viewModel.agenciesResource().removeObservers(this)
        // The fragment itself is the lifecycle owner, so an observer lives across view recreation.
        // That is why observers are cleared just above.
        viewModel.agenciesResource().observeData(this) {
            handleAgenciesResource(it)
        }
    }

    private fun handleAgenciesResource(resource: Resource<List<Agency>>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> resource.data.ifNotNull { handleAgenciesLoaded(resource, it) }
            Resource.Status.ERROR -> {
                agencyVO.isLoading = false
                resource.message?.let {
                    // A null or empty message only clears the loading flag and shows no dialog.
                    if (it.isNotEmpty()) showErrorDialog(it)
                }
            }
            Resource.Status.LOADING -> agencyVO.isLoading = true
        }
        // Applies the VO changes to the layout at once instead of on the next frame. The menu is
        // then rebuilt so it can reflect the new state.
        binding.executePendingBindings()
        activity?.invalidateOptionsMenu()
    }

    private fun showErrorDialog(msg: String) {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_title_error),
            msg,
            null,
            getString(R.string.ok),
            null
        ).showDialog(parentFragmentManager)
    }

    private fun handleAgenciesLoaded(
        agenciesResource: Resource<List<Agency>>,
        data: List<Agency>
    ) {
        // Clears the loading flag, then replaces the adapter's agencies and redraws every row.
        agencyVO.isLoading = false
        agenciesResource.data?.let {
            adapter.setAgencies(it)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_pro_monitor_agencies,
            container,
            false
        )
        // A fresh VO for each new view, set to loading so progress shows before the first resource
        // arrives.
        val agencyVO = ProMonitoringAgenciesVO()

        agencyVO.isLoading = true
        binding.agencies = agencyVO

        adapter = AgenciesAdapter()

        adapter.setItemClickListener(object : AgenciesAdapter.ItemClickListener {
            override fun onAgencySelected(value: Agency, name: String) {
                val bundle = Bundle()
                // The selected agency goes in under "agency_data" and its display name under
                // "agency_name" for the permit fragment.
                bundle.putParcelable("agency_data", value)
                bundle.putString("agency_name", name)
                // The host must be a ProMonitoringActivity, which performs the navigation.
                val proMonitoringActivity = activity as ProMonitoringActivity
                proMonitoringActivity.navigateTo(
                    ProMonitoringFragmentFactory.getPermitFragmentName(),
                    bundle
                )
            }
        })
        binding.agenciesRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = adapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        binding.agenciesRecyclerView.adapter = adapter
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the list reloads each time the screen becomes visible again. The
        // observer is already in place from onActivityCreated.
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        // requireActivity throws if the fragment is detached, and the cast requires the host to
        // implement ToolbarHolder.
        val toolbarHolder = requireActivity() as ToolbarHolder
        toolbarHolder.supportActionBar.apply {
            setTitle(R.string.pro_monitor_settings_permits)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
        }
    }
}
