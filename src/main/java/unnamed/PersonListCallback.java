/*
 * Receives the list of person records once they have been loaded.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.util.List;

public interface PersonListCallback {
    public void onPersonsLoaded(List<WBPersonPO> list);
}
