/*
 * Lets the user pick entries from the device's contacts and returns them to the caller. onCreate
 * builds the views and the adapter. loadContacts then reads and sorts the contacts on a pool
 * thread, and back on the UI thread prepareViewData fills the displayed list and the letter index.
 * Text in the search box is debounced through searchHandler, filtered on a shared single-thread
 * executor and shown in search mode, and clearing the box restores the full list. Selection is
 * held in selectedContactIds and selectedContacts together, and the title OK button returns the
 * map's contacts as a result extra.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ContactChecker;
import unnamed.LocalContactAdapter;
import unnamed.NameUtils;
import unnamed.StringUtils2;

@SuppressLint("UseSparseArrays")
public class LocalContactListActivity extends BaseActivity {

    /**
     * One single-thread executor shared by every instance of this screen, so name filters run one
     * at a time in submission order.
     */
    private static ExecutorService sharedExecutor = Executors
            .newSingleThreadExecutor();

    /**
     * Kept alongside selectedContacts: the item click checks membership here, while the
     * insertion-ordered map is what the adapter sees and what gets returned.
     */
    private List<String> selectedContactIds = new ArrayList<String>();// 已选择的联系人列表

    private Map<String, LocalContact> selectedContacts = new LinkedHashMap<String, LocalContact>();// 已选择的联系人列表
    /**
     * The same list instance is handed to the adapter, so it is always cleared and refilled in
     * place rather than replaced.
     */
    private List<LocalContact> displayedContacts = new ArrayList<LocalContact>();
    /**
     * Replaced wholesale by the loader thread with a sorted list; the search filter reads
     * whichever list is current.
     */
    private List<LocalContact> allContacts = new ArrayList<LocalContact>();
    private EditText searchInput = null;
    private ImageView clearSearchIcon = null;

    private ListView contactListView = null;
    private ImageButton titleLeftButton = null;
    private MXThemeTitleBarButton titleRightButton = null;
    private ProgressBar loadingProgress = null;

    private LinearLayout indexBar = null;

    /**
     * Starts at 0, which is Activity.RESULT_CANCELED, and is set to RESULT_OK only by the OK
     * button.
     */
    private int resultCode = 0;
    private Intent resultIntent = new Intent();

    private LocalContactAdapter contactAdapter = null;
    private Handler searchHandler = null;
    /**
     * Time of the last keystroke with text, used to cancel a still-pending search message when the
     * next key comes within 500 ms.
     */
    private long lastSearchTime = 0L;
    private List<String> indexLetters = new ArrayList<String>();
    /**
     * Pixel height of each index letter row; the touch handler divides the touch y by the same
     * value to find the letter.
     */
    private int indexItemHeight = 50;
    /**
     * Maps an index letter to the position of the first displayed contact whose name starts with
     * it.
     */
    private Map<String, Integer> letterPositions = new HashMap<String, Integer>();
    private LinearLayout indexLayout = null;

    private TextView headToastText = null;
    private TextView emptyWarningText = null;

    /**
     * Copies the map values into an ArrayList in insertion order, which is the order the user
     * ticked them. It sets them under "selected_local_contacts", echoes back a non-empty
     * "callbackIndex" from the launching intent so the caller can match the reply, then finishes
     * with resultCode.
     */
    private void finishWithSelection(Map<String, LocalContact> contacts) {
        ArrayList<LocalContact> result = new ArrayList<LocalContact>();

        for (Map.Entry<String, LocalContact> entry : contacts.entrySet()) {
            result.add(entry.getValue());
        }

        resultIntent.putExtra("selected_local_contacts", result);
        String callbackIndex = getIntent().getStringExtra("callbackIndex");
        if (callbackIndex != null && !"".equals(callbackIndex)) {
            resultIntent.putExtra("callbackIndex", callbackIndex);
        }

        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Keeps the checkbox image, the id list and the id-to-contact map in step; the map is what the
     * adapter and the returned result use.
     */
    private void updateContactSelection(boolean checked, LocalContact contact,
                                        ImageView checkIcon) {
        if (checked) {
            checkIcon.setImageResource(R.drawable.mx_icon_checkbox_selected);
            selectedContactIds.add(contact.getId());
            selectedContacts.put(contact.getId(), contact);
        } else {
            checkIcon.setImageResource(R.drawable.mx_icon_checkbox_normal);
            selectedContactIds.remove(contact.getId());
            selectedContacts.remove(contact.getId());
        }
    }

    /**
     * Records only the earliest position for each first letter, so a sorted list Alex, Anna, Bob
     * gives A to 0 and B to 2; a letter already in the map keeps its existing position.
     */
    private void buildLetterPositions(List<LocalContact> displayData) {
        String c;
        for (int i = 0; i < displayData.size(); ++i) {
            c = StringUtils2.getFirstLetterIndex(NameUtils
                    .getPinyin(displayData.get(i).getName()));
            if (!letterPositions.keySet().contains(c)) {
                letterPositions.put(c, i);
            }
        }
    }

    /**
     * Rebuilds one TextView per index letter, each indexItemHeight pixels tall, then installs a
     * touch handler that maps the finger position back to a letter.
     */
    private void renderIndexBar() {
        indexBar.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, indexItemHeight);

        for (int i = 0; i < indexLetters.size(); i++) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(lp);
            textView.setPadding(0, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                    R.dimen.mx_contact_sidebar_font_size));
            textView.setText(indexLetters.get(i));
            indexBar.addView(textView);
        }

        indexBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                // Row index from the touch position: with rows 50 px tall, y = 130 gives 2, the
                // third letter; touches above or below the letters fail the range check and do not
                // scroll.
                int index = (int) (y / indexItemHeight);
                if (index > -1 && index < indexLetters.size()) {
                    String key = indexLetters.get(index);
                    if (letterPositions.containsKey(key)) {
                        int pos = letterPositions.get(key);
                        // Header views sit before the adapter rows, so their count is added to
                        // reach the contact's row.
                        if (contactListView.getHeaderViewsCount() > 0) {
                            contactListView.setSelectionFromTop(pos
                                    + contactListView.getHeaderViewsCount(), 0);
                        } else {
                            contactListView.setSelectionFromTop(pos, 0); // 滚动到顶端
                        }
                    } else if (key.equals("#")) {
                        contactListView.setSelectionFromTop(0, 0);
                    }
                    // The large letter overlay shows while touching and is hidden again on
                    // ACTION_UP; the sidebar background likewise appears on ACTION_DOWN and is
                    // cleared on ACTION_UP.
                    indexLayout.setVisibility(View.VISIBLE);
                    headToastText.setText(indexLetters.get(index));
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        indexBar.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.mx_contact_sidebar));
                        break;
                    case MotionEvent.ACTION_UP:
                        indexBar.setBackgroundResource(0);
                        indexLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Always consumes the event so the bar keeps receiving the MOVE and UP events of
                // the same gesture.
                return true;
            }
        });
    }

    /**
     * Closes without calling setResult, so the caller gets the default result and no selection.
     */
    private boolean finishActivity() {
        finish();
        return true;
    }

    private void initData() {
        reloadContacts();
    }

    private void initView() {
        setContentView(R.layout.mx_local_contact_list);
        loadingProgress = (ProgressBar) findViewById(R.id.firstloading);
        contactListView = (ListView) findViewById(R.id.contact_list);
        indexBar = (LinearLayout) findViewById(R.id.index_bar);
        indexLayout = (LinearLayout) findViewById(R.id.index);
        headToastText = (TextView) findViewById(R.id.show_head_toast_text);
        emptyWarningText = (TextView) findViewById(R.id.contacts_empty_warnning);
        initTitleBar();
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty or blank text cancels any pending search and restores the full list at
                // once.
                if (s.toString().trim().length() == 0) {
                    clearSearchIcon.setVisibility(View.GONE);
                    searchHandler.removeMessages(0);
                    prepareViewData();
                } else {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                    long now = System.currentTimeMillis();
                    // Debounce: a key within 500 ms of the previous one drops the pending search,
                    // so typing "a" then "ab" 300 ms apart runs only the search for "ab", 500 ms
                    // after the second key.
                    if (now - lastSearchTime < 500) {
                        searchHandler.removeMessages(0);
                    }
                    lastSearchTime = now;
                    Message msg = searchHandler.obtainMessage(0,
                            s.toString());
                    searchHandler.sendMessageDelayed(msg, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearchIcon = (ImageView) findViewById(R.id.remove_icon);
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // Runs on the UI thread and turns each delayed message into a background filter over
        // allContacts.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final String keyword = (String) msg.obj;
                if (keyword != null && keyword.trim().length() > 0) {
                    sharedExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            final List<LocalContact> searchResult = new ArrayList<LocalContact>();
                            for (LocalContact contact : allContacts) {
                                if (!TextUtils.isEmpty(contact.getName())
                                        && contact.getName().contains(keyword)) {
                                    searchResult.add(contact);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The input may have been cleared while the filter ran; in
                                    // that case the full list already restored by prepareViewData
                                    // is left alone.
                                    if (searchInput.getText().toString().trim().length() == 0) {
                                        return;
                                    }
                                    displayedContacts.clear();
                                    displayedContacts.addAll(searchResult);
                                    contactAdapter.setSearchMode(true);
                                    contactAdapter.notifyDataSetChanged();
                                    // Letter positions refer to the full list, so the index bar is
                                    // hidden while search results are shown.
                                    indexBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        };
    }

    private void initTitleBar() {
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(this.getIntent().getStringExtra("page_title"));
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishActivity();
            }
        });

        titleRightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        titleRightButton.setText(R.string.mx_ok);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button does nothing until at least one contact is selected.
                if (!selectedContacts.isEmpty()) {
                    resultCode = Activity.RESULT_OK;
                    finishWithSelection(selectedContacts);
                }
            }
        });
    }

    /**
     * Shows the spinner, reads the contacts on the global pool, sorts them by LocalContact's
     * natural order and publishes them. The finally block runs after success or failure to hide
     * the spinner and to choose between the empty warning and the index bar.
     */
    private void loadContacts() {
        loadingProgress.setVisibility(View.VISIBLE);
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<LocalContact> loaded = ContactChecker.getInstance()
                            .getLocalContacts(LocalContactListActivity.this);
                    // Sorting before publishing is what lets buildLetterPositions treat the first
                    // match of a letter as the start of that letter's group.
                    Collections.sort(loaded);
                    allContacts = loaded;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgress.setVisibility(View.GONE);
                            prepareViewData();
                        }
                    });
                } catch (Throwable e) {
                    // A failed load leaves allContacts as it was (empty at first), so the finally
                    // block then shows the empty warning.
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgress.setVisibility(View.GONE);
                            if (allContacts.isEmpty()) {
                                String appName = getString(R.string.mx_app_name);
                                String msgFormat = getString(R.string.contacts_empty_warnning_msg);
                                // The message format takes the app name three times.
                                String warnningMsg = String.format(msgFormat,
                                        appName, appName, appName);
                                emptyWarningText.setText(warnningMsg);
                                emptyWarningText.setVisibility(View.VISIBLE);
                                indexBar.setVisibility(View.GONE);
                            } else {
                                emptyWarningText.setVisibility(View.GONE);
                                indexBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

    }

    private void reloadContacts() {
        loadContacts();
    }

    /**
     * Collects the distinct first letters of the displayed contacts in list order, so a sorted
     * list gives its letters in order.
     */
    private void updateIndexBar() {
        indexLetters.clear();
        for (LocalContact sui : displayedContacts) {
            String c = StringUtils2.getFirstLetterIndex(NameUtils
                    .getPinyin(sui.getName()));
            if (!indexLetters.contains(c)) {
                indexLetters.add(c);
            }
        }

        // Stays invisible unless at least one letter was found.
        indexBar.setVisibility(View.INVISIBLE);
        if (indexLetters.size() != 0) {
            indexBar.setVisibility(View.VISIBLE);
            renderIndexBar();
        } else {
            // no index letters yet, retry after 1s
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateIndexBar();
                }
            }, 1000);
        }
    }

    /**
     * Resets the adapter to the full, non-search list and rebuilds the index only when there is
     * data; also used when the search box is cleared.
     */
    private void prepareViewData() {
        displayedContacts.clear();
        displayedContacts.addAll(allContacts);
        contactAdapter.setSearchMode(false);
        contactAdapter.notifyDataSetChanged();
        // update index bar if we have data.
        if (!displayedContacts.isEmpty()) {
            buildLetterPositions(displayedContacts);
            updateIndexBar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        // The adapter shares displayedContacts and selectedContacts by reference, so changes to
        // them show after notifyDataSetChanged.
        contactAdapter = new LocalContactAdapter(this, displayedContacts,
                selectedContacts);
        // Divider footer below the list.
        View divider = LayoutInflater.from(this).inflate(
                R.layout.mx_list_divider_footer, null);
        // The footer is added before setAdapter; its row comes right after the last contact, and
        // onItemClick skips it.
        contactListView.addFooterView(divider);
        contactListView.setAdapter(contactAdapter);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // With no header views, a position equal to the list size is the divider footer.
                if (position == displayedContacts.size()) {
                    return;
                }

                final LocalContact contact = displayedContacts.get(position);
                ImageView checkIcon = (ImageView) view
                        .findViewById(R.id.selectIcon);
                // Toggle: a selected contact is unticked, any other is ticked.
                if (selectedContactIds.contains(contact.getId())) {
                    updateContactSelection(false, contact, checkIcon);
                } else {
                    updateContactSelection(true, contact, checkIcon);
                }
            }
        });
        // Runs after the adapter exists, because prepareViewData uses it once loading finishes.
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back behaves like the title back button and finishes without setting a result.
            case KeyEvent.KEYCODE_BACK:
                return finishActivity();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
