package com.dortevik.hm.core.executor;

import com.dortevik.hm.core.utils.ThreadUtils;
import com.dortevik.hm.utils.HMLog;

/**
 * Class that is responsible for handling of an uncaught exceptions during the execution of any task of {@link PriorityExecutor} thread pool
 */
class ErrorDecoratorTask implements Runnable {

    private static final String TAG = ErrorDecoratorTask.class.getSimpleName();

    private Runnable runnable;

    /**
     * Creating a task with further exception handling
     *
     * @param runnable - base task to execute
     */
    public ErrorDecoratorTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            // Throwable is caught, not only Exception, so that errors are also passed on.
            runnable.run();
        } catch (final Throwable throwable) {
            // An exception have been thrown. That means that something goes wrong during the thread pool's operation.
            // We can't just swallow this error, that's why we should propagate it to a main thread.
            HMLog.errorWithCause(TAG, "Error has been occurred during task execution. ", throwable);
            // The error is thrown again on the main thread so that it crashes the app visibly,
            // rather than dying quietly inside a pool thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException(throwable);
                }
            });
        }
    }
}
