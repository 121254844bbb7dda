package app.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A job whose doInBackground runs on a worker thread of AsyncTaskRunner; onProgressUpdate and
 * onPostExecute run on the main thread, posted through handler.
 */
public abstract class AsyncTaskBase {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean cancelled;

    public abstract Object doInBackground();

    public abstract void onProgressUpdate(Integer progress);

    public abstract void onPostExecute(Object result);
}
