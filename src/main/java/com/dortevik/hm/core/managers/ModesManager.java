/*
 * Keeps a cached list of home-monitoring modes and turns each public request into a background job
 * that calls WebApiManager, then reports the outcome as an event on the service bus or to a
 * listener. Jobs go through postWithPriority, with each operation using its own priority number.
 * Each job catches IOException and NetworkException, keeps the server's error text only from the
 * latter, and still reports a result, often with a null payload. setModes only normalizes modes in
 * place and never replaces the cache; only the built-in defaults or a non-empty list fetch become
 * the cache. Current-mode changes from addMode are debounced on a private handler thread, and
 * current-mode push messages trigger a list refresh unless such a change is still pending.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DevicesListForModeGetEvent;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesCurrentUpdateEvent;
import com.dortevik.hm.core.events.ModesDeleteEvent;
import com.dortevik.hm.core.events.ModesInfoGetEvent;
import com.dortevik.hm.core.events.ModesListForDeviceGetEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesScheduleAddEvent;
import com.dortevik.hm.core.events.ModesScheduleDeleteEvent;
import com.dortevik.hm.core.events.ModesScheduleUpdateEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.net.exception.Network409Exception;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByAlexaMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByCeaseAlertMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByGeoFencingMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByScheduleMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedMessage;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.utils.HMEventListener;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ModesManager extends AbsManager implements IModesManager {
	private static final String logTag = "ModesManager";
	/**
	 * Debounce window for addMode: a call at t=0s followed by another at t=1s cancels the first,
	 * and only the second runs, at t=3s.
	 */
	private static final long updateDelayMillis = TimeUnit.SECONDS.toMillis(2);

	/**
	 * Evaluated during field initialization, which Java runs after super(context) returns, so
	 * getContext() inside loadDefaultModes can be used; the three built-in modes stay the cache
	 * until a fetch returns a non-empty list.
	 */
	private List<Mode> modes = loadDefaultModes();
	/**
	 * Runs only UpdateCurrentModeRunnable jobs, on its own HandlerThread, apart from the priority
	 * executor used by the other operations.
	 */
	private Handler postponedHandler;

	/**
	 * Non-null while a debounced current-mode change is waiting on postponedHandler;
	 * isModesEnabled reads it to hold off push-driven refreshes.
	 */
	private Runnable pendingModeUpdate;


	ModesManager(
		final Context context)
	{
		super(context);

		// Registration lets the @Subscribe push handlers below receive messages;
		// releaseDependencies undoes it.
		getService().register(this);

		// HandlerThread.getLooper() returns null for a thread that has not been started, so
		// start() must come before the Handler is built.
		final HandlerThread delayedThread = new HandlerThread("ModesManagerPostponedHandler");
		delayedThread.start();

		postponedHandler = new Handler(delayedThread.getLooper());
	}

	/**
	 * Builds the fallback modes with ids 1, 2 and 3 and names from string resources, then runs
	 * them through setModes so their type is set before first use.
	 */
	private List<Mode> loadDefaultModes() {
		final List<Mode> modes = new ArrayList<>();

		{
			// Only this first built-in mode gets true as the first RunSettings argument; all three
			// start with empty schedule lists.
			final Mode.RunSettings runSettings = new Mode.RunSettings(true, false, new ArrayList<Mode.ModeSchedule>());
			final Mode homeMode = new Mode(1, getContext().getString(R.string.mode_home), runSettings);
			modes.add(homeMode);
		}

		{
			final Mode.RunSettings runSettings = new Mode.RunSettings(false, false, new ArrayList<Mode.ModeSchedule>());
			final Mode awayMode = new Mode(2, getContext().getString(R.string.mode_away), runSettings);
			modes.add(awayMode);
		}

		{
			final Mode.RunSettings runSettings = new Mode.RunSettings(false, false, new ArrayList<Mode.ModeSchedule>());
			final Mode nightMode = new Mode(3, getContext().getString(R.string.mode_night), runSettings);
			modes.add(nightMode);
		}

		setModes(modes);

		return modes;
	}

	/**
	 * Fetches the full list on a priority-1 job. A non-empty result is normalized and becomes the
	 * cache; a null result (any caught failure) or an empty list leaves the cache as it is and
	 * reports it instead. The listener always receives a fresh ArrayList copy, so changing it does
	 * not touch the cache.
	 */
	private void fetchModesList(final HMEventListener<ModesListGetEvent> listener) {
		postWithPriority(1, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				// Stays empty on success and on a connection failure; only a NetworkException
				// fills it, with the server's error text.
				String message = "";
				List<Mode> modes = null;
				try {
					modes = webApi.getModes();
				} catch (final IOException e) {
					HMLog.errorWithCause(logTag, "Unable to get modes due to connection issue.", e);
				} catch (final NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to get modes due to network issue.", e);
					message = e.getErrorMessage();
				}
				// Example: the server answers with an empty list, so the cached modes (the three
				// defaults on a fresh start) are reported instead.
				if (modes != null && !modes.isEmpty()) {
					setModes(modes);
					ModesManager.this.modes = modes;
				} else {
					modes = ModesManager.this.modes;
				}

				// Post result.
				final ModesListGetEvent response = new ModesListGetEvent(new ArrayList<>(modes));
				response.setMessage(message);
				// Called on the executor thread that runs this job, not on the thread that asked
				// for the list.
				listener.onEvent(response);
			}
		});
	}

	private void postModesListEvent(final ModesListGetEvent response) {
		getService().post(response);
    }

    private void postModesUpdateEvent(final ModesUpdateEvent response) {
        getService().post(response);
    }

	/**
	 * Body of the priority-5 job queued by submitMode. The updated mode is normalized but not
	 * merged into the cache, and the listener is called even when the update failed, with a null
	 * mode.
	 */
	private void performModeUpdate(final Mode mode, final HMEventListener listener) {
		// Network operation.
		final WebApiManager webApi = (WebApiManager) ServiceManager.getInstance().getManager("web");

		String message = "";
		Mode submittedMode = null;

		try {
			submittedMode = webApi.updateMode(mode);

			ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
			// Inside the try, so the logger is reached only after updateMode has returned.
			logger.logWarn((int)submittedMode.getId(), submittedMode.getName());
		} catch (IOException e) {
			HMLog.errorWithCause(logTag, "Unable to update mode due to connection issue.", e);
		} catch (NetworkException e) {
			HMLog.errorWithCause(logTag, "Unable to update mode due to network issue.", e);
			message = e.getErrorMessage();
		}

		// Only stamps type and ids onto the returned mode; the cached list is untouched.
		if (submittedMode != null) {
			setModes(Collections.singletonList(submittedMode));
		}

		ModesUpdateEvent response = new ModesUpdateEvent(submittedMode);
		response.setMessage(message);
		listener.onEvent(response);
	}

	/**
	 * Marks which cached mode is current after disableMode succeeds. The logger call happens
	 * first, so it runs even when the early returns below skip the flag update.
	 */
	private void applyCurrentMode(Mode currentMode) {
		ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
		logger.logSystem((int)currentMode.getId(), currentMode.getName());

		if (modes.isEmpty()) return;
		// Returns before touching any flag when the cache is empty or its first entry has id 1,
		// which is the case for the built-in list.
		if (modes.get(0).getId() == 1L) return;

		// The loop then sets runCurrent on the cached entry whose id matches and clears it on all
		// others. Example: cache ids 4, 5, 6 and current id 5 gives false, true, false; a current
		// id absent from the cache clears all three.
		setModes(Collections.singletonList(currentMode));

		for (Mode mode : modes) {
			if (mode.getId() == currentMode.getId()) {
				mode.setRunCurrent(true);
			} else {
				mode.setRunCurrent(false);
			}
		}
	}

	/**
	 * Called from each current-mode push handler; when no local change is pending or queued,
	 * clearModes refetches the list and posts a ModesListGetEvent.
	 */
	private void refreshModesIfNeeded() {
		if (!isModesEnabled())
			clearModes();
	}

	/**
	 * Runs on the caller's thread and passes failures to the caller. The result is normalized but
	 * not cached; a null list passes through setModes unchanged.
	 */
	List<Mode> fetchModesForDevice(final long deviceId) throws IOException, NetworkException {
		final WebApiManager webApi = (WebApiManager) ServiceManager.getInstance().getManager("web");
		List<Mode> modesForDevice = webApi.getModesById(deviceId);
		setModes(modesForDevice);
		return modesForDevice;
	}

	@Override
	public boolean isModesEnabled() {
		// True while a debounced change waits on postponedHandler or while a priority-11 task,
		// which only disableMode posts, is still in the executor.
		return pendingModeUpdate != null || executor.hasTask(11);
	}

	@Override
	public void setModes(final List<Mode> modes) {
		// Works on the given list in place and does not store it; a null list is ignored.
		if (modes == null) return;

		Context context = getContext();

		for (Mode mode : modes) {
			String name = mode.getName();
			long modeId = mode.getId();

			// The type is derived from the mode's display name through ModeUtils, so it follows
			// whatever name the server or resources supply.
			mode.setType(ModeUtils.getModeType(context, name));

			NotificationSettings notificationSettings = mode.getNotificationSettings();
			if (notificationSettings != null) {
				notificationSettings.setModeId(modeId);
			}

			Mode.RunSettings runSettings = mode.getRunSettings();
			if (runSettings != null) {
				// When run settings exist, getModeSchedules() must not be null, because it is
				// iterated directly; each schedule gets the owning mode's id.
				for (Mode.ModeSchedule modeSchedule : runSettings.getModeSchedules()) {
					modeSchedule.setModeId(modeId);
				}
			}
		}
	}

	@Override
	public List<Mode> getModes() {
		// Shallow copy: callers can reorder the list safely, but the Mode objects are shared with
		// the cache.
		return new ArrayList<>(modes);
	}

	@Override
	public void deleteMode(final long modeId) {
		// Priority-2 job: loads the modes for the given id through fetchModesForDevice, then
		// DeviceManager's notification settings for the same id, and posts both in a
		// ModesListForDeviceGetEvent.
		postWithPriority(2, new Runnable() {
			@Override
			public void run() {
				ServiceManager manager = ServiceManager.getInstance();
				String message = "";
				List<Mode> modesList = null;
				NotificationSettings settings = null;

				try {
					modesList = fetchModesForDevice(modeId);

					// Settings are requested only after the mode list has arrived; an exception at
					// either step leaves that value and any later value null in the event.
					if (modesList != null) {
						DeviceManager deviceManager = (DeviceManager)manager.getManager("device");
						settings = deviceManager.fetchNotificationSettings(modeId);
					}
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to get modes for device due to connection issue.", e);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to get modes for device due to network issue.", e);
					message = e.getErrorMessage();
				}

				// Post result.
				ModesListForDeviceGetEvent response = new ModesListForDeviceGetEvent(modesList, settings);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void updateMode(final Mode mode) {
		// Routes the result to the event bus through postModesUpdateEvent instead of to a
		// caller-supplied listener.
		submitMode(mode, (HMEventListener<ModesUpdateEvent>) this::postModesUpdateEvent);
	}

	@Override
	public void addMode(final Mode mode) {
		// Cancels a change that has not yet run, so only the latest mode passed within the delay
		// is applied.
		if (pendingModeUpdate != null) {
			postponedHandler.removeCallbacks(pendingModeUpdate);
		}
		// Example: addMode(Away) then, 1s later, addMode(Night) leaves only Night scheduled, and
		// it calls disableMode 2s after the second call.
		pendingModeUpdate = new UpdateCurrentModeRunnable(mode);
		postponedHandler.postDelayed(pendingModeUpdate, updateDelayMillis);
	}

	@Override
	public void activateMode(final long modeId) {
		// Priority-4 job: fetches one mode by id, normalizes it and posts it in a
		// ModesInfoGetEvent; the cache is not changed.
		postWithPriority(4, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				String message = "";
				Mode mode = null;

				try {
					mode = webApi.getMode(modeId);
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to get mode info due to connection issue.", e);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to get mode info due to network issue.", e);
					message = e.getErrorMessage();
				}
				if (mode != null) {
					List<Mode> modes = Collections.singletonList(mode);
					setModes(modes);
				}

				// Post result.
				ModesInfoGetEvent response = new ModesInfoGetEvent(mode);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void setModeSchedule(final Mode.ModeSchedule schedule) {
		// Priority-8 job: calls removeNotification with the schedule's mode id and schedule id,
		// then posts a ModesScheduleDeleteEvent that carries only the message.
		postWithPriority(8, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager) ServiceManager.getInstance().getManager("web");
				String message = "";

				try {
					webApi.removeNotification(schedule.getModeId(), schedule.getScheduleId());
					ILoggerManager logger = (ILoggerManager)ServiceManager.getInstance().getManager("logger");
					// Reached only after removeNotification returns without throwing.
					logger.logWithCode((int)schedule.getModeId(), schedule.getDays(), schedule.getStartTime());
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to delete mode schedule due to connection issue.", e);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to delete mode schedule due to network issue.", e);
					message = e.getErrorMessage();
				}

				// Post result.
				ModesScheduleDeleteEvent response = new ModesScheduleDeleteEvent();
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void clearModes() {
		// Starts a fresh list fetch whose result is posted on the bus as a ModesListGetEvent.
		fetchModesList((HMEventListener<ModesListGetEvent>) this::postModesListEvent);
	}

	@Override
	public void saveMode(final Mode mode) {
		// Priority-3 job: creates the mode on the server and posts the created mode, or null on
		// failure, in a ModesAddEvent; the new mode is not added to the cache.
		postWithPriority(3, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				String message = "";
				Mode newMode = null;

				try {
					newMode = webApi.createMode(mode);

					ILoggerManager logger = (ILoggerManager)ServiceManager.getInstance().getManager("logger");
					logger.logFailure(newMode.getName());
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to add new mode due to connection issue.", e);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to add new mode due to network issue.", e);
					message = e.getErrorMessage();
				}

				if (newMode != null) {
					List<Mode> modes = Collections.singletonList(newMode);
					setModes(modes);
				}

				// Post result.
				ModesAddEvent response = new ModesAddEvent(newMode);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void getDevicesForMode(final long modeId) {
		// Priority-12 job: loads the devices for the mode id and, when any device is a siren, also
		// the siren notifications; both go into a DevicesListForModeGetEvent.
		postWithPriority(12, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				String message = "";
				List<Device> devices = null;
				SirenNotifications notifications = null;

				try {
					devices = webApi.getDevicesById(modeId);
					if (devices != null) {
						for (final Device device : devices) {
							// The break loads siren notifications at most once, however many
							// sirens are in the list.
							if (device.getType() == Device.Type.SIREN) {
								final SirenManager sirenManager = (SirenManager)ServiceManager.getInstance().getManager("siren");
								notifications = sirenManager.loadNotifications();
								break;
							}
						}
					}
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to get devices for mode due to connection issue.", e);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to get devices for mode due to network issue.", e);
					message = e.getErrorMessage();
				}

				// Post result.
				DevicesListForModeGetEvent response = new DevicesListForModeGetEvent((devices != null) ? new ArrayList<>(devices) : null, notifications);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void listModes(final HMEventListener<ModesListGetEvent> listener) {
		// Same fetch as clearModes, but the result goes to the given listener instead of the bus.
		fetchModesList(listener);
	}

	@Override
	public void updateModeSchedule(final long modeId, final Mode.ModeSchedule schedule) {
		// Priority-7 job: sends the schedule update and posts the returned schedule, or null on
		// failure, in a ModesScheduleUpdateEvent.
		postWithPriority(7, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				String message = "";
				Mode.ModeSchedule mode = null;

				try {
					mode = webApi.updateModeSchedule(modeId, schedule);
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to update mode schedule due to connection issue.", e);
				} catch (Network409Exception e) {
					HMLog.errorWithCause(logTag, "Unable to add mode schedule due to conflict issue.", e);
					message = e.getErrorMessage();
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to update mode schedule due to network issue.", e);
					message = e.getErrorMessage();
				}

				// Stamps the requested mode id onto the returned schedule so listeners can tell
				// which mode it belongs to.
				if(mode != null) {
					mode.setModeId(modeId);
				}

				// Post result.
				ModesScheduleUpdateEvent response = new ModesScheduleUpdateEvent(mode);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void removeMode(final Mode mode) {
		// Priority-9 job: deletes the mode by id and posts a ModesDeleteEvent with a success flag;
		// the cache is not changed.
		postWithPriority(9, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				String message = "";
				boolean result = false;
				try {
					webApi.deleteMode(mode.getId());
					// Set only after deleteMode returns, so any caught exception leaves the result
					// false.
					result = true;

					ILoggerManager logger = (ILoggerManager)ServiceManager.getInstance().getManager("logger");
					logger.logPush((int)mode.getId(), mode.getName());

				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to delete mode due to connection issue.", e);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to delete mode due to network issue.", e);
					message = e.getErrorMessage();
				}

				// Post result.
				ModesDeleteEvent response = new ModesDeleteEvent(result);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void createModeSchedule(final long modeId, final Mode.ModeSchedule schedule) {
		// Priority-6 job: sends the new schedule through updateModeScheduleFor and posts the
		// returned schedule, or null, in a ModesScheduleAddEvent.
		postWithPriority(6, new Runnable() {
			@Override
			public void run() {
				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				String message = "";
				Mode.ModeSchedule mode = null;

				try {
					mode = webApi.updateModeScheduleFor(modeId, schedule);

					ILoggerManager logger = (ILoggerManager)ServiceManager.getInstance().getManager("logger");
					logger.logError((int)modeId, mode.getDays(), mode.getStartTime());
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to add mode schedule due to connection issue.", e);
				} catch (Network409Exception e) {
					HMLog.errorWithCause(logTag, "Unable to add mode schedule due to conflict issue.", e);
					message = e.getErrorMessage();
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to add mode schedule due to network issue.", e);
					message = e.getErrorMessage();
				}

				// Stamps the requested mode id onto the returned schedule before it is posted.
				if(mode != null) {
					mode.setModeId(modeId);
				}

				// Post result.
				ModesScheduleAddEvent response = new ModesScheduleAddEvent(mode);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	/**
	 * All five current-mode push handlers do the same thing: refetch the list unless a local
	 * current-mode change is still pending.
	 */
	@Subscribe
	public void onCurrentModeChangedByAlexaMessage(CurrentModeChangedByAlexaMessage message) {
		refreshModesIfNeeded();
	}

	@Subscribe
	public void onCurrentModeChangedByCeaseAlertMessage(CurrentModeChangedByCeaseAlertMessage message) {
		refreshModesIfNeeded();
	}

	@Subscribe
	public void onCurrentModeChangedByGeoFencing(CurrentModeChangedByGeoFencingMessage message) {
		refreshModesIfNeeded();
	}

	@Subscribe
	public void onCurrentModeChangedByScheduleMessage(CurrentModeChangedByScheduleMessage message) {
		refreshModesIfNeeded();
	}

	@Subscribe
	public void onCurrentModeChangedMessage(CurrentModeChangedMessage message) {
		refreshModesIfNeeded();
	}

	@Override
	public void disableMode(final Mode mode) {
		// Priority 11 is the value isModesEnabled checks, so push-driven refreshes are held off
		// while this job is still queued.
		postWithPriority(11, new Runnable() {
			@Override
			public void run() {

				// use the name of currently active gps device (if exists)
				IGeofencingManager manager = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
				// getActiveGpsDevice() must return a device here, since its name is read directly;
				// the mode's mobile name is replaced only by a non-empty name.
				GpsDevice activeDevice = manager.getActiveGpsDevice();
				String gpsName = activeDevice.getName();
				if (!TextUtils.isEmpty(gpsName)) {
					mode.setMobileName(gpsName);
				}

				final WebApiManager webApi = (WebApiManager)ServiceManager.getInstance().getManager("web");

				String message = "";
				Mode newMode = null;

				try {
					newMode = webApi.updateModeSettings(mode);
				} catch (IOException e) {
					HMLog.errorWithCause(logTag, "Unable to update current mode due to connection issue.", e);
				} catch (NetworkException e) {
					HMLog.errorWithCause(logTag, "Unable to update current mode due to network issue.", e);
					message = e.getErrorMessage();
				}

				// The current-mode flags are updated only when the server accepted the change; the
				// event is posted in both cases.
				if (newMode != null) {
					applyCurrentMode(newMode);
				}

				// Post result.
				ModesCurrentUpdateEvent response = new ModesCurrentUpdateEvent(newMode);
				response.setMessage(message);
				getService().post(response);
			}
		});
	}

	@Override
	public void submitMode(final Mode mode, final HMEventListener<ModesUpdateEvent> listener) {
		// Queues performModeUpdate at priority 5; the listener is later called on the executor
		// thread.
		postWithPriority(5, () -> performModeUpdate(mode, listener));
	}

	@Override
	protected void releaseDependencies() {
		super.releaseDependencies();

		// Stops push messages from reaching this manager after release.
		getService().unregister(this);
	}

	/**
	 * Debounced job posted by addMode on postponedHandler; it hands the mode to disableMode, which
	 * does the network work on the executor.
	 */
	private class UpdateCurrentModeRunnable implements Runnable {
		private Mode mode;

		UpdateCurrentModeRunnable(final Mode mode) {
			this.mode = mode;
		}

		@Override
		public void run() {
			// Cleared after disableMode queues priority-11 work, so isModesEnabled stays true
			// through executor.hasTask(11).
			disableMode(mode);
			// Clears the field only if no newer addMode call has replaced this runnable, so a
			// later pending change is still seen by isModesEnabled.
			if (pendingModeUpdate == this) {
				pendingModeUpdate = null;
			}
		}
	}
}
