/*
 * Static wrappers that each make one Android platform call. They cover notification channels, job
 * work items and enqueueing, color components, the configuration color mode, notification channel
 * ids and receiver registration.
 */
package app.handlers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;

import com.nortetra.talkit.MainActivity;

public abstract class PlatformHelper {

    static public NotificationChannel createChannel(final String id, final CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    static public NotificationChannel createDefaultChannel(final String name) {
        // Uses a fixed channel id and low importance, while createChannel takes its id from the
        // caller and uses default importance.
        return new NotificationChannel("com.nortetra.talkit.free", name, NotificationManager.IMPORTANCE_LOW);
    }

    static public JobWorkItem createWorkItem(final Intent work) {
        return new JobWorkItem(work);
    }

    /**
     * Component indices follow the Color's color space; in RGB spaces index 0 is red and index 1
     * is green.
     */
    static public float getRed(final Color col) {
        return col.getComponent(0);
    }

    static public float getGreen(final Color col) {
        return col.getComponent(1);
    }

    static public void noop() {
    }

    static public void setChannelId(final Notification.Builder builder, final String channelId) {
        builder.setChannelId(channelId);
    }

    static public void enqueueWork(final JobScheduler scheduler, final JobInfo job, final JobWorkItem work) {
        scheduler.enqueue(job, work);
    }

    static public void setColorMode(final Configuration config, final int colorMode) {
        // Writes the field on the given Configuration only; nothing here applies that
        // configuration anywhere.
        config.colorMode = colorMode;
    }

    static public void registerReceiver(final MainActivity activity, final ConnectivityReceiver receiver, final IntentFilter intentFilter) {
        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps.
        activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}
