/*
 * Creates threads from the JDK default factory, wraps each task so it first runs at default
 * Android priority, and gives every thread the same name.
 */
package app.threads;

import util.ArgChecks;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String threadName;

    public NamedThreadFactory(String name) {
        // Rejecting null here keeps setName in newThread from failing later.
        ArgChecks.checkNotNull(name, "Name must not be null");
        this.threadName = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        final PriorityRunnable runnableWrapper = new PriorityRunnable(r, android.os.Process.THREAD_PRIORITY_DEFAULT);
        final Thread result = defaultFactory.newThread(runnableWrapper);
        // Every thread from this factory gets the identical name, so names don't tell threads
        // apart.
        result.setName(threadName);
        return result;
    }
}
