package app.handlers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nortetra.talkit.MainActivity;

/**
 * Tracks the binding of MainActivity to TalkItService.
 */
final public class TalkItServiceConnection implements ServiceConnection {
    public final MainActivity activity;
    public TalkItServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    // Called when the service is connected
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Cast the IBinder and get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        // The service reference is stored before bound is set and before the engine check, which
        // may use it.
        activity.service = binder.service;
        activity.bound = true;

        activity.checkTtsEngine(false);
    }

    // Called when the service is disconnected
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service's connection is lost unexpectedly, so the stale
        // reference is dropped.
        activity.service = null;
        activity.bound = false;
    }
}
