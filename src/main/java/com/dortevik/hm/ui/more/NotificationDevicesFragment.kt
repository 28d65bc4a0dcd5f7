/*
 * Lists devices in a RecyclerView under a toolbar titled for sensor notifications. onAttach builds
 * the adapter with an empty list and takes the host activity as the click listener. onCreateView
 * inflates the view binding. onViewCreated wires the list and the action bar, subscribes to the
 * view model's cached and remote device streams, and then asks for both loads. A success on either
 * stream replaces the adapter's list. Only a remote failure shows an error. onDestroyView detaches
 * the adapter and drops the binding, while the adapter itself lives on until the fragment is
 * attached again.
 */
package com.dortevik.hm.ui.more

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.hm.R
import com.dortevik.hm.databinding.FragmentNotificationDevicesBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.utils.observe
import com.dortevik.hm.core.models.Device
import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.ui.common.ProcessingError
import com.dortevik.hm2.ui.more.viewmodel.NotificationDevicesViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationDevicesFragment : BaseFragment(), HomeFragment {

    override fun getTitle(): String = HomeFragmentFactory.notificationDevicesTag

    override fun isReady(): Boolean = true

    private var binding: FragmentNotificationDevicesBinding? = null

    private val viewModel: NotificationDevicesViewModel by viewModel()

    private lateinit var devicesAdapter: NotificationDeviceAdapter
    private lateinit var itemClickListener: OnDeviceClickListener

    private fun setupViews() {
        binding!!.devicesRecyclerView.adapter = devicesAdapter
        binding!!.devicesRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The hosting activity must implement ToolbarHolder, or this cast throws.
        val actionBar = (activity as ToolbarHolder).supportActionBar
        actionBar.setTitle(R.string.more_notif_sensor_notifications)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    private fun observeViewModel() {
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed,
        // not the fragment.
        observe(viewModel.observeCacheDevices(), viewLifecycleOwner) { onDevicesLoaded(it) }
        observe(viewModel.observeRemoteDevices(), viewLifecycleOwner) { onDevicesResult(it) }
    }

    private fun onDevicesLoaded(result: HSResponse<*>) {
        if (result is HSResponse.Success<*>) {
            // This is an unchecked cast; a non-device list fails only when the adapter reads the
            // elements.
            val devices = result.data as List<Device>
            devicesAdapter.setDevices(devices)
        }
    }

    private fun onDevicesResult(result: HSResponse<*>) {
        if (result is HSResponse.Success<*>) {
            val devices = result.data as List<Device>
            devicesAdapter.setDevices(devices)
        } else if (result is HSResponse.Failure<*>) {
            ProcessingError(result.error).show(requireContext(), parentFragmentManager)
        }
    }

    private fun loadData() {
        viewModel.requestDevicesCache()
        viewModel.requestDevicesRemote()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
        // The observers are registered before either request starts, so results from these
        // requests have a subscriber.
        loadData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement OnDeviceClickListener, or attaching throws
        // ClassCastException.
        itemClickListener = context as OnDeviceClickListener
        devicesAdapter = NotificationDeviceAdapter(emptyList(), itemClickListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNotificationDevicesBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is cleared before the binding is dropped so the destroyed RecyclerView no
        // longer holds the adapter, which the fragment keeps.
        binding!!.devicesRecyclerView.adapter = null
        binding = null
    }

    /**
     * This is the contract the hosting activity must implement to receive device clicks from the
     * adapter.
     */
    interface OnDeviceClickListener : NotificationDeviceAdapter.DeviceClickListener
}
