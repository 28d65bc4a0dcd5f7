/*
 * Listener type receiving AccountUserAddressGetEvent, the callback that ProMonitoringManager's
 * fetchAddressFallback takes.
 */
package com.dortevik.hm.core.promonitoring;

import com.dortevik.hm.core.events.AccountUserAddressGetEvent;
import com.dortevik.hm.utils.HMEventListener;

public interface ProMonitoringAddressFallbackListener extends HMEventListener<AccountUserAddressGetEvent>
{
}
