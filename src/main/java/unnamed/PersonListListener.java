package unnamed;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.util.List;

/**
 * Receives the people picked for a mention.
 */
public interface PersonListListener {
    void onPersonsSelected(List<WBPersonPO> members);
}
