/*
 * Network event that carries an ActionCenterStatus result, set once in the constructor and read
 * through getStatus.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.ActionCenterStatus;

public class ActionCenterStatusGetEvent extends BaseNetworkEvent {
    private ActionCenterStatus status;

    public ActionCenterStatusGetEvent(ActionCenterStatus status) {
        this.status = status;
    }

    public ActionCenterStatus getStatus() {
        return this.status;
    }
}
