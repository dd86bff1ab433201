/*
 * Serves a feature list and link-keyed modules that are given at construction and held by
 * reference.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class RegistryImpl implements Registry {
    private final List<Feature> features;
    private final Map<String, LinkCard> modules;

    public RegistryImpl(List<Feature> features, Map<String, LinkCard> modules) {
        this.features = features;
        this.modules = modules;
    }

    @Override
    public List<Feature> getFeatures() {
        return features;
    }

    @Override
    public LinkCard getModule(String link) {
        // For a link with no stored module this returns null, as Map.get does.
        return modules.get(link);
    }
}
