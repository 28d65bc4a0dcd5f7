/*
 * A ViewModel with no state or behaviour of its own beyond handing the AnalyticsManager to
 * AnalyticsViewModel.
 */
package com.dortevik.hm.ui.promonitoring;

import com.dortevik.hm.core.managers.AnalyticsManager;
import com.dortevik.hm2.ui.common.AnalyticsViewModel;

public final class ProMonitoringSuccessViewModel extends AnalyticsViewModel {

    public ProMonitoringSuccessViewModel(AnalyticsManager analyticsManager) {
        super(analyticsManager);
    }
}
