/*
 * Holds a group's name and its list of shape models as they are passed, with no copying or checks,
 * and returns both unchanged.
 */
package unnamed;

import java.util.List;

/**
 * A named group of shape models.
 */
public class ContentGroupModel {
    private final String name;
    private final List<ContentModel> items;

    public ContentGroupModel(String name, List<ContentModel> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<ContentModel> getItems() {
        return items;
    }
}
