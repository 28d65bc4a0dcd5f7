/*
 * Builds push-notification payloads stamped with the app name given at construction.
 * createTestRequest fills a test request with the current account's username, when an account
 * exists, and the app name; createToken assembles a PushToken, whose constructor rejects null
 * strings, so name, token and appName must be non-null.
 */
package com.dortevik.hm.core.models.internal.push;

import android.text.TextUtils;

import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.core.model.Account;

import java.util.Locale;

public class HttpPushCreator {
    private String appName;

    public HttpPushCreator(String appName) {
        this.appName = appName;
    }

    private void applyAccountName(HttpPushRequest request) {
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        Account account = accountManager.getAccount();
        String username = account == null ? null : account.getUsername();
        applyDefaults(username, request);
    }

    /**
     * A null or empty name leaves the request's name unset, while appName is always applied.
     */
    private void applyDefaults(String name, HttpPushRequest request) {
        if (!TextUtils.isEmpty(name)) {
            request.setName(name);
        }
        request.setAppName(appName);
    }

    /**
     * Locale is the default locale's toString, for example "en_US"; overwrite is false, and
     * production is true only for non-debug builds.
     */
    public PushToken createToken(String name, String token) {
        return new PushToken(
                name,
                Locale.getDefault().toString(),
                false,
                "Android",
                !SystemUtils.isDebugBuild(),
                token,
                appName,
                true);
    }

    public HttpPushTestRequest createTestRequest() {
        HttpPushTestRequest request = new HttpPushTestRequest();
        applyAccountName(request);
        return request;
    }
}
