/*
 * Has no constructor arguments or setter, so every instance serializes notificationPause as true.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class PauseAllNotificationsRequest extends BaseModel {
    @SerializedName("notificationPause")
    private boolean notificationPause = true;
}
