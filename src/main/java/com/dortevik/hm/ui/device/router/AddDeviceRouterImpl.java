/*
 * Implements the router by building an explicit Intent for one target activity per method and
 * starting it from the stored Context, with no extras and no result requested.
 */
package com.dortevik.hm.ui.device.router;

import android.content.Context;
import android.content.Intent;

import com.dortevik.hm.ui.nest.login.NestLoginActivity;
import com.dortevik.hm.ui.nest.login.NestStructuresActivity;

public final class AddDeviceRouterImpl implements AddDeviceRouter {

    /**
     * Kept for the router's lifetime; it is both the source context of each Intent and the object
     * that starts it.
     */
    private final Context context;

    public AddDeviceRouterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void navigateToNestStructures() {
        Intent intent = new Intent(this.context, NestStructuresActivity.class);
        this.context.startActivity(intent);
    }

    @Override
    public void navigateToNestLogin() {
        Intent intent = new Intent(this.context, NestLoginActivity.class);
        this.context.startActivity(intent);
    }
}
