/*
 * Renders a rating card node as a row of star images with a loading overlay laid over it, and
 * submits a new rating when a star is tapped. createView sizes the stars from the card width and
 * highlights the first value stars. It attaches click listeners only when the node is enabled and
 * CardMessageCache holds no entry for it. The static onRateClicked forwards to onRateSelected,
 * which shows the overlay and sends a select request unless the tapped star matches the current
 * rating. Both request callbacks remove the cache entry that createView checks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardRateNode;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class RateCardRenderer extends CardNodeRenderer {

    /**
     * Static entry point that passes every argument unchanged to the private onRateSelected; its
     * total argument arrives there as the current rating.
     */
    public static void onRateClicked(RateCardRenderer rateCardRenderer, int total, RelativeLayout loadingLayout, Context context, String cardID, String componentType, String componentID, View view) {
        rateCardRenderer.onRateSelected(total, loadingLayout, context, cardID, componentType, componentID, view);
    }

    private void onRateSelected(int value, RelativeLayout loadingLayout, Context context, String cardID, String componentType, String componentID, View view) {
        // Each star's tag is its zero-based index as a string, so a tag of "2" becomes a rating of
        // 3.
        int currentValue = Integer.parseInt((String) view.getTag()) + 1;
        // With a current rating of 3, tapping the third star gives 3 again and no request is sent.
        if (currentValue == value) {
            //如果选中的是已高亮的星，则不进行任何操作
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            submitRate(context, cardID, componentType, componentID, currentValue);
        }
    }

    private void submitRate(final Context context, final String cardID, final String componentType, final String componentID, int rate) {

        // The payload is {"card_id", "component_id", "data": {"type": "select", "data": rate}};
        // componentType is not sent and serves only as a cache key.
        JSONObject content = new JSONObject();
        content.put("card_id", cardID);
        content.put("component_id", componentID);
        JSONObject data = new JSONObject();
        data.put("type", "select");
        data.put("data", (Integer) rate);
        content.put("data", data);
        // Uses the same card, type and component keys that the callbacks clear from
        // CardMessageCache.
        markSubmitting(cardID, componentType, componentID);
        sendCardRequest(context, content.toJSONString(), new MXCommonCallBack() {
            @Override
            public void mxError(Object error) {
                // The entry is cleared on failure as well as success, so the next createView for
                // this node again hides the overlay and accepts taps.
                CardMessageCache.removeJson(cardID, componentType, componentID);
            }

            @Override
            public void onSuccess(Object obj) {
                CardMessageCache.removeJson(cardID, componentType, componentID);
            }
        });
    }

    @Nullable
    @Override
    public View createView(Context context, CardRenderContext cardRenderContext, CardData cardData, MXCardNode node) {
        if (node instanceof MXCardRateNode) {
            if (!node.isDisplay()) {
                return null;
            }
            int cardWidth = cardData.getWidth();
            String cardID = cardData.getCardId();
            String id = node.getId();
            String type = node.getType();
            MXCardRateNode rateNode = (MXCardRateNode) node;
            boolean isDisabled = rateNode.isDisabled();
            int total = rateNode.getTotal();
            int rate = rateNode.getValue();

            // 布局
            FrameLayout layout = new FrameLayout(context);

            // 加载中布局
            RelativeLayout loadingLayout = new RelativeLayout(context);
            loadingLayout.setBackgroundResource(R.drawable.mx_card_select_loading_bg);
            // The spinner sits in a 33dp square box with 6dp padding, centered in the overlay.
            int loadingSize = WindowUtils.dip2px(context, 33);
            int loadingPadding = WindowUtils.dip2px(context, 6);
            RelativeLayout.LayoutParams loadingLayoutParams;
            ImageView loadingImageView = new ImageView(context);
            loadingImageView.setBackgroundResource(R.drawable.mx_card_select_loading_image_bg);
            loadingImageView.setPadding(loadingPadding, loadingPadding, loadingPadding, loadingPadding);
            loadingImageView.setImageResource(R.drawable.mx_card_loading_view);
            loadingImageView.setAnimation(createLoadingAnimation());
            loadingLayoutParams = new RelativeLayout.LayoutParams(loadingSize, loadingSize);
            loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(loadingImageView, loadingLayoutParams);

            // 评分View星星布局
            LinearLayout rateLayout = new LinearLayout(context);
            rateLayout.setOrientation(LinearLayout.HORIZONTAL);

            // 默认每个选择项的宽度
            int defaultItemWidth = WindowUtils.dip2px(context, 24);
            // 默认每个item的边距
            int defaultItemMargin = WindowUtils.dip2px(context, 10);
            // 真正的item的宽度
            int realItemWidth = defaultItemWidth;
            // 真正的item的margin margin大小
            int realItemMargin = defaultItemMargin;
            // 选择项布局的 width ，这里用了卡片宽度除以选择项的个数
            int itemWidth = cardWidth / total;
            //如没有足够的空间容纳每个选择项，则需减少选择项宽度和margin
            if (itemWidth < defaultItemWidth + defaultItemMargin * 2) {
                // Example at a density of 1: a 150px card with 5 stars gives 30px per slot, below
                // 24 + 2 × 10 = 44. Margins therefore drop to 5px and stars to 30 − 10 = 20px.
                // total must be at least 1, because it divides the width.
                realItemMargin = WindowUtils.dip2px(context, 5);
                realItemWidth = itemWidth - 2 * realItemMargin;
            }

            // A non-empty cached entry marks a submission still pending for this component; it
            // blocks taps and keeps the overlay visible.
            String select = CardMessageCache.getJson(cardID, type, id);
            boolean isSelected = false;
            if (!TextUtils.isEmpty(select)) {
                isSelected = true;
            }

            if (isDisabled) {
                layout.setBackgroundColor(Color.parseColor("#F4F5F7"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#00000000"));
            }

            // 循环控制添加星星
            for (int i = 0; i < total; i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(realItemWidth, realItemWidth);
                starLayoutParams.leftMargin = realItemMargin;
                starLayoutParams.rightMargin = realItemMargin;
                //添加高亮或默认星星选项
                if (i < rate) {
                    // The first rate stars are highlighted, so rate 3 of total 5 lights indices 0
                    // to 2.
                    imageView.setImageResource(R.drawable.mx_card_rate_select_view_icon);
                } else {
                    imageView.setImageResource(R.drawable.mx_card_rate_normal_view_icon);
                }
                // onRateSelected reads this tag back to learn which star was tapped.
                imageView.setTag(String.valueOf(i));
                rateLayout.addView(imageView, starLayoutParams);
                if (!isDisabled && !isSelected) {
                    // The listener receives the node's current rating; the tapped star's own index
                    // travels in its tag.
                    imageView.setOnClickListener(new ButtonClickListener(RateCardRenderer.this, rate, loadingLayout, context, cardID, type, id));
                }
            }

            FrameLayout.LayoutParams rateLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rateLayoutParams.topMargin = WindowUtils.dip2px(context, 13);
            rateLayoutParams.bottomMargin = WindowUtils.dip2px(context, 13);
            rateLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(rateLayout, rateLayoutParams);
            //每个星的宽度 + 2倍的上下边距
            int rowHeight = realItemWidth + WindowUtils.dip2px(context, 13) * 2;
            // The overlay spans the full width and the star row's height, for example 24dp + 2 ×
            // 13dp = 50dp with default star sizes.
            layout.addView(loadingLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rowHeight));
            if (isSelected) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
            return layout;
        } else {
            return null;
        }
    }
}
