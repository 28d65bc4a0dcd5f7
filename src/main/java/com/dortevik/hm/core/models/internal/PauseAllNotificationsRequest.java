package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

/**
 * Has no constructor arguments: every instance sends notificationPause as true.
 */
public class PauseAllNotificationsRequest extends BaseModel {
    @c_2("notificationPause")
    private boolean notificationPause = true;
}
