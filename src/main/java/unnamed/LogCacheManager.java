/*
 * Sets up and writes a local log cache. initCache fills a shared config object from the static
 * limits, adds a device-info handler, a default key and an IntervalGate, then hands the config to
 * g2.c. persistEntry writes one LocationLog entry, keyed by the current time, through g2.b. Both
 * methods do their work inside a Runnable given to submit. Any Throwable there is passed to i1.s
 * with two tags and never reaches the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.col.n3.g1;
import com.amap.api.col.n3.g2;
import com.amap.api.col.n3.h1;
import com.amap.api.col.n3.h2;
import com.amap.api.col.n3.i1;
import com.amap.api.col.n3.u0;
import com.amap.api.col.n3.y0;

import java.lang.ref.WeakReference;

/**
 * @Description: 缓存管理
 */
public class LogCacheManager {
    static int sizeLimit = 1000; //缓存条数
    /**
     * initCache multiplies this by 1024, giving 10,240 for CacheSettings; maxCacheSize gives
     * 20,480 the same way.
     */
    private static int minCacheSize = 10; //最小缓存文件大小
    static int maxCacheSize = 20; //各文件内容最大大小
    static boolean logEnabled = false; //是否打印log
    private static WeakReference<DownloadTask3> configRef;

    /**
     * 设置缓存条数及是否打印log
     */
    @Deprecated
    public synchronized static void setLogConfig(final int size, final boolean enabled) {
        sizeLimit = size;
        logEnabled = enabled;
    }

    /**
     * 初始化缓存配置
     */
    public static void initCache(final Context context) {
        i1.t().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadTask3 config = h2.b(configRef);
                    // The size argument is 1024 * 2048 = 2,097,152.
                    h2.c(context, config, h1.h, sizeLimit, 1024 * 2048, "6");

                    // 1000 * 60 * 240 = 14,400,000; this value goes to IntervalGate below.
                    config.count = 1000 * 60 * 240;
                    // The handler is built only when none is set, so a later initCache keeps the
                    // first handler and its random string from g1.b(10).
                    if (config.responseHandler == null) {
                        CipherCodec aesCrypt = new CipherCodec(new TransformingCipher(new ByteTransformer()));
                        config.responseHandler = new DeviceInfoHandler(new DeviceInfoBuilder(
                                context,
                                new DeviceInfoFormatter(),
                                aesCrypt,
                                new String(g1.b(10)),
                                u0.i(context),
                                y0.J(context),
                                y0.B(context),
                                y0.w(context),
                                y0.h(),
                                Build.MANUFACTURER,
                                Build.DEVICE,
                                y0.M(context),
                                u0.f(context),
                                Build.MODEL,
                                u0.g(context),
                                u0.e(context)));
                    }
                    // A null or empty key falls back to "fKey", so IntervalGate always gets a
                    // non-empty key.
                    if (TextUtils.isEmpty(config.cacheKey)) {
                        config.cacheKey = "fKey";
                    }

                    config.progressListener = new IntervalGate(context, config.count, config.cacheKey,
                            new CacheSettings(context, logEnabled, minCacheSize*1024,maxCacheSize*1024));
                    g2.c(config);
                } catch (final Throwable e) {
                    i1.s(e, "ofm", "uold");
                }
            }
        });
    }

    public synchronized static void persistEntry(final LocationLog locationLog, final Context context) {
        i1.t().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The outer synchronized only guards the submit call. This lock serializes the
                    // writes themselves with each other and with setLogConfig. The initCache body
                    // does not take this lock.
                    synchronized (LogCacheManager.class) {
                        // 新增日志
                        String key = Long.toString(System.currentTimeMillis());
                        DownloadTask3 config = h2.b(configRef);
                        h2.c(context, config, h1.h, sizeLimit, 1024 * 2048, "6");
                        // The codec is created once and then reused by later entries on the same
                        // config.
                        if (config.config == null) {
                            config.config = new CipherCodec(new TransformingCipher(new ByteTransformer(new TransformingCipher())));
                        }
                        g2.b(key, locationLog.getContent(), config);
                    }
                } catch (final Throwable e) {
                    i1.s(e, "ofm", "aple");
                }

            }
        });
    }

}
