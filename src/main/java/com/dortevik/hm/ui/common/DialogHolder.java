/*
 * Holds the dialogs that BaseActivity shows in response to events, with one field for each kind of
 * dialog. Each show method returns early while its field is set; for the Material dialogs it also
 * checks whether the dialog is still added. Dismiss listeners null the field, so the next show
 * call builds a fresh dialog. The activity is held weakly and fetched on each show call. The
 * pairing dialogs share cancelPairingListener, which cancels pairing through the manager
 * registered as "telo".
 */
package com.dortevik.hm.ui.common;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.dashboard.PairingInfoDialog;
import com.dortevik.hm.ui.dashboard.PairingProgressDialog;

import java.lang.ref.WeakReference;

/**
 * Keeps only one instance of each dialog.
 */
class DialogHolder {

	private MaterialDialogFragment connectionErrorDialog;
	private MaterialDialogFragment noNewDevicesDialog;
	private PairingInfoDialog pairingInfoDialog;
	private WeakReference<AppCompatActivity> activityRef;
	private PairingProgressDialog pairingProgressDialog;
	private PairingProgressDialog registrationProgressDialog;

	/**
	 * The negative button cancels pairing and closes the dialog; the positive button does nothing.
	 */
	private MaterialDialogFragment.OnClickDialogListener cancelPairingListener = new MaterialDialogFragment.OnClickDialogListener() {
		@Override
		public void onNegativeClick(final DialogFragment dialog) {
			ITeloManager teloManager = (ITeloManager) ServiceManager.getInstance().getManager("telo");
			teloManager.cancelPairing();
			dialog.dismiss();
		}

		@Override
		public void onPositiveClick(final DialogFragment dialog) {

		}
	};

	DialogHolder(AppCompatActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	void dismissConnectionErrorDialog() {
		// The Material dialogs are checked with isAdded, while the pairing dialogs below are
		// checked only for non-null.
		if (connectionErrorDialog != null && connectionErrorDialog.isAdded()) {
			connectionErrorDialog.dismiss();
		}
	}

	void dismissPairingInfoDialog() {
		if (pairingInfoDialog != null) {
			pairingInfoDialog.dismiss();
		}
	}

	void dismissPairingProgressDialog() {
		if (pairingProgressDialog != null) {
			pairingProgressDialog.dismiss();
		}
	}

	void dismissRegistrationProgressDialog() {
		if (registrationProgressDialog != null) {
			registrationProgressDialog.dismiss();
		}
	}

	void showConnectionError(final String body, final boolean showSettings) {
		// A connection error dialog that is already showing is kept, so a later message is dropped
		// until the first one is dismissed.
		if (connectionErrorDialog != null && connectionErrorDialog.isAdded()) {
			return;
		}
		final AppCompatActivity activity = activityRef.get();
		// The hint labels the second button, which is left out when showSettings is false.
		String hint = showSettings ? activity.getString(R.string.dlg_btn_settings) : null;

		final MaterialDialogFragment.OnClickDialogListener listener = new MaterialDialogFragment.OnClickDialogListener() {
			@Override
			public void onNegativeClick(final DialogFragment dialog) {
				if (showSettings) {
					// The second button, labelled with the settings hint, opens the system
					// settings screen before closing.
					activity.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
				}
				dialog.dismiss();
			}

			@Override
			public void onPositiveClick(final DialogFragment dialog) {
				dialog.dismiss();
			}
		};

		connectionErrorDialog = MaterialDialogFragment.createDialogWithListener(activity.getString(R.string.error_dlg_title_connection_error), body, activity.getString(R.string.ok), hint, listener);
		connectionErrorDialog.setOnDialogDismissListener(new MaterialDialogFragment.OnDialogDismissListener() {
			@Override
			public void onDismissed(final DialogFragment dialog) {
				// Clearing the field lets the next showConnectionError call build a new dialog.
				connectionErrorDialog = null;
			}
		});
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		connectionErrorDialog.showDialog(fragmentManager);
		// Runs the show transaction now, so isAdded is already true if a second error arrives
		// straight after and the guard above returns early.
		fragmentManager.executePendingTransactions();
	}

	void showNoNewDevicesDialog() {
		// This dialog has no dismiss listener, so the guard depends only on isAdded.
		if (noNewDevicesDialog != null && noNewDevicesDialog.isAdded()) {
			return;
		}

		ServiceManager serviceManager = ServiceManager.getInstance();
		IStorageManager storageManager = (IStorageManager) serviceManager.getManager("storage");
		final IPreferenceHelper preferenceHelper = storageManager.getPreferenceHelper();
		// Defaults to true. The "don't show again" button stores false, and after that this method
		// returns here before building anything.
		boolean hasToShow = preferenceHelper.getBoolean("no_new_devices", true);
		if (!hasToShow) {
			return;
		}
		final AppCompatActivity activity = activityRef.get();
		noNewDevicesDialog = MaterialDialogFragment.createDialogWithListener(activity.getString(R.string.new_device_no_new_devices_title),
				activity.getString(R.string.new_device_no_new_devices_message),
				activity.getString(R.string.got_it_thanks), activity.getString(R.string.dont_show_again), new MaterialDialogFragment.OnClickDialogListener() {
					@Override
					public void onNegativeClick(final DialogFragment dialog) {
						preferenceHelper.putBoolean("no_new_devices", false);
					}

					@Override
					public void onPositiveClick(final DialogFragment dialog) {
						dialog.dismiss();
					}
				});
		noNewDevicesDialog.showDialog(activity.getSupportFragmentManager());
	}

	void showPairingInfo(Device.Type pairingDeviceType) {
		// Cleared only by the dismiss listener below, so while the dialog is held, later calls
		// with a different device type do nothing.
		if (pairingInfoDialog != null) {
			return;
		}
		AppCompatActivity activity = activityRef.get();
		pairingInfoDialog = new PairingInfoDialog(activity, pairingDeviceType, cancelPairingListener);
		pairingInfoDialog.setDismissListener(new MaterialDialogFragment.OnDialogDismissListener() {
			@Override
			public void onDismissed(final DialogFragment dialog) {
				pairingInfoDialog = null;
			}
		});
		pairingInfoDialog.show(activity.getSupportFragmentManager());
	}

	void showPairingProgress() {
		if (pairingProgressDialog != null) {
			return;
		}
		final AppCompatActivity activity = activityRef.get();
		// Uses the shared listener, so cancelling from the progress dialog also cancels pairing on
		// the manager.
		pairingProgressDialog = new PairingProgressDialog(activity, activity.getString(R.string.pairing_sensor_progress_title), true, cancelPairingListener);
		pairingProgressDialog.setDismissListener(new MaterialDialogFragment.OnDialogDismissListener() {
			@Override
			public void onDismissed(final DialogFragment dialog) {
				pairingProgressDialog = null;
			}
		});
		pairingProgressDialog.show(activity.getSupportFragmentManager());
	}

	void showRegistrationProgress() {
		if (registrationProgressDialog != null) {
			return;
		}
		AppCompatActivity activity = activityRef.get();
		// Passes a close label and a null listener, so this dialog does not cancel pairing.
		registrationProgressDialog = new PairingProgressDialog(activity, activity.getString(R.string.pairing_sensor_registering_progress_title), activity.getString(R.string.close), true, null);
		registrationProgressDialog.setDismissListener(new MaterialDialogFragment.OnDialogDismissListener() {
			@Override
			public void onDismissed(final DialogFragment dialog) {
				registrationProgressDialog = null;
			}
		});
		registrationProgressDialog.show(activity.getSupportFragmentManager());
	}

}
