package app.threads;

final class PriorityRunnable implements Runnable {

    private final Runnable target;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.target = runnable;
    }

    @Override
    public final void run() {
        // Reset the running thread to the default priority before running the task
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        // The target's own priority changes stay in effect after it returns, since nothing
        // restores them.
        target.run();
    }
}
