package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The views of plugin messages inside a forward detail, by plugin key: a contact card
 * ("contact_card") and a location ("mx_location").
 */
public class ItemViewRegistry {

    private final Map<String, ItemViewCreator<ItemData2>> creators = new HashMap<>();

    public ItemViewRegistry() {
        register("contact_card", new BusinessCardHolder());
        register("mx_location", new LocationCardRenderer());
    }

    public void register(String key, ItemViewCreator<ItemData2> creator) {
        creators.put(key, creator);
    }

    /** The view creator of the plugin key, or null. */
    public ItemViewCreator<ItemData2> findCreator(String key) {
        return creators.get(key);
    }
}
