package app.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks one after another on a single worker thread, in the order they were given. */
public final class AsyncTaskRunner {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(AsyncTaskBase task) {
        executor.execute(() -> {
            Object result = task.doInBackground();
            task.handler.post(new AsyncCallback(task, result, 1));
        });
    }
}
