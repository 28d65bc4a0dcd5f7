/*
 * Callback with one no-argument method, onDelayElapsed, and no other members.
 */
package com.dortevik.hm.ui.siren.prefs;

public interface SirenModesDelayListener {
	void onDelayElapsed();
}
