/*
 * Presents the add-contact menu, where each row opens a different contact search screen. The
 * company directory row first obtains a storage permission, then opens either a configured custom
 * directory activity or the kit's own directory. Which rows appear is decided once in initView
 * from the kit configuration and the contact manager, so onCreate must call initView before
 * attaching click listeners to the fields it fills. startContactPicker reads the custom activity
 * class name from preferences and hands it to startCustomContactActivity, falling back to
 * MXContactsActivity whenever that returns false.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.Department;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ContactRepository;
import unnamed.PreferenceHelper;

public class AddPersonalContactActivity extends BaseActivity {

    /**
     * Row fields stay null until initView assigns them, so listeners can only be attached after it
     * runs.
     */
    private RelativeLayout searchByNameItem = null;
    private RelativeLayout findStarFriendItem = null;
    private RelativeLayout searchContactsItem = null;
    private RelativeLayout addNewFriendItem = null;
    private ImageButton leftButton = null;

    private ImageView searchNameIcon;
    private ImageView publicNumIcon;
    private ImageView companyIcon;
    private ImageView addFriendIcon;

    /**
     * 可添加朋友的提示线
     */
    private View friendDivider;

    /**
     * Created in initView with this activity and used only by the directory row to ask for the
     * storage permission.
     */
    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it inflates the layout and assigns the row fields that the
        // setOnClickListener calls below dereference.
        initView();

        searchByNameItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                Intent intent = new Intent(AddPersonalContactActivity.this, ContactQueryByNameActivity.class);
                startActivity(intent);
            }
        });
        findStarFriendItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                Intent intent = new Intent(AddPersonalContactActivity.this, ContactQueryByStarActivity.class);
                startActivity(intent);
            }
        });
        searchContactsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                // A null permission name is treated as nothing to ask for, so the picker opens
                // directly without a runtime request.
                String permissions = PermissionRequest.getWriteExternalStoragePermission();
                if (permissions == null) {
                    startContactPicker();
                    return;
                }
                // The picker opens only from onGranted; a denial leaves the user on this menu.
                permissionRequest.requestPermissions(new String[]{permissions}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        startContactPicker();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        // Shows a dialog whose message is built from the denied permission names;
                        // the picker is not opened on this path.
                        PermissionRequest.showDialog(AddPersonalContactActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));

                    }
                });

            }
        });

        // Only one of this row and the search-by-name row is visible at a time, as chosen in
        // initView.
        addNewFriendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                Intent intent = new Intent(AddPersonalContactActivity.this, ContactQueryByAnyActivity.class);
                startActivity(intent);
            }
        });
    }

    private void startContactPicker() {
        // An absent or empty preference makes startCustomContactActivity return false at once,
        // which selects the built-in directory.
        String customActivity = PreferenceHelper.getString(this, "mx_contact_activity_custom");
        // Department id 0 is the starting department, and the same params go to whichever
        // directory screen is launched.
        ContactsParams params = new ContactsParams.Builder().setStartDepartment(new Department(0)).build(this);
        boolean result = startCustomContactActivity(this, customActivity, params);
        if (!result) {
            MXContactsActivity.startContactActivity(this, params);
        }

    }

    private void initView() {
        permissionRequest = new PermissionRequest(this);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_contact_search_main, null);
        setContentView(layout);
        TextView title = findViewById(R.id.title_name);
        title.setText(R.string.mx_top_right_add_contact);
        searchByNameItem = findViewById(R.id.search_by_name);
        findStarFriendItem = findViewById(R.id.find_more_star_friend);
        searchContactsItem = findViewById(R.id.search_contacts);
        addNewFriendItem = findViewById(R.id.search_add_new_friend);
        friendDivider = findViewById(R.id.view_mx_contact_search_main_friend_divider);
        // The directory row is shown only when company contacts are enabled in the kit
        // configuration.
        if (MXKit.getInstance().getKitConfiguration().isContactCompany()) {
            searchContactsItem.setVisibility(View.VISIBLE);
        } else {
            searchContactsItem.setVisibility(View.GONE);
        }
        // The star-friend row is likewise tied to the configuration's Ocu switch.
        if (MXKit.getInstance().getKitConfiguration().isContactOcu()) {
            findStarFriendItem.setVisibility(View.VISIBLE);
        } else {
            findStarFriendItem.setVisibility(View.GONE);
        }
        // When adding new friends is enabled, the combined add-friend row replaces search-by-name
        // and the divider is shown; when disabled, search-by-name returns and the divider is
        // hidden.
        boolean addNewFriendEnabled = MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this);
        if (addNewFriendEnabled) {
            addNewFriendItem.setVisibility(View.VISIBLE);
            searchByNameItem.setVisibility(View.GONE);
            friendDivider.setVisibility(View.VISIBLE);
        } else {
            addNewFriendItem.setVisibility(View.GONE);
            searchByNameItem.setVisibility(View.VISIBLE);
            friendDivider.setVisibility(View.GONE);
        }
        leftButton = findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                finish();
            }
        });


        searchNameIcon = findViewById(R.id.search_name_icon);
        publicNumIcon = findViewById(R.id.mx_add_public_num);
        companyIcon = findViewById(R.id.mx_add_contacts_company);
        addFriendIcon = findViewById(R.id.mx_search_add_new_friend);

        // The four row icons are loaded from bundled drawables through ImageLoader so they get the
        // avatar display options.
        ImageLoader.getInstance().displayImage(R.drawable.mx_contacts_icon_search_by_name, searchNameIcon, MXKit.getInstance().getAvatarDisplayImageOptions());
        ImageLoader.getInstance().displayImage(R.drawable.mx_contacts_icon_add_account, publicNumIcon, MXKit.getInstance().getAvatarDisplayImageOptions());
        ImageLoader.getInstance().displayImage(R.drawable.mx_icon_colleague_directory, companyIcon, MXKit.getInstance().getAvatarDisplayImageOptions());
        ImageLoader.getInstance().displayImage(R.drawable.mx_add_new_friend_icon, addFriendIcon, MXKit.getInstance().getAvatarDisplayImageOptions());

    }

    /**
     * Starts the configured custom contact activity, if its class names an Activity.
     *
     * @return whether the custom activity was started
     */
    public boolean startCustomContactActivity(
            Context context,
            String ActivityName,
            ContactsParams params) {
        // A null or empty class name means no custom activity is configured, so the caller falls
        // back to the built-in directory.
        if (TextUtils.isEmpty(ActivityName)) {
            return false;
        }
        try {
            // Class.forName throws for a name that does not resolve; the catch below logs it and
            // the method returns false, so the built-in directory opens instead.
            Class cl = Class.forName(ActivityName);
            // A class that exists but is not an Activity skips the launch and falls through to
            // false.
            if (Activity.class.isAssignableFrom(cl)) {
                Intent intent = new Intent(context, cl);
                // The params are serialised to JSON and sent under the "params" extra, so the
                // custom activity has to read that key.
                String json = ContactRepository.getInstance().toJson(params);
                intent.putExtra("params", json);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // Any failure during lookup or launch is only logged, never rethrown.
            MXLog.e("mx_app_warning", e);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event) {
        // The back key finishes this screen and consumes the event; every other key goes to the
        // base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }

    }


}
