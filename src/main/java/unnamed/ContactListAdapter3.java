/*
 * Binds a mixed contact list of people, departments, option entries and department-group entries
 * to rows for a contact browser or picker. getView inflates one of four row layouts by contact
 * type, caches the looked-up child views in a ViewHolder stored as the row tag, then fills the
 * row: escaped names with keyword highlight, one detail line, a checkbox whose state comes from
 * ContactRepository's shared selection map, quick email/SMS/call/chat buttons gated by permission
 * bits and feature switches, index letters and online status. Selection keys take the forms
 * "user"+id, "user"+id+"-"+deptId and "department"+id. setParams is expected before people or
 * department rows are bound, because params is read during binding, and the shared holder field is
 * set by getView before its helpers read it. After layout, people rows are stretched toward the
 * tallest height measured so far, kept in maxItemHeight.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.ContactCallBottomDialog;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.SingleChoiceContactView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.MXScaleImageView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

/**
 * The ten values getItemViewType returns, 0 to 9, match the count of 10 from getViewTypeCount, so
 * the list recycles each layout only for its own contact type.
 */
public class ContactListAdapter3 extends BaseAdapter {

    // 邮件
    private final int emailType = 1;
    // 短信
    private final int smsType = 2;
    // 聊天
    private final int chatType = 3;
    //拨号
    private final int callType = 4;

    /**
     * Backing list. When it is null getCount reports 0, but getItem, getItemViewType and getView
     * index it directly. setContacts only swaps the reference and calls no notify method.
     */
    private List<IContact> contacts;

    /**
     * Used for inflation, resources, preferences and starting activities. showMailOptions and
     * showSmsOptions cast it to Activity to size their popups, so it has to be an Activity when
     * those menus open.
     */
    private Context context;

    //通讯录显示模式
    private int mode;

    //是否多选
    private boolean isMultiSelect;

    /**
     * Receives department selection and deselection from checkbox clicks in multi-choice mode. It
     * is set through setMultiChoiceListener and is called without a null check.
     */
    private MultiChoiceContactView.ContactSelectionListener multiChoiceListener;

    /**
     * Receives department selection and deselection from checkbox clicks in single-choice mode. It
     * is set through setSingleChoiceListener and is called without a null check.
     */
    private SingleChoiceContactView.SelectionListener singleChoiceListener;

    /**
     * Picker options read while binding. They cover department-scoped selection keys, self
     * selection, removal of preset users, custom departments, the search flag and the
     * child-department tip. Set through setParams.
     */
    private ContactsParams params;

    /**
     * Department ids, held as strings, whose checkbox is drawn disabled and whose clicks are
     * ignored. When it is null or empty, no department is disabled.
     */
    private List<String> deptIds;

    /**
     * Person ids, held as strings. In multi-choice mode a listed person gets the faded selected
     * checkbox unless params allows removing selected users.
     */
    private List<String> userIds;

    /**
     * Search text highlighted in person and department names. While it is empty, the show-text
     * rule in getView decides the people detail lines.
     */
    private String keyword;

    private final ImageLoader imageLoader;

    /**
     * Id of the signed-in identity, read once in the constructor. It hides the quick buttons on
     * that person's row and, when self selection is off, fades their checkbox.
     */
    private int currentUserId = 0;

    //已测量到的列表项最大高度,用于统一列表项的高度
    private int maxItemHeight = 0;
    /**
     * Holder of the row currently being bound. getView reassigns it on every call, and
     * updateIndexTip and updateOptionIcons read it rather than taking a parameter. They are only
     * correct when called from inside getView after it is set.
     */
    private  ViewHolder holder;

    /**
     * When it equals -1 and the mode is normal, people rows show their quick action buttons. Any
     * other value hides them.
     */
    private int currentDeptId;

    /**
     * Stores the arguments as given, without copying the lists. The current identity is read
     * through chained calls, so the cache manager must already hold a signed-in user with an
     * identity or the constructor throws.
     */
    public ContactListAdapter3(List<IContact> contacts, Context context, int mode, int personInfo, boolean isMultiSelect, int currentDeptId, List<String> userIds, List<String> deptIds){
        this.context = context;
        this.contacts = contacts;
        this.mode = mode;
        this.personInfo = personInfo;
        this.isMultiSelect = isMultiSelect;
        this.currentDeptId = currentDeptId;
        this.userIds = userIds;
        this.deptIds = deptIds;
        imageLoader = ImageLoader.getInstance();
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * Chooses which detail line people rows show. getView compares it with the ContactsParams
     * person constants.
     */
    private int personInfo;

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions, not contacts, when the list
        // changes.
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // Each contact type maps to a fixed view type so a recycled view always comes from the
        // matching layout. An unrecognized type falls back to 0, the person type.
        IContact contact = contacts.get(position);
        switch (contact.getContactType()){
            case PEOPLE :
                return 0;
            case DEPARTMENT:
                return 1;
            case OPTION_COMPANY:
                return 2;
            case OPTION_RECENT:
                return 3;
            case OPTION_MULTICHAT:
                return 4;
            case OPTION_SERVICE:
                return 5;
            case OPTION_VIP:
                return 6;
            case OPTION_CUSTOM:
                return 7;
            case OPTION_MINE_DEPT:
                return 8;
            case OPTION_DEPT_GROUP:
                return 9;
            default:
                return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        try {

            final IContact contact = contacts.get(position);
            // A recycled view already carries a holder for the same layout, because
            // getItemViewType keeps recycling per type. Only a fresh view goes through inflation
            // and findViewById.
            if (convertView != null) {

                holder = (ViewHolder) view.getTag();
            } else {

                holder = new ViewHolder();
                // Inflated with a null parent, so the root layout's own layout params are not
                // applied. The list supplies its own when the row is attached.
                switch (contact.getContactType()) {
                    case PEOPLE:
                        view = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_person_item, null);
                        break;
                    case DEPARTMENT:
                        view = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_dept_item, null);
                        break;
                    case OPTION_COMPANY:
                    case OPTION_RECENT:
                    case OPTION_MULTICHAT:
                    case OPTION_SERVICE:
                    case OPTION_VIP:
                    case OPTION_CUSTOM:
                    case OPTION_MINE_DEPT:
                        view = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_option_item, null);
                        break;
                    case OPTION_DEPT_GROUP:
                        view = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_option_group, null);
                        break;
                }


                // People rows fill the largest set of holder fields. The other layouts leave these
                // null, so only the PEOPLE branch below touches them.
                if (contact.getContactType() == IContact.ContactType.PEOPLE) {

                    holder.cellLayout = (LinearLayout) view.findViewById(R.id.ll_contact_cell);
                    holder.avatarIcon = (ImageView) view.findViewById(R.id.avatar);
                    holder.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
                    holder.emailIcon = (ImageView) view.findViewById(R.id.email_icon);
                    holder.smsIcon = (ImageView) view.findViewById(R.id.sms_icon);
                    holder.callIcon = (ImageView) view.findViewById(R.id.call_icon);
                    holder.chatIcon = (ImageView) view.findViewById(R.id.chat_icon);
                    holder.cellNumberView = (TextView) view.findViewById(R.id.cell_num);
                    holder.nameView = (TextView) view.findViewById(R.id.name);
                    //拼音首字母
                    holder.indexLabel = (TextView) view.findViewById(R.id.index_label);
                    holder.departmentView = (TextView) view.findViewById(R.id.department);
                    holder.mailAddressView = (TextView) view.findViewById(R.id.mail_address);
                    holder.avatarCoverView = (MXScaleImageView) view.findViewById(R.id.mx_contacts_avatar_cover);
                    holder.indexLabelParent = (LinearLayout) view.findViewById(R.id.mx_index_label_parent);
                    holder.indexLabelTip = (TextView) view.findViewById(R.id.index_label_tip);
                    holder.listDivider = view.findViewById(R.id.list_divider);
                    holder.offlineView = (TextView) view.findViewById(R.id.offLine);
                    holder.showInContactView = (TextView) view.findViewById(R.id.showInContact);
                    view.setTag(holder);
                } else if (contact.getContactType() == IContact.ContactType.OPTION_COMPANY
                        || contact.getContactType() == IContact.ContactType.OPTION_RECENT
                        || contact.getContactType() == IContact.ContactType.OPTION_MULTICHAT
                        || contact.getContactType() == IContact.ContactType.OPTION_SERVICE
                        || contact.getContactType() == IContact.ContactType.OPTION_VIP
                        || contact.getContactType() == IContact.ContactType.OPTION_CUSTOM
                        || contact.getContactType() == IContact.ContactType.OPTION_MINE_DEPT) {

                    // Option rows share one layout with a main icon and four fixed icons.
                    // updateOptionIcons later shows one of them per option type.
                    holder.nameView = (TextView) view.findViewById(R.id.option_name);
                    holder.avatarIcon = (ImageView) view.findViewById(R.id.option_icon);
                    holder.optionIcon1 = (ImageView) view.findViewById(R.id.option_icon_1);
                    holder.optionIcon2 = (ImageView) view.findViewById(R.id.option_icon_2);
                    holder.optionIcon3 = (ImageView) view.findViewById(R.id.option_icon_3);
                    holder.optionIcon4 = (ImageView) view.findViewById(R.id.option_icon_4);
                    holder.listDivider = view.findViewById(R.id.option_list_divider);
                    view.setTag(holder);

                } else if (contact.getContactType() == IContact.ContactType.OPTION_DEPT_GROUP) {

                    // Group rows have top and bottom dividers, which the binding step shows only
                    // for the first and last entries of a group.
                    holder.nameView = (TextView) view.findViewById(R.id.option_name);
                    holder.avatarIcon = (ImageView) view.findViewById(R.id.option_icon);
                    holder.groupTopDivider = (TextView) view.findViewById(R.id.mx_contact_option_group_top_divider);
                    holder.groupBottomDivider = (TextView) view.findViewById(R.id.mx_contact_option_group_bottom_divider);
                    view.setTag(holder);

                } else if (contact.getContactType() == IContact.ContactType.DEPARTMENT) {

                    // Department rows hold a checkbox and a right arrow. Only one of the two is
                    // shown, depending on mode.
                    holder.nameView = (TextView) view.findViewById(R.id.name);
                    holder.avatarIcon = (ImageView) view.findViewById(R.id.avatar);
                    holder.arrowRightIcon = (ImageView) view.findViewById(R.id.arrow_right);
                    holder.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
                    holder.selectIcon.setTag(R.drawable.mx_icon_checkbox_normal);
                    holder.listDivider = view.findViewById(R.id.dept_list_divider);
                    view.setTag(holder);

                }

            }

            switch (contact.getContactType()) {
                case PEOPLE:
                    //设置人名

                    final ContactPeople people = (ContactPeople)contact;

                    // The name is HTML-escaped before highlighting because the result is passed to
                    // Html.fromHtml. If highlightWithContext returns an empty string, the raw name
                    // is shown as plain text.
                    StringBuilder nameBuilder = new StringBuilder(StringEscapeUtils.escapeHtml3(people.getPerson_name()));
                    String nameStr = StringUtils2.highlightWithContext(context, nameBuilder, keyword, 0);

                    // With this preference on and a title present, the title is appended after a "
                    // | " separator. Otherwise only the name is shown.
                    if (PreferenceUtils.getBoolean(context, "mx_contact_person_name_show_title", false)) {

                        if (TextUtils.isEmpty(people.getTitle())) {

                            holder.nameView.setText(TextUtils.isEmpty(nameStr) ? people.getPerson_name() : Html.fromHtml(nameStr));

                        } else {

                            if (TextUtils.isEmpty(nameStr)) {

                                // Without highlight markup the whole line is plain text, for
                                // example "Name | Manager".
                                holder.nameView.setText(people.getPerson_name() + " | " + people.getTitle());

                            } else {

                                // With markup, the title is escaped as well so it cannot inject
                                // tags into the HTML passed to fromHtml.
                                holder.nameView.setText(Html.fromHtml(nameStr + " | " + StringEscapeUtils.escapeHtml3(people.getTitle())));

                            }

                        }

                    } else {

                        holder.nameView.setText(TextUtils.isEmpty(nameStr) ? people.getPerson_name() : Html.fromHtml(nameStr));

                    }
                    //设置人头像

                    if (people.getAvatar_url() != null) {

                        // When the avatar URL is null, the image view is left untouched.
                        imageLoader.displayImage(people.getAvatar_url(), holder.avatarIcon, MXKit.getInstance().getAvatarDisplayImageOptions());
                    }


                    //设置手机或邮箱
                    final String callPhones = people.getCall_phones();
                    final String email = people.getEmail();
                    // A semicolon-separated list of addresses. When non-empty, it takes precedence
                    // over the single email for both the quick email button and the mail menu.
                    final String emails = people.getEmail_exts();

                    // personInfo picks the detail line: 200 shows the phone, 202 the email and 201 the
                    // department name. Any other value leaves the visibility the recycled view
                    // had.
                    if (personInfo == ContactsParams.CONTACT_PERSON_PHONE) {

                        holder.cellNumberView.setVisibility(View.VISIBLE);
                        holder.departmentView.setVisibility(View.GONE);
                        holder.mailAddressView.setVisibility(View.GONE);
                        // The mobile number wins. If it is null or blank, the first entry of the
                        // semicolon-separated call phones is used, so "a;b" gives "a".
                        String cellNum = people.getMobile_number();

                        if (cellNum == null || "".equals(cellNum.trim())) {

                            if (callPhones != null && !"".equals(callPhones)) {

                                // A string made only of separators, such as ";", splits into an
                                // empty array, which is why the length is checked before taking
                                // element 0.
                                String[] phones = callPhones.split(";");
                                if (phones.length > 0) {
                                    cellNum = phones[0];
                                } else {
                                    cellNum = "";
                                }

                            } else {

                                cellNum = "";

                            }

                        }

                        if(!TextUtils.isEmpty(cellNum)) {

                            // The number is shown through getEncryptCellPhone, not as the raw
                            // string. An empty number hides the line instead.
                            holder.cellNumberView.setText(WBSysUtils.getEncryptCellPhone(cellNum));

                        } else {

                            holder.cellNumberView.setVisibility(View.GONE);

                        }

                    } else if (personInfo == ContactsParams.CONTACT_PERSON_MALL) {

                        holder.cellNumberView.setVisibility(View.GONE);
                        holder.departmentView.setVisibility(View.GONE);
                        holder.mailAddressView.setVisibility(View.VISIBLE);

                        // An empty email hides the address line again even though this branch just
                        // made it visible.
                        if (TextUtils.isEmpty(people.getEmail())) {

                            holder.mailAddressView.setVisibility(View.GONE);

                        } else {

                            holder.mailAddressView.setText(people.getEmail());
                        }

                    } else if (personInfo == ContactsParams.CONTACT_PERSON_DEPART) {

                        holder.cellNumberView.setVisibility(View.GONE);
                        holder.departmentView.setVisibility(View.VISIBLE);
                        holder.mailAddressView.setVisibility(View.GONE);

                        holder.departmentView.setText(people.getDept_name());

                    }

                    // Reset before the show-text rule so a recycled row does not keep an old show
                    // text while a keyword is set.
                    holder.showInContactView.setVisibility(View.GONE);
                    String showText = ContactRepository.getInstance().getShowText(people);
                    // This applies only without a search keyword. A non-empty show text replaces
                    // every detail line, and an empty one hides them all, overriding the personInfo
                    // choice above.
                    if(TextUtils.isEmpty(keyword)) {
                        if (!TextUtils.isEmpty(showText)) {

                            holder.cellNumberView.setVisibility(View.GONE);
                            holder.departmentView.setVisibility(View.GONE);
                            holder.mailAddressView.setVisibility(View.GONE);
                            holder.showInContactView.setVisibility(View.VISIBLE);
                            holder.showInContactView.setText(showText);

                        } else {

                            holder.cellNumberView.setVisibility(View.GONE);
                            holder.departmentView.setVisibility(View.GONE);
                            holder.mailAddressView.setVisibility(View.GONE);
                            holder.showInContactView.setVisibility(View.GONE);

                        }
                    }

                    // Only multi-choice mode shows a checkbox on people rows. Every other mode
                    // hides it.
                    if (mode == ContactsParams.CONTACT_MULTI_COHICE_MODE) {

                        holder.selectIcon.setVisibility(View.VISIBLE);

                        // The shared selection map from ContactRepository, keyed by type prefix
                        // and id. Only its key set is read here.
                        final Map<String, IContact> tempSelects = ContactRepository.getInstance().getContacts();

                        // A value of 0 keys the lookup as "user"+personId. Any other value keys it
                        // as "user"+personId+"-"+deptId, so the same person can look checked under
                        // one department and unchecked under another. For example, person 7 in
                        // department 3 is looked up as "user7-3".
                        int deptAmong = params.getAtMostFromOneDept();

                        if (deptAmong == 0) {

                            if (!tempSelects.keySet().contains("user" + String.valueOf(people.getPerson_id()))) {

                                holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);

                            } else {

                                // mutate gives this row its own drawable state, so the theme color
                                // filter does not tint other drawables loaded from the same
                                // resource.
                                Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                                holder.selectIcon.setBackgroundDrawable(drawable);

                            }

                        } else {

                            if (!tempSelects.keySet().contains("user" + String.valueOf(people.getPerson_id()) + "-" + people.getDept_id())) {

                                holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);

                            } else {
                                Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                                holder.selectIcon.setBackgroundDrawable(drawable);

                            }

                        }

                        if (params.isJudgeImPermission()) {
                            people.getPermission();
                        }

                        if (params.isJudgeMailPermission()) {
                            people.getPermission();
                        }

                        // The condition holds only when removal is not allowed, userIds is
                        // non-null and non-empty, and this person is in it. The faded selected box
                        // then replaces whatever state the map lookup drew.
                        if (!(params.isCanRemoveSelectedUsers() || userIds == null || userIds.isEmpty() || isUserNotExcluded(people))) {

                            Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                            drawable.setColorFilter(Color.parseColor("#80" + MXThemeSkinPreferenceUtil.getThemeGroupColor(context, "group-4")), PorterDuff.Mode.SRC_IN);
                            holder.selectIcon.setBackgroundDrawable(drawable);

                        }

                        // Drawn after the earlier checks, so for the signed-in user with self
                        // selection off the faded box wins over both earlier states.
                        if ((!params.isAllowSelectSelf()) && (people.getPerson_id() == currentUserId)) {

                            Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                            drawable.setColorFilter(Color.parseColor("#80" + MXThemeSkinPreferenceUtil.getThemeGroupColor(context, "group-4")), PorterDuff.Mode.SRC_IN);
                            holder.selectIcon.setBackgroundDrawable(drawable);

                        }

                    } else {

                        holder.selectIcon.setVisibility(View.GONE);

                    }

                    // Quick buttons are bound only in normal mode at the top level (currentDeptId
                    // -1). In all other cases the four buttons are hidden.
                    if (mode == ContactsParams.CONTACT_NORMAL_MODE && currentDeptId == -1) {

                        final int myId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

                        // The signed-in user's own row skips button binding here. The check after
                        // the index helpers hides all four buttons on that row anyway.
                        if (people.getPerson_id() != myId) {

                            // Email needs both the contact manager's quick-button switch and the
                            // mail feature. Either one off hides the button.
                            boolean isQuickMailBtnVisible = MXUIEngine.getInstance().getContactManager().isQuickBtnMailEnable();
                            if (!isQuickMailBtnVisible) {
                                holder.emailIcon.setVisibility(View.GONE);
                            } else {
                                if (MXFeatureEngine.getInstance(this.context).isMailEnable()) {
                                    holder.emailIcon.setVisibility(View.VISIBLE);
                                    holder.emailIcon.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            showMailOptions(people, parent);
                                        }

                                    });
                                } else {
                                    holder.emailIcon.setVisibility(View.GONE);
                                }
                            }

                            // SMS depends only on the contact manager's switch. Whether it is
                            // enabled is decided later by the phone permission bit.
                            boolean isQuickSMSBtnVisible = MXUIEngine.getInstance().getContactManager().isQuickBtnSMSEnable();
                            if (!isQuickSMSBtnVisible) {
                                holder.smsIcon.setVisibility(View.GONE);
                            } else {
                                holder.smsIcon.setVisibility(View.VISIBLE);
                                holder.smsIcon.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        showSmsOptions(people, parent);
                                    }

                                });
                            }

                            // Calling depends only on the contact manager's switch. Like SMS, its
                            // enabled state follows the phone permission bit below.
                            boolean isQuickCallBtnVisible = MXUIEngine.getInstance().getContactManager().isQuickBtnCallEnable();
                            if (!isQuickCallBtnVisible) {
                                holder.callIcon.setVisibility(View.GONE);
                            } else {
                                holder.callIcon.setVisibility(View.VISIBLE);
                                holder.callIcon.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        showCallDialog(people, parent);
                                    }

                                });
                            }

                            // Chat needs both the quick-button switch and the IM feature. Either
                            // one off hides the button.
                            boolean isQuickChatBtnVisible = MXUIEngine.getInstance().getContactManager().isQuickBtnChatEnable();
                            if (!isQuickChatBtnVisible) {
                                holder.chatIcon.setVisibility(View.GONE);
                            } else {
                                if (MXFeatureEngine.getInstance(this.context).isIMEnable()) {
                                    holder.chatIcon.setVisibility(View.VISIBLE);
                                    holder.chatIcon.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(context, ConversationActivity.class);
                                            // Opens the existing one-to-one conversation if there
                                            // is one. Otherwise the person is saved to
                                            // CacheEngine and a draft conversation is built
                                            // locally.
                                            Conversation conversation = ConversationManager.getInstance(context).queryConversationByGraph(people.getPerson_id(), myId, null, false);
                                            // An existing conversation is passed through
                                            // handleUnreadMessage before launch, with the intent
                                            // it will start.
                                            if (conversation != null) {
                                                intent.putExtra("conversation_object", conversation);
                                                WBSysUtils.handleUnreadMessage(context, conversation, intent);
                                            } else {
                                                //make a temp conversation
                                                CacheEngine.getInstance(context).saveContactPerson(people);
                                                conversation = new Conversation();
                                                conversation.setMulti_user("false");
                                                conversation.setInterlocutor_user_ids(String.valueOf(people.getPerson_id()));
                                                conversation.setCreator_id(myId);// 会话创建者
                                                conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                                                conversation.setDraft("true");
                                                conversation.setTop_at("");
                                                conversation.setCurrent_user_id(myId);
                                                // The id is the new object's hash code, so each
                                                // draft built here gets a local id that is not
                                                // shared with other drafts.
                                                conversation.setConversation_id(conversation.hashCode());// 会话Id
                                                intent.putExtra("conversation_object", conversation);

                                            }
                                            // Tells the conversation screen it was opened from
                                            // here. The same extra is set for both existing and
                                            // draft conversations.
                                            intent.putExtra("conversation_back", true);
                                            context.startActivity(intent);
                                        }

                                    });
                                } else {
                                    holder.chatIcon.setVisibility(View.GONE);
                                }
                            }

                        }
                    } else {
                        holder.emailIcon.setVisibility(View.GONE);
                        holder.smsIcon.setVisibility(View.GONE);
                        holder.callIcon.setVisibility(View.GONE);
                        holder.chatIcon.setVisibility(View.GONE);
                    }
                    // Starts disabled and is enabled only when bit 4 of the permission is set and
                    // at least one address passes isValidEmail. setQuickButton changes the icon
                    // and enabled state, not visibility.
                    setQuickButton(holder.emailIcon, false, emailType);
                    if ((people.getPermission() & 4) == 4) {//email 权限
                        if (TextUtils.isEmpty(emails)) {
                            if (!TextUtils.isEmpty(email) && StringUtils2.isValidEmail(email)) {
                                setQuickButton(holder.emailIcon, true, emailType);
                            }
                        } else {
                            // The first valid entry is enough to enable the button. The loop stops
                            // there, so the remaining entries are not checked.
                            String[] mailAddresses = emails.split(";");
                            if (mailAddresses.length > 0) {
                                for (int i = 0; i < mailAddresses.length; i++) {
                                    String mail = mailAddresses[i];
                                    if (StringUtils2.isValidEmail(mail)) {
                                        setQuickButton(holder.emailIcon, true, emailType);
                                        break;
                                    }

                                }
                            }
                        }
                    } else {
                        setQuickButton(holder.emailIcon, false, emailType);
                        // Without email permission, the address line is cleared and hidden even if
                        // personInfo 202 made it visible above.
                        holder.mailAddressView.setText("");
                        holder.mailAddressView.setVisibility(View.GONE);
                    }
                    // 手机权限
                    if ((people.getPermission() & 1) == 1) {
                        // SMS and call both follow bit 1 and a non-empty call-phone list. A mobile
                        // number alone, without call phones, leaves both disabled.
                        if (TextUtils.isEmpty(callPhones)) {
                            setQuickButton(holder.smsIcon, false, smsType);
                            setQuickButton(holder.callIcon, false, callType);
                        } else {
                            setQuickButton(holder.smsIcon, true, smsType);
                            setQuickButton(holder.callIcon, true, callType);
                        }
                    } else {
                        setQuickButton(holder.smsIcon, false, smsType);
                        setQuickButton(holder.callIcon, false, callType);
                        // Without phone permission, the number line is cleared and hidden even if
                        // personInfo 200 made it visible above.
                        holder.cellNumberView.setText("");
                        holder.cellNumberView.setVisibility(View.GONE);
                    }

                    // IM权限
                    if ((people.getPermission() & 2) == 2) {
                        // Bit 2 alone decides the chat button's enabled state. The IM feature
                        // check above only decides its visibility.
                        setQuickButton(holder.chatIcon, true, chatType);
                    } else {
                        setQuickButton(holder.chatIcon, false, chatType);
                    }
                    // These run after the holder and its fields are bound. updateIndexTip reads
                    // the shared holder field, not the local one passed to updateIndexLabel.
                    updateIndexLabel(holder, people, position);
                    updateIndexTip(position);
                    updateOnlineStatus(holder.offlineView, holder.nameView, people);

                    // Final override: the signed-in user's own row hides all four quick buttons,
                    // whatever mode and permissions set above.
                    if (currentUserId == people.getPerson_id()) {
                        holder.emailIcon.setVisibility(View.GONE);
                        holder.smsIcon.setVisibility(View.GONE);
                        holder.callIcon.setVisibility(View.GONE);
                        holder.chatIcon.setVisibility(View.GONE);
                    }

                    break;

                case DEPARTMENT:

                    holder.listDivider.setVisibility(View.GONE);

                    final ContactDepartment dept = (ContactDepartment) contact;

                    //设置部门名称
                    String deptDisplayName;
                    // With the count preference on, the display name becomes the short name plus
                    // the user count, for example "Sales (12)". The count is also part of the text
                    // the keyword can highlight.
                    if (ContactRepository.isDeptCountShown(context)) {
                        deptDisplayName = dept.getShort_name() + " (" + dept.getUsers_count() + ")";
                    } else {
                        deptDisplayName = dept.getShort_name();
                    }
                    StringBuilder deptNameBuilder = new StringBuilder(StringEscapeUtils.escapeHtml3(deptDisplayName));
                    String deptNameStr = StringUtils2.highlightWithContext(context, deptNameBuilder, keyword, 0);
                    if (TextUtils.isEmpty(deptNameStr)) {
                        holder.nameView.setText(deptDisplayName);
                    } else {
                        holder.nameView.setText(Html.fromHtml(deptNameStr));
                    }

                    //设置部门图标
                    Drawable deptIcon = SkinManager.getInstance().getDrawable(R.drawable.mx_icon_department);
                    // A null drawable from the skin manager leaves the recycled row's background
                    // unchanged.
                    if (deptIcon != null) {
                        holder.avatarIcon.setBackground(deptIcon);
                    }

                    // Departments get a checkbox only in a choice mode with isMultiSelect true.
                    // Otherwise the arrow shows, and the checkbox listener from a recycled row
                    // stays attached to the hidden view.
                    if (mode == ContactsParams.CONTACT_MULTI_COHICE_MODE && isMultiSelect) {

                        holder.selectIcon.setVisibility(View.VISIBLE);
                        holder.arrowRightIcon.setVisibility(View.GONE);
                        final Map<String, IContact> tempSelects = ContactRepository.getInstance().getContacts();

                        if (tempSelects.keySet().contains("department" + String.valueOf(dept.getDept_id()))) {

                            Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                            drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                            holder.selectIcon.setBackground(drawable);

                        } else {

                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);

                        }

                        // A listed department is drawn disabled, replacing the checked or
                        // unchecked state just set.
                        if (!(deptIds == null || deptIds.isEmpty() || isDeptNotExcluded(dept))) {

                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);

                        }

                        // The map captured at bind time is checked when the click happens. The
                        // drawable is changed directly on the clicked view, and this code does not
                        // change the map itself.
                        holder.selectIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The same exclusion test as at bind time, so a disabled
                                // department ignores clicks entirely.
                                if (!(deptIds == null || deptIds.isEmpty() || isDeptNotExcluded(dept))) {

                                    return;

                                }

                                if (tempSelects.keySet().contains("department" + dept.getDept_id())) {

                                    v.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                                    multiChoiceListener.onContactDeselected(dept);

                                } else {

                                    Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                                    drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                                    v.setBackground(drawable);
                                    multiChoiceListener.onContactSelected(dept);
                                    //判断是否提示选择部门包含子部门人员
                                    final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                                    if (currentUser != null
                                            && params.isSelectDeptContainChild()
                                            && MXSharePreferenceEngine.getContactSelectDeptContainChildTip(context, currentUser.getLogin_name())
                                            && ContactsParams.selectDeptContainChildTip
                                            && !params.isOnlySelectDeptments()) {

                                        showDeptContainChildDialog();

                                    }

                                }

                            }

                        });

                    } else if (mode == ContactsParams.CONTACT_SINGLE_CHOICE_MODE && isMultiSelect) {
                        holder.selectIcon.setVisibility(View.VISIBLE);
                        holder.arrowRightIcon.setVisibility(View.GONE);
                        final Map<String, IContact> tempSelects = ContactRepository.getInstance().getContacts();

                        if (tempSelects.keySet().contains("department" + String.valueOf(dept.getDept_id()))) {

                            Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                            drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                            holder.selectIcon.setBackground(drawable);

                        } else {
                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);

                        }

                        // The same exclusion as the multi-choice branch, written without the outer
                        // negation.
                        if (deptIds != null && !deptIds.isEmpty() && !isDeptNotExcluded(dept)) {
                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);
                        }

                        holder.selectIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (deptIds != null && !deptIds.isEmpty() && !isDeptNotExcluded(dept)) {

                                    return;

                                }

                                if (tempSelects.keySet().contains("department" + dept.getDept_id())) {

                                    v.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                                    singleChoiceListener.onDeselected(dept);

                                } else {

                                    // In departments-only single choice, any existing entry in the
                                    // selection map blocks a second pick with a toast, and the
                                    // checkbox is left unchanged.
                                    if (params.isOnlySelectDeptments() && (tempSelects != null && !tempSelects.isEmpty())) {
                                        WBSysUtils.toast(context, context.getString(R.string.mx_contact_single_select_toast), Toast.LENGTH_SHORT);
                                        return;
                                    }

                                    Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected).mutate();
                                    drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                                    v.setBackground(drawable);
                                    singleChoiceListener.onSelected(dept);
                                    //判断是否提示选择部门包含子部门人员
                                    final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                                    if (currentUser != null
                                            && params.isSelectDeptContainChild()
                                            && MXSharePreferenceEngine.getContactSelectDeptContainChildTip(context, currentUser.getLogin_name())
                                            && ContactsParams.selectDeptContainChildTip
                                            && !params.isOnlySelectDeptments()) {

                                        showDeptContainChildDialog();

                                    }

                                }

                            }

                        });

                    } else {

                        holder.selectIcon.setVisibility(View.GONE);
                        holder.arrowRightIcon.setVisibility(View.VISIBLE);

                    }

                    break;

                case OPTION_COMPANY:

                    holder.listDivider.setVisibility(View.GONE);

                    ContactOption companyOption = (ContactOption) contact;
                    holder.nameView.setText(companyOption.getName());
                    // Picks which of the option layout's icons is visible. It reads the shared
                    // holder set earlier in this call.
                    updateOptionIcons(contact.getContactType());

                    break;

                case OPTION_RECENT:

                    holder.listDivider.setVisibility(View.GONE);

                    ContactOption recentlyOption = (ContactOption) contact;
                    holder.nameView.setText(recentlyOption.getName());
                    updateOptionIcons(contact.getContactType());

                    break;

                case OPTION_MULTICHAT:

                    holder.listDivider.setVisibility(View.GONE);

                    ContactOption multiChatOption = (ContactOption) contact;
                    holder.nameView.setText(multiChatOption.getName());
                    updateOptionIcons(contact.getContactType());

                    break;

                case OPTION_SERVICE:

                    holder.listDivider.setVisibility(View.GONE);

                    ContactOption serviceOption = (ContactOption) contact;
                    holder.nameView.setText(serviceOption.getName());
                    updateOptionIcons(contact.getContactType());

                    break;

                case OPTION_VIP:

                    holder.listDivider.setVisibility(View.GONE);

                    ContactOption vipOption = (ContactOption) contact;
                    holder.nameView.setText(vipOption.getName());
                    updateOptionIcons(contact.getContactType());

                    break;

                case OPTION_CUSTOM:

                    holder.listDivider.setVisibility(View.GONE);

                    ContactOption customOption = (ContactOption) contact;
                    holder.nameView.setText(customOption.getName());
                    // A null or empty URL falls back to the default avatar. Otherwise the image
                    // loader fetches the URL.
                    if (!(customOption.getAvatarUrl() == null || "".equals(customOption.getAvatarUrl()))) {
                        imageLoader.displayImage(customOption.getAvatarUrl(), holder.avatarIcon, MXKit.getInstance().getAvatarDisplayImageOptions());
                    } else {
                        holder.avatarIcon.setImageResource(R.drawable.mx_default_icon_avatar);
                    }
                    break;

                case OPTION_MINE_DEPT:

                    holder.listDivider.setVisibility(View.GONE);

                    ContactOption mineOption = (ContactOption) contact;
                    holder.nameView.setText(mineOption.getName());
                    updateOptionIcons(contact.getContactType());
                    break;

                case OPTION_DEPT_GROUP:

                    ContactOptionDeptGroup deptGroup = (ContactOptionDeptGroup) contact;
                    holder.nameView.setText(deptGroup.getName());

                    if (!TextUtils.isEmpty(deptGroup.getAvatarUrl())) {

                        // Here the avatar field holds a drawable resource name in the app's own
                        // package, resolved at runtime. getIdentifier returns 0 when no drawable
                        // has that name.
                        int resId = context.getResources().getIdentifier(deptGroup.getAvatarUrl(), "drawable", context.getPackageName());
                        holder.avatarIcon.setImageResource(resId);

                    } else {

                        holder.avatarIcon.setImageResource(R.drawable.mx_default_icon_avatar);

                    }

                    // The top and bottom dividers frame a group: only the first entry shows the
                    // top one and only the last shows the bottom one.
                    if (deptGroup.isFirst()) {

                        holder.groupTopDivider.setVisibility(View.VISIBLE);

                    } else {

                        holder.groupTopDivider.setVisibility(View.GONE);

                    }

                    if (deptGroup.isLast()) {

                        holder.groupBottomDivider.setVisibility(View.VISIBLE);

                    } else {

                        holder.groupBottomDivider.setVisibility(View.GONE);

                    }
                    break;
            }

            if (contact.getContactType() == IContact.ContactType.PEOPLE) {

                //统一人员行的高度,记录已测量到的最大高度
                final LinearLayout cellLayout = holder.cellLayout;
                if (cellLayout != null) {
                    // Runs after layout, so the measured height is known. A row no taller than the
                    // largest height seen so far is stretched to that height and its top and
                    // bottom padding are halved once per view, for example 16px becomes 8px. A
                    // taller row only raises maxItemHeight, so rows bound earlier keep their
                    // smaller height.
                    cellLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            int height = cellLayout.getMeasuredHeight();
                            if (height <= maxItemHeight) {
                                ViewGroup.LayoutParams params = cellLayout.getLayoutParams();
                                params.height = maxItemHeight;
                                cellLayout.requestLayout();
                                if (cellLayout.getTag(R.id.ll_contact_cell) == null) {
                                    int paddingTop = cellLayout.getPaddingTop() >> 1;
                                    int paddingBottom = cellLayout.getPaddingBottom() >> 1;
                                    cellLayout.setPadding(cellLayout.getPaddingLeft(), paddingTop, cellLayout.getPaddingRight(), paddingBottom);
                                    cellLayout.setTag(R.id.ll_contact_cell, Boolean.TRUE);
                                }
                            } else {
                                maxItemHeight = height;
                            }
                        }
                    });
                }

            }

        } catch (OutOfMemoryError error) {

            // Requests a collection after running out of memory. The view returned may be null or
            // only partly bound.
            Runtime.getRuntime().gc();

        } catch (Exception e) {
            // Other failures while binding are printed, and the view is returned in whatever state
            // it reached.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the number of distinct values getItemViewType can return.
        return 10;
    }

    /**
     * Each layout fills only its own subset of fields and the rest stay null. Code for one contact
     * type should touch only the fields that type's layout set.
     */
    private class ViewHolder {

        TextView nameView;
        TextView indexLabel;
        TextView cellNumberView;
        TextView departmentView;
        TextView mailAddressView;
        TextView groupTopDivider;
        TextView indexLabelTip;
        TextView offlineView;
        TextView showInContactView;
        TextView groupBottomDivider;
        ImageView avatarIcon;
        ImageView optionIcon1;
        ImageView optionIcon2;
        ImageView optionIcon3;
        ImageView optionIcon4;
        ImageView selectIcon;
        ImageView arrowRightIcon;
        ImageView callIcon;
        ImageView emailIcon;
        ImageView smsIcon;
        ImageView chatIcon;
        LinearLayout cellLayout;
        MXScaleImageView avatarCoverView;
        LinearLayout indexLabelParent;
        View listDivider;

    }

    /**
     * Expected before the list binds people or department rows in choice modes, since getView and
     * its helpers read params without a null check.
     */
    public void setParams(ContactsParams params) {

        this.params = params;

    }

    public void setMultiChoiceListener(MultiChoiceContactView.ContactSelectionListener listener) {

        this.multiChoiceListener = listener;

    }

    public void setSingleChoiceListener(SingleChoiceContactView.SelectionListener listener) {

        this.singleChoiceListener = listener;

    }

    /**
     * Returns false when the department's id, as a string, appears in deptIds, and true otherwise.
     * deptIds must be non-null, which every caller checks first. For example, with deptIds
     * ["3","9"] department 9 gives false, so its row is disabled.
     */
    private boolean isDeptNotExcluded(ContactDepartment dept) {

        for (String ds : deptIds) {

            if (TextUtils.equals(ds, String.valueOf(dept.getDept_id()))) {

                return false;

            }

        }

        return true;


    }

    /**
     * Returns false when the person's id, as a string, appears in userIds, and true otherwise.
     * Callers check userIds for null and empty first.
     */
    private boolean isUserNotExcluded(ContactPeople people) {

        for (String ds : userIds) {

            if (TextUtils.equals(ds, String.valueOf(people.getPerson_id()))) {

                return false;

            }

        }

        return true;


    }

    /**
     * Takes effect on the next bind. The adapter does not refresh rows itself.
     */
    public void setKeyword(String keyword) {

        this.keyword = keyword;

    }

    public void setContacts(List<IContact> contacts) {

        this.contacts = contacts;

    }

    public String getKeyword() {

        return keyword;

    }

    /**
     * Shows the common-person heading above a person row that directly follows an option entry.
     * For example, with options at positions 0 and 1 and people from 2, only position 2 gets the
     * heading. Position 0 and every other pair hide it.
     */
    private void updateIndexTip(int position) {

        int tipIndex = position - 1;
        if (tipIndex >= 0) {

            IContact contact = contacts.get(position);
            IContact lastContact = contacts.get(tipIndex);
            if (contact instanceof ContactPeople && lastContact instanceof ContactOption) {

                holder.indexLabelTip.setVisibility(View.VISIBLE);
                holder.indexLabelTip.setText(R.string.mx_person_detail_common_person);
                holder.indexLabelParent.setVisibility(View.VISIBLE);

            } else {

                holder.indexLabelTip.setVisibility(View.GONE);
                holder.indexLabelParent.setVisibility(View.GONE);

            }

        } else {

            holder.indexLabelTip.setVisibility(View.GONE);
            holder.indexLabelParent.setVisibility(View.GONE);

        }

    }

    /**
     * Collects valid addresses the same way the email button's enablement does: the extension list
     * if it is non-empty, otherwise the single email. With none it returns, with one it opens a
     * compose intent, and with several it opens a ContactMailMenu.
     */
    private void showMailOptions(ContactPeople people, View parent) {

        String email = people.getEmail();

        String emails = people.getEmail_exts();

        List<String> mailAddresses = new ArrayList<String>();

        if (emails == null || "".equals(emails)) {

            if (email != null && !"".equals(email)) {

                if (StringUtils2.isValidEmail(email)) {

                    mailAddresses.add(email);

                }

            }

        } else {

            String[] temps = emails.split(";");
            if (temps.length > 0) {
                for (int i = 0; i < temps.length; i++) {

                    if (StringUtils2.isValidEmail(temps[i])) {

                        mailAddresses.add(temps[i]);

                    }

                }
            }

        }

        if (mailAddresses.isEmpty()) {

            return;

        }

        if (mailAddresses.size() == 1) {

            // The address is appended unencoded to a mailto URI for ACTION_SENDTO.
            Uri uri = Uri.parse("mailto:" + mailAddresses.get(0));
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            // Resolution is checked before any redirect. If no app handles mailto, the toast
            // appears and returns, even when the in-app composer would have been used.
            if (packageManager.resolveActivity(intent, 0) == null) {

                WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);

                return;

            }

            // When both the feature engine and MXMail report mail enabled, the same intent, data
            // included, is redirected to the in-app MessageCompose activity.
            if (MXFeatureEngine.getInstance(this.context).isMailEnable() && (MXMail.isMailAppEnable(this.context))) {
                intent.setClass(context, MessageCompose.class);
            }
            context.startActivity(intent);

        } else {

            // The menu is anchored to the bottom of the list's parent view, offset by the soft
            // button bar height.
            ContactMailMenu menu = new ContactMailMenu(context, mailAddresses);

            if (!menu.isShowing()) {

                menu.showAtLocation(parent, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort((Activity) context));

            }

        }

    }

    /**
     * One listener clears the static ContactsParams flag, which suppresses the tip until that
     * field is set again. The other writes false to the per-login preference, which keeps it off
     * across sessions. Both are checked before this dialog is shown.
     */
    private void showDeptContainChildDialog() {

        Dialog dialog = WBSysUtils.showSystemDialog2(context, context.getString(R.string.mx_contact_select_dept_contain_child_title), context.getString(R.string.mx_contact_select_dept_contain_child_tip), context.getString(R.string.mx_ok), context.getString(R.string.mx_label_not_alert), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                ContactsParams.selectDeptContainChildTip = false;

            }

        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (currentUser != null) {
                    MXSharePreferenceEngine.setContactSelectDeptContainChildTip(context, currentUser.getLogin_name(), false);
                }

            }

        }, false);

        dialog.show();

    }

    /**
     * Several numbers open a ContactSmsMenu, and exactly one opens the system SMS composer with an
     * smsto URI. A null or empty list returns, and a string such as ";" splits into zero entries
     * and does nothing.
     */
    private void showSmsOptions(ContactPeople people, View parent) {

        String phones = people.getCall_phones();

        if (phones == null || "".equals(phones)) {

            return;
        }

        String[] temps = phones.split(";");

        if (temps.length > 1) {

            ContactSmsMenu menu = new ContactSmsMenu(context, temps);

            if (!menu.isShowing()) {

                menu.showAtLocation(parent, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort((Activity) context));

            }

        } else if (temps.length == 1) {

            // Only this single-number path trims the number. The menu receives the split entries
            // as they are.
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + temps[0].trim()));
            context.startActivity(it);

        }

    }

    /**
     * Only people with role_code 1 get an index letter, and only when it differs from the previous
     * row's letter. For example, two consecutive people whose letter is "Z" show it on the first
     * only. A previous row that is not a ContactPeople keeps " " as its letter, so the label
     * shows. The divider is hidden on every path.
     */
    private void updateIndexLabel(ViewHolder holder, ContactPeople people, int position) {

        if ((people == null) || (people.getRole_code() == 1)) {

            // A custom department list shows no index letters at all.
            if (params.isCustomDept()) {

                holder.indexLabel.setVisibility(View.GONE);
                holder.listDivider.setVisibility(View.GONE);

                return;

            }

            // "#" from getFirstLetterIndex falls back to the initial from the person's name, and
            // the previous row is resolved the same way below.
            String firstLetter = StringUtils2.getFirstLetterIndex(people.getShort_pinyin());

            if (TextUtils.equals("#", firstLetter)) {

                firstLetter = NameUtils.getNameInitial(people.getPerson_name());

            }

            if (TextUtils.isEmpty(firstLetter)) {

                holder.indexLabel.setVisibility(View.GONE);
                holder.listDivider.setVisibility(View.GONE);

                return;

            }

            String lastLetter = " ";
            int lastIndex = position - 1;
            if (lastIndex >= 0) {

                IContact lastContact = contacts.get(lastIndex);
                if (lastContact instanceof ContactPeople) {

                    if (((ContactPeople) lastContact).getContactType() == IContact.ContactType.PEOPLE) {

                        lastLetter = StringUtils2.getFirstLetterIndex(((ContactPeople) lastContact).getShort_pinyin());

                        if (TextUtils.equals("#", lastLetter)) {

                            lastLetter = NameUtils.getNameInitial(((ContactPeople) lastContact).getPerson_name());

                        }

                    } else {

                        lastLetter = null;

                    }

                }

            }

            // A null lastLetter, from a ContactPeople of another type, also counts as different
            // and shows the label.
            if (!(lastLetter != null && lastLetter.equals(firstLetter))) {

                holder.indexLabel.setVisibility(View.VISIBLE);
                holder.indexLabel.setText(firstLetter);
                holder.listDivider.setVisibility(View.GONE);

            } else {

                holder.indexLabel.setVisibility(View.GONE);
                holder.listDivider.setVisibility(View.GONE);

            }

        } else {

            holder.indexLabel.setVisibility(View.GONE);
            holder.listDivider.setVisibility(View.GONE);

        }

    }

    /**
     * Shows one icon per option type: company uses the main icon, multichat icon 2, service icon
     * 3, vip icon 4 and mine-department icon 1. Other types, including OPTION_RECENT, leave
     * visibility as it was. Reads the shared holder.
     */
    private void updateOptionIcons(IContact.ContactType type) {

        switch (type) {

            case OPTION_COMPANY:
                holder.optionIcon4.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon1.setVisibility(View.GONE);
                holder.avatarIcon.setVisibility(View.VISIBLE);
                break;

            case OPTION_MULTICHAT:
                holder.optionIcon4.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.VISIBLE);
                holder.optionIcon1.setVisibility(View.GONE);
                holder.avatarIcon.setVisibility(View.GONE);
                break;

            case OPTION_SERVICE:
                holder.optionIcon4.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.VISIBLE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon1.setVisibility(View.GONE);
                holder.avatarIcon.setVisibility(View.GONE);
                break;

            case OPTION_VIP:
                holder.optionIcon4.setVisibility(View.VISIBLE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon1.setVisibility(View.GONE);
                holder.avatarIcon.setVisibility(View.GONE);
                break;

            case OPTION_MINE_DEPT:
                holder.optionIcon4.setVisibility(View.GONE);
                holder.optionIcon3.setVisibility(View.GONE);
                holder.optionIcon2.setVisibility(View.GONE);
                holder.optionIcon1.setVisibility(View.VISIBLE);
                holder.avatarIcon.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * The relative compound-drawable setter needs API 17, hence the target API. Online icons go at
     * the end side of the name.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateOnlineStatus(TextView statusView, TextView nameView, ContactPeople contactPeople) {

        boolean isShowOnline = PreferenceUtils.getBoolean(context, "mx_contacts_online_status_display", false);

        // When display is off, role_code is 1 or search is on, both indicators are cleared. params
        // is read only when the first two tests pass.
        if (!isShowOnline || contactPeople.getRole_code() == 1 || params.isNeedSearch()) {

            statusView.setVisibility(View.GONE);
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        } else if (!(TextUtils.isEmpty(contactPeople.getOnline()) || "offline".equals(contactPeople.getOnline()))) {

            // Only "mobile" and "web" set an icon. Any other non-empty value that is not "offline"
            // leaves both views as they were.
            if ("mobile".equals(contactPeople.getOnline())) {

                statusView.setVisibility(View.GONE);
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_contacts_online_mobile, 0);

            } else if ("web".equals(contactPeople.getOnline())) {

                statusView.setVisibility(View.GONE);
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_contacts_online_web, 0);

            }

        } else {

            // An empty or "offline" value shows the offline label and removes any name icon.
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            statusView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Several numbers open the bottom call dialog. A single number opens it only when the
     * dial-plus string is non-empty and isChinaMobileNumber accepts the number; otherwise it goes
     * to the registered dial listener, or to the system dialer when none is set.
     */
    private void showCallDialog(ContactPeople people, View parent) {

        String phones = people.getCall_phones();

        if (phones == null || "".equals(phones)) {

            return;

        }

        String[] temps = phones.split(";");

        if (temps.length > 1) {

            Dialog dialog = new ContactCallBottomDialog(context, people.getPerson_name(), people.getAvatar_url(), temps);

            if (!dialog.isShowing()) {

                dialog.show();

            }

        } else if (temps.length == 1) {
            // A configuration string whose emptiness decides whether a single number goes through
            // the dialog.
            String show = context.getString(R.string.mx_config_dial_plus);
            if ((show != null && !"".equals(show) && StringUtils2.isChinaMobileNumber(temps[0]))) {
                Dialog dialog = new ContactCallBottomDialog(context, people.getPerson_name(), people.getAvatar_url(), temps);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                // A listener registered on the contact manager takes over dialing, receiving the
                // name, avatar and number.
                ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                if (dialListener != null) {
                    dialListener.onDial(this.context, people.getPerson_name(), people.getAvatar_url(), temps[0]);
                } else {
                    WBSysUtils.dialSystem(context, temps[0]);
                }
            }
        }

    }

    /**
     * Picks the enabled or disabled drawable for the type constant and sets the enabled state to
     * match. A disabled button shows its disabled icon and does not deliver clicks. Visibility is
     * set separately in getView.
     */
    private void setQuickButton(ImageView button, boolean enable, int type) {

        int icon = 0;

        switch (type) {

            case emailType:
                icon = enable ? R.drawable.mx_btn_send_email_enable : R.drawable.mx_btn_send_email_disable;
                break;
            case smsType:
                icon = enable ? R.drawable.mx_btn_send_sms_enable : R.drawable.mx_btn_send_sms_disable;
                break;
            case chatType:
                icon = enable ? R.drawable.mx_btn_send_message_enable : R.drawable.mx_btn_send_message_disable;
                break;
            case callType:
                icon = enable ? R.drawable.mx_btn_call_enable : R.drawable.mx_btn_call_disable;
                break;

        }
        button.setImageResource(icon);
        button.setEnabled(enable);
    }

}
