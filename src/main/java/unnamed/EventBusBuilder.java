package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.android.AndroidLogger;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Creates EventBus instances with custom parameters and also allows to install a custom default EventBus instance.
 */
public class EventBusBuilder {
    /**
     * One cached thread pool is shared by every bus built without executorService(...), so such
     * buses share its threads, which it creates on demand.
     */
    private final static ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    boolean logSubscriberExceptions = true;
    boolean logNoSubscriberMessages = true;
    boolean sendSubscriberExceptionEvent = true;
    boolean sendNoSubscriberEvent = true;
    boolean throwSubscriberException;
    boolean eventInheritance = true;
    boolean ignoreGeneratedIndex;
    boolean strictMethodVerification;
    ExecutorService executorService = DEFAULT_EXECUTOR;
    List<Class<?>> ignoredClasses;
    List<SubscriberInfoIndex> subscriberIndexes;
    Logger logger;
    MainThreadSupport mainThreadSupport;

    EventBusBuilder() {
    }

    /**
     * Default: true
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder logSubscriberExceptions(boolean logSubscriberExceptions) {
        this.logSubscriberExceptions = logSubscriberExceptions;
        return this;
    }

    /**
     * Default: true
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder logNoSubscriberMessages(boolean logNoSubscriberMessages) {
        this.logNoSubscriberMessages = logNoSubscriberMessages;
        return this;
    }

    /**
     * Default: true
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder sendNoSubscriberEvent(boolean sendNoSubscriberEvent) {
        this.sendNoSubscriberEvent = sendNoSubscriberEvent;
        return this;
    }

    /**
     * Default: true
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder sendSubscriberExceptionEvent(boolean sendSubscriberExceptionEvent) {
        this.sendSubscriberExceptionEvent = sendSubscriberExceptionEvent;
        return this;
    }

    /**
     * 默认: false
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder throwSubscriberException(boolean throwSubscriberException) {
        this.throwSubscriberException = throwSubscriberException;
        return this;
    }

    /**
     * 默认: true
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder eventInheritance(boolean eventInheritance) {
        this.eventInheritance = eventInheritance;
        return this;
    }

    /**
     * 设置自定义的执行器服务，默认使用共享的缓存线程池。
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder executorService(ExecutorService executorService) {
        this.executorService = executorService;
        return this;
    }

    /**
     * 添加一个索引。
     *
     * @return The same builder instance for a fluent "builder chain"
     */
    public EventBusBuilder addIndex(SubscriberInfoIndex index) {
        // The list is created on first use; null means no index was added. Duplicates are not
        // filtered and the order of adding is kept.
        if (subscriberIndexes == null) {
            subscriberIndexes = new ArrayList<SubscriberInfoIndex>();
        }
        subscriberIndexes.add(index);
        return this;
    }

    /**
     * Set a specific log handler for all EventBus logging.
     */
    public EventBusBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public EventBusBuilder ignoreGeneratedIndex(boolean ignoreGeneratedIndex) {
        this.ignoreGeneratedIndex = ignoreGeneratedIndex;
        return this;
    }

    public EventBusBuilder strictMethodVerification(boolean strictMethodVerification) {
        this.strictMethodVerification = strictMethodVerification;
        return this;
    }

    public EventBusBuilder addIgnoredClass(Class<?> clazz) {
        // Created lazily like the index list; null means no class is ignored.
        if (ignoredClasses == null) {
            ignoredClasses = new ArrayList<Class<?>>();
        }
        ignoredClasses.add(clazz);
        return this;
    }

    /**
     * Each call makes a new EventBus from the builder's current fields, so the builder can be
     * reused or changed between builds.
     */
    public EventBus build() {
        return toServedBuilder().build();
    }

    /**
     * 只能配置一次
     */
    public EventBus installDefaultEventBus() {
        // The served builder installs under the EventBus.class monitor and throws when a default
        // instance already exists.
        return toServedBuilder().installDefaultEventBus();
    }

    /**
     * The served EventBus is built only through its own builder, so this builder's settings are
     * handed over to one.
     */
    private org.greenrobot.eventbus.EventBusBuilder toServedBuilder() {
        org.greenrobot.eventbus.EventBusBuilder builder = EventBus.builder()
                .logSubscriberExceptions(logSubscriberExceptions)
                .logNoSubscriberMessages(logNoSubscriberMessages)
                .sendSubscriberExceptionEvent(sendSubscriberExceptionEvent)
                .sendNoSubscriberEvent(sendNoSubscriberEvent)
                .throwSubscriberException(throwSubscriberException)
                .eventInheritance(eventInheritance)
                .ignoreGeneratedIndex(ignoreGeneratedIndex)
                .strictMethodVerification(strictMethodVerification)
                .executorService(executorService)
                .logger(createLogger());
        if (ignoredClasses != null) {
            for (Class<?> clazz : ignoredClasses) {
                builder.skipMethodVerificationFor(clazz);
            }
        }
        if (subscriberIndexes != null) {
            for (SubscriberInfoIndex index : subscriberIndexes) {
                builder.addIndex(index);
            }
        }
        return builder;
    }

    /**
     * A RuntimeException from the main-looper lookup is turned into null, so callers treat it the
     * same as having no main looper.
     */
    Object getAndroidMainLooper() {
        try {
            return Looper.getMainLooper();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * An explicit logger always wins. The Android logger is used only when it is available and a
     * main looper is found; otherwise it falls back to DefaultLogger.
     */
    Logger createLogger() {
        if (logger != null) {
            return logger;
        }
        if (AndroidLogger.isAndroidLogAvailable() && getAndroidMainLooper() != null) {
            return new AndroidLogger("EventBus");
        } else {
            return new Logger.SystemOutLogger();
        }
    }

    /**
     * This may return null, either off Android or when no main looper is found, so callers must
     * handle having no main-thread support.
     */
    MainThreadSupport createMainThreadSupport() {
        if (mainThreadSupport != null) {
            return mainThreadSupport;
        } else if (AndroidLogger.isAndroidLogAvailable()) {
            Object looperOrNull = getAndroidMainLooper();
            return looperOrNull == null ? null : new MainThreadSupport.AndroidHandlerMainThreadSupport((Looper) looperOrNull);
        } else {
            return null;
        }
    }
}
