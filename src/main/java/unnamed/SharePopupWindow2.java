/*
 * Shows a full-width bottom popup of share and page-action items, laid out as pages of five-column
 * grids inside a ViewPager with a row of dot indicators. The constructor inflates the panel and
 * builds shareGroups, either from the JSON argument or, when it is null, from preference flags and
 * the current app's state. buildPages then turns each group into a grid page placed between two
 * blank edge pages. Tapping a built-in item sends a numeric message to the Handler given through
 * setHandler, while a custom item hands its key to the WebManager's pop listeners; both then
 * dismiss the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ShareAppInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.adapter.AppShareViewPagerAdapter;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharePopupWindow2 extends PopupWindow {

    /**
     * Used for inflation, resources and preferences, and, through its hashCode, to look up the
     * current app id.
     */
    private Context                mContext;

    // 页卡内容
    private ViewPager              viewPager;
    // 分享的分组
    private List<List<ShareAppInfo>> shareGroups;

    /**
     * Pages handed to the pager adapter. Index 0 and the last index are blank Views, and each
     * index i in between holds the grid for shareGroups[i-1]. buildPages only appends to this
     * list.
     */
    private List<View>             pageViews = new ArrayList<View>();

    // 分享item的view
    private View                   contentView;
    private WebManager             webManager;

    /**
     * Parallel to pageViews, with one dot per page and the two edge dots hidden. Each buildPages
     * call replaces it.
     */
    private List<ImageView>        dotViews  = new ArrayList<ImageView>();

    private LinearLayout           dotContainer;
    private TextView               cancelButton;
    /**
     * Null until setHandler is called. Every built-in item click calls sendEmptyMessage on it, so
     * it must be set before such an item is tapped.
     */
    private Handler                handler   = null;

    /**
     * Serves as the grid column count and as the row width in computeContentHeight.
     */
    private static final int ITEMS_PER_PAGE = 5;          // 每行展示的条目数（列数）
    /**
     * Feeds only the fallback height estimate in computeContentHeight.
     */
    private static final int ITEM_HEIGHT_DP = 100;        // 每个条目的预估高度（dp）
    private static final int ITEM_PADDING   = 4; 

    /**
     * json is either null, which gives the default menu, or the text of a JSON array of objects
     * that each have a key field (see buildShareGroups).
     */
    public SharePopupWindow2(Context context, String json) {
        this.mContext = context;

        // 找到分享item的view
        contentView = LayoutInflater.from(mContext).inflate(R.layout.mx_webview_bottom_share_menu, null);
        // Read once here; the CUSTOM_TYPE click path gets its pop listeners from it.
        webManager = MXUIEngine.getInstance().getWebManager();
        // These views must be found before buildShareGroups and buildPages run below, because
        // buildPages fills viewPager and dotContainer.
        viewPager = (ViewPager) contentView.findViewById(R.id.app_share_panel_flipper);
        dotContainer = (LinearLayout) contentView.findViewById(R.id.share_app_panel_dot);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 初始化分组数据（禁用逻辑等）
        buildShareGroups(json);
        // 构造每一页
        buildPages();

        // 设置外部可点击消失
        setContentView(contentView);
        // Full width, with a height that follows the pager; updatePagerHeight sets the pager's
        // height after layout.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_webview_bottom_share_panel));
    }

    /**
     * Sizes the pager to the tallest grid page plus the pager's own vertical padding. If neither
     * the measured height nor the estimate is positive, the pager's layout height is left as it
     * was.
     */
    private void updatePagerHeight() {
        int gridHeight = measureGridHeight();
        if (gridHeight <= 0) {
            gridHeight = computeContentHeight();
        }
        if (gridHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        lp.height = gridHeight + viewPager.getPaddingTop() + viewPager.getPaddingBottom();
        viewPager.setLayoutParams(lp);
    }

    /**
     * Estimates the grid height from the largest group when measuring gives nothing. Example: a
     * largest group of 8 items at density 2.0 gives rows = (8 + 4) / 5 = 2, itemHeightPx = 200 and
     * paddingPx = 40, so the result is 2*200 + 40 + 1 = 441 px. The last term adds one pixel per
     * gap between rows, matching the grids' 1-pixel vertical spacing. An empty or all-null
     * shareGroups gives 0.
     */
    private int computeContentHeight() {
        int maxCount = 0;
        for (List<ShareAppInfo> group : shareGroups) {
            if (group != null) {
                maxCount = Math.max(maxCount, group.size());
            }
        }
        if (maxCount <= 0) {
            return 0;
        }
        // Ceiling division: 5 items give 1 row and 6 give 2.
        int rows = (maxCount + (ITEMS_PER_PAGE - 1)) / ITEMS_PER_PAGE;
        float density = mContext.getResources().getDisplayMetrics().density;
        int itemHeightPx = (int) (ITEM_HEIGHT_DP * density + 0.5f);
        int paddingPx = (int) (20 * density + 0.5f);
        return rows * itemHeightPx + paddingPx + Math.max(0, rows - 1);
    }

    /**
     * Starts at 1 because dot 0 belongs to the hidden leading blank page. The dot at position gets
     * the selected drawable and every other dot the plain one, so position 0 leaves every visible
     * dot unselected.
     */
    private void selectDot(int position) {
        for (int i = 1; i < dotViews.size(); i++) {
            if (position == i)
                dotViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            else
                dotViews.get(i).setBackgroundResource(R.drawable.mx_d1);
        }
    }

    /**
     * Only the exact string "Y" counts; null or any other value means the app is not a common one.
     */
    private boolean isCommonUse(AppInfo appInfo) {
        return "Y".equals(appInfo.getCommonUse());
    }

    /**
     * True only when the stored preference string is exactly "true"; a missing value or any other
     * text gives false. The keys passed in are *_disable flags, so true here hides the matching
     * menu item.
     */
    private boolean isFeatureEnabled(String featureName) {
        String value = PreferenceHelper.getString(mContext, featureName);
        if (value == null) {
            return false;
        } else {
            if (value.equals("true"))
                return true;
            else
                return false;
        }
    }

    /**
     * Rebuilds shareGroups from scratch. With null json it makes one group of default actions,
     * each kept unless its disable flag is set; the add/remove-common entry needs an AppInfo that
     * is not default-installed, and reload needs an html5 app. Otherwise it parses the array,
     * expands each "socialShare" entry into five fixed social items, turns every other entry into
     * a CUSTOM_TYPE item, and splits the result into pages of at most 8.
     */
    private void buildShareGroups(String json) {
        shareGroups = new ArrayList<List<ShareAppInfo>>();
        if (json == null) {
            shareGroups.clear();
            List<ShareAppInfo> count = new ArrayList<ShareAppInfo>();
            // 发送到“好友”
            if (!isFeatureEnabled("mx_web_share_to_chat_disable")) {
                count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_FRIENDS, "mx_shareto_friends",
                        mContext.getResources().getString(R.string.mx_readerapp_alert_share_to_conversation)));
            }

            // 分享到圈子
            if (!isFeatureEnabled("mx_web_share_to_sns_disable")) {
                count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_CIRCLE, "mx_shareto_circle",
                        mContext.getResources().getString(R.string.mx_readerapp_alert_share_to_timeline_newline)));
            }

            // 收藏链接
            if (!isFeatureEnabled("mx_web_collection_disable")) {
                count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.COLLECTION_LINK, "mx_collection_link",
                        mContext.getResources().getString(R.string.mx_readerapp_alert_collection)));
            }

            AppInfo appInfo = getCurrentAppInfo();
            if (appInfo != null && !appInfo.isIs_default_install()) {
                // 添加/移除常用应用
                if (isCommonUse(appInfo)) {
                    count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.REMOVECOMMON, "mx_remove_common",
                            mContext.getResources().getString(R.string.mx_readerapp_alert_browser_remove_common)));
                } else {
                    count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.ADDCOMMON, "mx_add_common",
                            mContext.getResources().getString(R.string.mx_readerapp_alert_browser_add_common)));
                }
            }

            // 在浏览器中打开
            if (!isFeatureEnabled("mx_web_open_browser_disable")) {
                count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.OPEN_IN_BROWSER, "mx_open_in_browser",
                        mContext.getResources().getString(R.string.mx_readerapp_alert_open_browser)));
            }

            // 字体大小调整
            if (!isFeatureEnabled("mx_web_font_style_disable")) {
                count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.ADJUST_FONTSIZE, "mx_adjust_size",
                        mContext.getResources().getString(R.string.mx_readerapp_alert_browser_font_size)));
            }

            // 复制链接
            if (!isFeatureEnabled("mx_web_copy_link_disable")) {
                count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.COPY_LINK, "mx_copy_link",
                        mContext.getResources().getString(R.string.mx_readerapp_alert_copy_link)));
            }

            // 应用刷新
            if (isCurrentAppHtml5()) {
                count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.RELOADAPP, "mx_reload_app",
                        mContext.getResources().getString(R.string.mx_readerapp_alert_browser_reload)));
            }
            // The default list is never split, so all its items, at most eight here, land on one
            // page.
            shareGroups.add(count);
        } else {
            shareGroups.clear();
            List<ShareAppInfo> count;
            try {
                count = new ArrayList<ShareAppInfo>();
                // Any JSONException, including one from a missing key, icon or title, leaves
                // shareGroups empty, because splitting starts only after the whole array has
                // parsed.
                JSONArray jsarrayData = new JSONArray(json);
                for (int m = 0; m < jsarrayData.length(); m++) {
                    String shareKey = jsarrayData.getJSONObject(m).getString("key");
                    if (TextUtils.equals(shareKey, "socialShare")) {
                        // 分享到“微信好友”
                        count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_WX, "umeng_socialize_wechat",
                                mContext.getResources().getString(R.string.mx_shareto_wx)));

                        // 分享到“微信朋友圈”
                        count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_WXCIRCLE,
                                "umeng_socialize_wxcircle", mContext.getResources().getString(R.string.mx_shareto_wxcircle)));

                        // 分享到“微博”
                        count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_WB, "umeng_socialize_sina",
                                mContext.getResources().getString(R.string.mx_shareto_wb)));

                        // 分享到“QQ”
                        count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_QQ, "umeng_socialize_qq",
                                mContext.getResources().getString(R.string.mx_shareto_qq)));

                        // 分享到“QQ空间”
                        count.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_QQZONE, "umeng_socialize_qzone",
                                mContext.getResources().getString(R.string.mx_shareto_qqzone)));
                    } else {
                        ShareAppInfo shareAppInfo = new ShareAppInfo();
                        shareAppInfo.setAppType(Constant.ShareAppInfo_Type.CUSTOM_TYPE);
                        shareAppInfo.setKey(shareKey);
                        // icon and title are read only for entries other than socialShare, so a
                        // socialShare entry needs nothing but its key.
                        shareAppInfo.setAppicon(jsarrayData.getJSONObject(m).getString("icon"));
                        shareAppInfo.setAppName(jsarrayData.getJSONObject(m).getString("title"));
                        count.add(shareAppInfo);
                    }
                }
                // Example with 11 items: n = 0..7 fill the first list until index reaches 8, and
                // that list is added and index reset. n = 8 starts a new list, and at n = 10, the
                // last item, that three-item list is added, giving pages of 8 and 3. With 16 items
                // the second page is added once, at index == 8 on the last item, since both cases
                // share one condition. An empty array adds no page.
                int index = 0;
                List<ShareAppInfo> pageInfoList = null;
                for (int n = 0; n < count.size(); n++) {
                    if (0 == index) {
                        pageInfoList = new ArrayList<ShareAppInfo>();
                    }
                    if (index < 8 && pageInfoList != null) {
                        pageInfoList.add(count.get(n));
                        index++;
                    }
                    if (index == 8 || (n == count.size() - 1 && !pageInfoList.isEmpty())) {
                        shareGroups.add(pageInfoList);
                        index = 0;
                    }
                }
            } catch (JSONException e) {
                // Logged only; no group is added for the failed parse.
                MXLog.e("mx_app_warning", e);
            }

        }

    }

    /**
     * Finds the app shown in this context's web view. The app id is looked up by the context's
     * hashCode string, and the app config by that id plus the current identity's id. Returns null
     * as soon as the web manager, user, identity, config or its AppInfo is missing.
     */
    private AppInfo getCurrentAppInfo() {
        WebManager webManger = MXUIEngine.getInstance().getWebManager();
        if (webManger == null) {
            return null;
        }
        String webviewId = webManger.getCurrentAppId(String.valueOf(mContext.hashCode()));
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        int networkId = account.getCurrentIdentity().getId();
        AppConfig appConfig = AppCenterController.getInstance().getAppconfig(mContext, webviewId, networkId);
        if (appConfig != null && appConfig.getAppInfo() != null) {
            return appConfig.getAppInfo();
        }
        return null;
    }

    /**
     * True only when the app type found for this context's web view id equals "html5", ignoring
     * case. A missing web manager gives false.
     */
    private boolean isCurrentAppHtml5() {
        WebManager webManger = MXUIEngine.getInstance().getWebManager();
        if (webManger == null) {
            return false;
        }
        String webviewId = webManger.getCurrentAppId(String.valueOf(mContext.hashCode()));
        return "html5".equalsIgnoreCase(AppcenterUtils.getAPPType(mContext, webviewId));
    }

    /**
     * Measures each grid page at the pager's inner width with an unspecified height, so each grid
     * reports its full content height. Before layout the pager width is 0, so the screen width is
     * used instead. Blank pages fail the instanceof check and are skipped, and 0 is returned when
     * no grid was measured.
     */
    private int measureGridHeight() {
        int width = viewPager.getWidth();
        if (width <= 0) {
            width = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        int paddingHorizontal = viewPager.getPaddingLeft() + viewPager.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width - paddingHorizontal, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (View view : pageViews) {
            if (view instanceof GridView) {
                view.measure(widthSpec, heightSpec);
                maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
            }
        }
        return maxHeight;
    }

    /**
     * Must be called before a built-in item is tapped; see handler.
     */
    public void setHandler(Handler myHandler) {
        this.handler = myHandler;
    }

    // 供外部调整为默认分组
    public void reloadDefaultGroups() {
        // buildShareGroups makes a new list. pageViews and the dot row are cleared here because
        // buildPages appends to both.
        buildShareGroups(null);
        pageViews = new ArrayList<View>();
        dotContainer.removeAllViews();
        buildPages();
    }

    /**
     * 构建 ViewPager 的页面：
     * - pageViews 的第一个和最后一个为空白
     * - 中间每个分组对应一个 GridView
     * 并生成对应的指示点。
     */
    public void buildPages() {

        // 第一页为空白
        View blankView = new View(mContext);
        blankView.setBackgroundColor(Color.TRANSPARENT);
        // The blank edge pages give the pager something to swipe onto past the first and last
        // grid; onPageSelected below moves back off them.
        pageViews.add(blankView);

        // 构建分组 GridView
        for (int i = 0; i < shareGroups.size(); i++) {
            final NoScrollGridView gridView = new NoScrollGridView(mContext);
            // 分组数据
            final List<ShareAppInfo> group = shareGroups.get(i);
            // The adapter and the click listener share the same group list, so a click position
            // indexes directly into this page's items.
            ShareAppAdapter adapter = new ShareAppAdapter(mContext, group);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(ITEMS_PER_PAGE);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            // 这里需要注意的是STRETCH_COLUMN_WIDTH这个属性是设置除去横向间距之后，平分，而非按照设置的列宽来平分
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            // This padding is in raw pixels, not dp.
            gridView.setPadding(0, 10, 0, 10);
            // A transparent selector means a tapped item shows no highlight.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts within this page's grid only, so it indexes into group and
                    // not into the full item list.
                    ShareAppInfo info = group.get(position);
                    List<WebManager.WebViewPopListener> popListeners = null;
                    // Built-in types map to fixed handler codes: SHARETO_FRIENDS 0, SHARETO_CIRCLE
                    // 1, COPY_LINK 2, OPEN_IN_BROWSER 3, ADJUST_FONTSIZE 4, COLLECTION_LINK 6,
                    // SHARETO_WX 7, SHARETO_WXCIRCLE 8, SHARETO_WB 9, SHARETO_QQ 10,
                    // SHARETO_QQZONE 11, ADDCOMMON 12, REMOVECOMMON 13, RELOADAPP 14. The
                    // handler's receiver must use the same codes.
                    switch (info.getAppType()) {
                        case SHARETO_FRIENDS:
                            handler.sendEmptyMessage(0);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case SHARETO_CIRCLE:
                            handler.sendEmptyMessage(1);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case COLLECTION_LINK:
                            handler.sendEmptyMessage(6);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case COPY_LINK:
                            handler.sendEmptyMessage(2);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case OPEN_IN_BROWSER:
                            handler.sendEmptyMessage(3);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case ADJUST_FONTSIZE:
                            handler.sendEmptyMessage(4);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case SHARETO_WX:
                            handler.sendEmptyMessage(7);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case SHARETO_WXCIRCLE:
                            handler.sendEmptyMessage(8);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case SHARETO_WB:
                            handler.sendEmptyMessage(9);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case SHARETO_QQ:
                            handler.sendEmptyMessage(10);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case SHARETO_QQZONE:
                            handler.sendEmptyMessage(11);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case ADDCOMMON:
                            handler.sendEmptyMessage(12);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case REMOVECOMMON:
                            handler.sendEmptyMessage(13);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case RELOADAPP:
                            handler.sendEmptyMessage(14);
                            SharePopupWindow2.this.dismiss();
                            break;
                        case CUSTOM_TYPE:
                            // Every non-null listener gets the item's key. With no listeners, the
                            // tap only dismisses the popup.
                            popListeners = webManager.getPopListenerList();
                            if (popListeners != null && !popListeners.isEmpty()) {
                                for (WebManager.WebViewPopListener listener : popListeners) {
                                    if (listener != null) {
                                        listener.onPopItemClickListener(group.get(position).getKey());
                                    }
                                }
                            }
                            SharePopupWindow2.this.dismiss();
                            break;
                        // Any other type does nothing and leaves the popup open.
                        default:
                            break;
                    }
                }
            });
        }

        // 最后一页为空白
        View blankView2 = new View(mContext);
        blankView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(blankView2);

        // 构建指示点
        dotViews = new ArrayList<ImageView>();
        // There is one dot per page, blanks included, so dot indices line up with pager positions
        // and selectDot can use a position directly.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView itemView = new ImageView(mContext);
            itemView.setBackgroundResource(R.drawable.mx_d1);
            LinearLayout.LayoutParams parem = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parem.leftMargin = 10;
            parem.rightMargin = 10;
            // Size and margins are raw pixels.
            parem.width = 8;
            parem.height = 8;
            dotContainer.addView(itemView, parem);
            // 第一页和最后一页设置为空白 隐藏小点
            if (i == 0 || i == pageViews.size() - 1) {
                itemView.setVisibility(View.GONE);
            }
            // 首页有效的第一页设置选中
            if (i == 1) {
                itemView.setBackgroundResource(R.drawable.mx_d2);
            }
            dotViews.add(itemView);
        }

        // The child count includes the two hidden edge dots, so the row shows only with 7 or more
        // grid pages, that is, at least 9 dots.
        if (dotContainer.getChildCount() <= 8) {
            dotContainer.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new AppShareViewPagerAdapter(pageViews));
        // Position 1 is the first grid page, matching the dot selected above.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // selectDot runs first. When a blank edge page is reached, the pager is moved back
                // onto the next grid page and that page's dot is marked, so a blank page never
                // stays on screen.
                selectDot(arg0);
                if (pageViews == null || 0 == pageViews.size()) {
                    return;
                }
                // With 3 groups there are 5 pages: selecting 0 moves to 1, and selecting 4 moves
                // to 3.
                if (arg0 == (dotViews.size() - 1) || arg0 == 0) {
                    if (arg0 == 0) {
                        viewPager.setCurrentItem(arg0 + 1);
                        dotViews.get(1).setBackgroundResource(R.drawable.mx_d2);
                    } else {
                        viewPager.setCurrentItem(arg0 - 1);
                        dotViews.get(arg0 - 1).setBackgroundResource(R.drawable.mx_d2);
                    }
                } 
            }
        });
        // Deferred with post so it runs after the pending layout, when the pager may already have
        // the width that measureGridHeight reads.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                updatePagerHeight();
            }
        });
    }
}
