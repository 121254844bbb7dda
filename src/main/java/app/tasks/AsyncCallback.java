package app.tasks;

/** Hands a task's progress (kind 0) or result (kind 1) to it on the main thread. */
public final class AsyncCallback implements Runnable {
    public final AsyncTaskBase task;
    public final Object value;
    public final int kind;

    public AsyncCallback(AsyncTaskBase task, Object value, int kind) {
        this.task = task;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            task.onProgressUpdate((Integer) value);
        } else {
            task.onPostExecute(value);
        }
    }
}
