/*
 * Swaps fragments into containers through a factory that a subclass supplies, and reacts to
 * pairing, network and logout events from the shared event bus. The shared state is
 * currentFragmentTag. commitFragment sets it after each committed transaction, onBackStackChanged
 * resets it to the name of the top back-stack entry, and onSaveInstanceState and onCreate carry it
 * across recreation. The event handlers run only while the activity is registered, which is
 * between onStart and onStop, so onResume re-reads the pairing state directly. All dialog work
 * goes through a DialogHolder created in onCreate, which must run before any handler or onResume
 * uses it.
 */
package com.dortevik.hm.ui.common;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DevicePairedEvent;
import com.dortevik.hm.core.events.DeviceRegistrationTimeoutEvent;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.events.NetworkRequestEvent;
import com.dortevik.hm.core.events.NoNewDevicesEvent;
import com.dortevik.hm.core.events.StartPairingTimeoutEvent;
import com.dortevik.hm.core.events.StopPairingTimeoutEvent;
import com.dortevik.hm.core.events.TeloPairingModeChangedEvent;
import com.dortevik.hm.core.events.TeloStatusGetEvent;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.utils.NetworkUtils;
import com.dortevik.hm.ui.device.NewDeviceActivity;
import com.dortevik.hm.ui.factories.AbstractFragmentFactory;
import com.dortevik.hm.ui.login.LoginActivity;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

	private static final String TAG = "BaseActivity";

	/**
	 * "emptyTag" is the value used when nothing is on the back stack, and it is also the tag that
	 * onBackPressed looks up.
	 */
	protected String currentFragmentTag = "emptyTag";
	/**
	 * Stays null unless a subclass overrides createFragmentFactory; while it is null,
	 * commitFragment shows nothing and returns null.
	 */
	private AbstractFragmentFactory fragmentFactory;
	private FragmentManager fragmentManager;
	private DialogHolder dialogHolder;

	/**
	 * Each DialogHolder dismiss call does nothing when that dialog is not held, so this is fine to
	 * call at any time.
	 */
	private void dismissPairingDialogs() {
		dialogHolder.dismissPairingInfoDialog();
		dialogHolder.dismissPairingProgressDialog();
		dialogHolder.dismissRegistrationProgressDialog();
	}

	/**
	 * A null name with POP_BACK_STACK_INCLUSIVE matches every entry, so the whole stack is popped;
	 * onBackStackChanged then sets the tag back to "emptyTag".
	 */
	protected void clearBackStack() throws IllegalStateException {
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * @return {@link AbstractFragmentFactory} for the activity
	 */
	@Nullable
	protected AbstractFragmentFactory createFragmentFactory() {
		// This default makes every commitFragment call return null for activities that do not
		// supply a factory.
		return null;
	}

	/**
	 * Shows fragment with specified {@code containerId} in containers
	 *
	 * @param tag           fragment tag
	 * @param extras        bundle
	 * @param addToBackStack specifies whether or not if fragment must be added into backStack
	 */
	protected Fragment showFragment(String tag, Bundle extras, @IdRes int containerId, boolean addToBackStack) {
		return commitFragment(tag, extras, containerId, addToBackStack, null, null);
	}

	/**
	 * Common method show fragment
	 *
	 * @param tag            - fragment tag
	 * @param extras         - bundle
	 * @param containerId    - container id resource
	 * @param addToBackStack - should add to backstack or not
	 * @param target         - target fragment, hidden while the new one is shown
	 * @param requestCode    - request code for target fragment
	 * @return - initialized instance of fragment
	 */
	protected Fragment commitFragment(String tag, Bundle extras, @IdRes int containerId, boolean addToBackStack, Fragment target, Integer requestCode) {
		// Repeating the current tag is ignored, so showing "home" twice in a row commits only
		// once. A null or empty tag never matches here and always goes ahead.
		if (fragmentFactory == null || isFinishing() || !TextUtils.isEmpty(tag) && tag.equals(currentFragmentTag)) {
			return null;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The factory receives the manager, so it may hand back an instance it already holds. An
		// instance that is already added is returned unchanged, with no transaction and no tag
		// update.
		Fragment fragment = fragmentFactory.createFragment(fragmentManager, tag);
		if (fragment == null || fragment.isAdded()) {
			return fragment;
		}
		if (target != null && requestCode != null) {
			// Both values are required; the target then receives results under this request code.
			fragment.setTargetFragment(target, requestCode);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (addToBackStack) {
			// The back-stack entry is named by the tag, and onBackStackChanged reads that name
			// back as the current tag.
			transaction.addToBackStack(tag);
		}
		if (extras != null && !fragment.isAdded()) {
			// Existing arguments are cleared and refilled in the same Bundle instead of being
			// replaced by extras.
			Bundle bundle = fragment.getArguments();
			if (bundle != null) {
				bundle.clear();
				bundle.putAll(extras);
			}
			else {
				fragment.setArguments(extras);
			}
		}
		// With no target, the container's content is replaced. With a target, the target stays
		// attached but hidden and the new fragment is added over it, so popping a back-stack entry
		// brings the target back.
		if (target == null) {
			transaction.replace(containerId, fragment, tag);
		}
		else {
			transaction.hide(target);
			transaction.add(containerId, fragment, tag);
		}
		transaction.commit();
		// Runs the commit at once, so the fragment is attached before it is returned and before
		// its tag is recorded as current.
		fragmentManager.executePendingTransactions();
		currentFragmentTag = tag;
		return fragment;
	}

	@Override
	public void onBackStackChanged() {
		int count = fragmentManager.getBackStackEntryCount();
		if (count > 0) {
			// The top entry's name is the tag that commitFragment passed to addToBackStack.
			currentFragmentTag = fragmentManager.getBackStackEntryAt(count - 1).getName();
		}
		else {
			currentFragmentTag = "emptyTag";
		}
	}

	@Override
	public void onBackPressed() {
		// The current fragment gets its hook first, but the default back handling below still runs
		// afterwards; handleBackPress cannot stop it.
		BaseFragment currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
		if (currentFragment != null) {
			currentFragment.handleBackPress();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentFactory = createFragmentFactory();
		fragmentManager = getSupportFragmentManager();
		// Keeps currentFragmentTag in step with pops made by the back button or by clearBackStack.
		fragmentManager.addOnBackStackChangedListener(this);
		if (savedInstanceState != null) {
			// Restores the tag written by onSaveInstanceState, so a recreated activity does not
			// commit the same fragment again.
			currentFragmentTag = savedInstanceState.getString("current_fragment");
		}
		// DialogHolder keeps only a weak reference to this activity.
		dialogHolder = new DialogHolder(this);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceRegistrationTimeout(DeviceRegistrationTimeoutEvent event) {
		HMLog.debug(TAG, "DeviceRegistrationTimeoutEvent");
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceSuccessfullyPaired(DevicePairedEvent event) {
		// Dialogs are closed first. A null status leaves nothing on screen; a null or empty
		// new-device list shows the no-new-devices dialog; otherwise NewDeviceActivity opens with
		// the list.
		TeloStatus status = event.getStatus();
		dismissPairingDialogs();
		if (status != null) {
			ArrayList<Device> unregDevices = status.getNewDevices();
			if (unregDevices != null && !unregDevices.isEmpty()) {
				NewDeviceActivity.start(this, unregDevices);
			}
			else {
				dialogHolder.showNoNewDevicesDialog();
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLogoutEvent(LogoutEvent event) {
		LogoutEvent.LogoutResult logoutResult = event.getResult();
		// LoginActivity ignores the event. Any other activity finishes every activity in its task
		// affinity and relaunches login.
		if (logoutResult == LogoutEvent.LogoutResult.OK && !(this instanceof LoginActivity)) {
			finishAffinity();
			LoginActivity.launchWithTaskFlags(this, true);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetworkRequestEvent(NetworkRequestEvent event) {
		NetworkRequestEvent.RequestState requestState = event.getState();
		String message;
		boolean showSettings;
		// The airplane-mode and no-network states offer a settings button. Every other state falls
		// back to the generic server message without one.
		switch (requestState) {
			case AIRPLANE_ENABLED:
				message = getString(R.string.error_dlg_msg_airplaine_mode);
				showSettings = true;
				break;
			case NO_NETWORK:
				message = getString(R.string.error_dlg_msg_no_network);
				showSettings = true;
				break;
			default:
				message = getString(R.string.error_dlg_unable_to_connect_to_server);
				showSettings = false;
				break;
		}
		// DialogHolder drops this message if a connection error dialog is already on screen.
		dialogHolder.showConnectionError(message, showSettings);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNoNewDeviceFound(NoNewDevicesEvent event) {
		dismissPairingDialogs();
		dialogHolder.showNoNewDevicesDialog();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPairingModeStateChanged(TeloPairingModeChangedEvent event) {
		// A finishing activity must not start dialog transactions.
		if (isFinishing()) {
			return;
		}
		ITeloManager.PairingState state = event.getPairingState();
		// On STARTED, the progress dialog gives way to the info dialog, but only when the manager
		// reports a device type. On STOPPED, both give way to registration progress. On CANCELED,
		// all three close. Any other state is ignored.
		if (state == ITeloManager.PairingState.STARTED) {
			dialogHolder.dismissPairingProgressDialog();
			Device.Type pairingDeviceType = ((ITeloManager) ServiceManager.getInstance().getManager("telo")).getDeviceType();
			if (pairingDeviceType != null) {
				dialogHolder.showPairingInfo(pairingDeviceType);
			}
		}
		else if (state == ITeloManager.PairingState.STOPPED) {
			dialogHolder.dismissPairingProgressDialog();
			dialogHolder.dismissPairingInfoDialog();
			dialogHolder.showRegistrationProgress();
		}
		else if (state == ITeloManager.PairingState.CANCELED) {
			dismissPairingDialogs();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ITeloManager manager = (ITeloManager) ServiceManager.getInstance().getManager("telo");
		ITeloManager.PairingState pairingState = manager.getPairingState();
		// The pairing progress dialog is brought in line with the manager's current state on each
		// resume, since pairing events are not delivered here while the activity is stopped.
		if (pairingState == ITeloManager.PairingState.IN_PROGRESS) {
			dialogHolder.showPairingProgress();
		}
		else {
			dialogHolder.dismissPairingProgressDialog();
		}
		// The connection error dialog is only closed here once the network is back; it is never
		// shown from here.
		if (NetworkUtils.isNetworkAvailable(this)) {
			dialogHolder.dismissConnectionErrorDialog();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate when the activity is recreated.
		outState.putString("current_fragment", currentFragmentTag);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		// Registers before super.onStart, so handlers are active for the rest of the start
		// sequence.
		ServiceManager.getInstance().getEventBus().register(this);
		super.onStart();
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStartPairingTimeout(StartPairingTimeoutEvent event) {
		// Start and stop timeouts both end in the same result as a no-new-devices event.
		dismissPairingDialogs();
		dialogHolder.showNoNewDevicesDialog();
	}

	@Override
	protected void onStop() {
		ServiceManager.getInstance().getEventBus().unregister(this);
		super.onStop();
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStopPairingTimeout(StopPairingTimeoutEvent event) {
		dismissPairingDialogs();
		dialogHolder.showNoNewDevicesDialog();
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTeloStatusGetEvent(TeloStatusGetEvent event) {
		// Unlike DevicePairedEvent, dialogs are closed and NewDeviceActivity opens only when new
		// devices are present; otherwise nothing happens.
		TeloStatus status = event.getTeloStatus();
		if (status != null) {
			ArrayList<Device> unregDevices = status.getNewDevices();
			if (unregDevices != null && !unregDevices.isEmpty()) {
				dismissPairingDialogs();
				NewDeviceActivity.start(this, unregDevices);
			}
		}
	}

}
