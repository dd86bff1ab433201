/*
 * Shows a read-only detail screen for a group area. The title bar's sort, add and search buttons
 * are hidden. The group name and member count come from the launching intent's group_name and
 * group_member extras, and the left title button closes the screen.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class PanSubareaDetailsActivity extends BaseActivity implements View.OnClickListener {

    private MXVariableTextView titleView;

    private ImageButton leftButton;

    private ImageButton sortButton;

    private ImageButton addButton;

    private TextView groupNameView;

    private TextView groupMemberView;

    private ImageButton searchButton;

    /**
     * Must run after setContentView, because every findViewById here searches the inflated
     * pan_details_layout.
     */
    private void initView() {
        titleView = (MXVariableTextView)findViewById(R.id.title);
        leftButton = (ImageButton)findViewById(R.id.pan_title_left_button);
        sortButton = (ImageButton)findViewById(R.id.sort_btn);
        addButton = (ImageButton)findViewById(R.id.add_btn);
        // The name and member views are cast to MXVariableTextView, so the layout must declare
        // them as that type or the cast throws.
        groupNameView = (MXVariableTextView)findViewById(R.id.group_name_tv);
        groupMemberView = (MXVariableTextView)findViewById(R.id.group_member);
        searchButton = (ImageButton)findViewById(R.id.search_btn);

        sortButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);

        titleView.setText(getResources().getString(R.string.mx_pan_subarea_info));
        leftButton.setOnClickListener(this);

        Intent intent = getIntent();
        String groupName = intent.getStringExtra("group_name");
        String groupMember = intent.getStringExtra("group_member");

        groupNameView.setText(groupName);
        // A missing group_member extra yields the text null followed by the unit, since Java
        // string concatenation turns a null reference into null.
        groupMemberView.setText(groupMember + " " + "人");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.pan_title_left_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pan_details_layout);

        initView();
    }
}
