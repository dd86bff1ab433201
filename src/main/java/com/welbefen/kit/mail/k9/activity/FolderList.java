/*
 * Shows six standard folder names of one account and opens the message list for the folder tapped.
 * start and showFolders both launch through actionHandleAccountIntent, which stores only the
 * account uuid. onCreate looks the account up again and closes at once when no account matches.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.search.LocalSearch;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders of an account; a tap opens the folder's messages.
 */
public class FolderList extends K9Activity {
    private static final String EXTRA_ACCOUNT = "account";

    public static void start(Context context, Account account) {
        context.startActivity(actionHandleAccountIntent(context, account));
    }

    public static void showFolders(Context context, Account account) {
        start(context, account);
    }

    public static Intent actionHandleAccountIntent(Context context, Account account) {
        Intent intent = new Intent(context, FolderList.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            finish();
            return;
        }
        // The list is fixed: it holds the names the account reports, in this order from inbox to
        // spam, whether or not the folders hold anything.
        final List<String> folders = Arrays.asList(account.getInboxFolderName(), account.getOutboxFolderName(),
                account.getDraftsFolderName(), account.getSentFolderName(), account.getTrashFolderName(),
                account.getSpamFolderName());
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders));
        // position indexes the same list the adapter shows, so the tapped row's name builds a
        // search named after the folder and limited to this account and that folder.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LocalSearch search = new LocalSearch(folders.get(position));
            search.addAccountUuid(account.getUuid());
            search.addFolder(folders.get(position));
            MessageList.showSearch(this, search, false, false);
        });
        setContentView(listView);
    }
}
