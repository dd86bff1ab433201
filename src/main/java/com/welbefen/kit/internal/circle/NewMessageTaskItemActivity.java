/*
 * Lets the user create or edit one task item. The item has text content, optional responsible
 * persons and an optional completion date. When editing, the existing item arrives in the
 * launching Intent and pre-fills the screen. Persons come from a contact picker launched with
 * request code 20, and each person is shown as a removable chip in director_container. The date
 * comes from a wheel dialog. Saving validates the content, builds one item per chosen person (or a
 * single item if there are none) and returns the list as the Activity result.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.wheel.WheelDialogs;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.skin.MXThemeRoundCornerStrokeTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DateUtils2;
import unnamed.TaskItemHelper;

/**
 * Results go back through setResult: "taskItemPOList" holds the built items, and "taskItemIndex"
 * is added only when an existing item was edited.
 */
public class NewMessageTaskItemActivity extends BaseActivity {

    private ImageButton leftButton;

    private MXThemeTitleBarButton rightButton;

    private TextView titleText;

    private EditText contentEdit;

    private RelativeLayout directorLayout;

    private RelativeLayout completedDateLayout;

    private TextView completedDateText;

    private TaskItemHelper helper;

    /**
     * Picker date in seconds-precision form; it stays null until the date dialog is used, and
     * addTaskItems then falls back to the edited item's date.
     */
    private String completeDate = null;

    /**
     * Human-readable form of the chosen date, set from the edited item or from the picker.
     */
    private String displayDate = null;

    private WBPersonPO taskPerson;

    /**
     * Persons currently shown as chips; chip long-clicks and picker results keep it matched with
     * director_container.
     */
    private List<WBPersonPO> personList = new ArrayList<WBPersonPO>();

    /**
     * Rebuilt on every save press, so repeated presses never accumulate items.
     */
    private List<WBNewTaskItemPO> taskItems;

    private LinearLayout director_container;

    private PermissionRequest mPermissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_new_message_task_item);

        this.leftButton = (ImageButton) this
                .findViewById(R.id.title_left_button);
        this.rightButton = (MXThemeTitleBarButton) this
                .findViewById(R.id.title_right_button);

        this.titleText = (TextView) this.findViewById(R.id.title_name);

        this.leftButton.setVisibility(View.VISIBLE);
        this.rightButton.setVisibility(View.VISIBLE);

        this.rightButton.setText(R.string.mx_circle_create_new_header_right);

        this.contentEdit = (EditText) this
                .findViewById(R.id.single_task_content);

        this.completedDateText = (TextView) this
                .findViewById(R.id.completed_date);
        this.completedDateLayout = (RelativeLayout) this
                .findViewById(R.id.single_task_completed_date);

        director_container = (LinearLayout) this.findViewById(R.id.director_container);

        // A null extra means create mode; the index defaults to 0 and is returned only in edit
        // mode.
        WBNewTaskItemPO taskItemPO = (WBNewTaskItemPO) this.getIntent().getSerializableExtra("taskItemPO");
        final int index = this.getIntent().getIntExtra("taskItemIndex", 0);

        if (taskItemPO != null) {
            this.contentEdit.setText(taskItemPO.getTaskItemContent());
            // Puts the cursor after the existing text so typing appends to it.
            this.contentEdit.setSelection(taskItemPO.getTaskItemContent().length());
            taskPerson = taskItemPO.getPerson();
            // An item without a person leaves the chip container in its layout-defined visibility.
            if (taskPerson != null) {
                director_container.setVisibility(View.VISIBLE);
                personList.add(taskPerson);
                addPersonView(taskPerson);
            }
            // The stored date is an ISO string and is converted to the year-month-day-hour-minute
            // display format for the label.
            displayDate = DateUtils2.reformatIsoString(taskItemPO.getCompleteDate(), getString(R.string.mx_date_format_y_m_d_h_m));
            this.completedDateText.setText(displayDate);
            this.titleText.setText(R.string.mx_edit_single_task_item);
        } else {
            this.titleText.setText(R.string.mx_new_single_task_item);
        }

        this.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created once here so the same request object serves every tap on the director row.
        mPermissionRequest = new PermissionRequest(this);
        this.directorLayout = (RelativeLayout) this.findViewById(R.id.single_task_director);
        directorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null permission means nothing has to be requested, so the picker opens at
                // once; otherwise the picker opens only after the grant callback.
                String contactPermission = PermissionRequest.getWriteExternalStoragePermission();
                if (contactPermission == null) {
                    launchContactPicker();
                    return;
                }
                mPermissionRequest.requestPermissions(new String[]{contactPermission}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        launchContactPicker();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        // Builds the explanation dialog from the list of permissions still denied.
                        PermissionRequest.showDialog(NewMessageTaskItemActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }
        });

        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String taskContent = contentEdit.getText().toString();
                // Whitespace-only content counts as empty: a toast is shown and the screen stays
                // open.
                if (taskContent == null || taskContent.trim().length() == 0) {
                    WBSysUtils.toast(NewMessageTaskItemActivity.this, getResources()
                            .getString(R.string.mx_toast_task_task_item_needed), Toast.LENGTH_SHORT);
                    return;
                }
                taskItems = new ArrayList<WBNewTaskItemPO>();
                addTaskItems(taskItemPO, taskContent);

                Intent data = new Intent();
                // The ArrayList is cast so the whole list goes in as one Serializable extra.
                data.putExtra("taskItemPOList", (Serializable) taskItems);
                // Create mode omits the index, which lets the caller tell appending apart from
                // replacing.
                if (taskItemPO != null) {
                    data.putExtra("taskItemIndex", index);
                }
                setResult(RESULT_OK, data);
                finish();

            }
        });

        this.completedDateLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WheelDialogs.showDateHourDialog(NewMessageTaskItemActivity.this, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // the picked date text is carried in the view's tag
                                String date = (String) view.getTag();
                                // The label shows the dialog text exactly as given; only the
                                // stored values pass through replaceTodayText.
                                completedDateText.setText(date);
                                date = WheelDialogs.replaceTodayText(NewMessageTaskItemActivity.this, date);
                                displayDate = date;
                                // The picked text has minute precision, so ":00" is appended as
                                // seconds to make it parse against the seconds-precision format
                                // used for completeDate.
                                completeDate = DateUtils2.reformatDateTime(getString(R.string.mx_date_format_y_m_d_h_m_s), date + ":00");
                            }
                        }, null);
                    }
                });
    }

    /**
     * Builds the items into taskItems, which the caller must create first. Each item gets the
     * content, the date (a freshly picked completeDate wins, else the edited item's date, else
     * none) and checked=false. With persons A and B while editing item X, the result is two items:
     * the first keeps X's ID with A, and the second has no ID and holds B.
     */
    private void addTaskItems(WBNewTaskItemPO taskItemPO, String taskContent) {
        if (personList != null && personList.size() > 0) {
            for (int i = 0; i < personList.size(); i++) {
                WBNewTaskItemPO taskItem = new WBNewTaskItemPO();
                taskItem.setTaskItemContent(taskContent);
                if (completeDate != null && !"".equals(completeDate)) {
                    taskItem.setCompleteDate(completeDate);
                } else {
                    if (taskItemPO != null) {
                        taskItem.setCompleteDate(taskItemPO.getCompleteDate());
                    }
                }

                // Only the first person's item reuses the edited item's ID; the rest are new
                // items.
                if (taskItemPO != null && i == 0) {
                    taskItem.setID(taskItemPO.getID());
                }

                taskItem.setPerson(personList.get(i));
                taskItem.setChecked(false);
                taskItems.add(taskItem);
            }
        } else {
            // With no persons there is one item without a person, which still keeps the edited ID
            // when editing.
            WBNewTaskItemPO taskItem = new WBNewTaskItemPO();
            taskItem.setTaskItemContent(taskContent);
            if (completeDate != null && !"".equals(completeDate)) {
                taskItem.setCompleteDate(completeDate);
            } else {
                if (taskItemPO != null) {
                    taskItem.setCompleteDate(taskItemPO.getCompleteDate());
                }
            }
            if (taskItemPO != null) {
                taskItem.setID(taskItemPO.getID());
            }
            taskItem.setChecked(false);
            taskItems.add(taskItem);
        }
    }

    /**
     * Adds a chip for the person to director_container with 10dp left margin and 10dp/2dp padding,
     * converted to pixels. A long-click on the chip deletes both the chip and the matching list
     * entries.
     */
    private void addPersonView(final WBPersonPO wbPersonPO) {
        MXThemeRoundCornerStrokeTextView person_name = new MXThemeRoundCornerStrokeTextView(NewMessageTaskItemActivity.this);
        person_name.setText(wbPersonPO.getName());
        person_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.mx_middle_textsize));
        person_name.setPadding(WindowUtils.dip2px(NewMessageTaskItemActivity.this, 10), WindowUtils.dip2px(NewMessageTaskItemActivity.this, 2), WindowUtils.dip2px(NewMessageTaskItemActivity.this, 10), WindowUtils.dip2px(NewMessageTaskItemActivity.this, 2));
        person_name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The chip is removed from the layout before the list, so the view is gone even if
                // no list entry matches.
                director_container.removeView(v);
                if (personList != null && personList.size() > 0) {
                    Iterator<WBPersonPO> personPOIterator = personList.listIterator();
                    while (personPOIterator.hasNext()) {
                        WBPersonPO personPO = personPOIterator.next();
                        if (wbPersonPO != null) {
                            // Every entry whose id equals the chip person's id is dropped, so
                            // duplicate entries for one person all go at once.
                            if (personPO.getId() == wbPersonPO.getId()) {
                                // Removal goes through the iterator because removing from the list
                                // while iterating it would throw ConcurrentModificationException.
                                personPOIterator.remove();
                            }
                        }
                    }
                }
                return true;
            }
        });
        LinearLayout.LayoutParams mtvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mtvLayoutParams.setMargins(WindowUtils.dip2px(NewMessageTaskItemActivity.this, 10), 0, 0, 0);
        director_container.addView(person_name, mtvLayoutParams);
    }

    private void launchContactPicker() {
        // Ids of the persons already chosen are passed as preselected, converted to strings.
        List<String> selectedPersonIds = new ArrayList<String>();
        if (personList != null && personList.size() > 0) {
            for (WBPersonPO personPO : personList) {
                selectedPersonIds.add(String.valueOf(personPO.getId()));
            }
        }
        ContactsParams params = new ContactsParams.Builder().setMode(101)
                .setAllowSelectSelf(true).setSelectedPersons(selectedPersonIds).build(this);
        // Request code 20 is the one onActivityResult checks for.
        ContactIntentAdapter.getInstance().startContactActivityForResult(this, params, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one returning no data changes nothing.
        if (data == null) {
            return;
        }
        if (requestCode == 20) {
            ContactsResult contactResult = (ContactsResult) data.getSerializableExtra("result_for_choice");

            // An empty selection leaves the current persons and chips untouched.
            List<WBPersonPO> selectedPerson = contactResult.getPersonResult();
            if (selectedPerson != null && selectedPerson.size() > 0) {
                director_container.setVisibility(View.VISIBLE);
                // All chips are cleared and then redrawn from the whole personList, so old and
                // newly added persons appear once each in the layout.
                director_container.removeAllViews();
                personList.addAll(selectedPerson);
                // Redrawing attaches a fresh long-click listener to every chip, each tied to its
                // own person.
                for (WBPersonPO person : personList) {
                    addPersonView(person);
                }
            }
        }
    }
}
