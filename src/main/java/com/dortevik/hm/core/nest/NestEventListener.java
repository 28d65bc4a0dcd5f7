/*
 * Marks listeners that receive NestResponseEvent results for the callbacks NestManager's
 * operations take.
 */
package com.dortevik.hm.core.nest;

import com.dortevik.hm.core.nest.net.events.NestResponseEvent;
import com.dortevik.hm.utils.HMEventListener;

public interface NestEventListener extends HMEventListener<NestResponseEvent>
{
}
