/*
 * Keeps one configuration in memory and saves and loads configurations through the storage manager
 * registered under "storage". applyConfiguration saves the new configuration and then announces
 * it. getDefaultConfiguration prefers the stored copy and falls back to the in-memory one, which
 * setConfiguration must have set beforehand.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import com.dortevik.hm.core.events.ConfigurationChangedEvent;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.models.internal.Configuration;

public class ConfigurationManager extends AbsManager implements IConfigurationManager{

    private Configuration defaultConfiguration;

    ConfigurationManager(Context context) {
        super(context);
    }

    @Override
    public boolean applyConfiguration(Configuration config) {
        StorageManager storage = (StorageManager) ServiceManager.getInstance().getManager("storage");

        boolean result = storage.saveConfiguration(config);

        // Subscribers hear of the change only after a successful save, so a failed write leaves
        // them on the previous configuration.
        if (result) {
            getService().post(new ConfigurationChangedEvent(config));
        }

        return result;
    }

    @Override
    boolean shutdown() {
        super.shutdown();

        return false;
    }

    @Override
    public Configuration getConfiguration() {
        return defaultConfiguration;
    }

    @Override
    public Configuration  getDefaultConfiguration() {
        StorageManager storage = (StorageManager) ServiceManager.getInstance().getManager("storage");
        Configuration config = storage.loadConfiguration();

        // Nothing is stored yet, so storage is seeded with the in-memory configuration and later
        // calls read it back from storage.
        if(config == null) {
            config = getConfiguration();

            if(config == null)
                throw new IllegalStateException("Core part cannot work without initial configuration. Please set it up using ConfigurationManager.setDefaultConfiguration method.");

            storage.saveConfiguration(config);
        }

        return config;
    }

    @Override
    public void setConfiguration(Configuration config) {
        if(config == null)
            throw new IllegalArgumentException("Default configuration cannot be null!");

        this.defaultConfiguration = config;
    }
}
