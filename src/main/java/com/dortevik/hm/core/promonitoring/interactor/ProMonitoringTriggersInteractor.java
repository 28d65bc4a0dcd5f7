/*
 * Declares loading triggers, and saving a list of any Trigger subtype for an account id; both
 * methods take a ProMonitoringTriggersListener.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.models.Trigger;

import java.util.List;

public interface ProMonitoringTriggersInteractor {
    void loadTriggers(ProMonitoringTriggersListener listener);
    void saveTriggers(long accountId, List<? extends Trigger> triggers, 
                     ProMonitoringTriggersListener listener);
}
