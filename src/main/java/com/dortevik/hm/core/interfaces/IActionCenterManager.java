/*
 * Contract for the action center: applying an update, refreshing, checking visibility and
 * dismissing one item by its string id.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.models.ActionCenterUpdate;

public interface IActionCenterManager {

    void applyActionCenterUpdate(ActionCenterUpdate data);

    void refreshActionCenter();

    boolean isActionCenterVisible();

    void dismissActionCenterItem(String id);
}
