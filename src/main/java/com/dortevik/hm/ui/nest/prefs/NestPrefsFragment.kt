/*
 * Shows two preference rows, one that starts a sync and one that removes the connection after the
 * user confirms. Both actions go through NestPrefsViewModel, whose syncStatus and logoutStatus
 * streams carry Resource values back to the screen. Both streams share one progress dialog:
 * LOADING shows it, and ERROR or SUCCESS dismisses it before showing a result dialog or leaving
 * the screen. The host activity must implement ToolbarHolder, because the toolbar is set up in
 * onCreate through a cast.
 */
package com.dortevik.hm.ui.nest.prefs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dortevik.hm.R
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.PreferenceItem
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.utils.Resource

/** "More" section preference used to trigger the user sync and to remove the connection */
class NestPrefsFragment : BaseFragment(), HomeFragment {

	private lateinit var viewModel: NestPrefsViewModel
	/**
	 * Shared by the sync and disconnect flows and rebuilt on every onCreateView, so the handlers
	 * always show or dismiss the dialog of the current view.
	 */
	private lateinit var progressDialog: MaterialDialogFragment

	//region lifecycle
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The unchecked cast inside setupToolbar throws ClassCastException if the host activity is
		// not a ToolbarHolder.
		setupToolbar()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val root = inflater.inflate(R.layout.fragment_nest_prefs, container, false)

		// Built before the observers are registered below, so a status delivered right after
		// observe never reaches an uninitialized lateinit.
		progressDialog = MaterialDialogFragment.newProgressDialog(
			context,
			null, getString(R.string.dlg_msg_please_wait)
		)

		// Observers are bound to the fragment, not the view lifecycle, so the old pair is removed
		// first and a recreated view does not add another pair on the same ViewModel.
		viewModel = ViewModelProvider(this)[NestPrefsViewModel::class.java].apply {
			syncStatus.removeObservers(this@NestPrefsFragment)
			logoutStatus.removeObservers(this@NestPrefsFragment)
			syncStatus.observe(this@NestPrefsFragment) { handleSyncResult(it) }
			logoutStatus.observe(this@NestPrefsFragment) { handleLogoutResult(it) }
		}

		// Sync starts straight away, while disconnect goes through a confirmation dialog first.
		root.findViewById<PreferenceItem>(R.id.nest_sync).setOnClickListener(::onSyncClicked)
		root.findViewById<PreferenceItem>(R.id.nest_logout).apply {
			setTitleColor(ContextCompat.getColor(requireContext(), R.color.colorTextRed))
			setOnClickListener(::onLogoutClicked)
		}

		return root
	}
	//endregion

	//region View and click handling
	private fun setupToolbar() = (activity as ToolbarHolder).supportActionBar.run {
		setTitle(R.string.more_nest_pref)
		setDisplayHomeAsUpEnabled(true)
	}

	/**
	 * A null Resource or null status falls to else and does nothing; a non-null status lets res be
	 * used directly. For example, a LOADING value only shows the progress dialog.
	 */
	private fun handleSyncResult(res: Resource<*>?) = when (res?.status) {
		Resource.Status.SUCCESS -> onSyncSuccess()
		Resource.Status.ERROR -> onError(res.message)
		Resource.Status.LOADING -> showProgressDialog()
		else -> Unit
	}

	/**
	 * Same mapping as for sync, except that SUCCESS closes the screen instead of showing a dialog.
	 */
	private fun handleLogoutResult(res: Resource<*>?) = when (res?.status) {
		Resource.Status.SUCCESS -> onLogoutSuccess()
		Resource.Status.ERROR -> onError(res.message)
		Resource.Status.LOADING -> showProgressDialog()
		else -> Unit
	}

	/**
	 * Used by both flows: the progress dialog is dismissed first, then the message is shown under
	 * a connection-error title, even when msg is null.
	 */
	private fun onError(msg: String?) {
		dismissProgressDialog()

		MaterialDialogFragment.createDialogWithListener(
			getString(R.string.error_dlg_title_connection_error),
			msg,
			getString(R.string.ok),
			null, MaterialDialogFragment.DefaultClickDialogListener()
		).showDialog(parentFragmentManager)
	}

	//TODO handle message
	private fun onLogoutSuccess() {
		dismissProgressDialog()
		// After a successful disconnect, the activity's back handling closes this screen.
		activity?.onBackPressed()
	}

	private fun onSyncSuccess() {
		dismissProgressDialog()

		MaterialDialogFragment.createDialogWithListener(
			getString(R.string.nest_sync_success_dlg_title),
			getString(R.string.nest_sync_success_dlg_msg),
			getString(R.string.ok),
			null, MaterialDialogFragment.DefaultClickDialogListener()
		).showDialog(parentFragmentManager)
	}

	private fun onSyncClicked(@Suppress("UNUSED_PARAMETER") v: View) = viewModel.sync()

	private fun onLogoutClicked(@Suppress("UNUSED_PARAMETER") v: View) = showDisconnectConfirmation()

	override fun isReady(): Boolean = true
	//endregion

	//region Dialogs
	private fun showDisconnectConfirmation() {
		MaterialDialogFragment.newErrorDialog(
			context,
			getString(R.string.nest_disconnect_dlg_title),
			getString(R.string.nest_disconnect_dlg_msg),
			getString(R.string.remove),
			getString(R.string.cancel),
			object : MaterialDialogFragment.DefaultClickDialogListener() {
				// Only the positive button starts logout; cancel keeps the default listener's
				// behaviour.
				override fun onPositiveClick(dialog: DialogFragment) {
					super.onPositiveClick(dialog)
					viewModel.logout()
				}
			}
		).showDialog(parentFragmentManager)
	}

	private fun showProgressDialog() {
		progressDialog.showDialog(parentFragmentManager)
	}

	private fun dismissProgressDialog() {
		progressDialog.dismiss()
	}
	//endregion

	override fun getTitle(): String =
		HomeFragmentFactory.nestPrefsTag
}
