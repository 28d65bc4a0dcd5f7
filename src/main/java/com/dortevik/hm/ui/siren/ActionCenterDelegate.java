/*
 * Callbacks that the activity hosting the action center implements for the controller.
 */
package com.dortevik.hm.ui.siren;

public interface ActionCenterDelegate {

    void setVisible(boolean visible);

    void setBlinking(boolean visible);

    void setHighlighted(boolean highlighted);

    void onFinished();
}
