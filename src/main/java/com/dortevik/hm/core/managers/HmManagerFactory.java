/*
 * Supplies the concrete manager for each creation hook declared by AbsManagerFactory, building
 * every manager with the context handed to the constructor. Most hooks return a new instance of
 * the matching class in this package. The Nest, Butterfleye, enforcement and pro-monitoring hooks
 * return implementation classes from their own packages, typed as AbsManager. Only the logger hook
 * chooses between two classes, based on whether the native shared library reports LOADED.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManagerImpl;
import com.dortevik.hm.core.enforcement.EnforcementManagerImpl;
import com.dortevik.hm.core.managers.crypto.EncryptionManager;
import com.dortevik.hm.core.nest.NestManagerImpl;
import com.dortevik.hm.core.promonitoring.ProMonitoringManagerImpl;
import com.dortevik.jcc.SharedLibraryLoader;

/**
 * HM manager factory
 */
class HmManagerFactory extends AbsManagerFactory {

    /**
     * Stores the context in the superclass; each create method reads it back through the inherited
     * context field and passes it to the manager it builds.
     */
    HmManagerFactory(Context context) {
        super(context);
    }

    /**
     * Each hook builds a new instance per call and keeps no reference to it, so the factory itself
     * holds no manager state.
     */
    @Override
    protected AccountManager createAccountManager() {
        return new AccountManager(context);
    }

    @Override
    protected ActionCenterManager createActionCenterManager() {
        return new ActionCenterManager(context);
    }

    @Override
    protected ConfigurationManager createConfigurationManager() {
        return new ConfigurationManager(context);
    }

    @Override
    protected ContactsManager createContactsManager() {
        return new ContactsManager(context);
    }

    @Override
    protected DeviceManager createDeviceManager() {
        return new DeviceManager(context);
    }

    @Override
    protected EncryptionManager createEncryptionManager() {
        return new EncryptionManager(context);
    }

    @Override
    protected AbsManager createLoggerManager() {
        // Fall back to a no-op logger when the native logging library is unavailable
        return SharedLibraryLoader.load() == SharedLibraryLoader.State.LOADED
                ? new LoggerManager(context)
                : new EmptyLoggerManager(context);
    }

    @Override
    protected LoginManager createLoginManager() {
        return new LoginManager(context);
    }

    @Override
    protected ModesManager createModesManager() {
        return new ModesManager(context);
    }

    @Override
    protected PushManager createPushManager() {
        return new PushManager(context);
    }

    @Override
    protected WebApiManager createWebApiManager() {
        return new WebApiManager(context);
    }

    @Override
    protected PinCodeManager createPincodeManager() {
        return new PinCodeManager(context);
    }

    /**
     * Callers receive only the AbsManager base type here; the concrete class comes from the nest
     * package, and the next two hooks follow the same pattern.
     */
    @Override
    protected AbsManager createNestManager() {
        return new NestManagerImpl(context);
    }

    @Override
    protected AbsManager createButterfleyeManager() {
        return new ButterfleyeManagerImpl(context);
    }

    @Override
    protected AbsManager createEnforcementManager() {
        return new EnforcementManagerImpl(context);
    }

    @Override
    protected GeofencingManager createGeofencingManager() {
        return new GeofencingManager(context);
    }

    @Override
    protected SirenManager createSirenManager() {
        return new SirenManager(context);
    }

    @Override
    protected TeloManager createTeloManager() {
        return new TeloManager(context);
    }

    @Override
    protected StorageManager createStorageManager() {
        return new StorageManager(context);
    }

    @Override
    protected AbsManager createProMonitoringManager() {
        return new ProMonitoringManagerImpl(context);
    }
}
