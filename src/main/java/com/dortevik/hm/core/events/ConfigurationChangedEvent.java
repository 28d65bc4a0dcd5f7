/*
 * Carries a Configuration set at construction; it does not extend BaseNetworkEvent, so it has no
 * code or message.
 */
package com.dortevik.hm.core.events;

import com.dortevik.hm.core.models.internal.Configuration;

public class ConfigurationChangedEvent {
    private Configuration configuration;

    public ConfigurationChangedEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }
}
