package com.welbefen.client.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.view.CustomContactView;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;

/**
 * The client's own contact picker, named in the setting mx_contact_activity_custom: the kit opens
 * it for the company's contacts with its params as JSON under "params". It hosts CustomContactView
 * (departments beside their persons), opens CustomContactSearchActivity with the parsed params, and
 * answers the view's or the search's selection under "result_for_choice".
 */
public class CustomContactActivity extends RootActivity {
    private static final int SEARCH_REQUEST = 1;

    private CustomContactParam contactParam;
    private CustomContactView contactView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_contact_layout);
        contactParam = CustomContactParam.parseParams(getIntent().getStringExtra("params"), null);

        TextView titleView = findViewById(R.id.title);
        titleView.setText(TextUtils.isEmpty(contactParam.getHeadTitle()) ? getString(R.string.mx_all_person_contact) : contactParam.getHeadTitle());
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mx_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomContactActivity.this, CustomContactSearchActivity.class);
                intent.putExtra("params", contactParam);
                startActivityForResult(intent, SEARCH_REQUEST);
            }
        });

        contactView = findViewById(R.id.custom_contact_view);
        contactView.setParam(contactParam);
        contactView.setViewHandle(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CustomContactView.MSG_SELECT_ONE) {
                    Intent intent = new Intent();
                    intent.putExtra("result_for_choice", (ContactsResult) msg.obj);
                    if (!TextUtils.isEmpty(contactParam.getCallbackIndex())) {
                        intent.putExtra("callbackIndex", contactParam.getCallbackIndex());
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        contactView.initView();
        contactView.loadDepartments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is shared with the search, which may have changed it.
        if (contactParam.getMode() == CustomContactParam.CONTACT_MULTI_COHICE_MODE) {
            contactView.refreshSelectedAvatars();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search answers as this screen does: its result goes on to the caller.
        if (requestCode == SEARCH_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
