/*
 * Holds one ServiceStatus passed to the constructor and exposes it through getServiceStatus; no
 * method here changes the stored reference afterward.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.ServiceStatus;

/**
 * Service status event
 *
 */
public class ServiceStatusEvent extends BaseNetworkEvent {

    private ServiceStatus serviceStatus;

    public ServiceStatusEvent(ServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }
}
