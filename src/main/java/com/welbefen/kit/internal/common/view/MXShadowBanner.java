/*
 * A FrameLayout that shows an endlessly scrolling ViewPager carousel with dot indicators, filled
 * either from a supplied news list or from app-center banner data. Construction runs initViews,
 * which builds the views and the auto-scroll Handler and then calls loadBanners. For app-center
 * data, loadBanners shows cached banner info first and queues a network refresh. Each data change
 * goes through setupPages, which rebuilds the dots and the adapter and starts or stops
 * auto-scroll. The adapter maps each virtual page to a real slot with a modulo. The touching flag
 * and currentPage are shared between the touch handlers, onPageSelected and the Handler loop.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AllAppAdapter;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.news.common.NewsCarouSal;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUtil;
import unnamed.PreferenceHelper;

/**
 * 带阴影效果的banner，可以无限循环滚动。
 *
 */
public class MXShadowBanner extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Getting the endless effect: when there is more than one item, setupPages sets this to
     * Integer.MAX_VALUE, so the pager never runs out of positions; with a single item it holds 1.
     */
    private int pageCount = Integer.MAX_VALUE;

    /**
     * Builds pages on demand. getCount and instantiateItem read the outer pageCount and
     * indicatorCount, so each setupPages call creates a new adapter after changing them.
     */
    class BannerAdapter extends PagerAdapter {
        private final LayoutInflater inflater;
        private final List<OcuImgItemInfo> items = new ArrayList<>();
        private int counter = 0;

        public BannerAdapter(Context context) {
            this(context, new ArrayList<OcuImgItemInfo>());
        }

        /**
         * Pairs with bindItem, which adds the page view to the container itself.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Inflates a fresh page for each virtual position. The position is folded into the real
         * slot range, so with 3 dots, positions 300, 301 and 302 bind slots 0, 1 and 2.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = inflater.inflate(R.layout.mx_banner_with_shadow_item_layout, container, false);
            bindItem(container, position % indicatorCount, v);
            return v;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public BannerAdapter(Context context, List<OcuImgItemInfo> list) {
            inflater = LayoutInflater.from(context);
            this.items.addAll(list);
        }

        /**
         * The content source is picked in this order: the built-in defaults, then news when news
         * mode has items, then the cached or fetched banner info. If none applies, the page stays
         * as inflated. The view is added to the parent here, not in instantiateItem.
         */
        private void bindItem(ViewGroup parent, int position,
                              View view) {
            CardView cardView = (CardView) view.findViewById(R.id.card_view);
            ImageView currentImage = view.findViewById(R.id.banner_image);
            TextView currentTitle = view.findViewById(R.id.banner_title);

            // Fallback mode is only entered through setupPages(2), so slot 0 shows the first
            // default and every other slot shows the second.
            if (useFallback) {
                if (position == 0) {
                    currentImage.setBackgroundResource(
                            R.drawable.mx_app_center_banner_default_1);
                    currentTitle.setText(R.string.mx_app_center_banner_default_title_1);

                } else {
                    currentImage.setBackgroundResource(
                            R.drawable.mx_app_center_banner_default_2);
                    currentTitle.setText(R.string.mx_app_center_banner_default_title_2);

                }
            } else {
                if (usingNews && newsList.size() != 0) {
                    bindNewsItem(newsList, currentTitle, currentImage, view, position);
                } else if (bannerInfo != null) {
                    List<OcuImgItemInfo> infos = bannerInfo.getData();
                    bindAppItem(infos, currentTitle, currentImage, cardView, position);
                }
            }

            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) cardView.getLayoutParams();

            cardView.setLayoutParams(params);
            parent.addView(view);
        }


        public void setItems(List<OcuImgItemInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }


    }

    private ViewPager viewPager;
    private BannerAdapter adapter;
    private LinearLayout indicatorLayout;
    /**
     * The last selected virtual position. The Handler advances from it, so it must track
     * onPageSelected.
     */
    private int currentPage = 0;
    /**
     * The number of dots and real slots, capped at 5. Every virtual position is taken modulo this
     * value.
     */
    private int indicatorCount;
    /**
     * Delay in milliseconds between auto-scroll ticks. It defaults to 5000 and is replaced by the
     * stored preference in initViews.
     */
    private int interval = 5000;
    private int dotSize;
    private int dotMargin;
    /**
     * True while a finger is on the banner. When set, an auto-scroll tick only reschedules and
     * does not change the page.
     */
    private boolean touching = false;
    private float downX;
    private float downY;
    /**
     * The two message codes the Handler tells apart: advance a page, or just wait another
     * interval.
     */
    private int scrollMsg = 100;
    private int resumeMsg = 101;
    private boolean usingNews = false;
    /**
     * Mirrors whether auto-scroll is scheduled, so setWheel can ignore repeated requests.
     */
    private boolean wheelOn = false;
    private List<NewsCarouSal> newsList;
    // 标记是否使用默认的内容填充
    private boolean useFallback;
    private Context context;
    private Handler handler = null;
    /**
     * The app-center banner data currently shown. It comes from the cache in loadBanners and is
     * replaced by a newer network response.
     */
    private OcuImageInfo bannerInfo;
    private BannerDataListener dataListener;

    public MXShadowBanner(Context context) {
        this(context, null);
    }

    public MXShadowBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The chained constructor has already run loadBanners once with news mode off, which loaded
     * cached banners and queued a request. This second call then builds the pages from the news
     * list.
     */
    public MXShadowBanner(Context context, List<NewsCarouSal> newsList, boolean usingNews) {
        this(context);
        this.usingNews = usingNews;
        this.newsList = newsList;
        loadBanners();
    }

    /**
     * Only forwards the activity as the context; the adapter argument is not stored.
     */
    public MXShadowBanner(MXAppCenterActivity context, AllAppAdapter adapter) {
        this((Context) context);
    }

    /**
     * Every other constructor ends here, so initViews and the first loadBanners always run during
     * construction.
     */
    public MXShadowBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Binds one app-center banner: its image (with the default drawable as placeholder and error
     * image), its title and a click on the card.
     */
    private void bindAppItem(List<OcuImgItemInfo> infos, TextView textView,
                             ImageView imageView, View clickView, int pos) {
        if (infos == null) {
            return;
        }

        if (infos.size() > 5) {
            infos.subList(0, 4);
        }
        // pos comes from position modulo indicatorCount, so it is at most 4 even when there are
        // more items.
        OcuImgItemInfo item = infos.get(pos);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.mx_app_center_banner_default)
                .error(R.drawable.mx_app_center_banner_default);
        ImageLoader.getInstance().displayImage(
                ImageUtil.toAbsoluteUrl(item.getPic_url()), imageView,
                options);
        textView.setText(infos.get(pos).getTitle());
        String appUrl = infos.get(pos).getApp_url();
        String viewUrl = infos.get(pos).getUrl();
        // The URLs are read now, so the click uses the values bound to this page.
        clickView.setOnClickListener(view -> onAppClick(appUrl, viewUrl, view));
    }

    /**
     * Returns false so the ViewPager still receives and handles the swipe; this only records
     * whether a finger is down.
     */
    private boolean onBannerTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                this.touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touching = false;
                break;
        }
        return false;
    }

    /**
     * Layout order: a white strip 72dp high is added first, then the inflated pager layout above
     * it. The pager height is derived from the screen width.
     */
    private void initViews() {
        this.removeAllViews();
        View v = new View(getContext());
        v.setBackgroundResource(R.color.mx_white);
        LayoutParams vParams = new LayoutParams(LayoutParams.MATCH_PARENT, WindowUtils
                .dip2px(getContext(), 72));
        this.addView(v, vParams);
        interval = PreferenceHelper.getInt(context, "mx_news_viewpager_interval_time", interval);

        View root = View.inflate(context, R.layout.mx_shadow_banner_layout, null);
        viewPager = root.findViewById(R.id.banner_view_paper);
        viewPager.setOffscreenPageLimit(0);
        indicatorLayout = root.findViewById(R.id.banner_indicator_layout);
        DisplayMetrics metrics = new DisplayMetrics();

        // Requires the context to be an Activity; any other Context fails this cast.
        WindowManager wm = ((Activity) context).getWindowManager();

        wm.getDefaultDisplay().getMetrics(metrics);
        int w;

        // In picture-in-picture overlay mode, the app window width from WindowUtils is used
        // instead of the display width.
        if (WindowUtils.isPipWindowOverlay(context)) {
            w = metrics.widthPixels;
            w = WindowUtils.getAppWidth((Activity) context);
        } else {
            w = metrics.widthPixels;
        }
        // Fixes the aspect ratio at 2:1. For example, a width of 1080 px gives a pager 540 px
        // tall.
        int px = w / 2;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, px);
        viewPager.setLayoutParams(params);
        this.addView(root, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        dotSize = WindowUtils.dip2px(context, 4);
        dotMargin = WindowUtils.dip2px(context, 2);
        viewPager.addOnPageChangeListener(this);

        // Runs on the main looper, so page changes happen on the UI thread even if a tick is
        // posted from elsewhere. Each message schedules the next tick, which keeps the loop
        // running until setWheel(false) clears it.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == scrollMsg) {
                    // Smooth-scrolls one step forward from currentPage. Because pageCount is huge,
                    // forward steps never hit the end.
                    viewPager.setCurrentItem(currentPage + 1, true);
                    handler.removeCallbacks(scrollRunnable);
                    handler.postDelayed(scrollRunnable, interval);
                }
                // A tick that came while the user was touching: the page stays put and the check
                // repeats one interval later.
                if (msg.what == resumeMsg) {
                    handler.removeCallbacks(scrollRunnable);
                    handler.postDelayed(scrollRunnable, interval);
                }


            }
        };
        // Runs after the Handler exists, because setupPages may call setWheel(true), which posts
        // to it.
        loadBanners();
    }

    /**
     * Binds one news entry: its image, its title, and a click on the whole page that opens its
     * URL. A slot beyond the list is left unbound.
     */
    private void bindNewsItem(List<NewsCarouSal> newsList, TextView textView,
                              ImageView imageView, View clickView, int position) {
        if (newsList == null) {
            return;
        }
        if (position >= newsList.size()) {
            return;
        }

        if (newsList.size() > 5) {
            newsList.subList(0, 5);
        }

        String s = newsList.get(position).getPicUrl();
        String imgUrl = ImageUtil.toAbsoluteUrl(s);
        ImageLoader.getInstance().displayImage(
                imgUrl, imageView);
        textView.setText(newsList.get(position).getTitle());
        String url = newsList.get(position).getUrl();
        clickView.setOnClickListener(view -> onNewsClick(url, view));
    }

    /**
     * The entry point of each auto-scroll tick. It only decides which message to send; the Handler
     * does the work.
     */
    Runnable scrollRunnable = () -> sendScrollMessage();

    /**
     * 发送自动滚动消息
     */
    private void sendScrollMessage() {
        // Converts a tick during touch into a resume, so auto-scroll does not fight the user's
        // drag.
        if (this.touching) {
            // 多余的消息，如果当前正在滚动
            handler.sendEmptyMessage(resumeMsg);
        } else {
            handler.sendEmptyMessage(scrollMsg);
        }
    }

    /**
     * In news mode with items, only the news count is used. Otherwise, the cached banners for the
     * current identity are shown at once, or setupPages(0) reports the empty state. A network
     * refresh then follows in either case.
     */
    private void loadBanners() {

        if (!usingNews || newsList == null || newsList.size() == 0) {
            // load cached data if avaliable
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                bannerInfo = MXCacheManager.getInstance().getAppCenterBannerInfo(
                        user.getCurrentIdentity().getId());
            }
            if (bannerInfo != null && bannerInfo.getData() != null && !bannerInfo.getData().isEmpty()) {
                this.useFallback = false;
                setupPages(bannerInfo.getData().size());
            } else {
                this.useFallback = false;
                setupPages(0);
            }
            // Runs on the NetRequestExecutor, so the cached pages appear without waiting for the
            // network.
            NetRequestExecutor.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    requestBanners();
                }
            });
        } else {
            setupPages(newsList.size());
        }

    }

    /**
     * A count of zero only notifies the listener and returns, leaving any existing pages and
     * auto-scroll as they were. Any other count rebuilds the dots and the adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPages(int count) {
        // 创建广告条
        if (count == 0) {
            if (dataListener != null) {
                dataListener.onEmptyState(true);
            }
            return;
        } else {
            if (dataListener != null) {
                dataListener.onEmptyState(false);
            }
        }
        this.pageCount = count > 1 ? Integer.MAX_VALUE : count;
        // Drops the old adapter, whose getCount and instantiateItem read the fields being changed
        // here, before the fresh one is set.
        this.viewPager.setAdapter(null);
        // For example, 8 items give 5 dots, and only the first five items are ever shown.
        this.indicatorCount = count > 5 ? 5 : count;
        this.indicatorLayout.setVisibility(count <= 1 ? INVISIBLE : VISIBLE);
        this.indicatorLayout.removeAllViews();
        // indicator
        for (int i = 0; i < this.indicatorCount; i++) {
            View dot = new View(this.context);
            // The selected dot comes from the current page. All dots share the same size (4dp) and
            // left margin (2dp); only the selected state differs.
            if (this.currentPage % this.indicatorCount == i) {
                dot.setPressed(true);
                dot.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dotSize,
                        this.dotSize);
                params.setMargins(this.dotMargin, 0, 0, 0);
                dot.setLayoutParams(params);
            } else {
                dot.setPressed(false);
                dot.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dotSize,
                        this.dotSize);
                params.setMargins(this.dotMargin, 0, 0, 0);
                dot.setLayoutParams(params);
            }
            dot.setBackgroundResource(R.drawable.mx_indicator_layout_page);
            this.indicatorLayout.addView(dot);
        }
        this.adapter = new BannerAdapter(this.context);

        if (bannerInfo != null && !bannerInfo.getData().isEmpty()) {
            this.adapter.setItems(bannerInfo.getData());
        }
        this.viewPager.setAdapter(this.adapter);
        // Starts in the middle of the endless range at a position whose remainder is 0. With 3
        // items this is position 300, which shows slot 0 and lets the user swipe backward too.
        viewPager.setCurrentItem(indicatorCount * 100);
        viewPager.setOnTouchListener((view, motionEvent) -> onBannerTouch(view, motionEvent));
        // Auto-scroll only makes sense with two or more pages.
        if (count > 1) {
            setWheel(true);
        } else {
            setWheel(false);
        }
    }

    /**
     * Null or empty URLs do nothing. Others are made absolute and opened in MXWebActivity.
     */
    private void openWebPage(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        Intent webIntent = new Intent(context, MXWebActivity.class);
        webIntent.putExtra("MXKIT_WEB_LAUNCH_URL", ImageUtil.toAbsoluteUrl(url));
        context.startActivity(webIntent);
    }

    private void onNewsClick(String des, View v) {
        openWebPage(des);
    }

    /**
     * Without an app URL, the banner falls back to its web URL. Otherwise the app URL is parsed
     * into a NativeOperation and both URLs are handed to the launch helper.
     */
    private void onAppClick(String app, String des, View v) {

        if (TextUtils.isEmpty(app)) {
            openWebPage(des);
        } else {
            NativeOperation operation = new NativeOperation();
            operation.construct(app);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, app, des, false);
        }

    }

    /**
     * Fetches banner data and reconciles it with the cache. A null response reports empty; a
     * response with an unchanged timestamp is ignored.
     */
    public void requestBanners() {
        AppCenterService service = new AppCenterService();

        service.getOcusImages(new WBViewCallBack(context) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object response) {
                super.success(response);
                if (response == null) {
                    setupPages(0);

                    return;
                }
                // 检查cache, 根据last_timestamps判断是否有更新

                if (bannerInfo != null &&
                        TextUtils.equals(((OcuImageInfo) response).getLast_timestamps(),
                                bannerInfo.getLast_timestamps())) {
                    // A matching last_timestamps means the cached data is current, so the pages
                    // built from the cache stay as they are.
                    return;
                }

                // cache data
                if (((OcuImageInfo) response).getData() == null ||
                        ((OcuImageInfo) response).getData().size() == 0) {
                    // Empty data clears the cached entry for the current identity and switches to
                    // the two built-in slides. setupPages(2) makes slots 0 and 1, which bindItem
                    // maps to the two default images.
                    UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                    if (user != null && user.getCurrentIdentity() != null) {
                        MXCacheManager.getInstance().cacheAppCenterBannerInfo(
                                user.getCurrentIdentity().getId(), null);
                    }
                    useFallback = true;
                    setupPages(2);
                } else {
                    // Replaces the shown data and caches it per identity before rebuilding, so the
                    // next loadBanners starts from this response.
                    bannerInfo = (OcuImageInfo) response;

                    UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                    if (user != null && user.getCurrentIdentity() != null) {
                        MXCacheManager.getInstance().cacheAppCenterBannerInfo(
                                user.getCurrentIdentity().getId(), bannerInfo);
                    }
                    useFallback = false;
                    setupPages(bannerInfo.getData().size());
                }

            }
        });
    }

    /**
     * Decides whether the parent may take the gesture. A down always keeps it here; a move gives
     * it back when the drag is mostly vertical.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_MOVE:
                //这里是否正常处理，根据实际情况
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    // For example, a move of 30 px across and 10 px down keeps the gesture here
                    // for paging, while 5 px across and 20 px down lets the parent scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_UP:
                // Once the gesture ends, the parent may intercept again for the next one.
                getParent().requestDisallowInterceptTouchEvent(false);

                break;
            case MotionEvent.ACTION_CANCEL:
                //UP,CANCEL都执行如下代码
                getParent().requestDisallowInterceptTouchEvent(false);

                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, auto-scroll stops and no runnable stays scheduled.
        this.touching = true;
        setWheel(false);
    }

    /**
     * Restarts auto-scroll only under the same condition setupPages uses. When setupPages has
     * already turned it on, wheelOn makes this call a no-op, so no second runnable is posted.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null && pageCount > 1) {
            this.touching = false;
            setWheel(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asked on down only, so a mostly vertical drag that dispatchTouchEvent handed back to
        // the parent stays with it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Same bookkeeping as the pager's touch listener, so the flag is set even if the child
        // does not see the event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                this.touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touching = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Never consumes events here, so touches that no child takes pass back to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps currentPage in step for the next auto-scroll and moves the selection to the matching
     * dot. For example, position 302 with 3 dots selects dot 2.
     */
    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
        int count = this.indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = this.indicatorLayout.getChildAt(i);
            if (position % this.indicatorCount == i) {
                v.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dotSize,
                        this.dotSize);
                params.setMargins(this.dotMargin, 0, 0, 0);
                v.setLayoutParams(params);
            } else {
                v.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dotSize,
                        this.dotSize);
                params.setMargins(this.dotMargin, 0, 0, 0);
                v.setLayoutParams(params);
            }

        }
    }

    /**
     * Set this after construction: the constructors already run setupPages once, and only later
     * calls, such as the one after the network response, reach the listener.
     */
    public void setOnBannerDataChanged(BannerDataListener listener) {
        this.dataListener = listener;
    }

    public interface BannerDataListener {
        void onEmptyState(boolean isEmpty);
    }


    /**
     * Turning on posts one delayed tick, and the Handler keeps rescheduling from there. Turning
     * off removes every pending callback and message on the Handler, including queued scroll and
     * resume messages.
     */
    public void setWheel(boolean wheel) {
        // Prevents a second runnable from being posted when auto-scroll is already on.
        if (wheelOn == wheel) {
            return;
        }
        wheelOn = wheel;
        if (wheel) {
            // 发送滚动消息
            this.handler.postDelayed(scrollRunnable, this.interval);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
