/*
 * Wall-clock source; subclasses can override currentTimeMillis to supply other times.
 */
package unnamed;

public class SystemClock2 {

    public static final SystemClock2 INSTANCE = new SystemClock2();

    protected SystemClock2() {}

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
