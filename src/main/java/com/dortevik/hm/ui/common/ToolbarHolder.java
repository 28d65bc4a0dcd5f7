/*
 * Declares one method through which implementers expose their support ActionBar.
 */
package com.dortevik.hm.ui.common;

import androidx.appcompat.app.ActionBar;

public interface ToolbarHolder {
    ActionBar getSupportActionBar();
}
