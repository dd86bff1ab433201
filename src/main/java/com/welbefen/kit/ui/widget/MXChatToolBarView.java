/*
 * Horizontal toolbar with three icons: at, VIP and delay. When the view is created, each icon
 * shows its selected or normal image according to a flag held by ChatToolBarHelper, and updateView
 * switches the icons later. Tapping at or VIP clears that flag, opens the matching screen with a
 * bottom-to-top animation and resets the icon half a second later. Tapping delay only opens its
 * screen.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.MXChatAtActivity;
import com.welbefen.kit.ui.chat.MXChatDelayActivity;
import com.welbefen.kit.ui.chat.MXChatVIPActivity;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;

public class MXChatToolBarView extends LinearLayout {

    private Context mContext;
    private ImageView imgAt;
    private ImageView imgVip;
    private ImageView imgDelay;

    public MXChatToolBarView(Context context) {
        this(context, null);
    }

    public MXChatToolBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here. initView must inflate the views before initStatus reads
     * the stored flags into them.
     */
    public MXChatToolBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initStatus();
    }


    private void initStatus() {
        imgAt.setImageResource(
                ChatToolBarHelper.getInstance().getConversationAtMeStatus(mContext) ? R.drawable.mx_toobar_at_selected : R.drawable.mx_toobar_at_normal);
        imgVip.setImageResource(
                ChatToolBarHelper.getInstance().getConversationVipStatus(mContext) ? R.drawable.mx_toolbar_star_selected : R.drawable.mx_toolbar_star_normal);
        imgDelay.setImageResource(
                ChatToolBarHelper.getInstance().getDelayStatus(mContext) ? R.drawable.mx_toolbar_deal_selected : R.drawable.mx_toolbar_deal_normal);
    }

    /**
     * The toolbar layout is inflated without a parent and added with width 0 and weight 1, so it
     * fills the row at the toolbar height. The icons are then found through this view's own
     * hierarchy.
     */
    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        Resources resources = getResources();
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.mx_chat_toolbar_layout, null);
        LayoutParams lp = new LayoutParams(0,
                (int) resources.getDimension(R.dimen.mx_chat_toolbar_height), 1);
        addView(rootView, lp);

        imgAt = findViewById(R.id.img_at);
        imgVip = findViewById(R.id.img_vip);
        imgDelay = findViewById(R.id.img_delay);

        findViewById(R.id.rv_at).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is cleared before the screen opens, so initStatus shows the
                // normal icon on the next creation.
                ChatToolBarHelper.getInstance().saveConversationAtMeStatus(mContext, false);
                Intent intent = new Intent(mContext, MXChatAtActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                mContext.startActivity(intent);
                // The icon switches to normal 500 ms after the tap, through a Handler tied to the
                // current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgAt.setImageResource(R.drawable.mx_toobar_at_normal);
                    }
                }, 500);
            }
        });
        findViewById(R.id.rv_attention).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatToolBarHelper.getInstance().saveConversationVipStatus(mContext, false);
                Intent intent = new Intent(mContext, MXChatVIPActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                mContext.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgVip.setImageResource(R.drawable.mx_toolbar_star_normal);
                    }
                }, 500);
            }
        });
        // The delay button leaves its stored flag and its icon unchanged; only updateView or
        // initStatus change the delay icon.
        findViewById(R.id.rv_delay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MXChatDelayActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Sets one icon to selected or normal: type 16 is the at icon, 17 the VIP icon and 20 the
     * delay icon, and any other type changes nothing. Only the image changes, and the flags stored
     * by ChatToolBarHelper stay as they are.
     */
    public void updateView(int type, boolean isHasNew) {
        switch (type) {
            case 16:
                if (isHasNew) {
                    imgAt.setImageResource(R.drawable.mx_toobar_at_selected);
                } else {
                    imgAt.setImageResource(R.drawable.mx_toobar_at_normal);
                }
                break;
            case 17:
                if (isHasNew) {
                    imgVip.setImageResource(R.drawable.mx_toolbar_star_selected);
                } else {
                    imgVip.setImageResource(R.drawable.mx_toolbar_star_normal);
                }
                break;
            case 20:
                if (isHasNew) {
                    imgDelay.setImageResource(R.drawable.mx_toolbar_deal_selected);
                } else {
                    imgDelay.setImageResource(R.drawable.mx_toolbar_deal_normal);
                }
                break;
        }
    }

}
