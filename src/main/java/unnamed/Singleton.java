/*
 * Holds one shared instance, created on the first getInstance call and returned on every later
 * call.
 */
package unnamed;

public class Singleton {
    private static Singleton instance;

    private Singleton() {

    }

    public static Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }

        return instance;
    }
}
