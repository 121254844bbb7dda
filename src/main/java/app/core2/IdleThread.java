package app.core2;

public final class IdleThread extends Thread
{
    // parks the thread at the lowest priority until it is interrupted
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        // wait() in a loop absorbs spurious wakeups; only an interrupt ends run.
        synchronized (this) { try { while (true) this.wait(); } catch (final InterruptedException sink) {} } }

    public IdleThread(ThreadGroup group, String name) { super(group, name); }
}
