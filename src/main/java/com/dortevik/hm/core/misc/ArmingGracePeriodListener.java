package com.dortevik.hm.core.misc;

import com.dortevik.hm.core.models.Mode;

/**
 * Tells how many seconds of arming grace period switching to a mode gives.
 */
public interface ArmingGracePeriodListener {

    int getGracePeriod(Mode mode);
}
