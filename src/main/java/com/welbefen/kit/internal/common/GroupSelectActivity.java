/*
 * Lets the user pick one of their joined groups to send to and returns it to the caller as the
 * "group" extra. loadGroups builds the list from cached joined group ids and drops groups whose
 * posting is limited to other users. It takes the initial selection from the "groupId" extra, or
 * else the first listed group. Tapping a row, the back key and the title's back button all end in
 * finishWithResult, which always reports RESULT_OK.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.GroupSelectAdapter;

public class GroupSelectActivity extends BaseActivity {

    ImageButton backButton;
    TextView titleView;
    Button confirmButton;
    GroupSelectAdapter groupAdapter;
    ListView listView;
    GroupPO selectedGroup;
    List<GroupPO> groups = new ArrayList<GroupPO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_group_select);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_sendto);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        int groupId = loadGroups();
        groupAdapter = new GroupSelectAdapter(this, groups, groupId);

        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updating the adapter's selected id before finishing keeps the row display in
                // step with selectedGroup.
                GroupPO item = groups.get(position);
                int groupID = item.getId();
                groupAdapter.setSelectedGroupId(groupID);
                selectedGroup = item;
                groupAdapter.notifyDataSetChanged();
                finishWithResult();
            }

        });

    }

    private int loadGroups() {
        Intent i = getIntent();

        // -1 means the caller gave no preselected group id.
        int groupID = i.getIntExtra("groupId", -1);

        List<String> joinngroups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
                .getJoined_groups();
        HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();
        for (String joinngroup : joinngroups) {
            GroupPO group = cachedGroups.get(joinngroup);
            if (group == null) {
                continue;
            }

            // A group with limited posting is only listed if the current
            // user may post to it.
            if (group.isLimit_post()) {
                // The identity id is compared as a string because getCan_post_user_ids is searched
                // with a String; for example, id 42 is looked up as "42".
                String userId = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
                        .getId());
                if (group.getCan_post_user_ids().contains(userId)) {
                    groups.add(group);
                }
            } else {
                // Posting is not limited, so the group is listed.
                groups.add(group);
            }

            // This check runs even when the group was filtered out above, so a preselected group
            // the user cannot post to still becomes selectedGroup; parseInt throws if an id string
            // is not numeric.
            if (groupID != -1) {
                if (groupID == Integer.parseInt(joinngroup)) {
                    selectedGroup = group;
                }
            }
        }

        // With no preselection the first listed group is chosen; if nothing is listed, -1 is
        // returned and selectedGroup stays null.
        if (groupID == -1 && groups.size() > 0) {
            groupID = groups.get(0).getId();
            selectedGroup = groups.get(0);
        }
        return groupID;
    }

    void finishWithResult() {
        Intent data = new Intent();
        // selectedGroup can be null here, so the caller may receive RESULT_OK without a group.
        data.putExtra("group", selectedGroup);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // 行为，与点击左上角按钮完全一致
            finishWithResult();

            // Returning false after finishing keeps the default back-key handling in
            // super.onKeyDown from running.
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }
}
