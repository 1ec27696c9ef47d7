/*
 * Creates threads named "<prefix>-<pool>-thread-<n>" in one thread group, counting n up from 1
 * within each factory, all non-daemon and at normal priority.
 */
package rich;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger poolNumber = new AtomicInteger(1);
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    public final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        SecurityManager securityManager = System.getSecurityManager();
        // The group comes from the security manager when one is installed, otherwise from the
        // thread building the factory.
        this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        // A null or blank prefix becomes "pool"; poolNumber belongs to each factory, so the middle
        // number is 1, giving e.g. "pool-1-thread-1".
        if (namePrefix == null || "".equals(namePrefix.trim())) {
            namePrefix = "pool";
        }

        this.namePrefix = namePrefix + "-" + this.poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 leaves the choice to the VM.
        Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
        // Threads are always non-daemon and run at normal priority, whatever the creating
        // thread's settings.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }

        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }

        return t;
    }
}
