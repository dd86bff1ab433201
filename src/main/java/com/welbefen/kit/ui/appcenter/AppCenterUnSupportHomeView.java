/*
 * Shows an app center home view that displays only a fixed placeholder layout filling the whole
 * view. Building the view posts a "sync_tab_web_load_complete_status" event on the default
 * EventBus, so subscribers treat the tab's loading as finished.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.eventbus.MXEvent;

import org.greenrobot.eventbus.EventBus;

public class AppCenterUnSupportHomeView extends AppCenterHomeView {

    public AppCenterUnSupportHomeView(@NonNull Context context) {
        // Both shorter constructors chain to the three-argument one, so inflation and the event
        // post happen exactly once whichever is used.
        this(context, null);
    }

    public AppCenterUnSupportHomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCenterUnSupportHomeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View unsupportHomeView = inflate(getContext(), R.layout.mx_app_center_un_support_home_view, null);
        addView(unsupportHomeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        EventBus.getDefault().post(new MXEvent("sync_tab_web_load_complete_status", ""));
    }
}
