/*
 * Decides whether notification settings enable anything: null counts as disabled, otherwise either
 * condition not DISABLED enables it.
 */
package com.dortevik.hm.utils;

import com.dortevik.hm.core.models.NotificationSettings;

public class NotificationSettingsUtils {

    public static boolean isNotificationEnabled(NotificationSettings settings) {
        return settings != null &&
                (settings.getConditionRaised() != NotificationSettings.Condition.DISABLED ||
                        settings.getConditionCeased() != NotificationSettings.Condition.DISABLED);
    }
}
