/*
 * Creates non-daemon threads with a shared prefix and a running number. The threads are placed in
 * the security manager's group when one is installed, and in the creating thread's group
 * otherwise.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private static final boolean daemon = false;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;


    public NamedThreadFactory() {
        // Each no-arg factory takes the next pool number, so factories made one after another get
        // distinct prefixes ending in 1, 2, and so on.
        this("amap-threadpool-" + POOL_NUMBER.getAndIncrement());
    }


    public NamedThreadFactory(String name) {
        // An empty or null name gives an empty prefix, so threads are named just 1, 2, 3.
        namePrefix = TextUtils.isEmpty(name) ? "" : name + "-thread-";
        SecurityManager s = System.getSecurityManager();
        group = (s == null) ? Thread.currentThread().getThreadGroup() : s.getThreadGroup();
    }


    @Override
    public final Thread newThread(Runnable r) {
        String closeName = namePrefix + threadNumber.getAndIncrement();
        // A stack size of 0 lets the JVM use its default.
        Thread t = new Thread(group, r, closeName, 0);
        t.setDaemon(daemon);
        return t;
    }
}
