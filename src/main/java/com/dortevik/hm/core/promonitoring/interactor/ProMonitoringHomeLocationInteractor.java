/*
 * Declares the home location steps, each with its own model: HomeLocationIn for validation,
 * HomeLocationConfirmed for confirmation and HomeLocationEntered for submission, while loading
 * takes no model. All four methods take the same ProMonitoringHomeLocationListener, so one
 * listener can serve the whole flow.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed;
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered;
import com.dortevik.hm.core.promonitoring.models.HomeLocationIn;

public interface ProMonitoringHomeLocationInteractor {
    void validateHomeLocation(HomeLocationIn model, ProMonitoringHomeLocationListener listener);
    void loadHomeLocation(ProMonitoringHomeLocationListener listener);
    void confirmHomeLocation(HomeLocationConfirmed model, ProMonitoringHomeLocationListener listener);
    void submitHomeLocation(HomeLocationEntered model, ProMonitoringHomeLocationListener listener);
}
