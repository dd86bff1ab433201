/*
 * Gives the feature list and looks up a LinkCard by link.
 */
package unnamed;

import java.util.List;

public interface Registry {

    List<Feature> getFeatures();

    LinkCard getModule(String link);
}
