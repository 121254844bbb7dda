package app.handlers;

import java.beans.PropertyChangeSupport;

/**
 * The status of the chunk being synthesized to a file: 0 is success, a negative value an error
 * code. Setting it marks the chunk finished and tells the listeners (ConditionSignalListener).
 */
public final class StatusHolder {
    public final PropertyChangeSupport support = new PropertyChangeSupport(this);
    public int status;
    public boolean finished;

    public synchronized int getStatus() {
        return status;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public void setStatus(int value) {
        synchronized (this) {
            status = value;
            finished = true;
        }
        support.firePropertyChange("status", null, value);
    }
}
