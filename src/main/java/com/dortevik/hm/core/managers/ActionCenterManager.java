/*
 * Drives the action center through the web API: PIN verification, status refresh and updates each
 * run as a prioritized executor task and report back by posting an event on the EventBus. The
 * active flag from the last successful status refresh is kept in preferences under "key_activate",
 * which isActionCenterVisible reads synchronously.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import com.dortevik.hm.core.events.ActionCenterPinCodeUpdateEvent;
import com.dortevik.hm.core.events.ActionCenterStatusGetEvent;
import com.dortevik.hm.core.events.ActionCenterUpdatePutEvent;
import com.dortevik.hm.core.events.BaseNetworkEvent;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.models.ActionCenterStatus;
import com.dortevik.hm.core.models.ActionCenterUpdate;
import com.dortevik.hm.core.models.internal.PinCodeRequest;
import com.dortevik.hm.utils.HMLog;

import java.io.IOException;

/**
 * The manager which handle all actions associated
 * with Action Center. It lets obtain a status from
 * an endpoint.
 */
public class ActionCenterManager extends AbsManager implements IActionCenterManager {

    private static final String TAG = ActionCenterManager.class.getSimpleName();

    public ActionCenterManager(Context context) {
        super(context);
    }

    @Override
    public void dismissActionCenterItem(final String pin) {

        // Priority 3. success is set true only when verifyPinCode returns without throwing; a
        // connection failure sets neither success nor a message.
        postWithPriority(3, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                ActionCenterPinCodeUpdateEvent event = new ActionCenterPinCodeUpdateEvent(pin);
                try {
                    manager.verifyPinCode(new PinCodeRequest(pin));
                    event.setSuccess(true);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to update PIN code due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to update PIN code due to network issue.", e);
                    event.setMessage(e.getErrorMessage());
                }

                getService().post(event);
            }
        });
    }

    @Override
    public boolean isActionCenterVisible() {
        // Returns false until a status refresh has stored a value, then the last stored value,
        // even if later refreshes failed.
        return ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().getBoolean("key_activate", false);
    }

    @Override
    public void refreshActionCenter() {

        postWithPriority(1, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                ActionCenterStatus response = null;
                String errorMessage = "";

                try {
                    response = manager.getActionCenterStatus();
                    // Priority 1. The preference is updated only for a non-null response, so a
                    // failed refresh keeps the previous visibility; the event carries the raw
                    // response, null after a failure.
                    if (response != null) {
                        setActivated(response.isActive());
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get action status due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get action status due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new ActionCenterStatusGetEvent(response);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void applyActionCenterUpdate(final ActionCenterUpdate actionCenterUpdate) {
        // Priority 2. The posted event has no payload, so only its message signals a network
        // error, and a connection failure leaves that message empty.
        postWithPriority(2, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                String errorMessage = "";
                try {
                    manager.updateActionCenter(actionCenterUpdate);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get action status due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get action status due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new ActionCenterUpdatePutEvent();
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Only writer of the "key_activate" preference in this class, called from refreshActionCenter.
     */
    private void setActivated(boolean result) {
        ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().putBoolean("key_activate", result);
    }
}
