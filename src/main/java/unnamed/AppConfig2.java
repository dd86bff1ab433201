/*
 * Holds an API version string and a timeout of 5 * 60 * 1000 = 300000 milliseconds, five minutes.
 */
package unnamed;

public final class AppConfig2 {
   public static final String apiVersion = "1";
   public static final int timeoutMillis = 5 * 60 * 1000;
}
