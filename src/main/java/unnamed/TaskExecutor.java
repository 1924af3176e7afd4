package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tagged tasks on a background pool; cancelByTag drops the queued and interrupts the running
 * tasks of a tag.
 */
public final class TaskExecutor {
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final List<Task> tasks = new CopyOnWriteArrayList<>();

    private TaskExecutor() {
    }

    public static void submit(Task task) {
        tasks.add(task);
        task.future = pool.submit(() -> {
            try {
                task.execute();
            } finally {
                tasks.remove(task);
            }
        });
    }

    public static void cancelByTag(String tag) {
        for (Task task : tasks) {
            if (task.tag.equals(tag) && task.future != null) {
                task.future.cancel(true);
                tasks.remove(task);
            }
        }
    }

    /** A unit of background work with the tag it can be cancelled by. */
    public abstract static class Task {
        final String tag;
        volatile Future<?> future;

        public Task(String tag, String extra) {
            this.tag = tag;
        }

        public abstract void execute();
    }
}
