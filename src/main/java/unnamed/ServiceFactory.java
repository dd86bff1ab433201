/*
 * Abstract factory whose subclasses create a DatabaseHelper2 from a context and a version string.
 */
package unnamed;

import android.content.Context;

public abstract class ServiceFactory {

    public abstract DatabaseHelper2 createService(Context context , String version);
}
