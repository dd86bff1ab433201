/*
 * Shows the members of one conversation, read from the chat database and the person cache, and
 * lets the user choose one either from the list or through a separate person search screen.
 * onCreate sets the layout and the optional watermark, then initView runs handleIntentData before
 * building the adapter, so allPeople is filled before prepareViewData copies it into
 * displayedPeople, the list the adapter shows. A choice either returns the person's id and name to
 * the caller as a result, or opens that person's message record for this conversation. Which one
 * happens depends on the pick-back extra, which counts as true when it is absent.
 */
package com.welbefen.kit.internal.im.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SearchPlaceholderView;
import com.welbefen.kit.internal.im.ConversationPersonSearchActivity;
import com.welbefen.kit.internal.im.ConversationPersonalMessageRecordActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ContactPeopleAdapter2;

public class ConversationSearchByMember extends BaseActivity {
   private ListView contactList;

   /**
    * List handed to the adapter; it is cleared and refilled in place, never replaced, so the
    * adapter always reads the same instance.
    */
   private List<ContactPeople> displayedPeople = new ArrayList();

   /**
    * Every member kept by handleIntentData, in load order; prepareViewData copies it into
    * displayedPeople.
    */
   private List<ContactPeople> allPeople = new ArrayList();

   private List<ContactPeople> selectedPeople = new ArrayList();

   private List<String> personIds = new ArrayList();

   /**
    * Keys are the name joined to its pinyin forms by "|", so name "Li", short pinyin "l" and
    * pinyin "li" give "Li|l|li"; a later member with the same key replaces the earlier one.
    */
   private Map<String, ContactPeople> peopleByName = new HashMap();

   private ContactPeopleAdapter2 adapter = null;

   private SearchPlaceholderView placeholderView = null;

   private ImageView removeIcon = null;

   private Handler handler = null;

   private ImageButton backButton = null;
   private ImageButton searchButton;
   private TextView titleView;
   private Conversation conversation;
   private int conversationId;
   public static String conversationAllUsersKey = "conversation_all_users_key";
   /**
    * Request code for the person search screen, matched in onActivityResult.
    */
   public static final int SEARCH_PERSON_REQUEST_CODE = 10001;
   public static final String PICK_BACK_EXTRA_KEY = "EXTRA_KEY_PICK_BACK";
   public static final String USER_ID_EXTRA_KEY = "EXTRA_KEY_USER_ID";
   public static final String USER_NAME_EXTRA_KEY = "EXTRA_KEY_USER_NAME";

   /**
    * Opens this screen in pick-back mode; the caller's onActivityResult then gets requestCode with
    * the chosen id and name under USER_ID_EXTRA_KEY and USER_NAME_EXTRA_KEY.
    */
   public static void startForPick(Activity context, int conversationId, int requestCode) {
      Intent intent = new Intent(context, ConversationSearchByMember.class);
      // The literal keys equal PICK_BACK_EXTRA_KEY and the "Conversation_id" key that
      // handleIntentData and the click handlers read.
      intent.putExtra("EXTRA_KEY_PICK_BACK", true);
      intent.putExtra("Conversation_id", conversationId);
      context.startActivityForResult(intent, requestCode);
   }

   private ExecutorService executor = Executors.newFixedThreadPool(10);
   private Handler uiHandler = null;

   private void bindBackButton() {
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
   }

   /**
    * Case-sensitive substring match on the combined keys, so a query can hit the name, short
    * pinyin or full pinyin; results follow HashMap order, not load order, and an empty key matches
    * every entry.
    */
   private List<ContactPeople> filterPeopleByName(String key) {
      List<ContactPeople> filteredPeople = new ArrayList();
      Set<Map.Entry<String, ContactPeople>> entries = peopleByName.entrySet();
      for (Map.Entry<String, ContactPeople> next : entries) {
         if (next.getKey().contains(key)) filteredPeople.add(next.getValue());
      }
      return filteredPeople;
   }

   /**
    * Loads nothing when there is no current user or identity, no "Conversation_id" extra (sentinel
    * -999), or an empty interlocutor id string; it must run before prepareViewData, which only
    * copies what it loaded.
    */
   private void handleIntentData() {
      UserAccount user = MXCacheManager.getInstance().getCurrentUser();
      if (user == null) return;
      if (user.getCurrentIdentity() == null) return;

      int conversationId = getIntent().getIntExtra("Conversation_id", -999);
      if (conversationId != -999) {
         ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
         conversation = chatDatabase.getConversation(conversationId, user.getCurrentIdentity().getId());
         String userIdsStr = conversation.getInterlocutor_user_ids();
         if (userIdsStr == null || "".equals(userIdsStr)) {
            return;
         }
         List<ContactPeople> contacts = new ArrayList<ContactPeople>();
         // Ids are comma separated, so "12,34" becomes ["12","34"]; the copy into an ArrayList is
         // needed because the list from Arrays.asList is fixed-size and the next step inserts into
         // it.
         String[] userIds = userIdsStr.split(",");
         List<String> userIdsList = new ArrayList(Arrays.asList(userIds));
         // Only for a conversation that is not multi-user, the current user's own id is put first,
         // so they head the list.
         if (!conversation.isMultiUser()) {
            userIdsList.add(0, user.getCurrentIdentity().getId() + "");
         }
         for (int i = 0; i < userIdsList.size(); i++) {
            // Ids with no entry in the person cache are skipped.
            CachePerson p = MXPersonCacheHolder.getInstance().getCachePersonByID(this, userIdsList.get(i));
            if (p != null) {
               ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
               contact.setPerson_id(p.getPersonID());
               contact.setPerson_name(p.getName());
               contact.setLogin_name(p.getLogin_name());
               contact.setAvatar_url(p.getAvatarUrlForDB());
               contact.setPinyin(p.getPinyin());
               contact.setShort_pinyin(p.getShort_pinyin());
               contact.setRole_code(p.getRole_code());
               // A contact whose role code is 5 is not kept.
               if (contact.getRole_code() != 5) {
                  contacts.add(contact);
               }
            }
         }
         if (!contacts.isEmpty()) {
            for (Iterator<ContactPeople> peopleIterator = contacts.iterator(); peopleIterator.hasNext(); ) {
               ContactPeople people = peopleIterator.next();
               if (people == null) continue;
               // Key joins the name with its pinyin forms so a substring search matches any of them
               String pinyin = people.getPerson_name();
               // Short pinyin is appended before full pinyin, each only when non-empty; with
               // neither, the key is the bare name.
               if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin())) {
                  pinyin = pinyin + "|" + people.getShort_pinyin();
               }
               if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
                  pinyin = pinyin + "|" + people.getPinyin();
               }
               this.peopleByName.put(pinyin, people);
               // Each kept member goes into all four collections in the same pass, so personIds
               // and allPeople stay index-aligned.
               selectedPeople.add(people);
               this.personIds.add(String.valueOf(people.getPerson_id()));
               this.allPeople.add(people);
            }
         }
      }
   }

   /**
    * Order matters here: members load first, the adapter is built on displayedPeople, then
    * prepareViewData fills it and notifies. Rows of the shared layout that this screen doesn't
    * use, the delete tip and the "at all" filter, are hidden.
    */
   private void initView() {

      handleIntentData();
      findViewById(R.id.mx_dept_group_delete_tip).setVisibility(View.GONE);
      placeholderView = (SearchPlaceholderView) findViewById(R.id.nodata);
      contactList = (ListView) super.findViewById(R.id.contact_list);
      removeIcon = (ImageView) findViewById(R.id.remove_icon);
      backButton = findViewById(R.id.title_left_button);
      searchButton = findViewById(R.id.mx_search_btn);
      searchButton.setVisibility(View.VISIBLE);
      titleView = findViewById(R.id.title_name);

      titleView.setText(super.getResources().getString(R.string.mx_conversation_search_by_member));
      LinearLayout ll_contant_filter_all = (LinearLayout) findViewById(R.id.ll_mx_conversation_at_people_at_all);
      ll_contant_filter_all.setVisibility(View.GONE);
      adapter = new ContactPeopleAdapter2(this, displayedPeople);
      prepareViewData();

      LayoutInflater inflater = LayoutInflater.from(this);
      View footer = inflater.inflate(R.layout.mx_list_divider_footer, null);
      // The footer is not selectable and sits after every row, so the position of a clickable row
      // is its index in displayedPeople.
      contactList.addFooterView(footer, null, false);
      contactList.setAdapter(adapter);
      searchButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(ConversationSearchByMember.this, ConversationPersonSearchActivity.class);
            // The search screen gets this conversation and is told to include the current user;
            // its choice returns through onActivityResult under SEARCH_PERSON_REQUEST_CODE.
            intent.putExtra("conversation_at_conversation", conversation);
            intent.putExtra("search_include_me", true);
            startActivityForResult(intent, SEARCH_PERSON_REQUEST_CODE);
         }
      });
      contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Pick-back is the default: unless the intent sets the extra to false, the tapped
            // member's id and name go back to the caller and this screen closes.
            if (getIntent() != null && getIntent().getBooleanExtra(PICK_BACK_EXTRA_KEY, true)) {
               Intent intent = new Intent();
               intent.putExtra(USER_ID_EXTRA_KEY, displayedPeople.get(position).getPerson_id());
               intent.putExtra(USER_NAME_EXTRA_KEY, displayedPeople.get(position).getPerson_name());
               setResult(Activity.RESULT_OK, intent);
               finish();
            } else {
               Intent intent = new Intent(ConversationSearchByMember.this, ConversationPersonalMessageRecordActivity.class);
               // The conversation id is read again from the intent, with -900 as the fallback, and
               // passed along with the member's id, avatar, name and department.
               conversationId = getIntent().getIntExtra("Conversation_id", -900);
               intent.putExtra("ConversationID", conversationId);
               intent.putExtra("userId", displayedPeople.get(position).getPerson_id());
               intent.putExtra("avatar_url", displayedPeople.get(position).getAvatar_url());
               intent.putExtra("search_personal_name", displayedPeople.get(position).getPerson_name());
               intent.putExtra("search_personal_dept", displayedPeople.get(position).getDept_name());
               startActivity(intent);
            }
         }
      });
      bindBackButton();
   }

   /**
    * Resets the shown list to all loaded members; the placeholder is visible only when none were
    * loaded, and the adapter is notified because the list was changed in place.
    */
   private void prepareViewData() {
      displayedPeople.clear();
      if (!allPeople.isEmpty()) {
         placeholderView.setVisibility(View.GONE);
         displayedPeople.addAll(allPeople);
      } else {
         placeholderView.setVisibility(View.VISIBLE);
      }
      adapter.notifyDataSetChanged();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only a RESULT_OK from the person search is handled; a cancelled search leaves this screen
      // open, and a result with no person under "sing_selected_result" is ignored.
      if (requestCode == SEARCH_PERSON_REQUEST_CODE && resultCode == RESULT_OK) {
         ContactPeople people = (ContactPeople) data.getSerializableExtra("sing_selected_result");
         if (people == null) return;
         if (getIntent() != null && getIntent().getBooleanExtra(PICK_BACK_EXTRA_KEY, true)) {
            Intent intent = new Intent();
            intent.putExtra(USER_ID_EXTRA_KEY, people.getPerson_id());
            intent.putExtra(USER_NAME_EXTRA_KEY, people.getPerson_name());
            setResult(Activity.RESULT_OK, intent);
            finish();
         } else {
            // Same routing as a list tap, except that no department extra is passed.
            Intent intent = new Intent(ConversationSearchByMember.this, ConversationPersonalMessageRecordActivity.class);
            conversationId = getIntent().getIntExtra("Conversation_id", -900);
            intent.putExtra("ConversationID", conversationId);
            intent.putExtra("userId", people.getPerson_id());
            intent.putExtra("avatar_url", people.getAvatar_url());
            intent.putExtra("search_personal_name", people.getPerson_name());
            startActivity(intent);
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mx_conversation_at_people);

      // The watermark depends on the conversation the chat manager has open, not on the one loaded
      // from the intent; the screen density scales it.
      if (ChatMessageUtils.isSecrecyScene(MXUIEngine
            .getInstance().getChatManager().getCurrentOpenConversation())) {
         findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
         WBSysUtils
               .showWatermarkBackground(
                     findViewById(R.id.mx_conversation_water),
                     WindowUtils.getDisplayMetrics(ConversationSearchByMember.this).density);
      } else {
         findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
      }
      initView();
   }

   /**
    * Static accessors expose private state to other code; getDisplayedPeople returns the live list
    * the adapter reads, not a copy.
    */
   static Conversation getConversation(ConversationSearchByMember conversationSearchByMember) {
      return conversationSearchByMember.conversation;
   }

   static void setConversationId(ConversationSearchByMember conversationSearchByMember, int conversationId) {
      conversationSearchByMember.conversationId =conversationId;
   }

   static int getConversationId(ConversationSearchByMember conversationSearchByMember) {
      return conversationSearchByMember.conversationId;
   }

   static List getDisplayedPeople(ConversationSearchByMember conversationSearchByMember) {
      return conversationSearchByMember.displayedPeople;
   }

}
