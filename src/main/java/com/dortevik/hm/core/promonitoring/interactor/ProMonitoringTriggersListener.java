/*
 * Receives loaded data as two lists, one of Mode subtypes and one of ModeTriggers subtypes. It
 * also receives a load error, a save success signal and a save error.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;

import java.util.List;

public interface ProMonitoringTriggersListener {
    void onTriggersLoaded(List<? extends Mode> modes, List<? extends ModeTriggers> triggers);
    void onLoadError(String errorMessage);
    void onTriggersSaved();
    void onSaveError(String errorMessage);
}
