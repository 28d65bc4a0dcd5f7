package com.dortevik.hm.core.managers;

import android.content.Context;
import android.util.Log;

import com.dortevik.hm.core.interfaces.IManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide registry that keeps one manager per name, creating each on first request through
 * the factory set in init.
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";

    private static ServiceManager instance;
    private AbsManagerFactory factory;
    private final Map<String, AbsManager> managers = new HashMap<String, AbsManager>();

    private final EventBus eventBus = EventBus.builder().throwSubscriberException(true).build();
    
    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }
    
    /**
     * Gets names of managers that are created on init.
     * @return names of managers
     */
    private String[] getManagerNames() {
        return new String[] {
            "push", 
            "modes", 
            "telo", 
            "logger", 
            "geofencing"
        };
    }

    /**
     * The isRegistered check means an awaiter is registered at most once, however often this is called.
     */
    public static void register(Object awaiter) {
        EventBus eventBus = getInstance().getEventBus();
        if (!eventBus.isRegistered(awaiter)) {
            eventBus.register(awaiter);
        }
    }

    /**
     * Unregisters only when isRegistered reports the awaiter, so a repeat call or one for an unknown awaiter
     * does nothing.
     */
    public static void unregister(Object awaiter) {
        EventBus eventBus = getInstance().getEventBus();
        if (eventBus.isRegistered(awaiter)) {
            eventBus.unregister(awaiter);
        }
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Returns the cached manager for name, creating and caching it on first use. init must run
     * first, or factory is still null here. Synchronized so two threads cannot create the same
     * manager twice.
     */
    public synchronized IManager getManager(String name) {
        Log.d(TAG, "getManager(" + name + ");");
        AbsManager manager = managers.get(name);
        if (manager == null) {
            manager = factory.createManagerByName(name);
            managers.put(name, manager);
        }
        return manager;
    }
    
    /**
     * Creates the manager factory and the startup managers.
     * @param context the context
     */
    public void init(Context context) {
        // The factory has to exist before the startup managers below are requested through
        // getManager.
        factory = new HmManagerFactory(context);
        String[] managerNames = getManagerNames();
        for(String name : managerNames) {
            getManager(name);
        }
    }

    /**
     * The entry is removed even when shutdown reports failure, unlike releaseAll.
     */
    synchronized void releaseManager(String name) {
        AbsManager manager = managers.get(name);
        if (manager != null) {
            manager.shutdown();
        }
        managers.remove(name);
    }

    synchronized void releaseAll() {
        Log.d(TAG, "releaseAll()");
        if (!managers.isEmpty()) {
            // Every manager gets releaseDependencies before the first shutdown call in the loop
            // below.
            for (Map.Entry<String, AbsManager> entry : managers.entrySet()) {
                Log.d(TAG, "releaseDependencies for " + entry.getKey());
                entry.getValue().releaseDependencies();
            }
            // Managers that fail to shut down stay registered.
            Iterator<Map.Entry<String, AbsManager>> it = managers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, AbsManager> entry = it.next();
                Log.d(TAG, "release " + entry.getKey());
                if (entry.getValue().shutdown()) {
                    it.remove();
                }
            }
        }
    }

}
