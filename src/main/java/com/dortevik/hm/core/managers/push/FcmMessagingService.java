/*
 * Receives Firebase Cloud Messaging pushes, turns each data map into a typed PushMessage and posts
 * it on the app's EventBus, and may also show a system notification. onCreate fills a
 * MapPushMessageFactory with converters keyed by message type, and onMessageReceived uses that
 * factory for every push, so the factory must exist before any message arrives. Both callbacks
 * look up managers by name from the ServiceManager singleton and act only while the login manager
 * reports an authenticated user. When the token is refreshed, the service registers for pushes
 * again through the push manager.
 */
package com.dortevik.hm.core.managers.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IPushManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.MapPushMessageFactory;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.converters.ActionCenterStateConverter;
import com.dortevik.hm.core.managers.push.messages.converters.ButterfleyePushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.CslChangeLogLevelConverter;
import com.dortevik.hm.core.managers.push.messages.converters.DevicePairedSuccessfullyConverter;
import com.dortevik.hm.core.managers.push.messages.converters.DeviceStatePushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.NoPayloadConverter;
import com.dortevik.hm.core.managers.push.messages.converters.PagingPushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.ProMonitoringAlertStatePushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.ProMonitoringGlobalSwitchStatePushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.ProMonitoringHomeLocationPushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.TeloStatusChangedConverter;
import com.dortevik.hm.core.managers.push.messages.converters.TestPushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.TierPushConverter;
import com.dortevik.hm.core.managers.push.messages.converters.UdidPushConverter;
import com.dortevik.hm.core.utils.PushUtils;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Firebase push messages service
 */
public class FcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = FcmMessagingService.class.getSimpleName();
    /**
     * Built in onCreate and read by onMessageReceived; it holds the table that maps each type to a
     * converter for the life of the service.
     */
    private MapPushMessageFactory messageFactory;

    /**
     * True only when the category is exactly "Paging", as PagingMessage sets it; this decides
     * below whether a message is posted sticky or plain.
     */
    private boolean isPagingMessage(PushMessage message) {
        return "Paging".equals(message.getCategory());
    }

    /**
     * Builds a notification that opens HomeActivity when tapped and posts it on a high-importance
     * channel; a missing title falls back to the app name.
     */
    private void showNotification(RemoteMessage.Notification notification) throws NullPointerException {
        Intent intent = new Intent(this, HomeActivity.class);
        // If HomeActivity is already in the task, the activities above it are cleared when this
        // intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // ONE_SHOT lets the pending intent fire only once, and IMMUTABLE stops the receiving side
        // from changing it; the request code is 0 on every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id is the string "12534", which matches the channel created below;
        // auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, String.valueOf(12534))
                .setSmallIcon(R.drawable.ic_hms_white)
                .setContentTitle(notification.getTitle() == null ? getString(R.string.app_name) : notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setColor(getColor(R.color.colorHeader));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The else branch runs both when the manager is null and when the user has turned
        // notifications off, although the log text mentions only null.
        if (notificationManager != null && notificationManager.areNotificationsEnabled()) {
            // On Android 8 and later a notification appears only on an existing channel; creating
            // a channel whose id already exists only updates its name, so doing this for every
            // push does no harm.
            notificationManager.createNotificationChannel(new NotificationChannel(String.valueOf(12534), getString(R.string.push_foreground_stream), NotificationManager.IMPORTANCE_HIGH));
            // Because the notification id is always 12534, each new push notification replaces the
            // previous one instead of adding another.
            notificationManager.notify(12534, notificationBuilder.build());
        } else {
            HMLog.error(TAG, "NotificationManager equals null");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One factory per service instance; its keys are the type strings returned by
        // PushUtils.getType, and a type with no entry falls back to UnknownPushConverter.
        messageFactory = new MapPushMessageFactory();
        messageFactory.registerConverter("TestPush", new TestPushConverter());
        // Individual Device Events
        DeviceStatePushConverter deviceStatePushConverter = new DeviceStatePushConverter();
        // The same DeviceStatePushConverter object serves this type and the nine device event
        // types registered after it.
        messageFactory.registerConverter("DeviceStatusChanged", deviceStatePushConverter);
        messageFactory.registerConverter("DeviceStatusChangedWithNotification", deviceStatePushConverter);
        messageFactory.registerConverter("BatteryGood", deviceStatePushConverter);
        messageFactory.registerConverter("BatteryLow", deviceStatePushConverter);
        messageFactory.registerConverter("DeviceDisconnected", deviceStatePushConverter);
        messageFactory.registerConverter("DeviceReconnected", deviceStatePushConverter);
        messageFactory.registerConverter("NoTampered", deviceStatePushConverter);
        messageFactory.registerConverter("Tampered", deviceStatePushConverter);
        messageFactory.registerConverter("Register", deviceStatePushConverter);
        messageFactory.registerConverter("DeviceDetailsChanged", deviceStatePushConverter);
        // Paging and pairing each get their own converter instance.
        messageFactory.registerConverter("Paging", new PagingPushConverter());
        messageFactory.registerConverter("DeviceSuccessfullyPaired", new DevicePairedSuccessfullyConverter());
        // Telo Events
        TeloStatusChangedConverter teloStatusChangedConverter = new TeloStatusChangedConverter();
        // Five base-station event types share one TeloStatusChangedConverter object.
        messageFactory.registerConverter("Disconnected", teloStatusChangedConverter);
        messageFactory.registerConverter("Reconnected", teloStatusChangedConverter);
        messageFactory.registerConverter("BaseBooting", teloStatusChangedConverter);
        messageFactory.registerConverter("BaseConfiguring", teloStatusChangedConverter);
        messageFactory.registerConverter("BaseConfigured", teloStatusChangedConverter);
        // Action Center Events
        ActionCenterStateConverter actionCenterStateConverter = new ActionCenterStateConverter();
        // Ten registrations below use one ActionCenterStateConverter object.
        messageFactory.registerConverter("ActionCenterAlertEvent", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterArmingEvent", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterGraceEvent", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterDisarmingEvent", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterStandbyEvent", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterCeaseAlertRequest", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterArmRequest", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterDisarmRequest", actionCenterStateConverter);
        messageFactory.registerConverter("ActionCenterAlertRequest", actionCenterStateConverter);
        // ActionCenterAlertEvent is already registered above; HashMap.put replaces that entry with
        // the same converter, so the table does not change.
        messageFactory.registerConverter("ActionCenterAlertEvent", actionCenterStateConverter);
        // Pro Monitoring Events
        ProMonitoringHomeLocationPushConverter locationHomePushConverter = new ProMonitoringHomeLocationPushConverter();
        // Three address events share one home-location converter.
        messageFactory.registerConverter("AddressValidationCompleteEvent", locationHomePushConverter);
        messageFactory.registerConverter("AddressVerifiedSaveCompleteEvent", locationHomePushConverter);
        messageFactory.registerConverter("AddressManualSaveCompleteEvent", locationHomePushConverter);
        // Types with only one key get their own converter instance directly.
        messageFactory.registerConverter("ProMonitoringAlertStateChangeEvent", new ProMonitoringAlertStatePushConverter());
        messageFactory.registerConverter("TierChanged", new TierPushConverter());
        messageFactory.registerConverter("UdidChanged", new UdidPushConverter());
        ProMonitoringGlobalSwitchStatePushConverter switchGlobalSwitchStatePushConverter = new ProMonitoringGlobalSwitchStatePushConverter();
        messageFactory.registerConverter("ProMonitoringGlobalSwitchStateChangeEvent", switchGlobalSwitchStatePushConverter);
        // Camera Events
        ButterfleyePushConverter butterfleyePushConverter = new ButterfleyePushConverter();
        // Both camera event types share one converter object.
        messageFactory.registerConverter("StreamReady", butterfleyePushConverter);
        messageFactory.registerConverter("AccountNotExists", butterfleyePushConverter);
        // Other Events
        NoPayloadConverter noPayloadConverter = new NoPayloadConverter();
        // This line and the twenty after it map event types that carry no extra data to one shared
        // NoPayloadConverter.
        messageFactory.registerConverter("DeviceListUpdated", noPayloadConverter);
        messageFactory.registerConverter("UnpairingDeviceFailed", noPayloadConverter);
        messageFactory.registerConverter("CurrentModeChanged", noPayloadConverter);
        messageFactory.registerConverter("CurrentModeChangedBySchedule", noPayloadConverter);
        messageFactory.registerConverter("CurrentModeChangedByGeoFencing", noPayloadConverter);
        messageFactory.registerConverter("CurrentModeChangedByAlexa", noPayloadConverter);
        messageFactory.registerConverter("CurrentModeChangedByCeaseAlert", noPayloadConverter);
        messageFactory.registerConverter("BaseStationRegistrationStarted", noPayloadConverter);
        messageFactory.registerConverter("BaseStationRegistrationStopped", noPayloadConverter);
        messageFactory.registerConverter("BaseStationNoNewDeviceFound", noPayloadConverter);
        messageFactory.registerConverter("GPSDeviceArrivedHome", noPayloadConverter);
        messageFactory.registerConverter("GPSDeviceLeftHome", noPayloadConverter);
        messageFactory.registerConverter("GeofencingSettingsChanged", noPayloadConverter);
        messageFactory.registerConverter("GPSDeviceSettingsChanged", noPayloadConverter);
        messageFactory.registerConverter("TeloUpgradeStart", noPayloadConverter);
        messageFactory.registerConverter("OrUpgradeStart", noPayloadConverter);
        messageFactory.registerConverter("TeloAndOrUpgradeStep1Start", noPayloadConverter);
        messageFactory.registerConverter("TeloAndOrUpgradeStep2Start", noPayloadConverter);
        messageFactory.registerConverter("UpgradeFinished", noPayloadConverter);
        messageFactory.registerConverter("UploadCSLLogsEvent", noPayloadConverter);
        messageFactory.registerConverter("csl_send_logs", noPayloadConverter);
        // csl_change_log_level gets its own converter, whereas csl_send_logs above shares the
        // no-payload one.
        messageFactory.registerConverter("csl_change_log_level", new CslChangeLogLevelConverter());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Managers are looked up by string key from the ServiceManager singleton and cast to their
        // interfaces.
        ServiceManager serviceManager = ServiceManager.getInstance();
        ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");

        // While logged out, the whole push is dropped, including any notification part, and only a
        // warning is logged.
        if (loginManager.isAuthenticated()) {	// Ignore push messages if the user is not logged in
            // Handling income push here:

            Map<String, String> data = message.getData();
            // If the data map is null, nothing is logged, dispatched or shown, even when the push
            // has a notification.
            if (data != null) {

                // Each key and value goes to the debug log before the unescaping below, so this
                // log shows the raw payload.
                for (Map.Entry<String, String> stringStringEntry : data.entrySet()) {
                    HMLog.debug(TAG, stringStringEntry.getKey() + ":" + stringStringEntry.getValue());
                }

                // Nothing is taken back from this call, so it can affect the trace log and the
                // conversion below only through changes to the data map.
                PushUtils.unescapeNullPayload(data);

                ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
                String eventTag = PushUtils.getType(data);
                // A null type is logged under an empty tag; the whole map is passed as a JSON
                // object string built by Gson.
                loggerManager.logTrace(eventTag == null ? "" : eventTag, "", new Gson().toJson(data));

                // Finds the converter for the message type, and falls back to the unknown
                // converter when no converter is registered or the chosen one returns null.
                PushMessage pushMessage = messageFactory.createMessage(data);

                if (pushMessage != null) {
                    // The FCM message id is attached here because the converters only receive the
                    // data map.
                    pushMessage.setId(message.getMessageId());
                    EventBus eventBus = ServiceManager.getInstance().getEventBus();

                    // Sticky posting keeps the latest event of that class on the bus, so
                    // subscribers that register later still receive it.
                    if (isPagingMessage(pushMessage)) {
                        // Paging messages are posted sticky on the bus; all others are posted plainly.
                        eventBus.postSticky(pushMessage);
                    } else {
                        // A plain post reaches only the subscribers registered at this moment.
                        eventBus.post(pushMessage);
                    }
                }

                // A notification is shown only when the push has a notification part with a body,
                // whether or not a PushMessage was produced.
                if (message.getNotification() != null && message.getNotification().getBody() != null) {
                    showNotification(message.getNotification());
                }
            }

        } else {
            // Logged-out pushes end here with only this warning.
            HMLog.warn(TAG, "Incoming push while logged out.");
        }

    }

    @Override
    public void onNewToken(String newToken) {
        // The new token is neither logged nor passed on; the registration below starts without it.
        HMLog.debug(TAG, "Refreshed token");
		ServiceManager serviceManager = ServiceManager.getInstance();

		ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");

		// The token is only sent to the backend while the user is logged in
		if (loginManager.isAuthenticated()) {
			// For a logged-in user, the push manager registers again and then clears stored push
			// messages, in that order; otherwise the refresh is ignored here.
			IPushManager pushManager = (IPushManager) serviceManager.getManager("push");
			pushManager.registerPush();
			pushManager.clearPushMessages();
		}
    }
}
