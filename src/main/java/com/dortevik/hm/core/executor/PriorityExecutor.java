package com.dortevik.hm.core.executor;

import com.dortevik.hm.utils.HMLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityExecutor {

    // ====================================================================
    // Constants

    private static final String TAG = PriorityExecutor.class.getSimpleName();

    /**
     * One thread per available processor, read once when the class loads.
     */
    private static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors();

    // ====================================================================
    // Members

    private final ExecutorService threadPool;
    private final ExecutorService singleThreadExecutor;

    /**
     * Guarded by its own monitor, apart from the lock on the executor itself and the lock on
     * threadPool.
     */
    private final List<ExecutorTask> pendingTasks;
    /**
     * Changed from pool threads in onTaskStarted, onTaskFinished and getNextPendingTask while
     * holding this object's lock, and hasTask reads it under that lock.
     */
    private Set<Integer> runningTaskIds = new HashSet<>();
    private int maxThreads;

    /**
     * Counts tasks that have started but not finished; it gates the choice in execute between
     * running a task now and queuing it.
     */
    private volatile AtomicInteger activeCount;

    /* Turn on to log the work of the thread pool */
    private boolean logEnabled;

    // ====================================================================
    // Constructor

    public PriorityExecutor() {
        this(DEFAULT_POOL_SIZE);
    }

    private PriorityExecutor(int maxThreads) {
        this.maxThreads = maxThreads;
        threadPool = Executors.newFixedThreadPool(maxThreads);
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        pendingTasks = new ArrayList<>();
        activeCount = new AtomicInteger();
    }

    // ====================================================================
    // Public methods

    /**
     * Method which allow you to check whether there are any running or pending
     * tasks with the given ID
     *
     * @param taskId - Task ID which you want to make sure about
     * @return {@code true} if there are some tasks with such ID
     */
    public synchronized boolean hasTask(int taskId) {
        // A task ID counts as present if it is either running or still pending.
        if (runningTaskIds.contains(taskId)) {
            return true;
        }

        for (ExecutorTask pendingTask: pendingTasks) {
            if (pendingTask.getId() == taskId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Method which executes a task or moves it to the pending list if there is no free thread
     *
     * @param taskId - ID of the task
     * @param runnable - actual task to execute
     */
    public void execute(int taskId, Runnable runnable) {
        // Wrap the given task with an error handler, add internal logic and execute it afterwards
        final ExecutorTask task = new ExecutorTask(taskId, runnable);

        /* A lock for synchronizing of an adding pending. It should be done right before
         * checking a number of an active threads and ending with waiting for a task to execute.
         * Otherwise a pending queue can be changed after we call .wait() method */
        synchronized (threadPool) {
            // The check and the wait both happen under the threadPool monitor, so onTaskStarted
            // cannot send its notify before this thread is waiting.
            if (activeCount.get() < maxThreads) {
                try {
                    log("There is a free executor's thread. Executing a task: " + task);
                    threadPool.execute(task);

                    /* A thread of executor will notify a current thread about the actual start
                     * during .onTaskStarted() method, placed in ExecutorTask decorator. */
                    threadPool.wait();
                } catch (InterruptedException e) {
                    // Something are going wrong. Threads are locked and can never be unlocked. Warning.
                    HMLog.errorWithCause(TAG, "An execution queue lock has been interrupted.", e);
                }
            } else {
                log("There is no free thread to execute a task. Move this task to pending: " + task);
                // Once all threads are busy, the task waits here until a finishing task picks it
                // up.
                addPendingTask(task);
            }
        }
    }

    /**
     * A method which allow to clear up all pending jobs of {@code PriorityExecutor}.
     */
    public void clearPendingTasks() {
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                log(this.toString() + ": There are " + pendingTasks.size() + " pending tasks... Removing...");
                pendingTasks.clear();
            }
        }
    }

    // ====================================================================
    // Private methods

    private void log(String message) {
        if (logEnabled) {
            HMLog.debug(TAG, message);
        }
    }

    /**
     * Callback that has been invoked in a job decorator
     *
     * @param task - which task have been started
     */
    static void callTaskStarted(PriorityExecutor executor, ExecutorTask task) {
        executor.onTaskStarted(task);
    }

    /**
     * Callback that has been invoked in a job decorator
     *
     * @param task - which task have been finished
     */
    static void callTaskFinished(PriorityExecutor executor, ExecutorTask task) {
        executor.onTaskFinished(task);
    }

    /**
     * The method which will be called after the task is finished. It should remove a running task
     * from a set of all running tasks and getting the next task to execute from a pending task list.
     *
     * @param task - which task have been finished
     */
    private void onTaskFinished(final ExecutorTask task) {
        log("Task is finished: " + task);

        // The ID is removed even if another task with the same ID is still running, because the
        // set keeps only one entry per ID.
        synchronized (this) {
            runningTaskIds.remove(task.getId());
        }

        // The head of the queue is removed when it is picked, and its ID is marked as running at
        // once, so it still counts in hasTask until it starts.
        ExecutorTask nextTask;
        synchronized (threadPool) {
            activeCount.getAndDecrement();
            nextTask = getNextPendingTask();
        }
        log("Getting the next task to execute...");

        if (nextTask != null) {
            log("The next task to execute is " + nextTask);

            // Executing the next pending task after the finished one
            threadPool.execute(nextTask);
        } else {
            log("The pending list is empty. Nothing to execute.");
        }
    }

    /**
     * The method which will be called after the task is started. It will add the given task to
     * a set of running tasks.
     *
     * @param task - which task have been started
     */
    private void onTaskStarted(final ExecutorTask task) {
        log("Task is started: " + task);

        synchronized (this) {
            runningTaskIds.add(task.getId());
        }
        // Equality is by identity here, so only this exact task object is removed. A pending task
        // that replaced it with the same ID stays in the queue.
        removePendingTask(task);
        activeCount.getAndIncrement();

        /* Waking the last thread which requesting to execute a task in execute() method */
        synchronized (threadPool) {
            // notifyAll wakes every thread waiting in execute, and each of them then returns.
            threadPool.notifyAll();
        }
    }

    /**
     * An adding the pending task method. Setting the given task at the end of a current pending queue.
     * A pending task which has the same ID is replaced by the given one.
     *
     * @param task - which task must be in a pending queue
     */
    private void addPendingTask(ExecutorTask task) {
        synchronized (pendingTasks) {
            boolean exists = false;
            ListIterator<ExecutorTask> it = pendingTasks.listIterator();
            while (it.hasNext()) {
                ExecutorTask currentTask = it.next();
                if (currentTask.getId() == task.getId()) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                // The new task takes the old one's place, so it keeps the old task's position in
                // the queue rather than moving to the end.
                it.set(task);
                log("Existing task with the same ID is found. Replacing...");
            } else {
                pendingTasks.add(task);
                log("A pending task with the same id is not found. Adding a new pending task. " + task);
            }
            log(Arrays.toString(pendingTasks.toArray()));
        }
    }

    private void removePendingTask(ExecutorTask task) {
        synchronized (pendingTasks) {
            log("Removing a task from pending tasks list.");
            pendingTasks.remove(task);
        }
    }

    /**
     * The method which returns the first task of the pending list
     *
     * @return the first pending task or a {@code null} if the list is empty
     */
    private ExecutorTask getNextPendingTask() {
        // The head is removed here, so each pending task is picked only once.
        ExecutorTask nextTask = null;
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                nextTask = pendingTasks.remove(0);
                synchronized (this) {
                    runningTaskIds.add(nextTask.getId());
                }
            }
        }
        return nextTask;
    }

    // ====================================================================
    // Inner classes

    /**
     * The class which represents a service's wrapper around actual task,
     * giving an ability to safe executing and a handling of result.
     */
    private class ExecutorTask extends ErrorDecoratorTask {

        // ====================================================================
        // Members

        private int id;

        // ====================================================================
        // Constructor

        /**
         * A task decorator constructor. Creating a task with further exception handling
         * and execution notification.
         *
         * @param id - task id
         * @param runnable - actual task
         */
        ExecutorTask(int id, Runnable runnable) {
            super(runnable);
            this.id = id;
        }

        // ====================================================================
        // Public methods

        int getId() {
            return id;
        }

        @Override
        public void run() {
            // The order is started, run, then finished. The error wrapper in super.run catches
            // failures, so the finished callback still runs after a task throws.
            PriorityExecutor.callTaskStarted(PriorityExecutor.this, this);
            super.run();
            PriorityExecutor.callTaskFinished(PriorityExecutor.this, this);
        }

        @Override
        public String toString() {
            return getId() + ":" + super.toString();
        }
    }
}
