/*
 * Shows a four-page swipeable welcome guide with four dot indicators, then hands off to the login
 * screen. onCreate inflates the four page layouts into one list, and the pager adapter adds and
 * removes those views by position. The page-change listener recolours the dots when a page is
 * selected. Through the onLastPage flag, it also calls openMainAndFinish when a settled scroll on
 * the last page follows another. The start button on the fourth page calls the same method, which
 * starts the login intent, records the guide as shown on first launch, and finishes.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;

import java.util.ArrayList;

import unnamed.LoginHelper2;
import unnamed.LoginPrefs;

public class SystemNewsActivity extends RootActivity {
    private ViewPager viewPager = null;
    private ImageView dot1 = null;
    private ImageView dot2 = null;
    private ImageView dot3 = null;
    private ImageView dot4 = null;
    private TextView startButton = null;
    /**
     * True once a scroll has settled on index 3 with zero pixel offset, and cleared as soon as any
     * other index is reported; a second settled report while it is true leaves the guide.
     */
    private boolean onLastPage = false;
    private PermissionRequest permissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setImmersionStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsnew_viewpager);
        applyFullscreenFlags();
        MXStatusBarUtils.setStatusBarMode(this, true);

        viewPager = findViewById(R.id.whatsnew_viewpager);
        dot1 = findViewById(R.id.dot_1);
        dot2 = findViewById(R.id.dot_2);
        dot3 = findViewById(R.id.dot_3);
        dot4 = findViewById(R.id.dot_4);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.system_welcome_1, null);
        View view2 = inflater.inflate(R.layout.system_welcome_2, null);
        View view3 = inflater.inflate(R.layout.system_welcome_3, null);
        View view4 = inflater.inflate(R.layout.system_welcome_4, null);
        // The button belongs to the fourth page's layout, which is not attached to the window yet,
        // so it must be looked up inside view4 rather than through the activity's own
        // findViewById.
        startButton = view4.findViewById(R.id.start_btn);
        // List order is page order, and index 3 must stay the last page because the scroll
        // listener and the dot switch hard-code the indices 0 to 3.
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        permissionRequest = new PermissionRequest(this);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMainAndFinish();
            }
        });
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public int getCount() {
                return views.size();
            }

            // Adds the pre-inflated view and returns that same view as the page key, so the
            // identity check in isViewFromObject matches it; no view is ever re-inflated.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A further settled scroll while already on the last page leaves the guide
                if (position == 3 && positionOffsetPixels == 0 && onLastPage) {
                    openMainAndFinish();
                } else if (position == 3 && positionOffsetPixels == 0) {
                    onLastPage = true;
                } else if (position != 3) {
                    onLastPage = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is blue after each selection; an index outside 0 to 3 falls
                // through and leaves the dots unchanged.
                switch (position) {
                    case 0:
                        dot1.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_blue));
                        dot2.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot3.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot4.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        break;
                    case 1:
                        dot1.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot2.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_blue));
                        dot3.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot4.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        break;
                    case 2:
                        dot1.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot2.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot3.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_blue));
                        dot4.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        break;
                    case 3:
                        dot1.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot2.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot3.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_gray));
                        dot4.setImageDrawable(SystemNewsActivity.this.getResources().getDrawable(R.drawable.dot_blue));
                        break;
                }
            }
        });
    }

    public void openMainAndFinish() {
        // A drag past the last page reports several settled scrolls; only the first one leaves
        if (isFinishing()) {
            return;
        }
        // The login screen is started before finish so it replaces this guide in the task instead
        // of leaving nothing on screen.
        startActivity(LoginHelper2.getInstance().getLoginIntent(this));
        // The shown-flag is written only on first launch; later runs of the guide leave the stored
        // preferences untouched.
        if (LoginPrefs.isFirstLaunch(this)) {
            LoginPrefs.markNewsShown(this);
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, including on return from the background,
        // so one guide session can record several activation events.
        EventRecordHelper.getInstance().addAppActivateEvent(this);
    }
}
