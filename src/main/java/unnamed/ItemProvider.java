package unnamed;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemProvider extends Identifiable, Selectable {

    /**
     * Returns the list of items of this provider.
     */
    @NotNull
    List<Item> getItems();

}
