/*
 * Lets the user pick members of a conversation and hands the choice back to the calling screen as
 * an activity result. onCreate first runs handleIntentData, which reads the mode flags and builds
 * allPeople from the conversation's comma-separated user ids through the person cache. It then
 * runs initView, which fills the list, the title, the @all row and the click listeners. A tap
 * returns one person, the @all row returns an at-all flag, and in multiple-choice mode chips
 * collect people in the static selectedPeople until OK is pressed. In delete mode a confirmation
 * dialog comes first. The search screen is started for a result and its answer goes through the
 * same return paths.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SearchPlaceholderView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ContactPeopleAdapter2;
import unnamed.ConversationMessageHelper;
import unnamed.ImageUtil;
import unnamed.StringUtils2;

public class ConversationAtPersonActivity extends BaseActivity {

    public final static String EXTRA_PEOPLES = "contact_peoples";

    public final static String EXTRA_PEOPLES_TITLE = "contact_peoples_title";

    public final static String EXTRA_AT_INDEX = "contact_at_index";

    public static final String EXTRA_AT_ALL = "contact_at_all";

    public static final String EXTRA_AT_RESULT = "conversation_at_result";

    public static final String EXTRA_PEOPLE_RESULT = "conversation_people_result";

    public static final String EXTRA_USER_ID = "contact_user_id";
    public static final String EXTRA_NEW_ADMIN = "new_admin";
    public static final String EXTRA_CHOICE_MODE_MULTIPLE = "choice_mode_multiple";
    public static final String EXTRA_VIP_DATA_IDS = "contact_vip_data_id";
    public static final String EXTRA_CONVERSATION = "conversation_at_conversation";
    public static final String EXTRA_DELETE_USERS = "conversation_delete_users";
    public static final String EXTRA_SELECT_ADMINS = "select_conversation_admins";
    public static final String EXTRA_MULTI_CALLBACK = "action_user_select_multi_callback";

    public static final String EXTRA_SINGLE_PERSON_RESULT = "contact_single_person_result";
    public static final String EXTRA_DELETE_PROHIBITED_USERS = "conversation_delete_prohibited_users";
    public static final String EXTRA_DISABLE_SELECT_ME = "disable_select_me";
    public static final String EXTRA_ADMINS_DELETE = "conversation_admins_delete";
    /**
     * Request code of the search screen. onActivityResult matches it.
     */
    public static final int REQUEST_CODE_SEARCH = 10001;
    /**
     * People picked in multiple-choice mode.
     */
    public static List<ContactPeople> selectedPeople = new ArrayList();
    private View dividerView;
    private LinearLayout atAllLayout;
    private TextView atAllText;
    private Conversation conversation;
    private boolean deleteUsers;
    private boolean selectAdmins;
    private String customParams;
    private boolean deleteProhibitedUsers;
    private boolean disableSelectMe;
    private boolean adminsDelete;
    private boolean newAdmin;
    private boolean multipleChoice;
    private ImageButton searchButton;
    private TextView deptDeleteTip;
    private LinearLayout selectedContainer;
    private View footerView;
    private MXThemeButton okButton;
    private HorizontalScrollView selectedScrollView;
    /**
     * What the ListView shows. When not in at-select mode it is allPeople without role-code-5
     * entries, which handleIntentData placed at the end. Either way it is a prefix of allPeople.
     */
    private List<ContactPeople> displayedPeople = new ArrayList();
    private List<ContactPeople> allPeople = new ArrayList();
    /**
     * Chip views in the selected strip, keyed by the person id as a string. It guards against
     * adding a second chip for the same person.
     */
    private Map<String, View> selectedViews = new HashMap();
    private Map<String, ContactPeople> peopleMap = new HashMap();
    private ArrayList<String> vipDataIds = new ArrayList();
    private ListView listView = null;
    private ImageButton backButton = null;
    private Button multiChoiceButton = null;
    private ImageView avatarView = null;
    private SearchPlaceholderView emptyView = null;
    /**
     * Starts at 0 and becomes RESULT_OK only on the paths that set it. Some return paths send
     * whatever value it holds at that moment.
     */
    private int resultCode = 0;
    private Intent resultIntent = new Intent();
    private Handler mainHandler = null;
    private Handler workerHandler = null;
    private ContactPeopleAdapter2 adapter = null;
    private boolean showAtAll = true;
    private int memberCount = -1;
    /**
     * Number of cached, non-role-5 members, counted before the creator, excluded-id and
     * current-user filters run. initAtAll builds its label from it.
     */
    private int normalMemberCount = 0;
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private RequestOptions avatarOptions = new RequestOptions();
    /**
     * The at-select-person extra. It enables the multi-choice button, keeps role-5 people in the
     * list, and makes a cancel report RESULT_OK.
     */
    private boolean atSelectPerson = false;
    /**
     * Picks the returnSelectedPeople branch that sends RESULT_OK and custom_params. Entering
     * multiple-choice mode also sets it, and leaving that mode does not reset it.
     */
    private boolean multiCallback = false;

    public ConversationAtPersonActivity() {
        // Shows the default avatar both while an image loads and when it fails. This applies to
        // every selected-person chip.
        this.avatarOptions = this.avatarOptions.skipMemoryCache(false).error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar);
    }

    private void toggleMultipleChoice(View view) {
        // XOR with true flips the flag.
        this.multipleChoice = this.multipleChoice ^ true;
        if (this.multipleChoice) {
            // A selection made by switching modes by hand is always returned through the
            // multi-callback branch, unless delete mode takes precedence.
            this.multiCallback = true;
        } else {
            // Leaving the mode throws away the whole selection. Rebuilding with an empty list
            // removes every chip, and the footer hides.
            selectedPeople.clear();
            this.refreshSelectedViews();
        }

        this.multiChoiceButton.setText(this.multipleChoice ? R.string.mx_button_multi_choice_cancel : R.string.mx_button_multi_choice);
        // The @all row is hidden while several people are being picked.
        this.atAllLayout.setVisibility(this.multipleChoice || !this.showAtAll || this.allPeople.isEmpty() ? View.GONE : View.VISIBLE);
        this.adapter.setMultipleChoice(this.multipleChoice);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Selection is decided by person id, not by object identity. A tap on a row or on its chip
     * therefore adds or removes the same entry, after which the count, the footer and the row
     * checkmarks are refreshed.
     */
    private void toggleSelection(ContactPeople people) {
        if (this.isSelected(people)) {
            this.updateSelectedView(people, false);
        } else {
            this.updateSelectedView(people, true);
        }

        this.updateOkButton();
        this.updateFooterVisibility();
        this.adapter.notifyDataSetChanged();
    }

    private void updateSelectedView(ContactPeople people, boolean add) {
        if (add) {
            // The chip is inflated and tagged before the duplicate check. If a chip for this id
            // already exists, the method returns here, and the new view and the delayed scroll
            // below are both dropped.
            View itemView = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView avatar = (ImageView) itemView.findViewById(R.id.seleced_avatar);
            TextView name = (TextView) itemView.findViewById(R.id.seleced_name);
            itemView.setTag(people);
            if (this.selectedViews.keySet().contains(String.valueOf(people.getPerson_id()))) {
                return;
            }

            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(people.getAvatar_url()), avatar, this.avatarOptions);
            name.setText(people.getPerson_name());
            // The chip may be rebuilt for someone already in selectedPeople, as
            // refreshSelectedViews does. This check keeps the list free of duplicates.
            if (!isSelected(people)) {
                selectedPeople.add(people);
            }

            this.selectedViews.put(String.valueOf(people.getPerson_id()), itemView);
            this.selectedContainer.addView(itemView);
            // Tapping a chip calls toggleSelection with the tagged person, which is selected, so
            // the chip removes itself.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clicked) {
                    ContactPeople tag = (ContactPeople) clicked.getTag();
                    ConversationAtPersonActivity.this.toggleSelection(tag);
                }
            });
        } else {
            this.removeSelected(people);
            View itemView = this.selectedViews.get(String.valueOf(people.getPerson_id()));
            if (itemView != null) {
                this.selectedContainer.removeView(itemView);
                this.selectedViews.remove(String.valueOf(people.getPerson_id()));
            }
        }

        // Waits half a second so the new chip has been laid out, then scrolls the strip 50dp to
        // the right to bring it into view. The removal path also schedules this scroll.
        this.selectedContainer.postDelayed(new Runnable() {
            public void run() {
                selectedScrollView.smoothScrollTo(selectedScrollView.getScrollX() + WindowUtils.dip2px(ConversationAtPersonActivity.this, 50.0F), 0);
            }
        }, 500L);
    }

    /**
     * A linear scan comparing person ids, so it costs O(n) in the selection size for each call.
     */
    private boolean isSelected(ContactPeople people) {
        int personId = people.getPerson_id();

        for (int index = 0; index < selectedPeople.size(); ++index) {
            if (personId == selectedPeople.get(index).getPerson_id()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans the whole list and keeps the last entry with a matching id. At most one entry is
     * removed per call, and nothing happens when none matches.
     */
    private void removeSelected(ContactPeople people) {
        int personId = people.getPerson_id();
        Object found = null;

        for (int index = 0; index < selectedPeople.size(); ++index) {
            ContactPeople current = selectedPeople.get(index);
            if (personId == current.getPerson_id()) {
                found = current;
            }
        }

        if (found != null) {
            selectedPeople.remove(found);
        }
    }

    private void returnSelectedPeople(final List<ContactPeople> people) {
        String message;
        if (this.deleteUsers) {
            // With an empty selection in delete mode, OK does nothing: no dialog and no result.
            if (people.isEmpty()) {
                return;
            }

            ArrayList names = new ArrayList();
            int count = 0;

            Iterator iterator;
            // Only the first three names are shown in the confirmation
            for (iterator = people.iterator(); iterator.hasNext(); ++count) {
                ContactPeople person = (ContactPeople) iterator.next();
                names.add(person.getPerson_name());
                // count is 0, 1 and 2 on the three passes that add a name, so at most three names
                // are collected. Five people give "A、B、C" and the many-users format with 5, while
                // three or fewer use the plain format with their names only.
                if (count >= 2) {
                    break;
                }
            }

            if (people.size() > 3) {
                message = String.format(this.getResources().getString(R.string.mx_conversation_confirm_delete_many_users), new Object[]{TextUtils.join("、", names), people.size()});
            } else {
                message = String.format(this.getResources().getString(R.string.mx_conversation_confirm_delete_users), new Object[]{TextUtils.join("、", names)});
            }

            (new MXDialog.Builder(this)).setMessage(message).setPositiveButton(this.getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button sends the result and finishes. Cancelling the
                    // dialog keeps the screen and the selection as they were.
                    resultIntent.putExtra("conversation_people_result", (Serializable) people);
                    resultIntent.putExtra("contact_at_index", ConversationAtPersonActivity.this.getIntent().getIntExtra("contact_at_index", -1));
                    // resultCode is not assigned in this branch, so the field's current value is
                    // sent.
                    ConversationAtPersonActivity.this.setResult(resultCode, resultIntent);
                    ConversationAtPersonActivity.this.finish();
                    selectedPeople.clear();
                }
            }).setNegativeButton(this.getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (this.multiCallback) {
            // This path returns custom_params and no at index.
            this.resultCode = RESULT_OK;
            this.resultIntent.putExtra("conversation_people_result", (Serializable) people);
            this.resultIntent.putExtra("custom_params", this.customParams);
            this.setResult(this.resultCode, this.resultIntent);
            this.finish();
            selectedPeople.clear();
        } else {
            // Plain multi-select result: it carries the people and the echoed at index, with
            // resultCode as currently held.
            this.resultIntent.putExtra("conversation_people_result", (Serializable) people);
            this.resultIntent.putExtra("contact_at_index", this.getIntent().getIntExtra("contact_at_index", -1));
            this.setResult(this.resultCode, this.resultIntent);
            this.finish();
            selectedPeople.clear();
        }

    }

    private void returnSinglePerson(ContactPeople people) {
        // The result carries the id, the display name and the whole person. A flag marks it as a
        // single pick, so the caller can tell it apart from the multi-select and @all results.
        this.resultIntent.putExtra("contact_user_id", people.getPerson_id());
        this.resultIntent.putExtra("conversation_at_result", people.getPerson_name());
        this.resultIntent.putExtra("conversation_people_result", people);
        this.resultIntent.putExtra("contact_single_person_result", true);
        this.resultIntent.putExtra("contact_at_index", this.getIntent().getIntExtra("contact_at_index", -1));
        this.setResult(this.resultCode, this.resultIntent);
        this.finish();
    }

    private void updateOkButton() {
        // The label shows the live selection size, for example "OK(3)" if the format string holds
        // one number.
        this.okButton.setText(String.format(this.getResources().getString(R.string.mx_common_ok_number), new Object[]{selectedPeople.size()}));
    }

    /**
     * Picking a new admin needs an explicit confirmation naming the person. Only the positive
     * button returns them, with RESULT_OK.
     */
    private void confirmNewAdmin(final ContactPeople people) {
        (new MXDialog.Builder(this)).setMessage(String.format(this.getResources().getString(R.string.mx_label_group_select_new_admin_detail), new Object[]{people.getPerson_name()})).setPositiveButton(this.getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ConversationAtPersonActivity.this.resultCode = RESULT_OK;
                ConversationAtPersonActivity.this.returnSinglePerson(people);
            }
        }).setNegativeButton(this.getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void updateFooterVisibility() {
        // The chip strip and OK button are shown only while at least one person is selected.
        if (selectedPeople.isEmpty()) {
            this.footerView.setVisibility(View.GONE);
        } else {
            this.footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Indexes allPeople although the list shows displayedPeople. The two agree at every shown
     * position because displayedPeople is a prefix of allPeople. A position equal to
     * allPeople.size() is the footer row and is ignored.
     */
    private void onPersonClicked(int position) {
        if (position != this.allPeople.size()) {
            if (this.newAdmin) {
                this.confirmNewAdmin(this.allPeople.get(position));
            } else {
                ContactPeople people = this.allPeople.get(position);
                this.resultCode = RESULT_OK;
                this.returnSinglePerson(people);
            }
        }
    }

    private void handleIntentData() {
        Intent intent = this.getIntent();
        int index = 0;
        // Every flag defaults to false when its extra is missing. vipDataIds becomes null if its
        // extra is absent, and later readers check for null.
        this.atSelectPerson = intent.getBooleanExtra("is_at_select_person", false);
        this.newAdmin = this.getIntent().getBooleanExtra("new_admin", false);
        this.multipleChoice = this.getIntent().getBooleanExtra("choice_mode_multiple", false);
        this.vipDataIds = this.getIntent().getStringArrayListExtra("contact_vip_data_id");
        this.conversation = (Conversation) this.getIntent().getSerializableExtra("conversation_at_conversation");
        this.deleteUsers = this.getIntent().getBooleanExtra("conversation_delete_users", false);
        this.selectAdmins = this.getIntent().getBooleanExtra("select_conversation_admins", false);
        this.adminsDelete = this.getIntent().getBooleanExtra("conversation_admins_delete", false);
        this.multiCallback = this.getIntent().getBooleanExtra("action_user_select_multi_callback", false);
        this.customParams = this.getIntent().getStringExtra("custom_params");
        this.deleteProhibitedUsers = this.getIntent().getBooleanExtra("conversation_delete_prohibited_users", false);
        this.disableSelectMe = this.getIntent().getBooleanExtra("disable_select_me", false);
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a current user or identity, allPeople stays empty and the screen shows its empty
        // placeholder. Past this check the conversation extra is dereferenced, so it must be
        // present.
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            List<String> adminIds = new ArrayList<>();
            // Admin ids are only excluded in delete mode when the current user has admin authority
            // but is not the creator. Otherwise adminIds stays empty and no admin is filtered.
            if (this.deleteUsers && this.conversation.hasAdminAuthority() && this.conversation.getCreator_id() != currentUser.getCurrentIdentity().getId()
                    && !TextUtils.isEmpty(this.conversation.getAdmin_user_ids())) {
                adminIds = Arrays.asList(this.conversation.getAdmin_user_ids().split(","));
            }

            boolean isDeptConv = this.conversation.isIs_dept_conv();
            String userIds = this.conversation.getInterlocutor_user_ids();
            // The id source depends on the mode: department guests when deleting from a department
            // conversation, prohibited users when removing prohibited users, and the interlocutors
            // otherwise.
            if (isDeptConv && this.deleteUsers) {
                userIds = this.conversation.getDept_guest_user_ids();
            } else if (this.deleteProhibitedUsers) {
                userIds = this.conversation.getProhibitedUserIds();
            }

            int currentUserId = currentUser.getCurrentIdentity().getId();
            // Each id is a trimmed-free token from split(","). Ids the person cache cannot resolve
            // are silently skipped, so memberCount can be larger than the list.
            if (userIds != null && !"".equals(userIds)) {
                List<ContactPeople> normalPeople = new ArrayList<>();
                List<ContactPeople> specialPeople = new ArrayList<>();
                String[] ids = userIds.split(",");
                this.memberCount = ids.length;
                for (; index < this.memberCount; index++) {
                    // When deleting users, admins and the creator are not offered
                    if (!this.deleteUsers || !adminIds.contains(ids[index]) && !String.valueOf(this.conversation.getCreator_id()).equals(ids[index])) {
                        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, ids[index]);
                        if (cachePerson != null) {
                            ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                            people.setPerson_id(cachePerson.getPersonID());
                            people.setPerson_name(cachePerson.getName());
                            people.setLogin_name(cachePerson.getLogin_name());
                            people.setAvatar_url(cachePerson.getAvatarUrlForDB());
                            people.setPinyin(cachePerson.getPinyin());
                            people.setShort_pinyin(cachePerson.getShort_pinyin());
                            people.setRole_code(cachePerson.getRole_code());
                            // Role code 5 is kept in a separate list that is appended after
                            // everyone else. This ordering keeps displayedPeople a prefix of
                            // allPeople.
                            if (people.getRole_code() != 5) {
                                normalPeople.add(people);
                            } else {
                                specialPeople.add(people);
                            }
                        }
                    }
                }

                this.normalMemberCount = normalPeople.size();
                for (ContactPeople people : normalPeople) {
                    if (people != null) {
                        // When choosing admins to delete, people already in vipDataIds are left
                        // out of the list.
                        if (this.selectAdmins && this.adminsDelete) {
                            ArrayList<String> excludedIds = this.vipDataIds;
                            if (excludedIds != null && excludedIds.contains(String.valueOf(people.getPerson_id()))) {
                                continue;
                            }
                        }
                        // In that same mode the creator is left out as well, but only when the
                        // current user is the creator.
                        if (this.selectAdmins && this.adminsDelete && people.getPerson_id() == this.conversation.getCreator_id()) {
                            ConversationMessageHelper helper = ConversationMessageHelper.getInstance();
                            Conversation current = this.conversation;
                            if (helper.isCreator(current, current.getCurrent_user_id())) {
                                continue;
                            }
                        }
                        // The current user is removed from the normal members only; role-5 entries
                        // are added without this check.
                        if (people.getPerson_id() != currentUserId) {
                            this.allPeople.add(people);
                        }
                    }
                }
                this.allPeople.addAll(specialPeople);
            }
        }
    }

    private boolean cancelSelection() {
        // In at-select mode a back or cancel still counts as RESULT_OK, with a flag that nobody
        // was chosen. Otherwise no result is set, so the caller receives the default
        // RESULT_CANCELED.
        if (this.atSelectPerson) {
            this.resultCode = RESULT_OK;
            this.resultIntent.putExtra("at_person_no_user_select", true);
            this.setResult(this.resultCode, this.resultIntent);
        }

        this.finish();
        selectedPeople.clear();
        // Returning true consumes the back key, so onKeyDown does not fall through to the default
        // handling.
        return true;
    }

    private void initView() {
        this.setContentView(R.layout.mx_conversation_at_people);
        this.searchButton = (ImageButton) this.findViewById(R.id.mx_search_btn);
        this.searchButton.setVisibility(View.VISIBLE);
        this.emptyView = (SearchPlaceholderView) this.findViewById(R.id.nodata);
        this.listView = (ListView) this.findViewById(R.id.contact_list);
        this.atAllLayout = (LinearLayout) this.findViewById(R.id.ll_mx_conversation_at_people_at_all);
        this.atAllText = (TextView) this.findViewById(R.id.tv_mx_conversation_at_people_all);
        this.selectedContainer = (LinearLayout) this.findViewById(R.id.selected_person_container);
        this.footerView = this.findViewById(R.id.footer);
        this.okButton = (MXThemeButton) this.findViewById(R.id.btn_ok);
        this.selectedScrollView = (HorizontalScrollView) this.findViewById(R.id.selectd_scroll);
        this.dividerView = this.findViewById(R.id.view_divider);
        this.deptDeleteTip = (TextView) this.findViewById(R.id.mx_dept_group_delete_tip);
        // The search screen gets the same mode flags, the excluded ids and the conversation, so it
        // can apply matching rules. Its answer arrives in onActivityResult under
        // REQUEST_CODE_SEARCH.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(ConversationAtPersonActivity.this, ConversationPersonSearchActivity.class);
                intent.putExtra("choice_mode_multiple", multipleChoice);
                intent.putStringArrayListExtra("contact_vip_data_id", vipDataIds);
                intent.putExtra("conversation_at_conversation", conversation);
                intent.putExtra("select_conversation_admins", selectAdmins);
                intent.putExtra("conversation_delete_users", deleteUsers);
                intent.putExtra("conversation_delete_prohibited_users", deleteProhibitedUsers);
                intent.putExtra("is_at_select_person", atSelectPerson);
                intent.putExtra("disable_select_me", disableSelectMe);
                ConversationAtPersonActivity.this.startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });
        // initTitle must run before prepareViewData and initAtAll. It needs atAllLayout and
        // dividerView, which were looked up above, and it sets showAtAll and creates
        // multiChoiceButton.
        this.initTitle();
        this.adapter = new ContactPeopleAdapter2(this, this.displayedPeople);
        this.adapter.setMultipleChoice(this.multipleChoice);
        // In multiple-choice mode, rows whose ids are in vipDataIds are shown as disabled and
        // cannot be toggled.
        this.adapter.setDisabledIds(this.vipDataIds);
        View footer = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
        // The divider footer adds one extra list position after the people. The item click handler
        // ignores that position.
        this.listView.addFooterView(footer);
        this.listView.setAdapter(this.adapter);
        // Fills displayedPeople and, when there is nobody to show, hides the @all row and divider.
        this.prepareViewData();
        if (this.conversation.isIs_dept_conv() && this.deleteUsers) {
            this.deptDeleteTip.setVisibility(View.VISIBLE);
        } else {
            this.deptDeleteTip.setVisibility(View.GONE);
        }

        this.initAtAll();
        this.initListeners();
    }

    private void initAtAll() {
        int count;
        // With six cached normal members, the label reads "@All(5)", because one is subtracted.
        // When no normal member was counted, the size of allPeople is used instead.
        if (this.normalMemberCount == 0) {
            count = this.allPeople.size();
        } else {
            count = this.normalMemberCount - 1;
        }

        this.atAllText.setText("@" + this.getString(R.string.mx_conversation_person_at_all) + "(" + count + ")");
        this.atAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationAtPersonActivity.this.returnAtAll();
            }
        });
    }

    private void initTitle() {
        String title = this.getIntent().getStringExtra("contact_peoples_title");
        // A custom title turns the screen into a plain picker, so @all is hidden and
        // toggleMultipleChoice will not bring it back.
        if (title != null && !"".equals(title)) {
            this.showAtAll = false;
            ((TextView) this.findViewById(R.id.title_name)).setText(title);
            this.atAllLayout.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        } else {
            this.showAtAll = true;
            ((TextView) this.findViewById(R.id.title_name)).setText(R.string.mx_conversation_at_person);
        }

        this.backButton = (ImageButton) this.findViewById(R.id.title_left_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationAtPersonActivity.this.cancelSelection();
            }
        });
        // The multi-choice toggle is offered only when picking people to @mention.
        if (this.atSelectPerson) {
            this.multiChoiceButton = (Button) this.findViewById(R.id.finish_edit_btn);
            this.multiChoiceButton.setVisibility(View.VISIBLE);
            this.multiChoiceButton.setText(R.string.mx_button_multi_choice);
            this.multiChoiceButton.setOnClickListener(view -> {
                ConversationAtPersonActivity.this.toggleMultipleChoice(view);
            });
        }

    }

    /**
     * Rebuilds every chip from the static selection and then syncs the OK count, the footer and
     * the row checkmarks. updateSelectedView's isSelected check stops the rebuild from duplicating
     * list entries.
     */
    private void refreshSelectedViews() {
        this.selectedViews.clear();
        this.selectedContainer.removeAllViews();

        for (int index = 0; index < selectedPeople.size(); ++index) {
            ContactPeople people = selectedPeople.get(index);
            this.updateSelectedView(people, true);
        }

        this.updateOkButton();
        this.updateFooterVisibility();
        this.adapter.notifyDataSetChanged();
    }

    private void returnAtAll() {
        this.resultCode = RESULT_OK;
        // The at-all result also carries the localized "all" text as its name, so the caller can
        // insert it like a single name.
        this.resultIntent.putExtra("contact_at_all", true);
        this.resultIntent.putExtra("contact_at_index", this.getIntent().getIntExtra("contact_at_index", -1));
        this.resultIntent.putExtra("conversation_at_result", this.getString(R.string.mx_conversation_person_at_all));
        this.setResult(this.resultCode, this.resultIntent);
        this.finish();
    }

    private void initListeners() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes the static list itself, not a copy. returnSelectedPeople clears that list
                // after finishing.
                ConversationAtPersonActivity.this.returnSelectedPeople(ConversationAtPersonActivity.selectedPeople);
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the footer divider select nobody
                if (position >= displayedPeople.size()) {
                    return;
                }
                // Multiple-choice mode toggles rows and blocks ids in vipDataIds. Single mode
                // returns at once through onPersonClicked, which does not check those ids.
                if (multipleChoice) {
                    ContactPeople people = displayedPeople.get(position);
                    ArrayList disabledIds = vipDataIds;
                    if (disabledIds != null && disabledIds.contains(String.valueOf(people.getPerson_id()))) {
                        return;
                    }

                    ConversationAtPersonActivity.this.toggleSelection(people);
                } else {
                    ConversationAtPersonActivity.this.onPersonClicked(position);
                }

            }
        });
    }

    private void prepareViewData() {
        this.displayedPeople.clear();
        if (!this.allPeople.isEmpty()) {
            this.emptyView.setVisibility(View.GONE);
            // Role-5 people are listed only in at-select mode.
            if (!this.atSelectPerson) {
                Iterator iterator = this.allPeople.iterator();

                while (iterator.hasNext()) {
                    ContactPeople people = (ContactPeople) iterator.next();
                    if (people != null && 5 != people.getRole_code()) {
                        this.displayedPeople.add(people);
                    }
                }
            } else {
                this.displayedPeople.addAll(this.allPeople);
            }

            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.notifyDataSetChanged();
            this.emptyView.setVisibility(View.VISIBLE);
            this.atAllLayout.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            // In multiple-choice mode a successful search returns whatever selectedPeople then
            // holds, without waiting for OK here. In single mode the search reply's person goes
            // through the same new-admin check as a row tap, and a missing person is ignored.
            if (this.multipleChoice) {
                this.returnSelectedPeople(selectedPeople);
            } else {
                ContactPeople people = (ContactPeople) data.getSerializableExtra("sing_selected_result");
                if (people != null) {
                    if (this.newAdmin) {
                        this.confirmNewAdmin(people);
                    } else {
                        this.resultCode = RESULT_OK;
                        this.returnSinglePerson(people);
                    }
                }
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView in initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before initView, which reads the flags, the conversation and allPeople that
        // this step fills.
        this.handleIntentData();
        this.initView();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 4 is KeyEvent.KEYCODE_BACK, so the hardware back key follows the same cancel path as
            // the title back button.
            case 4:
                return this.cancelSelection();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected void onResume() {
        super.onResume();
        // Rebuilds the chips from the static selection whenever the screen returns in
        // multiple-choice mode, for example after the search screen.
        if (this.multipleChoice) {
            this.refreshSelectedViews();
        }

    }
}
