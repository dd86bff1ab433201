/*
 * Shows who has and who has not read one sent chat message, as two tabs over a pager. onCreate
 * binds the views, then initData reads the conversation id, the receipt list and the sent time
 * from the launching intent, fills an unread list and a read list from the person cache, and
 * builds one fragment per tab title. A broadcast receiver then moves people from unread to read as
 * receipts arrive, and rebuilds the titles and fragments, which the adapter swaps in on
 * notifyDataSetChanged. The detail lists, the titles and the fragment list are shared by initData,
 * the receiver and the adapter.
 */
package com.welbefen.kit.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadDetailInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.im.view.CustomViewPager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils2;

public class MessageReceiptActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout mTabMessageReadStatus;
    /**
     * Receipt data for the one message shown, taken from the intent extra "receipt_person_list";
     * when it is null both detail lists stay empty and the receiver ignores every broadcast.
     */
    private ConversationMessageReadInfo messageReadInfo;
    private CustomViewPager customViewPager;
    private List<ContactPeople> contactPeopleList;
    /**
     * One fragment per tab, in tab order: index 0 shows the unread list and index 1 the read list.
     * The adapter reads this field on each call, so replacing or refilling it takes effect on the
     * next notifyDataSetChanged.
     */
    private List<MessageReadDetailFragment> messageReadDetailFragments = new ArrayList<MessageReadDetailFragment>();
    /**
     * Tab titles, kept the same length and order as the fragment list; the adapter serves them
     * through getPageTitle.
     */
    private List<String> mTabTitle = new ArrayList<String>();
    /**
     * People who have not read the message yet, each row stamped with the message's sent time.
     */
    private List<ConversationMessageReadDetailInfo> messageUnReadDetailInfos = new ArrayList<ConversationMessageReadDetailInfo>();
    private List<ConversationMessageReadDetailInfo> messageReadDetailInfos = new ArrayList<ConversationMessageReadDetailInfo>();
    private BroadcastReceiver receiver = null;

    /**
     * Backed directly by the fields above rather than by a copy, so it always serves the current
     * fragments and titles.
     */
    private FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        public int getCount() {
            return messageReadDetailFragments.size();
        }

        public Fragment getItem(int position) {
            return messageReadDetailFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each rebuilt fragment is a new object with its own hash, so the pager treats it as a
            // new item instead of reusing the fragment already attached at that position.
            return messageReadDetailFragments.get(position).hashCode();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Fragments dropped by a rebuild are no longer in the list and get POSITION_NONE,
            // which makes the pager remove them on notifyDataSetChanged.
            if (messageReadDetailFragments.contains(object))
                return messageReadDetailFragments.indexOf(object);
            else
                return POSITION_NONE;
        }

        public CharSequence getPageTitle(int position) {
            return mTabTitle.get(position);
        }
    };

    /**
     * Each read entry is a pair of person id then read time; for example, [1024, t] yields one
     * READ row for person 1024 with t formatted as yyyy-MM-dd HH:mm:ss. People missing from the
     * cache are skipped. Rows are appended, so a second call would list the same people twice.
     */
    private void fillReadDetailData() {
        if (messageReadInfo == null) {
            return;
        }
        List<List<Integer>> readList = messageReadInfo.getRead();
        for (int i = 0; i < readList.size(); i++) {
            ConversationMessageReadDetailInfo messageReadDetailInfo = new ConversationMessageReadDetailInfo();
            List<Integer> line = readList.get(i);
            int personId = line.get(0);
            int readTime = line.get(1);
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, personId);
            // people with role code 5 are not listed
            if (cachePerson != null && cachePerson.getRole_code() != 5) {
                messageReadDetailInfo.setAvatarUrl(cachePerson.getAvatar_url());
                messageReadDetailInfo.setKeyword("READ");
                messageReadDetailInfo.setUserName(cachePerson.getName());
                messageReadDetailInfo.setTime(DateUtils2.formatTimestamp(String.valueOf(readTime), "yyyy-MM-dd HH:mm:ss"));
                messageReadDetailInfo.setPersonId(cachePerson.getPersonID());
                messageReadDetailInfos.add(messageReadDetailInfo);
            }
        }
    }

    /**
     * Unread entries are bare person ids, and every row gets the same time, the message's sent
     * time. That means time must be a numeric string whenever a cached person with a role code
     * other than 5 is on the unread list.
     */
    private void fillUnreadDetailData(String time) {
        if (messageReadInfo == null) {
            return;
        }
        List<Integer> unReadList = messageReadInfo.getUnread();
        for (int i = 0; i < unReadList.size(); i++) {
            ConversationMessageReadDetailInfo messageReadDetailInfo = new ConversationMessageReadDetailInfo();
            int personId = unReadList.get(i).intValue();
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, personId);
            if (cachePerson != null && cachePerson.getRole_code() != 5) {
                messageReadDetailInfo.setAvatarUrl(cachePerson.getAvatar_url());
                messageReadDetailInfo.setKeyword("SENT");
                messageReadDetailInfo.setUserName(cachePerson.getName());
                messageReadDetailInfo.setTime(DateUtils2.formateSmartDate(this, Long.parseLong(time)));
                messageReadDetailInfo.setPersonId(cachePerson.getPersonID());
                messageUnReadDetailInfos.add(messageReadDetailInfo);
            }
        }
    }

    private void initData() {
        // A missing conversation id defaults to 0.
        int conversationId = getIntent().getIntExtra("conversation_id", 0);

        String time = getIntent().getStringExtra("sent_time");
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // Without a signed-in user, nothing is filled and no adapter is set, so the pager stays
        // empty.
        if (userAccount == null)
            return;
        int personId = userAccount.getCurrentIdentity().getId();
        String conversationPeople = ChatController.getInstance().getConversationByID(this, conversationId, personId)
                .getInterlocutor_user_ids();
        // The interlocutor ids come as a comma-separated string; for example, "12,34" gives the
        // ids "12" and "34". Each cached person whose role code is not 5 is copied into
        // contactPeopleList.
        if (conversationPeople != null && !"".equals(conversationPeople)) {
            contactPeopleList = new ArrayList<ContactPeople>();
            String[] peopleIdArr = conversationPeople.split(",");
            for (int i = 0; i < peopleIdArr.length; i++) {
                String pid = peopleIdArr[i];
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, pid);
                if (cachePerson != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setPerson_id(cachePerson.getPersonID());
                    people.setPerson_name(cachePerson.getName());
                    people.setLogin_name(cachePerson.getLogin_name());
                    people.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    people.setPinyin(cachePerson.getPinyin());
                    people.setShort_pinyin(cachePerson.getShort_pinyin());
                    people.setRole_code(cachePerson.getRole_code());
                    if (people.getRole_code() != 5) {
                        contactPeopleList.add(people);
                    }
                }
            }
        }

        messageReadInfo = (ConversationMessageReadInfo) getIntent().getSerializableExtra("receipt_person_list");
        // Both lists must be filled before initTabTitle, which reads their sizes.
        fillUnreadDetailData(time);
        fillReadDetailData();
        initTabTitle();
        messageReadDetailFragments = new ArrayList<MessageReadDetailFragment>();

        for (int i = 0; i < mTabTitle.size(); i++) {
            MessageReadDetailFragment messageReadDetailFragment;
            // Tab 0 gets the unread list and tab 1 the read list, matching the title order set by
            // initTabTitle.
            if (i == 0) {
                messageReadDetailFragment = MessageReadDetailFragment.newInstance(messageUnReadDetailInfos, true);
            } else {
                messageReadDetailFragment = MessageReadDetailFragment.newInstance(messageReadDetailInfos, false);
            }
            messageReadDetailFragments.add(messageReadDetailFragment);
        }

        // A limit equal to the tab count keeps both fragments alive while the user switches tabs.
        customViewPager.setOffscreenPageLimit(mTabTitle.size());
        customViewPager.setAdapter(fragmentPagerAdapter);
        // Opens on the last tab, which is the read list.
        customViewPager.setCurrentItem(mTabTitle.size() - 1);
        // Linked after the adapter is set, so the tabs take their labels from getPageTitle.
        mTabMessageReadStatus.setupWithViewPager(customViewPager);
    }

    /**
     * Appends to mTabTitle, so callers must clear it first when rebuilding. A zero count uses a
     * plain label; otherwise the count is formatted in, so 3 unread people give the unread-count
     * string filled with 3.
     */
    private void initTabTitle() {
        int unReadCount = messageUnReadDetailInfos.size();
        int readCount = messageReadDetailInfos.size();
        mTabTitle.add(unReadCount == 0 ? getString(R.string.mx_message_receipt_no_read) :
                String.format(getString(R.string.mx_message_receipts_details_unread_count), messageUnReadDetailInfos.size()));
        mTabTitle.add(readCount == 0 ? getString(R.string.mx_message_receipt_read) :
                String.format(getString(R.string.mx_message_receipts_details_read_count), messageReadDetailInfos.size()));

    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.title_left_button);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        mTabMessageReadStatus = (TabLayout) findViewById(R.id.tl_message_receipts_tabs);
        customViewPager = (CustomViewPager) findViewById(R.id.viewpager_message_receipt_content);
        backBtn.setOnClickListener(this);
        titleName.setText(R.string.mx_conversation_message_receipts);

        // The theme color paints the tab indicator and the selected tab text, while unselected
        // text uses the fixed receipt color resource.
        String colorPrimary = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        mTabMessageReadStatus.setSelectedTabIndicatorColor(Color.parseColor(colorPrimary));
        mTabMessageReadStatus.setTabTextColors(getResources().getColor(R.color.mx_message_receipt_tab_title_text_color), Color.parseColor(colorPrimary));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_receipt);
        // initView must run first, because initData uses the pager and the tab layout it looks up.
        initView();
        initData();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extras are the reader's id, the read time as a numeric string, and a JSON
                // array of message ids such as "[501,502]"; only the entry equal to this message's
                // id is acted on.
                if ("com.welbefen.action.message.receipt".equals(intent.getAction())) {
                    int personId = intent.getIntExtra("readUserId", 0);
                    String time = intent.getStringExtra("readTime");
                    String messageIds = intent.getStringExtra("messageIds");
                    JSONArray contentObject = JSON.parseArray(messageIds);
                    for (int index = 0; index < contentObject.size(); index++) {
                        int messageId = contentObject.getIntValue(index);
                        if (messageReadInfo != null && messageId == messageReadInfo.getMessage_id()) {
                            for (ConversationMessageReadDetailInfo messageReadDetailInfo : messageUnReadDetailInfos) {
                                if (messageReadDetailInfo.getPersonId() == personId) {
                                    // The loop breaks right after the removal, so the for-each
                                    // iterator is not used after the list has changed.
                                    messageUnReadDetailInfos.remove(messageReadDetailInfo);
                                    break;
                                }
                            }
                            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(MessageReceiptActivity.this, personId);
                            // Uncached people and role code 5 are kept off the read list, as in the
                            // initial lists.
                            boolean flag = cachePerson != null && cachePerson.getRole_code() != 5;
                            // Skips adding when the person is already on the read list, so
                            // repeated receipts do not duplicate rows.
                            for (ConversationMessageReadDetailInfo messageReadDetailInfo : messageReadDetailInfos) {
                                if (flag && messageReadDetailInfo.getPersonId() == cachePerson.getPersonID()) {
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag) {
                                ConversationMessageReadDetailInfo messageReadDetailInfo = new ConversationMessageReadDetailInfo();
                                messageReadDetailInfo.setAvatarUrl(cachePerson.getAvatar_url());
                                messageReadDetailInfo.setKeyword("READ");
                                messageReadDetailInfo.setUserName(cachePerson.getName());
                                // Live receipts use the smart date format, not the fixed pattern
                                // that fillReadDetailData applies to the initial read list.
                                messageReadDetailInfo.setTime(DateUtils2.formateSmartDate(MessageReceiptActivity.this, Long.parseLong(time)));
                                messageReadDetailInfo.setPersonId(cachePerson.getPersonID());
                                messageReadDetailInfos.add(messageReadDetailInfo);
                            }
                            // The whole fragment set is rebuilt even when nothing moved, so both
                            // tabs and their counts reflect the current lists.
                            messageReadDetailFragments.clear();
                            mTabTitle.clear();
                            initTabTitle();
                            for (int i = 0; i < mTabTitle.size(); i++) {
                                MessageReadDetailFragment messageReadDetailFragment;
                                if (i == 0) {
                                    messageReadDetailFragment = MessageReadDetailFragment.newInstance(messageUnReadDetailInfos, true);
                                } else {
                                    messageReadDetailFragment = MessageReadDetailFragment.newInstance(messageReadDetailInfos, false);
                                }
                                messageReadDetailFragments.add(messageReadDetailFragment);
                            }

                            fragmentPagerAdapter.notifyDataSetChanged();
                            // Stops after the first matching id, so the message is handled once
                            // per broadcast.
                            break;
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.message.receipt");
        // The receiver is exported, but only broadcasts from senders holding the kit's app
        // signature permission are delivered to it.
        registerReceiver(receiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because unregisterReceiver throws if the receiver is not registered.
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
