/*
 * Shows one recorded video in a full-screen player and, after the video is reset through the view
 * model, tells other open video screens its new URLs. onCreate reads either a VideoListEntry under
 * "recording" or separate url, id and timestamp arguments. onCreateView then inflates the binding,
 * and onActivityCreated builds the view model before setupPlayer injects the player, router and
 * keep-alive interactor, so these steps must run in that order. onStart triggers the fetch through
 * refresh, and each observed reset result is passed to three fragments found by tag.
 */
package com.dortevik.hm.ui.butterfleye.playback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dortevik.hm.R
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.core.models.VideoListEntry
import com.dortevik.hm.core.models.VideoResetEntry
import com.dortevik.hm.databinding.FragmentButterfleyePlaybackBinding
import com.dortevik.hm.ui.butterfleye.details.interactor.FakeKeepAliveInteractor
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveInteractorImpl
import com.dortevik.hm.ui.butterfleye.details.router.DetailsRouterImpl
import com.dortevik.hm.ui.butterfleye.playback.player.PlayerImpl
import com.dortevik.hm.ui.butterfleye.videolist.VideoItemUpdate
import com.dortevik.hm.ui.butterfleye.videolist.ButterfleyeVideoListFragment
import com.dortevik.hm.ui.butterfleye.details.ButterfleyeDetailsFragment
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.utils.DateUtils
import com.dortevik.hm.utils.TimeZoneUtils

class PlaybackFragment : BaseFragment(), HomeFragment {

    private lateinit var binding: FragmentButterfleyePlaybackBinding
    private lateinit var viewModel: PlaybackLogViewModel
    private var dialogFragment: MaterialDialogFragment? = null

    private var sessionCache: HashMap<Any, Any>? = null
    private lateinit var videoUrl: String
    private lateinit var videoId: String
    private lateinit var cameraId: String
    private var device: Device? = null

    /**
     * Built in onCreate as the relative date, a space and the account time zone id, and used as
     * the player title only when no device is given.
     */
    private var timestampLabel: String = ""

    override fun getTitle(): String = PlaybackFragment::class.java.simpleName

    override fun isReady() = true

    /**
     * Dismisses only while the dialog is added to a fragment manager; a null or detached dialog is
     * left alone.
     */
    private fun dismissDialog() {
        if (dialogFragment != null) {
            when(dialogFragment!!.isAdded) {
                true -> dialogFragment?.dismiss()
                else -> {}
            }
        }
    }

    private fun setupPlayer() {
        binding.setViewModel(viewModel)

        // Seek controls are hidden when a device is given
        val visibility = device?.let { View.GONE } ?: View.VISIBLE

        // The non-null assertions require the player layout to contain these three ids, and a
        // layout without any of them throws here.
        binding.playerView.rootView.findViewById<LinearLayout>(R.id.exo_progress_layout)!!
            .visibility = visibility
        binding.playerView.rootView.findViewById<FrameLayout>(R.id.exo_rew_wrapper)!!
            .visibility = visibility
        binding.playerView.rootView.findViewById<FrameLayout>(R.id.exo_ffwd_wrapper)!!
            .visibility = visibility

        viewModel.setVideoId(videoId)
        viewModel.setVideoUrl(videoUrl)
        viewModel.setCameraId(cameraId)
        // Observed with the fragment's view as owner, so updates stop after the view is destroyed.
        viewModel.getResetResult().observe(viewLifecycleOwner, Observer<VideoResetEntry> {
            dismissDialog()//Always dismiss dialog regardless of result
            it?.let { dispatchResetEntry(it) }
        })

           // The player gets the view model's own listener, so player state changes and errors
           // flow back into the same view model that holds the player.
           viewModel.injectDependency(
               PlayerImpl(
               requireContext(),
               binding.playerView,
               getTitleText(),
               viewModel.createPlayerListener()
           )
        )
        viewModel.injectDependency(DetailsRouterImpl(requireContext()))
        // With a device, keep-alives use its deviceId; without one a FakeKeepAliveInteractor is
        // injected instead.
        viewModel.injectDependency(
            device?.let { KeepAliveInteractorImpl(it.deviceId) } ?: FakeKeepAliveInteractor())
    }

    private fun getTitleText(): String {
        return device?.let { "" } ?: run { timestampLabel }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreate and onCreateView, so the argument fields and binding read by
        // setupPlayer are already set; a missing device passes 0L as the id.
        viewModel = ViewModelProviders.of(this).get(PlaybackLogViewModel::class.java)
        viewModel.setDeviceId(device?.let {
            it.deviceId
        } ?: 0L)
        setupPlayer()
    }


    override fun onPause() {
        super.onPause()
        dismissDialog()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val currentTimeZone = TimeZoneUtils.getAccountTimeZoneId()
        // Arguments are required; a fragment created without them throws here.
        arguments!!.let {
            // A "recording" entry supplies URL, camera id, video id and timestamp together;
            // otherwise "url" must be present, while the two id keys default to empty strings.
            if (it.containsKey("recording")) {
                (it.get("recording") as VideoListEntry).let { entry ->
                    videoUrl = entry.videoUrl
                    cameraId = entry.deviceId
                    videoId = entry.videoId
                    timestampLabel = "${DateUtils.getRelativeDateString(
                        context, entry.timestamp
                    )} $currentTimeZone"
                }
            } else {
                videoUrl = it.getString("url")!!
                cameraId = it.getString(KEY_CAMERA_ID, "")
                videoId = it.getString(KEY_VIDEO_ID, "")
                timestampLabel = "${DateUtils.getRelativeDateString(
                    context, it.getLong("timestamp")
                )} $currentTimeZone"
            }
            device = it.getParcelable("device")
        }
    }

    override fun onStart() {
        super.onStart()
        // refresh uses the player injected in setupPlayer, which onActivityCreated has done before
        // the first onStart.
        viewModel.refresh()

        val activity = activity
        // Only activities implementing ToolbarHolder get the up arrow; others are left unchanged.
        if (activity is ToolbarHolder) {
            activity
                .actionBar
                .setDisplayHomeAsUpEnabled(true)
        }
    }

    fun isFullScreen(): Boolean = true

    override fun onStop() {
        super.onStop()
        viewModel.stopPlayback()
        viewModel.resume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_butterfleye_playback,
            container,
            false
        )

        return binding.root
    }

    private fun dispatchResetEntry(entry: VideoResetEntry) {
        // Any of the three lookups may find nothing; notifyVideoItem ignores null and fragments
        // that do not implement VideoItemUpdate. The activity must still be attached here.
        notifyVideoItem(activity!!.supportFragmentManager.findFragmentByTag(
            HomeFragmentFactory.deviceDetailsTag
        ), entry)
        notifyVideoItem(activity!!.supportFragmentManager.findFragmentByTag(
            ButterfleyeVideoListFragment::class.java.simpleName
        ), entry)
        notifyVideoItem(activity!!.supportFragmentManager.findFragmentByTag(
            ButterfleyeDetailsFragment::class.java.simpleName
        ), entry)
    }

    private fun notifyVideoItem(fragment: Fragment?, entry: VideoResetEntry) {
        when (fragment) {
            is VideoItemUpdate -> fragment.updateVideoItem(
                videoId, entry.videoUrl, entry.thumbnailUrl
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        clearCache()
    }

    fun clearCache() {
        sessionCache?.clear()
    }

    companion object {
        const val KEY_CAMERA_ID = "cameraId"
        const val KEY_VIDEO_ID = "videoId"
    }

}
