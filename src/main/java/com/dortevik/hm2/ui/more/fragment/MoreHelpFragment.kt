/*
 * Shows the Help screen under More and turns its rows into view model requests: report, call,
 * support, send logs and delete account. Each click only calls the view model. Results come back
 * through the streams observed in observeViewModel and become email, browser or
 * phone-number-picker actions, a toast, or the call row's checked state. Observers are bound to
 * viewLifecycleOwner, so they stop with the view and do not touch binding after onDestroyView
 * clears it.
 */
package com.dortevik.hm2.ui.more.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dortevik.hm.R
import com.dortevik.hm.databinding.FragmentHelpBinding
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.utils.SystemUtils
import com.dortevik.hm.utils.observe
import com.dortevik.hm.utils.setPreferenceChecked
import com.dortevik.hm2.ui.more.dialog.PickSupportPhoneNumberDialog
import com.dortevik.hm2.ui.more.viewmodel.MoreHelpViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MoreHelpFragment : BaseFragment(), HomeFragment {

    private var _binding: FragmentHelpBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentHelpBinding get() = _binding!!
    override fun getTitle(): String =
        HomeFragmentFactory.MORE_TAG

    override fun isReady(): Boolean {
        return true
    }

    /**
     * Resolved through Koin on first access, then kept for the fragment's lifetime.
     */
    val viewModel: MoreHelpViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<MoreHelpViewModel>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModel) {
            observeViewModel(this)
        }

        // Casts the host activity, which throws ClassCastException if the activity is not a
        // ToolbarHolder.
        val actionBar = (activity as ToolbarHolder).supportActionBar
        actionBar.setTitle(R.string.more_help)
        actionBar.setDisplayHomeAsUpEnabled(true)

        binding.reportPreferenceItem.setOnClickListener {
            viewModel.buildEmail()
        }

        binding.callPreferenceItem.setOnClickListener {
            viewModel.showUpgrade()
        }

        binding.supportPreferenceItem.setOnClickListener {
            viewModel.requestSupportUrl()
        }

        binding.sendLogsPreferenceItem.setOnClickListener {
            viewModel.sendLogs()
        }

        binding.deleteAccountPreferenceItem.setOnClickListener {
            viewModel.requestAccountDeletion()
        }

        // Joins the label text and the app version with one space.
        binding.versionTextView.text =
            getString(R.string.more_ooma_label) + " " + SystemUtils.getAppVersion(context)

        // Called only after all observers and click listeners are set up.
        viewModel.load()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive.
        _binding = null
    }

    private fun observeViewModel(viewModel: MoreHelpViewModel) {
        observe(viewModel.observeSubscribed(), viewLifecycleOwner) { subscribed ->
            binding.callPreferenceItem.setPreferenceChecked(subscribed)
        }
        observe(viewModel.observeEmail(), viewLifecycleOwner) { model ->
            val emailIntent = Intent().apply {
                action = Intent.ACTION_SENDTO
                data = Uri.parse("mailto:")
            }.let {
                // The outer intent carries the recipient, subject and HTML body, while its
                // selector is the bare mailto SENDTO intent built just above, so the chooser
                // offers only apps that handle mailto.
                Intent().apply {
                    action = Intent.ACTION_SENDTO
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(model.recipient))
                    putExtra(Intent.EXTRA_SUBJECT, model.subject)
                    // Html.fromHtml turns the HTML body into styled text; the one-argument form is
                    // deprecated, hence the suppression.
                    @Suppress("DEPRECATION")
                    putExtra(Intent.EXTRA_TEXT, Html.fromHtml(model.body))
                    selector = it
                }
            }

            // startActivitySafely returns false when the chooser could not be started, and that
            // case shows the no-email-apps toast.
            val wasStarted = SystemUtils.startActivitySafely(
                activity, Intent.createChooser(emailIntent, null)
            )

            if (!wasStarted) {
                showToastResId(R.string.more_help_no_email_apps_message)
            }
        }
        observe(viewModel.observeSupportUrl(), viewLifecycleOwner) { url ->
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // NEW_TASK opens the link in a separate task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            if (!SystemUtils.startActivitySafely(activity, intent)) {
                showToastResId(R.string.error_no_apps_to_view_message)
            }
        }
        observe(viewModel.observeSendingLogs(), viewLifecycleOwner) { message ->
            showToast(message)
        }

        observe(viewModel.observeUpgrade(), viewLifecycleOwner) { upgrade ->
            if (upgrade) {
                val activity = activity as FragmentActivity
                val supportFragmentManager: FragmentManager = activity.supportFragmentManager
                PickSupportPhoneNumberDialog.newInstance()
                    .showDialog(supportFragmentManager)
            }
        }

        // Opens the URL from observeMailto directly with ACTION_VIEW, with no chooser or selector.
        observe(viewModel.observeMailto(), viewLifecycleOwner) { url ->
            if (!SystemUtils.startActivitySafely(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
                showToastResId(R.string.error_no_apps_to_view_message)
            }
        }
    }
}
