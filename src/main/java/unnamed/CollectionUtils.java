package unnamed;

import java.util.Collection;

/**
 * Description:
 * <Collection  工具类>
 *
 */
public class CollectionUtils {

    /**
     * 判断 <Collection> 是否为空
     *
     * @param collection Collection
     * @return boolean
     */
    public static <T> boolean isEmpty(Collection<T> collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }

}
