/*
 * Builds the view for a card's buttons node, or returns null when the node is the wrong type, is
 * hidden or has no children. In "list" mode, each button child becomes an inflated row with a
 * label and an arrow. A click on the row either reports the click right away or first launches the
 * button's link. In any other mode, the children are drawn by factories looked up from the render
 * context: fewer than three sit side by side, and three or more are stacked. Both report callbacks
 * remove the component's CardMessageCache entry, which createView checks to decide whether a row
 * is clickable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.card.node.MXCardButtonNode;
import com.welbefen.kit.internal.card.node.MXCardButtonsNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.List;

public class CardButtonsRenderer extends CardNodeRenderer {


    @Nullable
    @Override
    public View createView(final Context context, final CardRenderContext
            renderContext, final CardData data, final MXCardNode node) {

        // Both guards return null rather than an empty layout, so a mismatched or hidden node
        // produces no view at all.
        if (!(node instanceof MXCardButtonsNode)) {

            return null;
        }

        if (!node.isDisplay()) {

            return null;
        }

        MXCardButtonsNode buttonsNode = (MXCardButtonsNode) node;

        String mode = buttonsNode.getMode();
        List<MXCardNode> contentNodes = buttonsNode.getContents();

        if (contentNodes == null || contentNodes.isEmpty()) {

            return null;
        }

        LinearLayout linearLayout = new LinearLayout(context);

        // Only the exact string "list" selects row mode; a null or any other mode goes to the
        // factory-based layout.
        if (TextUtils.equals(mode,
                "list")) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // Children that are not button nodes are skipped, so they produce no row in list mode.
            for (int i = 0; i < contentNodes.size(); i++) {

                MXCardNode childNode = contentNodes.get(i);
                if (childNode instanceof MXCardButtonNode) {

                    final String json = data.getExtraType();
                    final String cardId = data.getCardId();
                    final String nodeType = node.getType();
                    final String componentId = childNode.getId();

                    View itemView = View.inflate(context,
                            R.layout.mx_card_button_list_item_layout,
                            null);
                    View topLineView = itemView.findViewById(R.id.mx_card_button_list_mode_top_line);
                    View bottomLineView = itemView.findViewById(R.id.mx_card_button_list_mode_bottom_line);
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.mx_card_list_button_label);
                    ImageView arrowImageView = (ImageView) itemView.findViewById(R.id.mx_card_list_button_arrow_icon);
                    ImageView loadingIcon = (ImageView) itemView.findViewById(R.id.mx_card_list_button_loading_icon);

                    // Divider lines are hidden on the first and last rows and shown on the middle
                    // ones. With three rows only row 1 shows them, and with one or two rows none
                    // do.
                    if (i == 0 || i == contentNodes.size() - 1) {

                        topLineView.setVisibility(View.GONE);
                        bottomLineView.setVisibility(View.GONE);
                    } else {

                        topLineView.setVisibility(View.VISIBLE);
                        bottomLineView.setVisibility(View.VISIBLE);
                    }

                    MXCardButtonNode buttonNode = (MXCardButtonNode) childNode;
                    titleTextView.setText(buttonNode.getLabel());

                    boolean disabled = buttonNode.isDisabled();

                    String color = buttonNode.getColor();

                    // Disabled rows get a fixed translucent text color and a tinted arrow, and
                    // they get no click listener.
                    if (disabled) {
                        titleTextView.setTextColor(Color.parseColor("#660A0D17"));

                        // mutate gives this row its own drawable state, so the color filter does
                        // not tint the shared arrow icon used elsewhere.
                        Drawable drawable = context.getDrawable(R.drawable.mx_card_view_right_icon)
                                .mutate();

                        drawable.setColorFilter(Color.parseColor("#660A0D17"),
                                PorterDuff.Mode.DST_IN);
                        arrowImageView.setBackground(drawable);
                    } else {
                        // Falls back to the default dark color when the node's color is empty. It
                        // also falls back when parseColor throws on text it cannot read, because
                        // that exception is swallowed.
                        int colorInt = Color.parseColor("#0A0D17");
                        if (!TextUtils.isEmpty(color)) {

                            try {
                                colorInt = Color.parseColor(color);
                            } catch (Exception e) {
                            }
                        }
                        titleTextView.setTextColor(colorInt);

                        Drawable drawable = context.getDrawable(R.drawable.mx_card_view_right_icon)
                                .mutate();

                        arrowImageView.setBackground(drawable);

                        // Keyed by card id, node type and component id, the same three values the
                        // report callbacks use to remove the entry.
                        String json2 = CardMessageCache.getJson(cardId,
                                nodeType,
                                componentId);

                        // Only clickable while no click for this component is pending
                        if (TextUtils.isEmpty(json2)) {
                            itemView.setOnClickListener(v1 -> handleButtonClick(childNode,
                                    cardId,
                                    componentId,
                                    json,
                                    context,
                                    nodeType,
                                    v1));
                        }
                    }

                    linearLayout.addView(itemView);
                }
            }

        } else {

            // Fewer than three children share the width equally: each gets width 0 and weight 1,
            // with 6dp side margins. Three or more are stacked at full width with 6dp top and
            // bottom margins.
            if (contentNodes.size() < 3) {

                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;
                layoutParams.leftMargin = WindowUtils.dip2px(context,
                        6);
                layoutParams.rightMargin = WindowUtils.dip2px(context,
                        6);

                addChildViews(context,
                        contentNodes,
                        renderContext,
                        data,
                        linearLayout,
                        layoutParams);
            } else {

                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = WindowUtils.dip2px(context,
                        6);
                layoutParams.bottomMargin = WindowUtils.dip2px(context,
                        6);

                addChildViews(context,
                        contentNodes,
                        renderContext,
                        data,
                        linearLayout,
                        layoutParams);
            }
        }
        // In list mode this can be a layout with no rows, when no child is a button node.
        return linearLayout;
    }


    /**
     * Children whose type has no registered factory, or whose factory returns null, are left out.
     * All added children share the one layoutParams object passed in.
     */
    private void addChildViews(Context context, List<MXCardNode> children, CardRenderContext
            renderContext, CardData data, LinearLayout linearLayout,
                               LinearLayout.LayoutParams layoutParams) {

        for (int index = 0; index < children.size(); index++) {

            MXCardNode childNode = children.get(index);
            String type = childNode.getType();

            CardViewFactory2 viewFactory = renderContext.get(type);
            if (viewFactory == null) {
                continue;
            } else {
                View childView = viewFactory.createView(context,
                        renderContext,
                        data,
                        childNode);

                if (childView != null) {
                    linearLayout.addView(childView,
                            layoutParams);
                }

            }
        }

    }

    /**
     * Builds the report payload with card_id, component_id and data {type: "click"}. It reports at
     * once when the button has neither app_url nor url, and otherwise launches the link first.
     */
    private void handleButtonClick(MXCardNode childNode, String cardId, String componentId, String
            json, Context context, String nodeType, View v) {

        MXCardButtonNode buttonNode = (MXCardButtonNode) childNode;

        String app_url = buttonNode.getApp_url();
        String prl = buttonNode.getUrl();

        JSONObject param = new JSONObject();
        param.put("card_id",
                cardId);
        param.put("component_id",
                componentId);
        JSONObject dataJson = new JSONObject();
        dataJson.put("type",
                "click");
        param.put("data",
                dataJson);
        // With no link there is nothing to launch, so the click is recorded and reported
        // unconditionally, using ClickReportRetryCallback.
        if (TextUtils.isEmpty(app_url) && TextUtils.isEmpty(prl)) {
            cacheAndUpdateUI(cardId,
                    nodeType,
                    componentId);

            //上报点击数据
            sendClickReport(context,
                    param.toJSONString(),
                    new ClickReportRetryCallback(this,
                            cardId,
                            nodeType,
                            componentId));
        } else {
            NativeOperation operation = new NativeOperation();

            operation.construct(app_url);

            if (!TextUtils.isEmpty(app_url) && app_url.startsWith("native://")) {
                operation.getExtParamMap().put("type",
                        json);
            }

            boolean result = UrlAppLaunchHelper.getInstance().launchAnyUrl(
                    context,
                    operation,
                    app_url,
                    prl,
                    false);

            // Only a successful launch records and reports the click; if the launch fails, nothing
            // is recorded or reported.
            if (result) {
                cacheAndUpdateUI(cardId,
                        nodeType,
                        componentId);

                //上报点击数据
                sendClickReport(context,
                        param.toJSONString(),
                        new ClickReportCallback(this,
                                cardId,
                                nodeType,
                                componentId));
            }

        }
    }
}
