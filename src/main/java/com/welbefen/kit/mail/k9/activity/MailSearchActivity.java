/*
 * Runs a keyword search over one account's local mail database and lists the hits, with four tabs
 * that show all of them or narrow them by subject, recipient or sender. Keystrokes pass an RxJava
 * debounce and then a Handler delay into performSearch, which builds one SQL query. queryMessages
 * runs that query on an io thread, adds matches on attachment names and emits the shared
 * searchResults list back to the main thread. onSearchResults sorts the list by date and hands it
 * to filterByTab, which rebuilds the adapter for the current tab. Tapping a row opens MessageList
 * with references built alongside the results, and its result updates read and deleted state.
 */
package com.welbefen.kit.mail.k9.activity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase;
import com.welbefen.kit.mail.k9.mail.store.UnavailableStorageException;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.mail.k9.search.SearchSpecification;
import com.welbefen.kit.mail.k9.search.SearchSqlBuilder;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import unnamed.CursorUtils;
import unnamed.MailPreferences;
import unnamed.MailSearchAdapter;
import unnamed.StringUtils4;
import unnamed.Schedulers;

/**
 * The activity is its own listener: onClick serves the four tab views and onItemClick serves taps
 * on result rows.
 */
public class MailSearchActivity extends K9FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int REQUEST_VIEW_MESSAGE = 1;
    public static final String EXTRA_MESSAGE_UID = "message_uid";
    public static final String EXTRA_DELETE_MESSAGE_UID = "delete_message_uid";
    /**
     * Column list for the main search query. Its order fixes the positional indexes that
     * addSearchResult and addReference read. The trailing space is needed because performSearch
     * appends "FROM" straight after it.
     */
    private static String selectColumns = "subject, sender_list, date, uid, flags, messages.id, to_list, cc_list, bcc_list, reply_to_list, attachment_count, internal_date, messages.message_id, folder_id, preview, threads.id, threads.root, deleted, read, flagged, answered,forwarded ";
    private static String accountColumns = "account_uuid, thread_count, name";

    /**
     * Tab positions passed to filterByTab and to the adapter's setSelectedPosition. TAB_ALL must
     * stay 0 because queryMessages and onItemClick compare currentTab with the literal 0.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_SUBJECT = 1;
    private static final int TAB_TO = 2;
    private static final int TAB_FROM = 3;

    private static final int COL_ATTACHMENT_COUNT = 10;
    private static final int COL_FOLDER_ID = 13;
    private static final int COL_ACCOUNT_UUID = 16;
    private static final int COL_THREAD_ROOT = 17;

    private static final int COL_TO_LIST = 6;
    private static final int COL_CC_LIST = 7;

    private static final int COL_READ = 18;
    private static final int COL_FLAGGED = 19;
    private static final int COL_ANSWERED = 20;
    private static final int COL_PREVIEW = 14;
    private static final int COL_THREAD_COUNT = 21;

    /**
     * start and initViews both write these keys as string literals rather than through the
     * constants, so renaming a key means changing all three places.
     */
    public static final String EXTRA_SEARCH_ACCOUNT_UUID = "com.fsck.k9.search_account_uuid";
    private static final String EXTRA_SEARCH_FOLDER = "com.fsck.k9.search_folder";
    private static final String EXTRA_SEARCH_THREAD = "com.fsck.k9.search_thread";
    /**
     * Extras that onItemClick puts on the MessageList intent.
     */
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    public static final String EXTRA_IS_FROM_SEARCH = "is_from_search";
    public static final String EXTRA_IS_FIRST = "isFirsst";
    public static final String EXTRA_IS_LAST = "isLast";
    public static final String EXTRA_SEARCH_INDEX = "search_index";
    public static final String EXTRA_MESSAGE_REFERENCE_LIST = "message_reference_list";

    /**
     * Typed array for List.toArray when performSearch passes the selection arguments to the query.
     */
    private static final String[] EMPTY_ARGS = new String[0];

    private TextView folderAllText;
    private TextView folderSubjectText;
    private TextView folderToText;
    private TextView folderFromText;
    private ActionBar actionBar;
    /**
     * Text of the last search the Handler started. filterByTab matches tab rows against it, so it
     * is null until a first search has run.
     */
    private String searchQuery;
    private String accountUuid;
    private Account account;

    /**
     * Folder the search was opened from. queryMessages compares it with the trash names to decide
     * which trash hits to drop.
     */
    private String folderName;
    private boolean threadSearch;

    private ImageButton titleLeftButton = null;

    private EditText searchInput = null;
    /**
     * Results of the current search. The same list is given to the adapter and emitted to
     * onSearchResults. The Handler clears it before each search and queryMessages refills it.
     */
    private List<SearchResult> searchResults = new ArrayList<SearchResult>();
    /**
     * Staging list that addSearchResult fills. queryMessages moves its contents into searchResults
     * and then clears it.
     */
    private List<SearchResult> tempResults = new ArrayList<SearchResult>();
    /**
     * Hits in a trash folder that queryMessages removes from searchResults. filterByTab removes
     * them once more when showing the all tab.
     */
    private List<SearchResult> matchedResults = new ArrayList<SearchResult>();
    private ProgressBar progressBar = null;

    /**
     * References that addReference appends as queryMessages adds each hit. onItemClick uses them
     * on the all tab, and queryMessages removes entries at the same indexes it removes from
     * searchResults.
     */
    private ArrayList<MessageReference> messageReferences = new ArrayList<MessageReference>();
    /**
     * References rebuilt by filterByTab for the subject, to and from tabs, in the order of that
     * tab's rows.
     */
    private ArrayList<MessageReference> filteredReferences = new ArrayList<MessageReference>();

    /**
     * Delays and runs searches. postSearch sends what=0 messages carrying the query text, and the
     * Handler built in initViews starts performSearch from them.
     */
    private Handler handler = null;

    /**
     * Columns for fetching one message by id after an attachment-name hit. Positions 0 to 14 and
     * 17 to 21 hold the same columns as selectColumns, so addSearchResult can read both kinds of
     * cursor by the same indexes.
     */
    private String[] searchColumns = {
        "subject",
        "sender_list",
        "date",
        "uid",
        "flags",
        "messages.id",
        "to_list",
        "cc_list",
        "bcc_list",
        "reply_to_list",
        "attachment_count",
        "internal_date",
        "messages.message_id",
        "folder_id",
        "preview",
        "messages.id",
        "messages.id",
        "deleted",
        "read",
        "flagged",
        "answered",
        "forwarded",

    };

    /**
     * Account database opened in initViews. It stays null when creation fails, and then
     * queryDatabase only emits the current results.
     */
    private LockableDatabase database;

    private TextView searchResultText;
    private ImageView noDataView;
    private XListView resultList;

    private MailSearchAdapter resultAdapter;
    private LinearLayout defaultTipsView;

    private LinearLayout tabContainer;
    private RelativeLayout folderAllTab;
    private RelativeLayout folderSubjectTab;
    private RelativeLayout folderToTab;
    private RelativeLayout folderFromTab;

    private View scrollBarAll;
    private View scrollBarSubject;
    private View scrollBarTo;
    private View scrollBarFrom;

    /**
     * Tab whose filter is on screen. onSearchResults and onActivityResult re-apply it whenever the
     * list changes.
     */
    private int currentTab = TAB_ALL;
    /**
     * Time of the last postSearch call, used to cancel a delayed search that is still pending.
     */
    private long lastSearchTime = 0;

    /**
     * Launches the search for an account and folder. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * Context start it, and SINGLE_TOP reuses an instance already on top instead of stacking
     * another.
     */
    public static void start(Context context, String accountUuid, String folder, boolean threaded) {
        Intent intent = new Intent(context, MailSearchActivity.class);
        intent.putExtra("com.fsck.k9.search_account_uuid", accountUuid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.fsck.k9.search_folder", folder);
        intent.putExtra("com.fsck.k9.search_thread", threaded);
        context.startActivity(intent);
    }
    /**
     * Looks up a local folder by its database id and opens it. When lookup or open throws, it logs
     * and returns null, so callers test for null before using the name.
     */
    private Folder openFolder(Account account, long id) {
        LocalStore.LocalFolder folder = null;
        try {
            folder = account.getLocalStore().getFolderById(id);
            folder.open(1);
        } catch (Exception e) {
            Log.e("MXMail", "getFolderNameById() failed.", e);
            folder = null;
        }
        return folder;
    }


    /**
     * Fills searchResults and messageReferences from the prepared query, then adds messages whose
     * attachment names contain keywords, then drops hits in trash folders, and finally emits
     * searchResults. It runs inside database.execute on the io scheduler thread. Any exception
     * stops the work at the step where it occurs. It always returns 0 as the Integer that the
     * execute callback needs.
     */
    private Integer queryMessages(String query, String[] args, String keywords, ObservableEmitter emitter, SQLiteDatabase db) throws LockableDatabase.WrappedException, UnavailableStorageException {
        // Staged rows are cleared first, since a search that stopped on an exception can leave
        // some behind.
        tempResults.clear();
        Cursor cursor = null;

        try {
            // Each row of the main query becomes a staged result plus a reference at the matching
            // position in messageReferences.
            cursor = db.rawQuery(query, args);

            // The loop body runs once: rows are consumed through continue, and the break at the
            // end leaves after the post-processing.
            while (true) {
                if (cursor.moveToNext()) {
                    this.addSearchResult(cursor, null, false);
                    this.addReference(cursor);
                    continue;
                }

                cursor.close();
                List<Long> attachmentMessageIds = new ArrayList<Long>();
                List<String> attachmentNames = new ArrayList<String>();
                // Scans every attachment row in the database, not only those of matched messages.
                // It keeps MimeUtils-decoded names that contain keywords, ignoring case; for
                // keywords "inv", the name "Invoice.pdf" matches.
                cursor = db.query("attachments", new String[]{"message_id", "name"}, null, null, null, null, null);

                String attachmentName;
                while (cursor.moveToNext()) {
                    attachmentName = MimeUtils.decode(cursor.getString(1));
                    if (attachmentName != null && attachmentName.toLowerCase().contains(keywords.toLowerCase())) {
                        attachmentNames.add(attachmentName);
                        attachmentMessageIds.add(Long.valueOf(cursor.getLong(0)));
                    }
                }
                cursor.close();
                // Moves the main-query hits into searchResults before the attachment pass. That
                // way addSearchResult finds a message that matched both ways and only sets its
                // attachment name.
                searchResults.addAll(tempResults);
                tempResults.clear();
                for (int index = 0; index < attachmentMessageIds.size(); index++) {
                    String[] columns = this.searchColumns;
                    String[] idArgs = new String[]{Long.toString(attachmentMessageIds.get(index))};
                    // Fetches the message that owns each matching attachment. A message already in
                    // searchResults only gets the name and leaves tempResults empty, so no
                    // duplicate row or reference is added. If two matching attachments belong to
                    // one message, the row is added once and keeps the later name.
                    cursor = db.query("messages", columns, "id = ?", idArgs, null, null, null);
                    while (cursor.moveToNext()) {
                        this.addSearchResult(cursor, attachmentNames.get(index), true);
                        if (!tempResults.isEmpty()) {
                            this.addReference(cursor);
                            searchResults.addAll(tempResults);
                            tempResults.clear();
                        }
                    }
                    cursor.close();
                }
                // Marks hits whose folder is "Deleted Messages" or the localized trash name. When
                // the search was opened from one of those folders, hits are marked only while the
                // all tab is current; from any other folder they are always marked. The message is
                // looked up through the adapter by the same index as searchResults.
                for (int index = 0; index < searchResults.size(); index++) {
                    Message message = resultAdapter.getMessage(index);

                    if (message != null) {
                        String trashName = this.getString(R.string.mx_mail_special_mailbox_name_trash);
                        String name = message.getFolder().getName();
                        if (name.equals("Deleted Messages") || name.equals(trashName)) {

                            if (folderName.equals("Deleted Messages") || folderName.equals(trashName)) {
                                if (currentTab == 0 && !matchedResults.contains(searchResults.get(index))) {
                                    matchedResults.add(searchResults.get(index));
                                }
                            } else if (!matchedResults.contains(searchResults.get(index))) {
                                matchedResults.add(searchResults.get(index));
                            }
                        }
                    }


                }

                // Removes every entry that shares a marked uid from searchResults, together with
                // the reference at the same index. The index steps back after each removal so the
                // element shifted into that slot is checked too. Entries with an empty uid are
                // never removed here.
                if (matchedResults != null && matchedResults.size() > 0) {
                    for (int matchIndex = 0; matchIndex < matchedResults.size(); matchIndex++) {
                        String uid = matchedResults.get(matchIndex).getUid();
                        for (int resultIndex = 0; resultIndex < searchResults.size(); resultIndex++) {
                            if (!TextUtils.isEmpty(uid) && uid.equals(searchResults.get(resultIndex).getUid())) {
                                searchResults.remove(resultIndex);
                                messageReferences.remove(resultIndex);
                                resultIndex--;
                            }
                        }
                    }
                }
                break;

            }
        } catch (Exception e) {
            // a failed query still reports the results gathered so far
        } finally {
            // closeQuietly covers the cursor that is left open when an exception stops one of the
            // steps.
            CursorUtils.closeQuietly(cursor);
        }

        // Emits the searchResults object itself, so onSearchResults sorts the same list that the
        // adapter and filterByTab use.
        emitter.onNext(searchResults);
        return 0;
    }

    /**
     * Attaches a TextWatcher that emits the current text on every change. The emitter never
     * completes, so the stream lasts as long as the EditText keeps the watcher.
     */
    private void addSearchWatcher(ObservableEmitter emitter) throws Exception {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emitter.onNext(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        searchInput.addTextChangedListener(textWatcher);

    }

    /**
     * Builds a SearchResult from the cursor's positional columns and stages it in tempResults. For
     * an attachment hit it first sets attachmentName on every existing result with the same uid,
     * and stages nothing if one exists. For main-query rows it never checks for duplicates.
     */
    private void addSearchResult(android.database.Cursor cursor, String attachmentName, boolean fromAttachment) {
        if (fromAttachment) {
            boolean found = false;

            for (int index = 0; index < this.searchResults.size(); ++index) {
                if (this.searchResults.get(index).getUid().equals(cursor.getString(3))) {
                    this.searchResults.get(index).setAttachment_name(attachmentName);
                    found = true;
                }
            }

            if (found) {
                return;
            }
        }

        SearchResult result = new SearchResult();
        // Indexes are positions in the column list of whichever query produced the cursor. setData
        // takes column 2, the date that sortByDateDesc orders by.
        result.setAccount_uuid(cursor.getString(16));
        result.setThread_count(cursor.getInt(21));
        result.setPreview(cursor.getString(14));
        result.setFolder_id(cursor.getLong(13));
        result.setAttachment_count(cursor.getInt(10));
        result.setAnswer(cursor.getInt(20));
        result.setRead(cursor.getInt(18));
        result.setFlagged(cursor.getInt(19));
        result.setCc_list(cursor.getString(7));
        result.setTo_list(cursor.getString(6));
        result.setSender_list(cursor.getString(1));
        result.setData(cursor.getLong(2));
        result.setSubject(cursor.getString(0));
        result.setUid(cursor.getString(3));
        result.setAttachment_name(attachmentName);
        this.tempResults.add(result);
    }

    /**
     * Runs queryDatabase on the io scheduler and delivers its emissions to onSearchResults on the
     * main thread. Each call starts its own subscription.
     */
    @SuppressLint("CheckResult")
    private void searchInFolder(LocalStore.LocalFolder folder, String keywords, final String query, final String[] args) throws MessagingException {
        Observable.<List>create(hi -> queryDatabase(query, args, keywords, hi))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> onSearchResults(results));
    }

    /**
     * Receives the debounced text. Blank text, where spaces alone count as blank, resets the list
     * to the default tips and hides the tabs. Any other text clears the trash marks and schedules
     * a search through postSearch.
     */
    private void onSearchTextChanged(Object event) throws Exception {
        if (event.toString().trim().isEmpty()) {
            this.resultList.setPullLoadEnable(false);
            this.defaultTipsView.setVisibility(View.VISIBLE);
            searchResultText.setText(this.getString(R.string.mx_mail_search_default_tips_content));
            this.tabContainer.setVisibility(View.GONE);
            if (this.matchedResults != null) {
                this.matchedResults.clear();
            }
            this.resultAdapter.clearResults();
            this.resultAdapter.notifyDataSetChanged();
        } else {
            if (this.matchedResults != null) {
                this.matchedResults.clear();
            }
            this.postSearch(event.toString());
            this.defaultTipsView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs queryMessages inside the database's execute, passing false as its first argument. When
     * the database was never created, it emits the current searchResults so the subscriber still
     * updates.
     */
    private void queryDatabase(String q, String[] args, String keywords, ObservableEmitter emitter) throws Exception {
        if (this.database == null) {
            emitter.onNext(searchResults);
            return;
        }

        this.database.execute(false, db -> queryMessages(q, args, keywords, emitter, db));
    }

    /**
     * Shows a finished search. It sorts the list newest first, ends the list's refresh and
     * load-more state, and toggles the empty tip by the adapter's count. It then re-applies the
     * current tab, so a tab chosen before the search finished also filters the new hits.
     */
    private void onSearchResults(List results) throws Exception {
        sortByDateDesc(results);
        this.resultAdapter.setResults(results);
        this.resultAdapter.notifyDataSetChanged();
        this.resultList.stopRefresh();
        this.resultList.stopLoadMore();
        if (this.resultAdapter.getCount() > 0) {
            this.resultList.setHasMore(false);
            this.resultList.setPullLoadEnable(true);
            this.defaultTipsView.setVisibility(View.GONE);
        } else {
            this.resultList.setPullLoadEnable(false);
            this.defaultTipsView.setVisibility(View.VISIBLE);
        }

        filterByTab(currentTab);
    }
    // 按时间降序排列
    private void sortByDateDesc(List<SearchResult> results) {
        // Null and one-element lists are returned unchanged. Collections.sort is stable, so
        // results with equal dates keep their order; dates 100, 300, 200 become 300, 200, 100.
        if (results == null || results.size() <= 1) return;
        Collections.sort(results, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult r1, SearchResult r2) {
                // 降序：r2在前
                return Long.compare(r2.getData(), r1.getData());
            }
        });
    }

    /**
     * Delays a search by 500 ms and drops a pending one posted less than 500 ms earlier. Calls at
     * 0 ms and 300 ms leave a single search at 800 ms; calls at 0 ms and 700 ms run two, at 500 ms
     * and 1200 ms. Both the debounced text stream and the keyboard search action come through
     * here.
     */
    private void postSearch(String charSequence) {
        long now = System.currentTimeMillis();
        if (now - lastSearchTime < 500L) {
            handler.removeMessages(0);
        }
        lastSearchTime = now;
        // Message code 0 is the one removeMessages cancels, and its obj carries the query text to
        // handleMessage.
        android.os.Message msg = handler.obtainMessage(0, charSequence);
        handler.sendMessageDelayed(msg, 500L);
    }

    @SuppressLint({"CheckResult"})
    private void initViews() {
        // Keeps the layout fixed when the keyboard appears and starts with the keyboard hidden.
        // The delayed post further down then opens it on the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        this.titleLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MailSearchActivity.this.finish();
            }
        });
        initActionBar();

        noDataView = (ImageView) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setHint(R.string.mx_mail_search_hint_text);
        defaultTipsView = (LinearLayout) this.findViewById(R.id.default_tips);
        tabContainer = (LinearLayout) this.findViewById(R.id.ll_mx_activity_mail_search_tab);
        folderAllTab = (RelativeLayout) this.findViewById(R.id.rl_mx_activity_mail_search_tab_folder_all);
        folderSubjectTab = (RelativeLayout) this.findViewById(R.id.rl_mx_activity_mail_search_tab_folder_subject);
        folderToTab = (RelativeLayout) this.findViewById(R.id.rl_mx_activity_mail_search_tab_folder_to);
        folderFromTab = (RelativeLayout) this.findViewById(R.id.rl_mx_activity_mail_search_tab_folder_from);
        scrollBarAll = this.findViewById(R.id.view_scroll_bar_bottom_all);
        scrollBarSubject = this.findViewById(R.id.view_scroll_bar_bottom_subject);
        scrollBarTo = this.findViewById(R.id.view_scroll_bar_bottom_to);

        scrollBarFrom = this.findViewById(R.id.view_scroll_bar_bottom_from);

        folderAllText = (TextView) this.findViewById(R.id.tv_folder_all);
        folderSubjectText = (TextView) this.findViewById(R.id.tv_folder_subject);
        folderToText = (TextView) this.findViewById(R.id.tv_folder_to);
        folderFromText = (TextView) this.findViewById(R.id.tv_folder_from);

        resultList = (XListView) this.findViewById(R.id.search_result_list);
        searchResultText = (TextView) this.findViewById(R.id.tv_search_result);

        folderAllTab.setOnClickListener(this);
        folderSubjectTab.setOnClickListener(this);
        folderToTab.setOnClickListener(this);
        folderFromTab.setOnClickListener(this);
        // Reads the extras written by start; threadSearch defaults to false when the extra is
        // absent.
        accountUuid = this.getIntent().getStringExtra("com.fsck.k9.search_account_uuid");
        account = AccountManager.getInstance(this).getAccount(accountUuid);
        folderName = this.getIntent().getStringExtra("com.fsck.k9.search_folder");
        threadSearch = this.getIntent().getBooleanExtra("com.fsck.k9.search_thread", false);
        LocalStore store = null;
        // Opens the account's database directly with the store's schema. A MessagingException is
        // only printed; if it comes from the LocalStore constructor, database stays null and
        // queryDatabase skips the query.
        try {
            store = new LocalStore(account, this.getApplication());
            database = new LockableDatabase(this.getApplication(), account.getUuid(), store.new StoreSchemaDefinition());
            database.setStorageProviderId(account.getLocalStorageProviderId());
            database.open();
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Action id 3 is the keyboard's search action. It hides the keyboard and searches
                // through postSearch at once, skipping the 300 ms debounce.
                if (actionId == 3) {
                    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                    MailSearchActivity.this.postSearch(view.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Text changes pass a 300 ms debounce and then reach onSearchTextChanged on the main
        // thread. subscribeOn makes addSearchWatcher itself run on an io thread.
        Observable.create(hi -> addSearchWatcher(hi))
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(event -> onSearchTextChanged(event));

        // Starts a search for the delayed text, but only while the field is still non-empty, so
        // clearing the field during the delay cancels it. Results, references and trash marks are
        // cleared before performSearch because queryMessages appends to them.
        this.handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {

                    // The query comes from the message, which can differ from the field's current
                    // text if typing went on after it was posted.
                    searchQuery = (String) msg.obj;

                    resultAdapter.setSearchText(searchQuery);

                    if (searchQuery != null && searchQuery.trim().length() > 0) {
                        try {
                            tabContainer.setVisibility(View.VISIBLE);
                            if (searchResults != null && searchResults.size() > 0) {
                                searchResults.clear();
                            }

                            if (messageReferences != null && messageReferences.size() > 0) {
                                messageReferences.clear();
                            }
                            if (matchedResults != null && matchedResults.size() > 0) {
                                matchedResults.clear();
                            }
                            performSearch(searchQuery);
                        } catch (MessagingException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };

// 获得主线程的Handler

        new Handler(this.getMainLooper()).postDelayed(new Runnable() {
            // Opens the keyboard on the search field 200 ms after setup, overriding the hidden
            // state set at the start.
            public void run() {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.showSoftInput(searchInput, 2);
            }
        }, 200L);

        // The adapter receives the searchResults list itself, with the account, uuid and folder
        // name. Pull refresh and load-more stay off until onSearchResults finds hits.
        this.resultAdapter = new MailSearchAdapter(this, this.account, this.searchResults, accountUuid, folderName);
        this.resultList.setPullRefreshEnable(false);
        this.resultList.setPullLoadEnable(false);
        this.resultList.setAdapter(resultAdapter);
        this.resultList.setOnItemClickListener(this);
        this.resultAdapter.setThreadCountEnabled(threadSearch);
        this.resultAdapter.setSelectedPosition(TAB_ALL);
        // Hides the keyboard whenever the list's scroll state changes.
        this.resultList.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        });
        // Starts with the all tab highlighted, matching the initial currentTab.
        updateAllTabColors();
        noDataView.setVisibility(View.GONE);

    }

    /**
     * Sets currentTab and fills the list for a tab. The all tab shows searchResults minus trash
     * marks. The other tabs keep results whose folder opens with a non-empty name and whose field
     * contains the query, and they rebuild filteredReferences in the same order for onItemClick.
     * Each of those tabs opens one folder per result on the calling thread.
     */
    private void filterByTab(int position) {
        switch (position) {
            case TAB_ALL:
                currentTab = TAB_ALL;
                this.updateAllTabColors();
                if (matchedResults != null && matchedResults.size() > 0) {
                    for (int i = 0; i < matchedResults.size(); i++) {
                        // Removal is by equality, which drops the same objects that queryMessages
                        // marked.
                        searchResults.remove(matchedResults.get(i));
                    }
                }
                if (searchResults != null && searchResults.size() == 0) {
                    this.defaultTipsView.setVisibility(View.VISIBLE);
                    searchResultText.setText(this.getString(R.string.mx_mail_search_no_data));
                } else {
                    this.defaultTipsView.setVisibility(View.GONE);
                }
                this.resultAdapter.setSelectedPosition(TAB_ALL);
                // Sorting in place keeps searchResults newest first for the other tabs, which copy
                // its order.
                sortByDateDesc(searchResults);

                this.resultAdapter.setResults(searchResults);
                this.resultAdapter.notifyDataSetChanged();

                break;
            case TAB_SUBJECT:
                currentTab = TAB_SUBJECT;
                this.updateSubjectTabColors();
                if (filteredReferences != null && filteredReferences.size() > 0) {
                    filteredReferences.clear();
                }
                // Subject matching ignores case on both sides: query "Re" matches subject "re:
                // lunch". When searchResults is already in date order, as onSearchResults leaves
                // it, temp is too, so sorting temp keeps its rows aligned with filteredReferences.
                List<SearchResult> temp = new ArrayList<SearchResult>();
                for (int i = 0; i < searchResults.size(); i++) {
                    long id = searchResults.get(i).getFolder_id();
                    Folder folder = openFolder(account, id);

                    // A result whose folder cannot be opened or has no name is skipped and gets no
                    // reference.
                    String folderName = folder != null ? folder.getName() : null;
                    if (!TextUtils.isEmpty(folderName)) {
                        if (searchResults.get(i).getSubject() != null && searchResults.get(i).getSubject().toLowerCase().contains(searchQuery.toLowerCase())) {
                            temp.add(searchResults.get(i));
                            MessageReference ref = new MessageReference();
                            ref.folderName = folder.getName();
                            ref.accountUuid = folder.getAccount().getUuid();
                            ref.uid = searchResults.get(i).getUid();
                            filteredReferences.add(ref);
                        }
                    }
                }
                if (temp.size() == 0) {
                    this.defaultTipsView.setVisibility(View.VISIBLE);
                    searchResultText.setText(this.getString(R.string.mx_mail_search_no_data));
                } else {
                    this.defaultTipsView.setVisibility(View.GONE);
                }
                this.resultAdapter.setSelectedPosition(TAB_SUBJECT);
                sortByDateDesc(temp);
                this.resultAdapter.setResults(temp);
                this.resultAdapter.notifyDataSetChanged();
                break;
            case TAB_TO:
                currentTab = TAB_TO;
                this.updateToTabColors();
                if (filteredReferences != null && filteredReferences.size() > 0) {
                    filteredReferences.clear();
                }
                temp = new ArrayList<SearchResult>();
                for (int i = 0; i < searchResults.size(); i++) {
                    long id = searchResults.get(i).getFolder_id();
                    Folder folder = openFolder(account, id);
                    String folderName = folder != null ? folder.getName() : null;
                    if (!TextUtils.isEmpty(folderName)) {
                        // Same steps as the subject tab, testing the to list against the
                        // lowercased query.
                        if (searchResults.get(i).getTo_list() != null && searchResults.get(i).getTo_list().contains(searchQuery.toLowerCase())) {
                            temp.add(searchResults.get(i));
                            MessageReference ref = new MessageReference();
                            ref.folderName = folder.getName();
                            ref.accountUuid = folder.getAccount().getUuid();
                            ref.uid = searchResults.get(i).getUid();
                            filteredReferences.add(ref);
                        }
                    }
                }
                if (temp.size() == 0) {
                    this.defaultTipsView.setVisibility(View.VISIBLE);
                    searchResultText.setText(this.getString(R.string.mx_mail_search_no_data));
                } else {
                    this.defaultTipsView.setVisibility(View.GONE);
                }
                this.resultAdapter.setSelectedPosition(TAB_TO);
                sortByDateDesc(temp);
                this.resultAdapter.setResults(temp);
                this.resultAdapter.notifyDataSetChanged();
                break;
            case TAB_FROM:
                currentTab = TAB_FROM;
                this.updateFromTabColors();
                if (filteredReferences != null && filteredReferences.size() > 0) {
                    filteredReferences.clear();
                }
                temp = new ArrayList<SearchResult>();
                for (int i = 0; i < searchResults.size(); i++) {
                    long id = searchResults.get(i).getFolder_id();
                    Folder folder = openFolder(account, id);
                    String folderName = folder != null ? folder.getName() : null;
                    if (!TextUtils.isEmpty(folderName)) {
                        // Same steps again, testing the sender list against the lowercased query.
                        if (searchResults.get(i).getSender_list() != null && searchResults.get(i).getSender_list().contains(searchQuery.toLowerCase())) {
                            temp.add(searchResults.get(i));
                            MessageReference ref = new MessageReference();
                            ref.folderName = folder.getName();
                            ref.accountUuid = folder.getAccount().getUuid();
                            ref.uid = searchResults.get(i).getUid();
                            filteredReferences.add(ref);
                        }
                    }
                }
                if (temp.size() == 0) {
                    this.defaultTipsView.setVisibility(View.VISIBLE);
                    searchResultText.setText(this.getString(R.string.mx_mail_search_no_data));
                } else {
                    this.defaultTipsView.setVisibility(View.GONE);
                }
                this.resultAdapter.setSelectedPosition(TAB_FROM);
                sortByDateDesc(temp);
                this.resultAdapter.setResults(temp);
                this.resultAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * Builds one SQL query for searchText and starts it in the background. Eight CONTAINS
     * conditions are joined with OR over sender, subject, to, cc, bcc, content, preview and sender
     * name. SearchSqlBuilder turns them into a WHERE fragment and puts their values in
     * selectionArgs.
     */
    private void performSearch(String searchText) throws MessagingException {
        LocalSearch searchAccount = new LocalSearch(this.getString(R.string.mx_mail_search_results));

        searchAccount.setManualSearch(true);

        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SUBJECT, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.TO, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.CC, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.BCC, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.MESSAGE_CONTENTS, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.PREVIEW, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER_NAME, SearchSpecification.Attribute.CONTAINS, searchText));
        searchAccount.addAccountUuid("allAccounts");

        StringBuilder builder = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        SearchSqlBuilder.buildWhereClause(account, searchAccount.getConditions(), builder, selectionArgs);

        // Qualifies the bare id column as messages.id, because the query also joins threads and
        // folders, which have id columns of their own.
        String where = SearchSqlBuilder.addPrefixToSelection(new String[]{"id"}, "messages.", builder.toString());

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(selectColumns);


        // Rows flagged empty and deleted rows are excluded before the search terms apply. An empty
        // WHERE fragment adds no AND clause, and rows come newest first.
        query.append("FROM messages LEFT JOIN threads ON (threads.message_id = messages.id) LEFT JOIN folders ON (folders.id = messages.folder_id) WHERE ((empty IS NULL OR empty != 1) AND deleted = 0)");
        query.append(!StringUtils4.isNullOrEmpty(where) ? " AND (" + where + ")" : "");
        query.append(" ORDER BY date DESC");
        if (MXMail.DEBUG) {

        }
        // searchText is passed separately because queryMessages also matches it against attachment
        // names.
        this.searchInFolder(null, searchText, query.toString(), selectionArgs.toArray(EMPTY_ARGS));

    }

    /**
     * Highlights the all tab: its bar and label get the theme color, while the other three get
     * gray bars and black labels. The three other update methods do the same for their own tab.
     */
    private void updateAllTabColors() {
        int color = ThemeUtils.currentColor(this);
        int blackColor = getResources().getColor(R.color.mx_black);
        this.scrollBarAll.setBackgroundColor(color);
        this.scrollBarSubject.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarTo.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarFrom.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.folderAllText.setTextColor(color);
        this.folderSubjectText.setTextColor(blackColor);
        this.folderToText.setTextColor(blackColor);
        this.folderFromText.setTextColor(blackColor);
    }

    private void updateFromTabColors() {
        int color = ThemeUtils.currentColor(this);
        int blackColor = getResources().getColor(R.color.mx_black);


        this.scrollBarAll.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarSubject.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarTo.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarFrom.setBackgroundColor(color);
        this.folderAllText.setTextColor(blackColor);
        this.folderSubjectText.setTextColor(blackColor);
        this.folderToText.setTextColor(blackColor);
        this.folderFromText.setTextColor(color);
    }

    private void updateToTabColors() {
        int color = ThemeUtils.currentColor(this);
        int blackColor = getResources().getColor(R.color.mx_black);

        this.scrollBarAll.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarSubject.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarTo.setBackgroundColor(color);
        this.scrollBarFrom.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.folderAllText.setTextColor(blackColor);
        this.folderSubjectText.setTextColor(blackColor);
        this.folderToText.setTextColor(color);
        this.folderFromText.setTextColor(blackColor);
    }

    private void updateSubjectTabColors() {
        int color = ThemeUtils.currentColor(this);
        int blackColor = getResources().getColor(R.color.mx_black);

        this.scrollBarAll.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarSubject.setBackgroundColor(color);
        this.scrollBarTo.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.scrollBarFrom.setBackgroundColor(this.getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        this.folderAllText.setTextColor(blackColor);
        this.folderSubjectText.setTextColor(color);
        this.folderToText.setTextColor(blackColor);
        this.folderFromText.setTextColor(blackColor);
    }

    @Override
    protected void initActionBar() {
        // Sets up the action bar's custom view and then hides the bar. initViews wires
        // title_left_button from the screen's own layout to close the screen.
        actionBar = this.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.mx_icon_title_bar_folder);
        actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.hide();

    }

    /**
     * Builds a MessageReference from the row's folder id (column 13) and uid (column 3) and
     * appends it to messageReferences, so positions follow the order in which results are added.
     * It creates a new LocalStore and opens the folder for every row. On a MessagingException the
     * reference is still added, possibly without its folder and account. Callers in this class
     * ignore the returned list.
     */
    public ArrayList<MessageReference> addReference(android.database.Cursor c) {
        MessageReference ref = new MessageReference();
        int folderId = c.getInt(13);
        LocalStore s = null;
        try {
            s = new LocalStore(account, getApplication());
            LocalStore.LocalFolder localFolder = s.new LocalFolder(folderId);
            localFolder.open(0);
            ref.accountUuid = localFolder.getAccount().getUuid();
            ref.folderName = localFolder.getName();
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        ref.uid = c.getString(3);
        messageReferences.add(ref);

        return messageReferences;


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VIEW_MESSAGE) {
                String readUid = data.getStringExtra("message_uid");
                for (int index = 0; index < this.searchResults.size(); ++index) {
                    if (this.searchResults.get(index).getUid().equals(readUid)) {
                        this.searchResults.get(index).setRead(1);
                    }
                }

                String deletedUid = data.getStringExtra("delete_message_uid");
                if (deletedUid != null) {
                    Iterator<SearchResult> resultIterator = this.searchResults.iterator();

                    while (resultIterator.hasNext()) {
                        if (deletedUid.equals(resultIterator.next().getUid())) {
                            resultIterator.remove();
                            break;
                        }
                    }

                    Iterator<MessageReference> referenceIterator = this.messageReferences.iterator();

                    while (referenceIterator.hasNext()) {
                        if (deletedUid.equals(referenceIterator.next().getUid())) {
                            referenceIterator.remove();
                            break;
                        }
                    }
                }

                this.resultAdapter.setResults(this.searchResults);
                this.resultAdapter.notifyDataSetChanged();
                filterByTab(currentTab);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_mx_activity_mail_search_tab_folder_all) {
            filterByTab(TAB_ALL);
        } else if (view.getId() == R.id.rl_mx_activity_mail_search_tab_folder_subject) {

            filterByTab(TAB_SUBJECT);
        } else if (view.getId() == R.id.rl_mx_activity_mail_search_tab_folder_to) {
            filterByTab(TAB_TO);
        } else if (view.getId() == R.id.rl_mx_activity_mail_search_tab_folder_from) {
            filterByTab(TAB_FROM);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_activity_mail_search);
        MXStatusBarUtils.setStatusBarViewColorRes(this, R.color.mx_white);
        this.initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        MailPreferences.clearBackFromDraftFlag(this);
        Intent intent = new Intent(this, MessageList.class);

        intent.putExtra(EXTRA_IS_FROM_SEARCH, true);

        if (position == 0) {
            intent.putExtra(EXTRA_IS_FIRST, true);
        }
        if (currentTab == 0) {
            if (position == messageReferences.size() - 1) {
                intent.putExtra(EXTRA_IS_LAST, true);
            }
            intent.putExtra(EXTRA_MESSAGE_REFERENCE, messageReferences.get(position));
            intent.putExtra(EXTRA_MESSAGE_REFERENCE_LIST, messageReferences);
        } else {
            if (position == filteredReferences.size() - 1) {
                intent.putExtra(EXTRA_IS_LAST, true);
            }
            intent.putExtra(EXTRA_MESSAGE_REFERENCE, filteredReferences.get(position));
            intent.putExtra(EXTRA_MESSAGE_REFERENCE_LIST, filteredReferences);

        }
        intent.putExtra(EXTRA_SEARCH_INDEX, position);
        this.startActivityForResult(intent, REQUEST_VIEW_MESSAGE);
        ((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }


}
