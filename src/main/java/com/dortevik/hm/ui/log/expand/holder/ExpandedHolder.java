/*
 * Lets a row holder open, close or directly set its expanded state.
 */
package com.dortevik.hm.ui.log.expand.holder;

public interface ExpandedHolder {
    void expand();
    void setExpanded(boolean expanded);
    void collapse();
}
