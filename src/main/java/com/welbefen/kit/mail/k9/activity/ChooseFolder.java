/*
 * Shows a plain list of the account's six stored folder names, minus the current folder. A tap
 * returns RESULT_OK with the chosen name and the message parcelable from the request, then closes
 * the screen.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the folder a message goes to; the answer carries the folder and the message reference.
 */
public class ChooseFolder extends K9Activity {
    public static final String EXTRA_ACCOUNT = "com.fsck.k9.ChooseFolder_account";
    public static final String EXTRA_CUR_FOLDER = "com.fsck.k9.ChooseFolder_curfolder";
    public static final String EXTRA_NEW_FOLDER = "com.fsck.k9.ChooseFolder_newfolder";
    public static final String EXTRA_MESSAGE = "com.fsck.k9.ChooseFolder_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        // Closing here sets no result, so the caller receives RESULT_CANCELED.
        if (account == null) {
            finish();
            return;
        }
        // Names come from the account's stored settings, not from the server.
        final List<String> folders = new ArrayList<>(Arrays.asList(account.getInboxFolderName(),
                account.getDraftsFolderName(), account.getSentFolderName(), account.getTrashFolderName(),
                account.getArchiveFolderName(), account.getSpamFolderName()));
        // remove drops only the first equal entry, so a name stored twice keeps one copy; a null
        // or unknown current folder removes nothing.
        folders.remove(getIntent().getStringExtra(EXTRA_CUR_FOLDER));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra(EXTRA_NEW_FOLDER, folders.get(position));
            // The message extra is passed back exactly as it came in, and is null if the request
            // had none.
            result.putExtra(EXTRA_MESSAGE, (android.os.Parcelable) getIntent().getParcelableExtra(EXTRA_MESSAGE));
            setResult(RESULT_OK, result);
            finish();
        });
        setContentView(listView);
    }
}
