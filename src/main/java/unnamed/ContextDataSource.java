/*
 * Contract for sources that take an Android Context in init and load items from one.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ContextDataSource {

    void init(final Context context);

    List<ContextItem> loadItems(final Context context);
}
