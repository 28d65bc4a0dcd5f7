/*
 * Turns a manager's string key into a manager instance by dispatching to one abstract creation
 * hook per key. Concrete subclasses supply the hooks and can use the stored context to build the
 * managers. Callers only need createManagerByName; the hooks hold all construction details.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import com.dortevik.hm.core.managers.crypto.EncryptionManager;

abstract class AbsManagerFactory {

    /**
     * Package-private so subclasses in this package can pass it on to the managers they build; it
     * is not checked for null here, although AbsManager's constructor rejects a null context.
     */
    Context context;

    AbsManagerFactory(Context context) {
        this.context = context;
    }

    /**
     * Keys must match exactly and case-sensitively: an unknown key such as "Storage" throws
     * IllegalArgumentException naming it, and a null key throws NullPointerException because
     * Java's switch on a String dereferences it. Some keys differ from the hook name, for example
     * "key_store" builds the EncryptionManager and "web" the WebApiManager.
     */
    AbsManager createManagerByName(String name) {
        switch (name) {
            case "config":
                return createConfigurationManager();
            case "logger":
                return createLoggerManager();
            case "key_store":
                return createEncryptionManager();
            case "storage":
                return createStorageManager();
            case "push":
                return createPushManager();
            case "account":
                return createAccountManager();
            case "action_center":
                return createActionCenterManager();
            case "device":
                return createDeviceManager();
            case "siren":
                return createSirenManager();
            case "modes":
                return createModesManager();
            case "nest":
                return createNestManager();
            case "butterfleye":
                return createButterfleyeManager();
            case "pincode":
                return createPincodeManager();
            case "enforcement":
                return createEnforcementManager();
            case "telo":
                return createTeloManager();
            case "login":
                return createLoginManager();
            case "contacts":
                return createContactsManager();
            case "pro_monitoring":
                return createProMonitoringManager();
            case "web":
                return createWebApiManager();
            case "geofencing":
                return createGeofencingManager();
            default:
                throw new IllegalArgumentException("There is no manager associated with name: " + name);
        }
    }


    protected abstract StorageManager createStorageManager();

    protected abstract EncryptionManager createEncryptionManager();

    protected abstract PushManager createPushManager();

    /**
     * Typed only as AbsManager, like the nest, butterfleye, pincode, enforcement and
     * pro-monitoring hooks, so callers must cast the result to the interface they need.
     */
    protected abstract AbsManager createLoggerManager();

    protected abstract AbsManager createProMonitoringManager();

    protected abstract ConfigurationManager createConfigurationManager();

    protected abstract SirenManager createSirenManager();

    protected abstract ModesManager createModesManager();

    protected abstract ActionCenterManager createActionCenterManager();

    protected abstract ContactsManager createContactsManager();

    protected abstract TeloManager createTeloManager();

    protected abstract LoginManager createLoginManager();

    protected abstract AbsManager createNestManager();

    protected abstract AbsManager createButterfleyeManager();

    protected abstract AbsManager createPincodeManager();

    protected abstract AbsManager createEnforcementManager();

    protected abstract AccountManager createAccountManager();

    protected abstract DeviceManager createDeviceManager();

    protected abstract WebApiManager createWebApiManager();

    protected abstract GeofencingManager createGeofencingManager();
}
