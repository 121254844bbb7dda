/*
 * Lazily builds one shared TaggedDispatcher; the null check and the creation both run under the
 * INSTANCE lock, so concurrent first calls create only one.
 */
package app.core;

import android.content.Context;

import app.handlers.TaggedDispatcher;

public final class DatabaseHolder {
    public static final DatabaseHolder INSTANCE = new DatabaseHolder();
    public TaggedDispatcher database = null;

    public static TaggedDispatcher getDatabase(Context appContext) {
        DatabaseHolder holder = INSTANCE;
        synchronized (holder) {
            if (holder.database == null) {
                // Prefers the application context, so the shared instance does not hold on to a
                // shorter-lived context.
                if (appContext.getApplicationContext() != null) {
                    appContext = appContext.getApplicationContext();
                }
                holder.database = new TaggedDispatcher(4, appContext);
            }
            return holder.database;
        }
    }
}
