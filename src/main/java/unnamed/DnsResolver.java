package unnamed;

import android.content.Context;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Looks up a host's address with the system resolver, giving up after a time limit.
 */
public final class DnsResolver {

    /** The outcome of a lookup: whether it succeeded and the address found. */
    public static final class Result {
        public final boolean success;
        public final String address;

        Result(boolean success, String address) {
            this.success = success;
            this.address = address;
        }

        @Override
        public String toString() {
            return "Result{success=" + success + ", address=" + address + "}";
        }
    }

    private static final DnsResolver INSTANCE = new DnsResolver();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;

    private DnsResolver() {
    }

    public static DnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The host's first address, or a failed result when it is not found within timeoutMillis. */
    public Result resolve(final String host, long timeoutMillis) {
        if (host == null || host.isEmpty()) {
            return new Result(false, null);
        }
        Future<InetAddress> lookup = executor.submit(() -> InetAddress.getByName(host));
        try {
            InetAddress address = lookup.get(timeoutMillis, TimeUnit.MILLISECONDS);
            return new Result(true, address.getHostAddress());
        } catch (Exception e) {
            lookup.cancel(true);
            return new Result(false, null);
        }
    }
}
