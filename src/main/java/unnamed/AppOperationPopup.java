/*
 * Builds the long-press popup for an app-center app, offering a subscribe or unsubscribe entry and
 * a sort entry drawn over a bubble background with an arrow. The constructor inflates a root frame
 * and calls initViews, which inflates the content, sets which rows are visible and measures the
 * content. It then uses the item's screen location and the passed width and height to decide
 * whether the bubble opens below or above the item and where its arrow sits. It stores the offsets
 * that callers read through the getters. Tapping an entry dismisses the popup and passes control
 * to the app-center data handler or the sort activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.bubble.BubbleImageView;
import com.welbefen.kit.ui.appcenter.MXSubscribeAppSortActivity;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;

/**
 * 应用中心常用应用长按弹框
 */

public class AppOperationPopup extends PopupWindow {
    private View contentView; // 子View
    private LinearLayout subscribeLayout; // 订阅布局
    private LinearLayout sortLayout; // 订阅排序布局
    private TextView subscribeText; // 订阅文字
    private TextView sortText; // 排序文字
    private ImageView subscribeIcon;  // 订阅ICON
    private View dividerView; // 分隔线View
    /**
     * Natural size of the content in pixels, set by initViews and used to size both the bubble and
     * the content child.
     */
    private int contentHeight; // 内容高度
    private int contentWidth; // 内容宽度
    /**
     * Offsets for the caller to apply when showing; Y is 0 when opening below and negative when
     * opening above.
     */
    private int arrowOffsetX; // ArrowX轴移动坐标
    private int arrowOffsetY; // ArrowY轴移动坐标
    private FrameLayout rootLayout;
    private View rootView;
    private View topPlaceView;
    private View bottomPlaceView;
    private int maxSubscribeNum = 0;

    /**
     * 长按应用中心应用弹框
     *
     * @param context          上下文
     * @param info             应用信息
     * @param subscribeFlag    是否是订阅应用
     * @param isShowSortAndDiv 是否显示排序和分隔条
     * @param isShowSubscribe  是否显示订阅不订阅
     */

    public AppOperationPopup(final Context context, final AppInfo info, final String subscribeFlag, boolean isShowSortAndDiv, boolean isShowSubscribe, int width, int height, int[] location) {
        super(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.mx_app_center_operation_layout, null);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.mx_app_center_operation_layout);

        // Read before initViews so the subscribe handler can pass this limit on.
        maxSubscribeNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();

        // Must run before the placement code, because it fills contentView, the place views and
        // the measured size used below.
        initViews(context, info, subscribeFlag, isShowSortAndDiv, isShowSubscribe); // 初始化View

        // Arrow size in pixels; for example 14dp at density 3 gives 42px, which is subtracted when
        // placing the arrow.
        int arrowHeight = WindowUtils.dip2px(context, 14);
        WindowUtils.dip2px(context, 7);

        final int x = location[0];
        final int y = location[1];
        int screenWidth = getAvailableWidth(context);
        WindowUtils.getScreenHeight(context);
        int contentBgHeight = getContentHeight(); // 内容高度

        float arrowTop = 0;
        int orientation = 258;
        int dir = 3;

        // y is the item's top on screen; if the content is taller than the space above, the popup
        // opens below (y=100, contentHeight=200 → below, topPlaceView shown).
        if (y < contentBgHeight) { // 上方空间不足，向下显示
            dir = 1;
            topPlaceView.setVisibility(View.VISIBLE);
            bottomPlaceView.setVisibility(View.GONE);
            // Horizontal choice: item within one width of the left edge, within one width of the
            // right edge, or in between. The first two keep X offset 0 and size the arrow from the
            // smaller of contentWidth and width: contentWidth 120, width 150, arrow 42 → arrowLeft
            // 78, arrowTop 39.
            if (x < width) { // 靠左显示
                orientation = 256;
                int arrowLeft = (this.contentWidth > width) ? width - arrowHeight : this.contentWidth - arrowHeight;
                arrowOffsetY = 0;
                arrowOffsetX = 0;
                arrowTop = (float) arrowLeft / 2;
            } else if ((screenWidth - (x + width)) < width) { //靠右显示
                int arrowLeft = (this.contentWidth > width) ? width - arrowHeight : this.contentWidth - arrowHeight;
                arrowOffsetY = 0;
                arrowOffsetX = 0;
                arrowTop = (float) arrowLeft / 2;
            } else {
                orientation = 256;
                arrowTop = (float) (this.contentWidth - arrowHeight) / 2; // 居中显示
                // Centres the content on the item: width 150, contentWidth 120 → arrowOffsetX 15,
                // and arrowTop (120−42)/2 = 39 centres the arrow.
                arrowOffsetX = (width - contentWidth) / 2;
                arrowOffsetY = 0;
            }
        } else { // 向上显示
            topPlaceView.setVisibility(View.GONE);
            bottomPlaceView.setVisibility(View.VISIBLE);
            dir = 3;
            if (x < width) { // 靠左显示
                orientation = 256;
                int arrowLeft = (this.contentWidth > width) ? width - arrowHeight : this.contentWidth - arrowHeight;
                // Opening above shifts up by the content height plus the passed height, e.g.
                // 200+150 → −350.
                arrowOffsetY = -(contentHeight + height);
                arrowOffsetX = 0;
                arrowTop = (float) arrowLeft / 2;
            } else if ((screenWidth - (x + width)) < width) { //靠右显示
                int arrowLeft = (this.contentWidth > width) ? width - arrowHeight : this.contentWidth - arrowHeight;
                arrowOffsetY = -(contentHeight + height);
                arrowOffsetX = 0;
                arrowTop = (float) arrowLeft / 2;
            } else {
                arrowTop = (float) (this.contentWidth - arrowHeight) / 2; // 居中显示
                arrowOffsetX = (width - contentWidth) / 2;
                arrowOffsetY = -(contentHeight + height);
            }
        }
        BubbleImageView bubble = new BubbleImageView(context, dir, orientation, arrowTop);

        // The bubble is added first so it sits beneath the content; both take the measured content
        // size.
        rootLayout.addView(bubble, this.contentWidth, contentHeight); // 添加背景
        rootLayout.addView(contentView, this.contentWidth, contentHeight);

        this.setContentView(rootView);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());

        // 点击弹窗空白处关闭
        rootView.setClickable(true);
        // Any tap on the root that the entry rows do not consume closes the popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppOperationPopup.this.dismiss();
            }
        });
        // 监听菜单键
        rootView.setFocusableInTouchMode(true);
        // Only MENU is consumed, and only while showing; every other key returns false and passes
        // on.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (AppOperationPopup.this.isShowing()) {
                        AppOperationPopup.this.dismiss(); // 如果菜单正在显示，则按MENU键后会关闭菜单
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * In a picture-in-picture overlay the app width is used instead of the screen width, which
     * needs context to be an Activity.
     */
    private int getAvailableWidth(Context context) {
        if (WindowUtils.isPipWindowOverlay(context)) {
            return WindowUtils.getAppWidth((Activity) context);
        }
        return WindowUtils.getScreenWidth(context);
    }

    private void initViews(final Context context, final AppInfo info, String subscribeFlag, boolean isShowSortAndDiv, boolean isShowSubscribe) {
        contentView = View.inflate(context, R.layout.mx_app_center_operation_content_layout, null);
        subscribeText = (TextView) contentView.findViewById(R.id.mx_subscribe_view);
        subscribeIcon = (ImageView) contentView.findViewById(R.id.mx_subscribe_view_icon);
        dividerView = contentView.findViewById(R.id.mx_divider);
        sortText = (TextView) contentView.findViewById(R.id.mx_sort_view);
        subscribeLayout = (LinearLayout) contentView.findViewById(R.id.mx_subscribe_view_layout);
        sortLayout = (LinearLayout) contentView.findViewById(R.id.mx_sort_view_layout);
        topPlaceView = contentView.findViewById(R.id.mx_top_place_view);
        bottomPlaceView = contentView.findViewById(R.id.mx_bottom_place_view);
        if (isShowSortAndDiv) {
            dividerView.setVisibility(View.VISIBLE);
            sortLayout.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
        }

        // "Y" marks an app already in common use, so the entry offers removal; any other value,
        // null included, offers adding.
        if (TextUtils.equals("Y", subscribeFlag)) {
            subscribeText.setText(R.string.mx_app_operation_no_common_use);
            subscribeIcon.setImageResource(R.drawable.mx_subscribe_cancel_icon);
        } else {
            subscribeText.setText(R.string.mx_app_operation_common_use);
            subscribeIcon.setImageResource(R.drawable.mx_subscribe_add_icon);
        }

        // Runs after the sort block, so hiding subscribe also hides the divider; the divider shows
        // only when both entries show.
        if (!isShowSubscribe) {
            dividerView.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.GONE);
        }
        // Measured with unspecified specs after visibility is set, so GONE rows add no size and
        // the size is known before attaching.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(width, height);
        contentHeight = contentView.getMeasuredHeight();
        contentWidth = contentView.getMeasuredWidth();

        sortLayout.setOnClickListener(v -> onSortClick(context, v));
        subscribeLayout.setOnClickListener(v -> onSubscribeClick(subscribeFlag, context, info, v));
    }

    /**
     * Dismisses first, then opens the delete dialog for a subscribed app, or adds the app using
     * the limit read at construction.
     */
    private void onSubscribeClick(String subscribeFlag, Context context, AppInfo info, View v) {
        if (TextUtils.equals("Y", subscribeFlag)) {
            dismiss();
            HandleAppCenterData.getInstance().showDeleteDialog(context, info, null);
        } else {
            dismiss();
            HandleAppCenterData.getInstance().addCommonUseApp(context, info, maxSubscribeNum, null);
        }
    }

    private void onSortClick(Context context, View v) {
        dismiss();
        MXSubscribeAppSortActivity.start(context);
    }

    /**
     * Valid only after the constructor's initViews has measured the content.
     */
    public int getContentHeight() {
        return contentHeight;
    }

    public int getArrowOffsetX() {
        return arrowOffsetX;
    }

    public int getArrowOffsetY() {
        return arrowOffsetY;
    }

    public int getContentWidth() {
        return contentWidth;
    }
}
