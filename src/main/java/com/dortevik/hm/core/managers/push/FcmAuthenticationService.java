package com.dortevik.hm.core.managers.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IPushManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.utils.HMLog;

/**
 * Firebase Cloud Messaging authentication service
 */
public class FcmAuthenticationService extends FirebaseInstanceIdService {
    private static final String TAG = "FcmAuthenticationService";

    /**
     * This callback fires whenever FCM generates a new token.
     * Keeps the server up to date with the current token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Writes the full refreshed token to the debug log.
        HMLog.debug(TAG, "Refreshed token: " + refreshedToken);
        // Send it to the server
        final ServiceManager serviceManager = ServiceManager.getInstance();
        // Only a logged-in user gets re-registered; otherwise the new token is not sent now.
        final ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");
        if (loginManager.isLoggedIn()) {
            IPushManager pushMgr = (IPushManager) serviceManager.getManager("push");
            // Unregister comes before register so the server drops the old token before taking the
            // new one.
            pushMgr.unregisterPush();
            pushMgr.registerPush();
        }
    }
}
