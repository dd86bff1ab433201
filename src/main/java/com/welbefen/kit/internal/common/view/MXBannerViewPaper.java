/*
 * Shows a swiping banner of up to five pages with a row of small indicator bars under it, and
 * moves to the next page on a timer. At construction initViews inflates the layout, sizes it from
 * the screen width, builds a main-looper Handler, and then loadBannerData picks the page source.
 * That source is a supplied news list, the banner info cached for the current identity, or two
 * built-in default pages, and the cached or default pages are then refreshed from
 * AppCenterService. setupPages rebuilds the indicators and installs a new adapter, which reports a
 * huge count and maps positions by modulo so the pages loop. wheelTask and the handler share the
 * touching flag: while a finger is down the timer only re-arms itself, and otherwise it advances
 * one page.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AllAppAdapter;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.news.Uitls.ScreenWidthUtil;
import com.welbefen.kit.ui.news.common.NewsCarouSal;

import java.util.List;

import unnamed.ImageUtil;
import unnamed.PreferenceHelper;

public class MXBannerViewPaper extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Adapter count whenever there are two or more pages; together with the start item pageCount *
     * 100 it lets the user swipe either way for practically unlimited steps.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * Number of real pages after clamping to five; it is also the modulus that maps adapter
     * positions to items and indicators.
     */
    private int pageCount;
    /**
     * Raw adapter position from onPageSelected, not the modulo index; the switch message moves to
     * currentIndex + 1.
     */
    private int currentIndex = 0;
    /**
     * Delay between automatic page changes, 5000 ms unless initViews finds a stored preference
     * value.
     */
    private int intervalMs = 5000;
    /**
     * Set by the pager's touch listener and by onInterceptTouchEvent; while true, wheelTask only
     * reschedules instead of moving the page.
     */
    private boolean touching = false;
    /**
     * Message codes handled by the handler built in initViews: switch advances a page, resume only
     * re-arms the timer.
     */
    private int switchMessage = 100;
    private int resumeMessage = 101;
    private Handler handler = null;
    private Context context;
    private BannerPagerAdapter pagerAdapter;
    private OcuImageInfo bannerInfo;
    /**
     * When true, instantiateItem shows two built-in drawables and titles instead of downloaded or
     * news data.
     */
    private boolean useDefaultBanner;
    private List<NewsCarouSal> newsList;
    private boolean newsMode = false;
    private int indicatorWidth, indicatorHeight;
    /**
     * Current auto-scroll state; setWheel compares against it so the timer is not queued twice.
     */
    private boolean wheelEnabled = false;
    /**
     * Passed to MXWebActivity as the header background colour when a page is tapped; it may still
     * be null.
     */
    private String navBarColor = null;

    /**
     * Finger-down coordinates, used by dispatchTouchEvent to tell a horizontal drag from a
     * vertical one.
     */
    private float touchDownX;
    private float touchDownY;

    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }

    public MXBannerViewPaper(Context context) {
        this(context, null);
    }

    public MXBannerViewPaper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * newsMode and newsList are assigned before initViews because loadBannerData reads them to
     * decide whether to show the news pages.
     */
    public MXBannerViewPaper(Context context, List<NewsCarouSal> newsList, boolean fromNews) {
        super(context);
        this.context = context;
        this.newsMode = fromNews;
        this.newsList = newsList;
        initViews();
    }


    /**
     * Delegates to the one-argument constructor with the activity as context, which initViews
     * later casts to Activity.
     */
    public MXBannerViewPaper(MXAppCenterActivity mxAppCenterActivity, AllAppAdapter allAppAdapter) {
        this(mxAppCenterActivity);
    }


    /**
     * Returns early when the state is unchanged, so the setWheel(true) in every setupPages call
     * does not queue a second wheelTask. Disabling clears every pending callback and message on
     * the handler.
     */
    public void setWheel(boolean wheelEnabled) {
        if (this.wheelEnabled == wheelEnabled)
            return;

        this.wheelEnabled = wheelEnabled;

        if (wheelEnabled) {
            handler.postDelayed(wheelTask, intervalMs);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public MXBannerViewPaper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Fetches the banner list from AppCenterService. On success it compares last_timestamps with
     * the current bannerInfo and skips the rebuild when they match. Non-empty data replaces
     * bannerInfo, is cached for the current identity and rebuilds the pages, while empty data
     * clears that cache and falls back to two default pages. Failures go only to the base
     * callback.
     */
    private void loadBannerImages() {
        AppCenterService acs = new AppCenterService();
        acs.getOcusImages(new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    return;
                }
                // TextUtils.equals also treats two null timestamps as equal, so such a response is
                // skipped too.
                if (bannerInfo != null && TextUtils.equals(((OcuImageInfo) result).getLast_timestamps(), bannerInfo.getLast_timestamps())) {
                    return;
                }

                OcuImageInfo newOcuImageInfo = (OcuImageInfo) result;
                if (newOcuImageInfo.getData() != null && newOcuImageInfo.getData().size() != 0) {
                    bannerInfo = (OcuImageInfo) result;
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    if (account != null && account.getCurrentIdentity() != null) {
                        MXCacheManager.getInstance().cacheAppCenterBannerInfo(account.getCurrentIdentity().getId(), bannerInfo);
                    }
                    useDefaultBanner = false;
                    setupPages(bannerInfo.getData().size());

                } else {
                    //clear the cache and use the default banner
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    // Caching null for this identity makes the next loadBannerData show the
                    // default pages immediately.
                    if (account != null && account.getCurrentIdentity() != null) {
                        MXCacheManager.getInstance().cacheAppCenterBannerInfo(account.getCurrentIdentity().getId(), null);
                    }
                    useDefaultBanner = true;
                    setupPages(2);

                }

            }
        });
    }

    /**
     * A non-empty news list in news mode returns early and never triggers a network fetch.
     * Otherwise the cached info is shown first so the banner has content at once, and
     * loadBannerImages then refreshes it.
     */
    private void loadBannerData() {
        if (newsMode && newsList != null && newsList.size() != 0) {
            setupPages(newsList.size());
            return;
        }

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Without a user or identity, bannerInfo keeps its earlier value, which is null on the
        // first call.
        if (account != null && account.getCurrentIdentity() != null) {
            bannerInfo = MXCacheManager.getInstance().getAppCenterBannerInfo(account.getCurrentIdentity().getId());
        }


        if (bannerInfo == null || bannerInfo.getData() == null || bannerInfo.getData().isEmpty()) {
            // 使用默认的数据源
            useDefaultBanner = true;
            setupPages(2);
        } else {
            useDefaultBanner = false;
            setupPages(bannerInfo.getData().size());
        }
        loadBannerImages();
    }

    /**
     * The old adapter is detached first so the ViewPager drops its pages before the indicators and
     * adapter are rebuilt. For example, 8 items give 5 pages and 5 indicators, and items past
     * index 4 are never shown. With fewer than two pages the indicator row is hidden.
     */
    private void setupPages(int pageCount) {
        viewPager.setAdapter(null);
        this.pageCount = pageCount > 5 ? 5 : pageCount;
        if (pageCount < 2)
            indicatorLayout.setVisibility(View.GONE);
        else
            indicatorLayout.setVisibility(View.VISIBLE);
        int leftMargin = WindowUtils.dip2px(getContext(), 3);

        indicatorLayout.removeAllViews();
        for (int i = 0; i < this.pageCount; i++) {
            View indicator = new View(context);
            // Only the indicator at currentIndex starts pressed and selected; both branches give
            // the same 6x2 dp size and 3 dp left margin.
            if (currentIndex == i) {
                indicator.setPressed(true);
                indicator.setSelected(true);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                layoutparams.setMargins(leftMargin, 0, 0, 0);
                indicator.setLayoutParams(layoutparams);
            } else {
                indicator.setPressed(false);
                indicator.setSelected(false);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                layoutparams.setMargins(leftMargin, 0, 0, 0);
                indicator.setLayoutParams(layoutparams);
            }

            indicator.setBackgroundResource(R.drawable.mx_indicator_layout_page);
            indicatorLayout.addView(indicator);
        }

        pagerAdapter = new BannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        if (this.pageCount > 1) {
            // Starting far from zero allows swiping left at once: with 3 pages the start is
            // position 300, and 300 % 3 = 0 shows the first item.
            viewPager.setCurrentItem(this.pageCount * 100);
        }

        // Tracks finger state for wheelTask and returns false, so the ViewPager still handles the
        // swipe itself.
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touching = false;
                        break;
                }

                return false;
            }
        });

        // A single page gets no indicators and no auto-scroll.
        if (this.pageCount == 1) {
            return;
        }

        // Start automatic scrolling
        setWheel(true);
    }

    /**
     * Null or empty targets are ignored; the value goes through ImageUtil.toAbsoluteUrl before
     * being handed to MXWebActivity.
     */
    private void openUrl(String data) {
        if (data == null || "".equals(data))
            return;
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", ImageUtil.toAbsoluteUrl(data));
        intent.putExtra("mx_web_launch_header_bg_color", navBarColor);
        context.startActivity(intent);
    }


    /**
     * Binds item i to the page's image, title and tap handler, where i comes from position %
     * pageCount and so stays below five. A null list leaves the page blank.
     */
    private void bindOcuItem(List<OcuImgItemInfo> ocuImageInfo, TextView banner_title, ImageView banner_image, View itemContent, int i) {


        if (ocuImageInfo != null) {

            if (ocuImageInfo.size() > 5) {
                ocuImageInfo.subList(0, 4);
            }
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(ocuImageInfo.get(i).getPic_url()), banner_image);
            banner_title.setText(ocuImageInfo.get(i).getTitle());
            final String url = ocuImageInfo.get(i).getUrl();
            itemContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(url);
                }
            });
        }
    }

    /**
     * Returns early when the list is null or i is past its end, leaving the page blank rather than
     * throwing.
     */
    private void bindNewsItem(List<NewsCarouSal> ocuImageInfo, TextView banner_title, ImageView banner_image, View itemContent, int i) {

        if (ocuImageInfo == null)
            return;

        if (i >= ocuImageInfo.size())
            return;

        if (ocuImageInfo.size() > 5) {
            ocuImageInfo.subList(0, 5);
        }

        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(ocuImageInfo.get(i).getPicUrl()), banner_image);
        banner_title.setText(ocuImageInfo.get(i).getTitle());
        final String url = ocuImageInfo.get(i).getUrl();
        itemContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(url);
            }
        });
    }


    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {

            // Two or more pages use the huge count so the pager loops. One page reports exactly 1,
            // which disables swiping.
            if( pageCount > 1 ) {
                return maxCount;  // Large count so the pages can loop
            }else {
                return pageCount;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's root view is also its key object, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default is POSITION_UNCHANGED, so existing pages are not rebuilt on
            // notifyDataSetChanged; setupPages installs a new adapter instead.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Maps the adapter position to an item: position 301 with 3 pages gives index 1.
            int index_of_picture = position;
            if( pageCount > 1 ) {
                index_of_picture = position %  pageCount;
            }

            View itemContent = View.inflate(context, R.layout.mx_banner_item_layout, null);
            ImageView banner_image = (ImageView) itemContent.findViewById(R.id.banner_image);
            TextView banner_title = (TextView) itemContent.findViewById(R.id.banner_title);

            // Index 0 gets the first default image and title, and every other index gets the
            // second.
            if (useDefaultBanner) {
                if (index_of_picture == 0) {
                    banner_image.setBackgroundResource(R.drawable.mx_app_center_banner_default_1);
                    banner_title.setText(R.string.mx_app_center_banner_default_title_1);
                } else {
                    banner_image.setBackgroundResource(R.drawable.mx_app_center_banner_default_2);
                    banner_title.setText(R.string.mx_app_center_banner_default_title_2);
                }
            } else {
                // News mode takes precedence over bannerInfo whenever the news list is non-empty.
                if(newsMode && newsList!= null && newsList.size() != 0) {
                    bindNewsItem(newsList, banner_title,banner_image,itemContent,index_of_picture);
                }else {
                    OcuImageInfo ocuImageInfo = bannerInfo;
                    if (ocuImageInfo != null) {
                        List<OcuImgItemInfo> ocus = ocuImageInfo.getData();
                        bindOcuItem(ocus, banner_title, banner_image, itemContent, index_of_picture);
                    }
                }
            }

            // The inflated view is attached to the pager and returned as the key checked by
            // isViewFromObject.
            container.addView(itemContent);
            return itemContent;
        }

    }


    /**
     * removeAllViews lets this run on a populated frame. The context must be an Activity, because
     * the screen metrics are read through a cast to Activity.
     */
    private void initViews() {
        removeAllViews();
        intervalMs = PreferenceHelper.getInt(context, "mx_news_viewpager_interval_time", intervalMs);

        View view = View.inflate(context, R.layout.mx_banner_layout, null);
        viewPager = (ViewPager) view.findViewById(R.id.banner_view_paper);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.banner_indicator_layout);

        //Set the banner-view height to fit the screen
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screen_width = metrics.widthPixels;
        // Height is half the screen width minus 20 dp. For example, 1080 px wide at density 3
        // gives 540 - 60 = 480 px.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(screen_width, screen_width / 2 - ScreenWidthUtil.dp2px(context, 20));
        addView(view, param);

        indicatorWidth = WindowUtils.dip2px(context, 6);
        indicatorHeight = WindowUtils.dip2px(context, 2);

        viewPager.setOnPageChangeListener(this);

        // The switch message animates to the next position and re-arms the timer, while the resume
        // message only re-arms it. Removing wheelTask before posting keeps at most one pending
        // copy.
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == switchMessage) {
                    viewPager.setCurrentItem(currentIndex + 1, true);
                    handler.removeCallbacks(wheelTask);
                    handler.postDelayed(wheelTask, intervalMs);
                }
                if (msg.what == resumeMessage) {
                    //恢复轮播
                    handler.removeCallbacks(wheelTask);
                    handler.postDelayed(wheelTask, intervalMs);
                }
            }
        };

        // Runs last because it needs viewPager, indicatorLayout and handler in place.
        loadBannerData();
    }

    /**
     * Posts a message instead of changing the page directly, so the choice between switching and
     * waiting is made in the handler on the main looper.
     */
    Runnable wheelTask = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                handler.sendEmptyMessage(resumeMessage);
            } else {
                handler.sendEmptyMessage(switchMessage);
            }

        }
    };

    /**
     * Clears a touching flag left over from a gesture cut off by detaching, and restarts the timer
     * if auto-scroll is still enabled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        touching = false;
        if (wheelEnabled) {
            handler.removeCallbacks(wheelTask);
            handler.postDelayed(wheelTask, intervalMs);
        }
    }

    /**
     * wheelEnabled stays true here, which is what lets onAttachedToWindow restart the loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the loop stops; it starts again when the banner is re-attached.
        handler.removeCallbacksAndMessages(null);
        touching = false;
    }

    /**
     * The frame never consumes touches itself; anything the pager leaves unhandled goes back to
     * the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return false;
    }

    /**
     * On down it asks ancestors not to intercept. On move it keeps that request for mostly
     * horizontal drags and releases it for vertical ones, so a vertically scrolling parent can
     * take over; for example dx 30 and dy 10 keep the banner in control. Up and cancel release the
     * request.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx_move = ev.getX() - touchDownX;
                float dy_move = ev.getY() - touchDownY;
                if (Math.abs(dx_move) > Math.abs(dy_move)) {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Mirrors the pager's touch listener so touching is also updated for events passing through
     * the frame. Interception itself is left to the FrameLayout default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;

        }
        return super.onInterceptTouchEvent(event);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Stores the raw position, which can be large, so the next automatic step continues from
        // it.
        currentIndex = position;

        int indicatorCount = indicatorLayout.getChildCount();
        int leftMargin = WindowUtils.dip2px(getContext(), 3);

        for (int i = 0; i < indicatorCount; i++) {
            View imageview = indicatorLayout.getChildAt(i);
            // The indicator index is the position modulo pageCount: position 302 with 3 pages
            // selects indicator 2.
            if (position % pageCount == i) {
                imageview.setSelected(true);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                layoutparams.setMargins(leftMargin, 0, 0, 0);
                imageview.setLayoutParams(layoutparams);
            } else {
                imageview.setSelected(false);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                layoutparams.setMargins(leftMargin, 0, 0, 0);
                imageview.setLayoutParams(layoutparams);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
