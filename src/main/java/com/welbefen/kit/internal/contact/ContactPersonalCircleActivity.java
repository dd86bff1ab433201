/*
 * Shows the circle messages posted by one user. onCreate reads person_id, then initView sets up
 * the back button and title, hands the layout's progress bar and no-data view to a
 * DetailMessageScreen, starts its user-message-list query, and adds it to the root layout.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

public class ContactPersonalCircleActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private TextView      titleView;
    private ImageButton            leftButton;
    private int                        person_id      = -999;
    private LinearLayout               noDataLayout;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_personal_circle);
        // Must run before initView, because the query is started there with person_id.
        loadPersonId();
        initView();
    }


    private void loadPersonId() {
        // -999 is used when the extra is absent, and it is passed to the query unchanged.
        person_id = this.getIntent().getIntExtra("person_id", -999);
    }

    private void initView() {


        titleView = (TextView) findViewById(R.id.title_name);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ContactPersonalCircleActivity.this.finish();
            }
        });
        titleView.setText(R.string.mx_personal_circle);

        noDataLayout=(LinearLayout) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        rootLayout = (LinearLayout) findViewById(R.id.root);

        // The progress bar and no-data view are handed to the screen rather than toggled by this
        // activity.
        DetailMessageScreen circleListScreen=new DetailMessageScreen(this,progressBar,noDataLayout);
        circleListScreen.setQueryAndRefresh(person_id, MessageQueryType.MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST);
        rootLayout.addView(circleListScreen);

    }

}
