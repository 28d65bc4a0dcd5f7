/*
 * Registers this device's Firebase Cloud Messaging token with the backend under the signed-in
 * user's name and records the outcome in the "fcm_reg" preference. A failed registration starts
 * reregistrationTimer, whose task retries through clearPushMessages while the user is logged in,
 * and a successful one stops it. ApplicationStateEvent with isEnabled true starts the same timer
 * when the flag is unset, and false stops it. The manager also keeps the latest 20 push messages
 * from the event bus and can ask the backend to send a test push. Registration runs as a
 * priority-1 background job; unregistration runs on the caller's thread.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dortevik.hm.core.events.ApplicationStateEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IPushManager;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.models.internal.push.HttpPushCreator;
import com.dortevik.hm.core.models.internal.push.HttpPushTestRequest;
import com.dortevik.hm.core.models.internal.push.PushToken;
import com.dortevik.hm.core.utils.TaskTimer;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm2.core.model.Account;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PushManager extends AbsManager implements IPushManager {
	private static final String logTag = "PushManager";

	private HttpPushCreator pushCreator = new HttpPushCreator("com.dortevik.homemonitoring");
	/**
	 * Timer task that retries registration: when logged in, clearPushMessages registers the token
	 * again for the current account.
	 */
	private TaskTimer reregistrationTimer = new TaskTimer(new Runnable() {
		@Override
		public void run() {
			final ServiceManager manager = ServiceManager.getInstance();
			final LoginManager loginManager = (LoginManager)manager.getManager("login");
			if (loginManager.isAuthenticated()) {
				clearPushMessages();
			}
		}
	}, 20 * 1000);

	/**
	 * Kept at no more than 20 entries by onPushMessageReceived, oldest first.
	 */
	private LinkedList<PushMessage> recentMessages = new LinkedList<>();

	PushManager(
		final Context context)
	{
		super(context);

		getService().register(this);
	}

	private boolean isPushRegistered() {
		StorageManager storageManager = (StorageManager)ServiceManager.getInstance().getManager("storage");
		// Defaults to false, so a fresh install counts as not registered.
		return storageManager.getPreferenceHelper().getBoolean("fcm_reg", false);
	}

	private void setPushRegistered(final boolean state) {
		StorageManager storageManager = (StorageManager)ServiceManager.getInstance().getManager("storage");
		storageManager.getPreferenceHelper().putBoolean("fcm_reg", state);
	}

	/**
	 * Failure path: starts the retry timer and marks the token as not registered.
	 */
	private void disableRegistration() {
		reregistrationTimer.start();
		setPushRegistered(false);
	}

	/**
	 * Success path: stops the retry timer and marks the token as registered.
	 */
	private void enableRegistration() {
		reregistrationTimer.stop();
		setPushRegistered(true);
	}

	/**
	 * Queues a priority-1 job that gets the Firebase token, sends it with the username to the
	 * backend, and updates the flag and timer by the result.
	 */
	private void registerPushToken(final String hmUsername) {
		final ServiceManager manager = ServiceManager.getInstance();


		postWithPriority(1, new Runnable() {
			@Override
			public void run() {
				String firebaseToken = null;
				Task<String> task = FirebaseMessaging.getInstance().getToken();
				try {
					// Blocks the worker thread until Firebase returns the token; a failure or
					// interruption leaves the token null.
					firebaseToken = Tasks.await(task);
				} catch (ExecutionException | InterruptedException e) {
					e.printStackTrace();
				}
				// Returns without touching the flag or the timer, so this call schedules no retry.
				if(firebaseToken == null) {
					HMLog.warn(logTag, "Trying to register a push token, but it doesn't exist.");
					return;
				}
				final WebApiManager webApi = (WebApiManager)manager.getManager("web");
				ILoggerManager logger = (ILoggerManager)ServiceManager.getInstance().getManager("logger");
				logger.logNetwork(firebaseToken);
				final PushToken pushToken = pushCreator.createToken(hmUsername, firebaseToken);
				String message = "";
				boolean result = false;

				try {
					webApi.registerPushToken(pushToken);
					result = true;
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to register push token due to network issue.", e);
					message = e.getErrorMessage();
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to register push token due to connection issue.", e);
					// Connection failures report the exception's own message, whereas network
					// failures report the server's error text.
					message = e.getMessage();
				}

				if (result) {
					enableRegistration();
					logger.logAlert(firebaseToken);
				} else {
					disableRegistration();
					logger.logTag(firebaseToken, message);
				}
			}
		});
	}

	/**
	 * Runs on the calling thread. Tasks.await blocks it, and the Tasks API rejects calls from the
	 * main thread, so callers must use a background thread. It does nothing when logged out or
	 * when no token can be obtained.
	 */
	public void unregisterPushToken() {
		final ServiceManager manager = ServiceManager.getInstance();
		final LoginManager loginManager = (LoginManager) manager.getManager("login");
		if (!loginManager.isAuthenticated()) {
			HMLog.warn(logTag, "Trying unregister a push token, but account is logged out.");
			return;
		}
		final AccountManager accountManager = (AccountManager) manager.getManager("account");
		final String username = accountManager.getAccount().getUsername();
		String firebaseToken = null;
		Task<String> task = FirebaseMessaging.getInstance().getToken();
		try {
			firebaseToken = Tasks.await(task);
		} catch (ExecutionException | InterruptedException e) {
			e.printStackTrace();
		}
		if (firebaseToken == null) {
			HMLog.warn(logTag, "Trying unregister a push token, but it doesn't exist.");
			return;
		}
		final WebApiManager webApi = (WebApiManager) manager.getManager("web");
		final PushToken pushToken = pushCreator.createToken(username, firebaseToken);

		try {
			// Failures are only logged; the caller is not told and the "fcm_reg" flag is not
			// changed.
			webApi.unregisterPushToken(pushToken);
			ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
			logger.logSync(firebaseToken);
		} catch (NetworkException e) {
			HMLog.errorWithCause(logTag, "Unable to unregister push token due to network issue.", e);
		} catch (IOException e) {
			HMLog.errorWithCause(logTag, "Unable to unregister push token due to connection issue.", e);
		}
	}


	@Override
	public List<PushMessage> getPushMessages() {
		// Returns the live list, so the caller sees later additions and can change the stored
		// messages.
		return recentMessages;
	}

	@Override
	public void clearPushMessages() {
		// Re-registers the push token for the current account; nothing happens when no account is
		// available.
		IAccountManager manager = (IAccountManager)ServiceManager.getInstance().getManager("account");
		Account account = manager.getAccount();
		if (account != null) {
			registerPushToken(account.getUsername());
		}
	}

	@Override
	public void registerPush() {
		// Stops any pending retry and resets the flag to false, so the next registration check
		// treats the token as not registered.
		reregistrationTimer.stop();

		if (isPushRegistered()) {
			setPushRegistered(false);
		}
	}

	@Override
	public void unregisterPush() {
		final ServiceManager manager = ServiceManager.getInstance();
		final LoginManager loginManager = (LoginManager) manager.getManager("login");
		if (!loginManager.isAuthenticated()) {
			// Thrown on the caller's thread before any job is queued.
			throw new IllegalStateException("You cannot request test push message, if you're not logged in!");
		}
		postWithPriority(0, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)manager.getManager("web");

				final HttpPushTestRequest pushTest = pushCreator.createTestRequest();

				try {
					webApi.sendPushTest(pushTest);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to send test push request due to network issue.", e);
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to send test push request due to connection issue.", e);
				}

				// Don't post completion.
			}
		});
	}


	@Subscribe
	public void onApplicationStateEvent(final ApplicationStateEvent event) {
		ILoginManager manager = (ILoginManager)ServiceManager.getInstance().getManager("login");
		if (!manager.isAuthenticated()) return;

		// Only reached when logged in; the timer starts just when registration has not yet
		// succeeded.
		if (event.isEnabled()) {
			if (!isPushRegistered()) {
				reregistrationTimer.start();
			}
		} else {
			reregistrationTimer.stop();
		}
	}

	@Subscribe
	public void onPushMessageReceived(final PushMessage message) {
		// Example: with 20 messages held, the 21st drops the oldest first, so the list stays at
		// 20.
		if (recentMessages.size() == 20) {
			recentMessages.removeFirst();
		}
		recentMessages.add(message);
	}

	@Override
	boolean shutdown() {
		super.shutdown();

		// Stops a pending retry so no registration job is queued after shutdown.
		reregistrationTimer.stop();

		return true;
	}

	@Override
	protected void releaseDependencies() {
		super.releaseDependencies();

		// Resets the registration state on release, so registration is redone after the next start.
		registerPush();

		getService().unregister(this);
	}

	void deleteFirebaseToken() {
		// The Task returned by deleteToken is not awaited, so deletion finishes, or fails, after
		// this method returns.
		FirebaseMessaging.getInstance().deleteToken();
	}

	void requestPushRegistration(String username) {
		// Package-level entry that starts the same asynchronous registration for the given
		// username.
		registerPushToken(username);
	}
}
