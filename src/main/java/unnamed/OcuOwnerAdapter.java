package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

import java.util.List;

/**
 * Search result list of official-account owners: one row per owner, the name highlighted against
 * the current keyword (set later through setKeyword when built without one).
 */
public class OcuOwnerAdapter extends ContactAdapter4 {

	public OcuOwnerAdapter(Context context, List<ConversationOCUOwner> owners) {
		super(context, owners, null);
	}

	public OcuOwnerAdapter(Context context, List<ConversationOCUOwner> owners, String keyword) {
		super(context, owners, keyword);
	}
}
