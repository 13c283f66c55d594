package net.deepos.android.task;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): the one
 * queue of background tasks. The feedback list only holds it; no task is queued.
 */
public class TaskQueue {

    private static final TaskQueue INSTANCE = new TaskQueue();

    public static TaskQueue getInstance() {
        return INSTANCE;
    }
}
