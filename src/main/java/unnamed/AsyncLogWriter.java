/*
 * Hands log strings to CacheFiles, either on the calling thread through writeLog or inside
 * Runnables passed to submit on the object that r1.d().c() returns. clearLogAsync follows the same
 * path with CacheFiles.clear. Every path catches any Throwable and passes it to i1.s with its own
 * tag, so a failure inside save or clear is not rethrown.
 */
package unnamed;

public final class AsyncLogWriter {

    public static void writeLog(String str) {

        try {
            CacheFiles.save(str);

        } catch (Throwable t) {
            com.amap.api.col.n3.i1.s(t, "po", "cf");
        }
    }

    public final void writeLogAsync(String str) {
        com.amap.api.col.n3.r1.d().c().submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    CacheFiles.save(str);
                } catch (Throwable t) {
                    com.amap.api.col.n3.i1.s(t, "po", "cfa");
                }
            }
        });
    }

    public final void clearLogAsync(String str) {
        com.amap.api.col.n3.r1.d().c().submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    CacheFiles.clear(str);
                } catch (Throwable t) {
                    com.amap.api.col.n3.i1.s(t, "po", "cda");
                }
            }
        });
    }

    /**
     * The shared instance is created when this holder class is first used.
     */
    static final class SingletonHolder {
        public static AsyncLogWriter INSTANCE = new AsyncLogWriter();
    }
}
