package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored messages of a search's folders, over its accounts or all accounts.
 */
public class MessageList extends K9FragmentActivity {
    private static final String EXTRA_SEARCH = "search";
    private static final String EXTRA_NO_THREADING = "no_threading";

    public static void showSearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        context.startActivity(intentDisplaySearch(context, search, noThreading, newTask));
    }

    public static void openSearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        showSearch(context, search, noThreading, newTask);
    }

    /**
     * Opens the inbox of the default account.
     */
    public static void openDefault(Context context) {
        Account account = AccountManager.getInstance(context).getDefaultAccount();
        if (account == null) {
            return;
        }
        LocalSearch search = new LocalSearch(account.getInboxFolderName());
        search.addAccountUuid(account.getUuid());
        search.addFolder(account.getInboxFolderName());
        showSearch(context, search, false, true);
    }

    public static Intent intentDisplaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_SEARCH, search);
        intent.putExtra(EXTRA_NO_THREADING, noThreading);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalSearch search = (LocalSearch) getIntent().getSerializableExtra(EXTRA_SEARCH);
        List<String> rows = new ArrayList<>();
        AccountManager manager = AccountManager.getInstance(this);
        if (search != null) {
            for (Account account : manager.getAccounts()) {
                if (!search.getAccountUuids().isEmpty() && !search.getAccountUuids().contains(account.getUuid())) {
                    continue;
                }
                List<String> folders = search.getFolderNames().isEmpty()
                        ? java.util.Collections.singletonList(account.getInboxFolderName()) : search.getFolderNames();
                for (String folder : folders) {
                    try {
                        for (LocalStore.LocalMessage message : account.getLocalStore().getFolder(folder).getMessages()) {
                            rows.add(message.getSubject());
                        }
                    } catch (MessagingException e) {
                        MXLog.log("mxmail", "[MessageList] folder {} failed: {}", folder, e);
                    }
                }
            }
            setTitle(search.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
