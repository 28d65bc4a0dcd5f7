/*
 * Runs siren-related web calls away from the caller and reports each outcome as an event. Each
 * public method puts its work in a Runnable passed to postWithPriority with its own priority
 * number, and gets the managers it needs from the ServiceManager singleton. Once the call returns
 * or fails, the runnable posts an event through getService(); on failure the payload is null or
 * empty. Only a NetworkException fills the event message. An IOException is logged and leaves the
 * message empty, so subscribers must check the payload as well as the message.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import com.dortevik.hm.core.events.BaseNetworkEvent;
import com.dortevik.hm.core.events.ModesListForDeviceGetEvent;
import com.dortevik.hm.core.events.SirenNotificationsGetEvent;
import com.dortevik.hm.core.events.SirenNotificationsSetEvent;
import com.dortevik.hm.core.events.SirenTriggersEvent;
import com.dortevik.hm.core.interfaces.ISirenManager;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.models.CommonArray;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.core.models.SirenTriggerState;
import com.dortevik.hm.utils.HMLog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SirenManager extends AbsManager implements ISirenManager {
    
    private static final String TAG = "SirenManager";
    
    public SirenManager(Context context) {
        super(context);
    }
    
    static String getTag() {
        return TAG;
    }
    
    @Override
    public void stopSiren() {
        // The runnable reads the current siren notifications through loadNotifications and posts
        // them in a SirenNotificationsGetEvent.
        postWithPriority(4, new Runnable() {
            
            @Override
            public void run() {
                SirenNotifications notifications = null;
                // Stays empty unless a NetworkException supplies its error text; after an
                // IOException the event carries a null payload and an empty message.
                String message = "";
                try {
                    notifications = loadNotifications();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get siren notifications due to connection issue.", e);
                } catch (NetworkException ne) {
                    HMLog.errorWithCause(TAG, "Unable to get siren notifications due to network issue.", ne);
                    message = ne.getErrorMessage();
                }
                BaseNetworkEvent event = new SirenNotificationsGetEvent(notifications);
                event.setMessage(message);
                getService().post(event);
            }
        });
    }
    
    @Override
    public void loadSirenModes(final long deviceHandle) {
        // Mode triggers are requested only when the device's modes came back non-null. A null
        // modes result yields a ModesListForDeviceGetEvent with null modes and an empty trigger
        // list.
        postWithPriority(2, new Runnable() {
            
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                // getManager creates the web manager through the factory on its first request and
                // caches it for later calls.
                WebApiManager webApiManager = (WebApiManager) serviceManager
                        .getManager("web");
                List<Mode> modes = null;
                // Starts as an empty list rather than null, so the event never carries null
                // triggers. For example, if fetchModesForDevice throws an IOException, the event
                // gets null modes, empty triggers and an empty message.
                List<ModeTriggers> triggers = Collections.emptyList();
                String message = "";
                try {
                    modes = ((ModesManager) serviceManager
                            .getManager("modes"))
                                .fetchModesForDevice(deviceHandle);
                    if (modes != null) {
                        triggers = webApiManager.getModeTriggers();
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get all siren triggers due to connection issue.", e);
                } catch (NetworkException ne) {
                    HMLog.errorWithCause(TAG, "Unable to get all siren triggers due to network issue.", ne);
                    message = ne.getErrorMessage();
                }
                BaseNetworkEvent event = new ModesListForDeviceGetEvent(modes, triggers);
                event.setMessage(message);
                getService().post(event);
            }
        });
    }

    @Override
    public void notifySiren(final SirenNotifications settings) {
        // Sends the new settings and posts what the server call returned in a
        // SirenNotificationsSetEvent; on failure that payload is null.
        postWithPriority(5, new Runnable() {
            
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) serviceManager
                        .getManager("web");
                SirenNotifications notifications = null;
                String message = "";
                try {
                    notifications = webApiManager.updateSirenNotifications(settings);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to set siren notifications due to connection issue.", e);
                } catch (NetworkException ne) {
                    HMLog.errorWithCause(TAG, "Unable to set siren notifications due to network issue.", ne);
                    message = ne.getErrorMessage();
                }
                BaseNetworkEvent event = new SirenNotificationsSetEvent(notifications);
                event.setMessage(message);
                getService().post(event);
            }
        });
    }

    @Override
    public void updateSirenStates(final CommonArray<SirenTriggerState> sirenTriggerStates) {
        // The SirenTriggersEvent has no payload and is posted in every case. A listener can tell
        // failure from success only by a non-empty message, and only a NetworkException sets one;
        // after an IOException the event looks like success.
        postWithPriority(3, new Runnable() {
            
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) serviceManager
                        .getManager("web");
                String message = "";
                try {
                    webApiManager.updateSirenTriggers(sirenTriggerStates);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to set siren triggers due to connection issue.", e);
                } catch (NetworkException ne) {
                    HMLog.errorWithCause(TAG, "Unable to set siren triggers to network issue.", ne);
                    message = ne.getErrorMessage();
                }
                BaseNetworkEvent event = new SirenTriggersEvent();
                event.setMessage(message);
                getService().post(event);
            }
        });
    }
    
    /**
     * Called from stopSiren's runnable. It passes both exception types through unchanged, leaving
     * logging and event posting to the caller.
     */
    SirenNotifications loadNotifications() throws IOException, NetworkException {
        ServiceManager serviceManager = ServiceManager.getInstance();
        WebApiManager webApiManager = (WebApiManager) serviceManager
                .getManager("web");
        return webApiManager.getSirenNotifications();
    }

}
