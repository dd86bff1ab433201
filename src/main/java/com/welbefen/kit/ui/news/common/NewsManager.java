/*
 * Holds the callbacks, views and activity reference that the news screen is configured with. Each
 * is stored by a setter and handed back by its getter, and stays null until set. Setting a value
 * replaces the previous one, and passing null clears it. Apart from the accessors, switchNetwork
 * forwards an organisation id to the network switch listener, and getCurrentId reads the signed-in
 * user's current identity from the shared cache manager. Nested interfaces define the callbacks
 * for network switching, refresh completion, category changes, pull-to-refresh and load-more,
 * search clicks and back handling.
 */
package com.welbefen.kit.ui.news.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.news.activity.MXNewsActivity;

public class NewsManager {
    
    /**
     * The only listener this class invokes itself, through switchNetwork; the others are just
     * returned to callers.
     */
    private NetworkSwitchListener networkSwitchListener;
    
    private OnNewsRefreshCompleListener refreshCompleListener;
    
    private TitlePositionChangeListener positionChangeListener;
    
    /**
     * The name is capitalised, but this is an ordinary instance field behind getRefreshListener
     * and setRefreshListener.
     */
    private OnNewsRefreshListener RefreshListener;
    
    private OnSearchClickListener searchClickListener;
    
    private HomeScreenBackListener backListener;
    
    /**
     * 
     * Set the OnSearchClickListener for onSearchClick()
     * 设置搜索按钮点击监听
     * 
     */
    public void setSearchClickListener(OnSearchClickListener listener) {
        this.searchClickListener = listener;
    }
    
    public OnSearchClickListener getSearchClickListener() {
        return searchClickListener;
    }
    
    /**
     * Text view for the domain name at the top, kept only for callers to fetch.
     */
    private TextView domainNameView;
    
    /**
     * 
     * Set the domain view
     * 设置顶部domain名称
     * 
     */
    public void setDomainNameView(TextView domain) {
        this.domainNameView = domain;
    }
    
    public TextView getDomainNameView() {
        return domainNameView;
    }
    
    /**
     * Custom header view supplied by the host; this class stores it but never inflates or attaches
     * it.
     */
    private View headerView;
    
    /**
     * 
     * Set the header view
     * 自定义头部显示，
     * 
     */
    public void setHeaderView(View rootView) {
        this.headerView = rootView;
    }
    public View getHeaderView() {
        return headerView;
    }

    /**
     * Set the HomeScreenBackListener for onBack() 
     * 设置退出方法
     * 
     */
    public void setBackListener(HomeScreenBackListener listener){
        this.backListener = listener;
    }
    
    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    /**
     * Returns the id of the current user's active identity, or 0 when no user is signed in or that
     * user has no current identity; callers cannot tell those cases from an identity whose id is
     * 0.
     */
    public int getCurrentId() {
        int id = 0;
        // Read on each call, so the result follows whatever user the cache holds at that moment.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null) {
            if (account.getCurrentIdentity() != null) {
                id = account.getCurrentIdentity().getId();
            }
        }
        return id;
    }
    
    
    public OnNewsRefreshListener getRefreshListener() {
        return RefreshListener;
    }
    
    /**
     * 
     * Set the OnNewsRefreshListener for onLoadMore() and onRefresh()
     * 设置刷新方法，触发下拉刷新和加载更多时调用
     * 
     */
    public void setRefreshListener(OnNewsRefreshListener refreshListener) {
        this.RefreshListener = refreshListener;
    }

    public TitlePositionChangeListener getPositionChangeListener() {
        return positionChangeListener;
    }

    /**
     * 
     * Set the TitlePositionChangeListener for onChange(int cateId)
     * 顶部分类切换监听
     * 
     */
    public void setPositionChangeListener(TitlePositionChangeListener positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    public OnNewsRefreshCompleListener getRefreshCompleListener() {
        return refreshCompleListener;
    }

    /**
     * 
     * Set the OnNewsRefreshCompleListener for onRefreshComplete()
     * 设置刷新完成监听
     * 
     */
    public void setRefreshCompleListener(OnNewsRefreshCompleListener refreshCompleListener) {
        this.refreshCompleListener = refreshCompleListener;
    }
    /**
     * Does nothing when no network switch listener is set, so calls made before
     * setNetworkSwitchListener are dropped rather than queued.
     */
    public void switchNetwork(int orgId) {
        if (this.networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(orgId);
        }
    }
    
    public NetworkSwitchListener getNetworkSwitchListener() {
        return networkSwitchListener;
    }
    
    /**
     * 
     * Set the NetworkSwitchListener for switchNetwork(int Id)
     * 设置切换网络监听
     * 
     */
    public void setNetworkSwitchListener(NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    
    /**
     * 
     * Get the MXNewsActivity
     * 获取MXNewsActivity的实例
     * 
     */
    public MXNewsActivity getmNewsActivity() {
        return mNewsActivity;
    }
    
    /**
     * Set the MXNewsActivity
     */
    public void setmNewsActivity(MXNewsActivity newsActivity) {
        this.mNewsActivity = newsActivity;
    }
    
    /**
     * Declared after its accessors; stays null until setmNewsActivity is called.
     */
    private MXNewsActivity mNewsActivity;

    /**
     * Called when a network switch trigger. 下拉选择网络触发
     */
    public static interface NetworkSwitchListener {
        /**
         * 切换网络方法监听 ；在切换网络的时候调用
         * 
         * @param orgId
         */
        public void switchNetwork(int orgId);
    }
    
    /**
     * Called when a refresh completed. 刷新/加载更多完成
     */
    public static interface OnNewsRefreshCompleListener {
        /**
         * 刷新加载完成(下拉与加载更多)；调用此方法用于控制刷新列表项
         */
        public void onRefreshComplete();
    }
    

    /**
     * Called when news title is selected . 新闻分类改变
     */
    public static interface TitlePositionChangeListener {
        /**
         * 添加完成后的title页面监听；用于定位
         * 
         * @param cateId 分类ID
         */
        public void onChange(int cateId);
    }
    
    /**
     * Both callbacks share one listener, so a single implementation must handle both pull-down
     * refresh and load-more.
     */
    public static interface OnNewsRefreshListener {
        /**
         * 下拉刷新事件监听；调用此方法用于处理刷新调用接口
         */
        public void onRefresh();

        /**
         * 加载更多事件监听；调用此方法用于处理加载更多调用接口
         */
        public void onLoadMore();
    }

    /**
     * 
     * Listener for clicks on the search btn.
     * 
     */
    public static interface OnSearchClickListener {
        /**
         * Call when the search btn is clicked.
         *  搜索按钮点击监听方法
         */
        public void onSearchClick();

        
    }
    
    
    /**
     * onBack receives a Context and returns a boolean; this class never calls it and only stores
     * and returns the listener.
     */
    public static interface HomeScreenBackListener {
        
        /**
         * back
         * 退出监听
         */
        boolean onBack(Context context);
        
    }
    
}
