/*
 * Gives each manager a non-null Android context, its own PriorityExecutor for background work and
 * the EventBus obtained from ServiceManager; subclasses queue tasks with postWithPriority and
 * publish results on that bus.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;

import com.dortevik.hm.core.executor.PriorityExecutor;
import com.dortevik.hm.core.interfaces.IManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Base abstract class all managers should inherited from.
 */
public abstract class AbsManager implements IManager {

    private Context context;

    private EventBus service;

    protected PriorityExecutor executor;

    /**
     * Rejects a null context before anything else is built, so every constructed manager has a
     * context and an executor.
     */
    public AbsManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Passed context should not be null!");
        }
        this.context = context;
        executor = new PriorityExecutor();
        service = ServiceManager.getInstance().getEventBus();
    }

    protected Context getContext() {
        return context;
    }

    protected EventBus getService() {
        return service;
    }

    protected void releaseDependencies() {
    }

    protected void postWithPriority(int priority, Runnable runnable) {
        executor.execute(priority, runnable);
    }

    /**
     * Package-private teardown hook: asks the executor to clear pending tasks and returns true
     * unconditionally.
     */
    boolean shutdown() {
        executor.clearPendingTasks();
        return true;
    }
}
