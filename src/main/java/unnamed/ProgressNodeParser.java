/*
 * Builds a progress card node from a JSON object. populateNode first fills the common node fields
 * using the card data, and then the title, count and total, percent position, unit, two colors and
 * three flags are copied onto the node. A null object yields no node.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardProgressNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class ProgressNodeParser extends CardNodeParser {
	@Nullable
	@Override
	public MXCardNode createNode(Context context, ResourceRegistry registry, CardData cardData, ParagraphNode currentNode, JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		MXCardProgressNode progressNode = new MXCardProgressNode();
		populateNode(progressNode, jsonObject, cardData);
		String title = jsonObject.getString("title");
		// Fastjson's getIntValue gives 0 for a missing key and getBooleanValue gives false, so
		// absent numbers and flags fall back to defaults instead of failing; missing strings come
		// back null.
		int count = jsonObject.getIntValue("count");
		int total = jsonObject.getIntValue("total");
		// The key is read exactly as spelled here, so the JSON must use the same spelling.
		String percentPositin = jsonObject.getString("percentPositin");
		String unit = jsonObject.getString("unit");
		String defaultColor = jsonObject.getString("defaultColor");
		String activeColor = jsonObject.getString("activeColor");
		boolean isShowPercent = jsonObject.getBooleanValue("showPercent");
		boolean isAnimation = jsonObject.getBooleanValue("isAnimation");
		boolean isActive = jsonObject.getBooleanValue("active");
		progressNode.setTitle(title);
		progressNode.setCount(count);
		progressNode.setTotal(total);
		progressNode.setPercentPositin(percentPositin);
		progressNode.setUnit(unit);
		progressNode.setDefaultColor(defaultColor);
		progressNode.setActiveColor(activeColor);
		progressNode.setActive(isActive);
		progressNode.setShowPercent(isShowPercent);
		progressNode.setAnimation(isAnimation);
		return progressNode;
	}
}
