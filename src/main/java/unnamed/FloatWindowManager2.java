/*
 * Shows a conversation-message popup as a system overlay window across the top of the screen and
 * ties it to the app's foreground state. show() removes any popup it is still showing. Then, only
 * while the app is in the foreground, it saves its arguments, registers a single
 * foreground/background listener and asks for overlay permission. When permission is granted,
 * showFloatWindow builds the view through createPopupView and adds it on the main thread. Going to
 * the background removes the view but keeps the saved arguments, and returning to the foreground
 * calls show() again with them. Opening the details or closing the popup removes the view and
 * clears the saved arguments.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Singleton that shows one overlay popup for a conversation message. Until the popup is closed or
 * its details opened, it keeps the arguments of the last foreground show so the popup can be shown
 * again when the app returns to the foreground, and removes it when the app goes to the background.
 */
public class FloatWindowManager2 {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile FloatWindowManager2 instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View popupView;
    /**
     * True only between a successful addView and the next removeFloatView.
     */
    private boolean showing = false;
    private Context context;
    /**
     * Also marks whether state is saved: resumeShow does nothing while this is null.
     */
    private ConversationMessage message;
    private int index;
    private String tag;
    private String ocuName;
    /**
     * Keeps the singleton from adding more than one listener. It is set only after addListener
     * succeeds, so a failed attempt is retried on the next call.
     */
    private boolean listenerRegistered = false;

    private FloatWindowManager2() {
    }

    /**
     * 获取单例实例
     */
    public static FloatWindowManager2 getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager2.class) {
                if (instance == null) {
                    instance = new FloatWindowManager2();
                }
            }
        }
        return instance;
    }

    /** 回到前台时重新展示之前存储的弹窗 */
    private void resumeShow(Context context) {
        // Nothing is saved once the popup was closed or its details opened.
        if (message == null) {
            return;
        }
        // Falls back to ContextProvider when the foreground callback passes no context.
        Context appContext = (context != null) ? context.getApplicationContext() : ContextProvider.getContext();
        if (appContext == null) {
            return;
        }
        registerForegroundListener(appContext);
        // Reuses the saved message, index, tag and ocuName with the application context. show()
        // saves them again and replaces any popup still attached.
        FloatWindowManager2.getInstance().show(appContext, message, index, tag, ocuName);
    }

    /** 悬浮窗权限获取成功后，将弹窗添加到 WindowManager */
    private void showFloatWindow(Context context, ConversationMessage message, int index, String tag) {
        try {
            // Any popup still attached is removed first, so two overlays never stack.
            removeFloatView();
            // The application context's WindowManager is used because the overlay is not tied to
            // any activity.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            
            // Calculate layout parameters
            int marginHorizontal = WindowUtils.dip2px(context, 2);
            int screenWidth = WindowUtils.getScreenWidth(context);
            // With a 1080-pixel screen and a 6-pixel margin, the width is 1068 and x is 6, leaving
            // 6 pixels on each side.
            int width = screenWidth - marginHorizontal * 2;
            
            int statusBarHeight = WindowUtils.getStatusBarHeight(context);
            int topMargin = WindowUtils.dip2px(context, 2);
            
            // Create WindowManager.LayoutParams
            int type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            
            // TYPE_APPLICATION_OVERLAY needs the overlay permission that show() requests first.
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the popup pass through to it.
            layoutParams = new WindowManager.LayoutParams(
                    width,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888
            );
            
            // Set layout parameters
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.x = marginHorizontal;
            layoutParams.y = 0;
            layoutParams.verticalMargin = 0;
            layoutParams.horizontalMargin = 0;
            
            // Create popup view
            popupView = createPopupView(context, message, index, tag);
            
            // Show the window
            windowManager.addView(popupView, layoutParams);
            // Set only after addView returns. If addView throws, showing stays false and
            // removeFloatView leaves the view alone.
            showing = true;
            
            MXLog.log("mxpush", "[ConversationPopupFloatWindowManager] Float window shown");
            
        } catch (Exception e) {
            MXLog.log("mxpush", "[ConversationPopupFloatWindowManager] Error showing float window: {}", e.getMessage());
        }
    }

    /** 悬浮窗口展示逻辑 */
    public void show(Context context, ConversationMessage message, int index, String tag, String ocuName) {
        // hide may post its removal to the main thread, so the old view can still be attached
        // here. showFloatWindow removes it again before adding the new one.
        if (showing) {
            MXLog.log("mxpush", "[ConversationPopupFloatWindowManager] Float window is already showing");
            hide();
        }
        // In the background nothing is shown and the saved state is left as it was, so an earlier
        // popup's arguments remain for the next foreground switch.
        boolean isForeground = isAppForeground();
        if (!isForeground) {
            return;
        } else {
            // 存储展示时的状态，用于应用回到前台时重新展示
            saveState(context, message, index, tag, ocuName);
        }
        
        // Registered before the permission result, so background and foreground switches are
        // tracked even while permission is pending.
        registerForegroundListener(context);
        // Check overlay permission
        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new AppPermissionListener() {
            @Override
            public void handleOverLaySuccess() {
                // Permission granted, show the window
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Already on main thread
                    showFloatWindow(context, message, index, tag);
                } else {
                    // Not on main thread, post to main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showFloatWindow(context, message, index, tag);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stored fields are read back by resumeShow, and ocuName is also read by createPopupView.
     */
    private void saveState(Context context, ConversationMessage message, int index, String tag, String ocuName) {
        this.context = context;
        this.message = message;
        this.index = index;
        this.tag = tag;
        this.ocuName = ocuName;
    }

    /** 注册全局前后台监听以在回到前台时复现弹窗 */
    private void registerForegroundListener(Context context) {
        if (listenerRegistered) return;
        try {
            // If the application context is not an Application, the cast throws and is caught, and
            // the flag stays false.
            Application app = (Application) context.getApplicationContext();
            ForegroundTracker.getInstance(app).addListener(new MXKit.MXForegroundListener() {
                @Override
                public void onBecameForeground(Context foregroundContext) {
                    resumeShow(foregroundContext);
                }

                @Override
                public void onBecameBackground(Context backgroundContext) {
                    // Backgrounding only removes the view and keeps the saved state, which lets
                    // onBecameForeground show the popup again.
                    hideOnMainThread();
                }
            });
            listenerRegistered = true;
        } catch (Exception e) {
            MXLog.log("mxmail", "[MailSendStatusWindowManager][ensureForegroundListener] error: {}", e.getMessage());
        }
    }

    /** 打开 URL：统一走应用内 Web 容器 */
    private void openUrl(Context context, String url) {
        launchWebActivity(context, url);
    }

    /** 在 Web 容器中打开内容 */
    private void launchWebActivity(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        // NEW_TASK is required because the context may be the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_IS_POPUP", false);
        context.startActivity(intent);
    }

    /** 确保在主线程隐藏 */
    private void hideOnMainThread() {
        // Window removal is done on the main thread, posting to it when called from elsewhere.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeFloatView();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeFloatView();
                }
            });
        }
    }

    /** 移除悬浮窗 */
    private void removeFloatView() {
        // All three checks must pass, so calling this when nothing is shown does nothing, and
        // repeated hides are harmless.
        if (windowManager != null && popupView != null && showing) {
            try {
                windowManager.removeView(popupView);
                MXLog.log("mxpush", "[ConversationPopupFloatWindowManager] Float window hidden");
            } catch (Exception e) {
                MXLog.log("mxpush", "[ConversationPopupFloatWindowManager] Error hiding float window: {}", e.getMessage());
            }
            // Cleared even when removeView throws, so the same view is not removed a second time.
            popupView = null;
            showing = false;
        }
    }

    /** 清理临时状态 */
    private void clearState() {
        // After this, resumeShow returns early until a later foreground show saves new state.
        context = null;
        message = null;
        index = 0;
        tag = null;
        ocuName = null;
    }

    /** 
     * Hide the float window
     */
    public void hide() {
        // Unlike the click handlers, this leaves the saved state in place, so the popup can still
        // come back on the next foreground switch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeFloatView();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeFloatView();
                }
            });
        }
    }

    /**
     * Check if the float window is showing
     */
    public boolean isShowing() {
        // After hide is called off the main thread, this can still read true until the posted
        // removal runs.
        return showing;
    }

    /**
     * 判断当前应用是否在前台
     * 
     * @return 应用是否在前台
     */
    private boolean isAppForeground() {
        try {
            MXKit mxKit = MXKit.getInstance();
            return mxKit.isForeground();
        } catch (Exception e) {
            // If the foreground state cannot be read, the app is treated as foreground and the
            // popup is still shown.
            return true;
        }
    }

    /** 创建悬浮窗口视图 */
    private View createPopupView(Context context, final ConversationMessage message, final int index, final String tag) {
        // Inflating with no parent usually leaves the root without layout params, which is why the
        // fallback below creates them.
        View root = View.inflate(context, R.layout.mx_dialog_ocu_ding, null);

        // 基本尺寸
        int margin = WindowUtils.dip2px(context, 2);
        int screenWidth = WindowUtils.getScreenWidth(context);
        // Same width as the window built in showFloatWindow, so the root fills the overlay
        // exactly.
        int width = screenWidth - margin * 2;
        int innerPaddingPx = WindowUtils.dip2px(context, 14);
        float cornerRadius = WindowUtils.dip2px(context, 20);
        float elevation = WindowUtils.dip2px(context, 12);

        ViewGroup.LayoutParams rlp = root.getLayoutParams();
        if (rlp == null) {
            rlp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            rlp.width = width;
        }
        root.setLayoutParams(rlp);

        // 允许内边距，不裁剪子视图，既可保留四周间距又让自适应生效
        root.setBackgroundColor(Color.TRANSPARENT);
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            // The padding on the transparent root keeps space around the card. Turning off
            // clipping lets the card's shadow draw into that space.
            vg.setPadding(innerPaddingPx, innerPaddingPx, innerPaddingPx, innerPaddingPx);
            vg.setClipToPadding(false);
            vg.setClipChildren(false);
        }

        // 将 CardView 夹取到可用宽度，保证四周间距
        CardView cardView = root.findViewById(R.id.card_view);
        if (cardView != null) {
            cardView.setCardBackgroundColor(Color.WHITE);
            cardView.setRadius(cornerRadius);
            cardView.setCardElevation(elevation);
            cardView.setMaxCardElevation(elevation);
            // 使用软件层绘制阴影
            cardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ViewGroup.LayoutParams clp = cardView.getLayoutParams();
            if (clp != null) {
                clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                cardView.setLayoutParams(clp);
            }
            // 圆角裁剪：让子内容跟随 outline 裁剪
            cardView.setClipToOutline(true);
        }

        // 内容容器裁剪子元素，并应用圆角背景
        View contentRoot = root.findViewById(R.id.ll_float_view_root);
        if (contentRoot != null && contentRoot instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) contentRoot;
            vg.setClipChildren(true);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(cornerRadius);
            bg.setColor(Color.WHITE);
            contentRoot.setBackground(bg);
            contentRoot.setClipToOutline(true);
        }

        // ocuName comes from the field written by saveState, not from a parameter. Without it, the
        // layout's default text stays.
        TextView tvOcuName = root.findViewById(R.id.tv_float_ding_ocu_name);
        if (!TextUtils.isEmpty(ocuName)) {
            tvOcuName.setText(ocuName);
        }
        TextView tvTitle = root.findViewById(R.id.tv_float_ding_title);
        // Only the first article's title is used. If the array is missing or empty, or the title
        // is empty, the layout's default title stays.
        JSONArray jsonArray = JSON.parseArray(message.getArticles_json());
        if (jsonArray != null && !jsonArray.isEmpty()) {
            JSONObject json = jsonArray.getJSONObject(0);
            String title = json.getString("title");
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
        }

        root.findViewById(R.id.btv_open_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag is opened as the URL with the context captured at show time. Clearing the
                // state afterwards stops the popup from returning on the next foreground switch.
                openUrl(context, tag);
                hide();
                clearState();
            }
        });

        // A click on the title does the same as the details button.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context, tag);
                hide();
                clearState();
            }
        });

        root.findViewById(R.id.title_left_web_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the popup and clears the saved state, so it does not return on the
                // next foreground switch.
                hide();
                clearState();
            }
        });

        return root;
    }
}
