package app.handlers;

import com.nortetra.talkit.MainActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Wakes the threads waiting on the activity's lock condition whenever a property changes. */
public final class ConditionSignalListener implements PropertyChangeListener {
    public final MainActivity activity;

    public ConditionSignalListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        MainActivity activity = this.activity;
        // Condition methods require the associated lock to be held, so it is taken around
        // signalAll. Every waiter is woken, not just one.
        activity.lock.lock();
        activity.lockCondition.signalAll();
        activity.lock.unlock();
    }
}
