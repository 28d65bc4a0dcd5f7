/*
 * Specialises the generic HMEventListener to enforcement response events.
 */
package com.dortevik.hm.core.enforcement;

import com.dortevik.hm.core.enforcement.net.events.EnforcementResponseEvent;
import com.dortevik.hm.utils.HMEventListener;

public interface EnforcementEventListener extends HMEventListener<EnforcementResponseEvent> {
}
