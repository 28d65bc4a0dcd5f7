/*
 * Shows a paged video list, filtered to one device when a "device" argument is given, and keeps
 * the list in a fragment-scoped VideoListViewModel. Calls run in a fixed order. onCreate reads the
 * device, and onCreateView inflates the binding. onActivityCreated then wires the view model,
 * adapter, scroll listener and interactors before asking for an initial load. onStart and onStop
 * are forwarded to the view model. The first visible row is remembered in onDestroyView and
 * scrolled back to when the view is rebuilt.
 */
package com.dortevik.hm.ui.butterfleye.videolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.databinding.FragmentButterfleyeVideosBinding
import com.dortevik.hm.ui.butterfleye.details.interactor.FakeKeepAliveInteractor
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveInteractorImpl
import com.dortevik.hm.ui.butterfleye.videolist.interactor.VideoListInteractorImpl
import com.dortevik.hm.ui.butterfleye.videolist.list.VideoListAdapter
import com.dortevik.hm.ui.butterfleye.videolist.router.RouterImpl
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.HomeFragment

class ButterfleyeVideoListFragment : BaseFragment(), HomeFragment, VideoItemUpdate {
    //-user given params
    private var device: Device? = null
    private lateinit var binding: FragmentButterfleyeVideosBinding
    /**
     * Captured in onDestroyView and restored only when above 0, so the top of the list needs no
     * restore.
     */
    private var scrollPosition = 0
    private lateinit var viewModel: VideoListViewModel
    /**
     * Set from hasMoreLiveData: true only when it emits true, and false for false or null. It also
     * decides which last visible position triggers paging.
     */
    private var endReached = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments: Bundle? = arguments
        device = arguments?.getParcelable("device")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This must come before loadIfEmpty, because viewModel is a lateinit assigned inside
        // initGraph.
        initGraph()
        viewModel.loadIfEmpty()
    }

    override fun onStart() {
        super.onStart()
        updateToolbar()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val layoutManager = binding.videoList.layoutManager
        layoutManager?.let {
            if (it is LinearLayoutManager) {
                scrollPosition = it.findFirstVisibleItemPosition()
            }
        }
    }

    private fun initGraph() {
        // The view model is scoped to this fragment, so it outlives view recreation. The observers
        // below use viewLifecycleOwner, so they end with each view.
        viewModel = ViewModelProviders.of(this).get(VideoListViewModel::class.java)
        val adapter = VideoListAdapter(viewModel)
        viewModel.videoListLiveData.observe(viewLifecycleOwner, Observer {
            // A null list is shown as empty. Every emission redraws the whole adapter.
            if (it == null) {
                adapter.setItems(ArrayList())
            } else
                adapter.setItems(it)
            adapter.notifyDataSetChanged()
        })
        viewModel.hasMoreLiveData.observe(viewLifecycleOwner, Observer {
            endReached = it == true
            adapter.setLoadingVisible(endReached)
        })
        val layoutManager = LinearLayoutManager(context)
        binding.videoList.layoutManager = layoutManager
        binding.videoList.adapter = adapter
        binding.videoList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Paging runs only once scrolling has stopped on a non-empty list whose last
                // visible position hits the target. Take itemCount 10: with endReached true the
                // target is 9, and with endReached false it is 10.
                if (totalItemCount != 0 && lastVisibleItem == (if (endReached) totalItemCount - 1 else totalItemCount)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //scrolling idle
                        viewModel.loadVideos(false)
                    }
                }
            }
        })
        if (scrollPosition > 0) {
            layoutManager.scrollToPosition(scrollPosition)
        }
        // Every interactor and the binding are bound before any load can start from loadIfEmpty.
        viewModel.bind(VideoListInteractorImpl(device))
        // With no device, a FakeKeepAliveInteractor stands in for the device-id keep-alive.
        viewModel.bind(if (device != null) KeepAliveInteractorImpl(device!!.deviceId) else FakeKeepAliveInteractor())
        viewModel.bind(binding)
        viewModel.bind(RouterImpl(requireContext()))
    }

    private fun updateToolbar() {
        // The cast requires the host activity to implement ToolbarHolder, or a ClassCastException
        // is thrown.
        val actionBar = (activity as ToolbarHolder).supportActionBar
        actionBar.setDisplayHomeAsUpEnabled(true)
        // The title names the device when one was given, otherwise the general video list title.
        actionBar.title =
            if (device != null) getString(
                R.string.device_list_title,
                device!!.deviceName
            ) else getString(R.string.more_butterfleye_video_list)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_butterfleye_videos, container, false
        )
        return binding.root
    }

    override fun getTitle(): String {
        return ButterfleyeVideoListFragment::class.java.simpleName
    }

    override fun isReady() = true

    fun isHomeTab(): Boolean {
        return true
    }

    /**
     * This forwards to the view model. Because viewModel is lateinit, a call before
     * onActivityCreated throws UninitializedPropertyAccessException.
     */
    override fun updateVideoItem(objectId: String?, url: String, label: String) {
        viewModel.updateVideoItem(objectId, url, label)
    }
}
