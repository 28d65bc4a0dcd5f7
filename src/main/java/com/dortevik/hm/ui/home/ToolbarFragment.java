/*
 * Marker interface with no members, which types implement as a tag.
 */
package com.dortevik.hm.ui.home;

public interface ToolbarFragment {
}
