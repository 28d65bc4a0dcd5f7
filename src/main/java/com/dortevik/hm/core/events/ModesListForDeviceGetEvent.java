/*
 * Network event that holds a copied Mode list plus either a ModeTriggers list or
 * NotificationSettings, depending on which public constructor is called. Both public constructors
 * first run the private one.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.models.NotificationSettings;

import java.util.ArrayList;
import java.util.List;

public class ModesListForDeviceGetEvent extends BaseNetworkEvent {
    private List<Mode> modes;
    private NotificationSettings notificationSettings;
    private List<ModeTriggers> triggers;

    private ModesListForDeviceGetEvent(List<Mode> modes) {
        // The list is copied so later changes by the caller do not reach the event, and a null
        // list stays null rather than becoming empty.
        this.modes = modes != null ? new ArrayList<>(modes) : null;
        this.triggers = new ArrayList<>();
    }

    public List<Mode> getModes() {
        return this.modes;
    }

    public NotificationSettings getNotificationSettings() {
        return this.notificationSettings;
    }

    public List<ModeTriggers> getTriggers() {
        return this.triggers;
    }

    public ModesListForDeviceGetEvent(List<Mode> modes, List<ModeTriggers> triggers) {
        this(modes);
        // This replaces the empty triggers list set by the private constructor, and a null
        // argument still ends as an empty list, so getTriggers never returns null.
        this.triggers = triggers != null ? new ArrayList<>(triggers) : new ArrayList<>();
    }

    public ModesListForDeviceGetEvent(List<Mode> modes, NotificationSettings notificationSettings) {
        this(modes);
        this.notificationSettings = notificationSettings;
    }
}
