/*
 * Base fragment that gives subclasses toast and error-dialog helpers. It also has an empty
 * back-press hook that BaseActivity calls before its default back handling, and it calls the
 * logger manager on every resume.
 */
package com.dortevik.hm.ui.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.utils.ModeUtils;

public class BaseFragment extends Fragment {

	private MaterialDialogFragment actionErrorDialog;

	protected void showModeToast(Mode mode, int switchIndex) {
		FragmentActivity activity = getActivity();
		// The toast text needs a context, so nothing is shown once the fragment is detached.
		if (activity != null && isAdded()) {
			String text = ModeUtils.getSwitchInfo(activity, mode, switchIndex);
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
		}
	}

	protected void showToastResId(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows dialog if problem occurred during performing server request
	 */
	protected void showActionFailedDialog() {
		// Only one action-failed dialog is kept; any dialog still showing is dismissed before the
		// new one replaces it.
		if (actionErrorDialog != null && actionErrorDialog.isAdded()) {
			actionErrorDialog.dismiss();
		}
		// Passing null for the second button and the listener leaves a single OK button.
		actionErrorDialog = MaterialDialogFragment.createDialogWithListener(getString(R.string.error_dlg_unable_to_perform_action_title), getString(R.string.error_dlg_unable_to_perform_action_message), getString(R.string.ok), null, null);
		actionErrorDialog.showDialog(getChildFragmentManager());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because this fragment takes part in the options menu, onCreateOptionsMenu below runs and
		// clears the menu. Subclasses add their own items after calling super.
		setHasOptionsMenu(true);
	}

	/**
	 * Handles back press action
	 */
	public void handleBackPress() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped when the fragment has no activity to pass to the logger.
		if (getActivity() != null) {
			ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
			// The fragment's simple class name is passed as both of the last two arguments.
			loggerManager.showLogDialog(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		}
	}

}
