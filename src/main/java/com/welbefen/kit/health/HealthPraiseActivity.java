/*
 * Shows the praises received on one date as a list, or an empty-state panel when there are none.
 * The static start method puts the date into the intent only when it is non-empty. onCreate reads
 * that date back, binds the views and creates the repository before it calls loadPraises.
 * loadPraises falls back to the current date if none was given, queries the repository, and
 * switches between the empty panel and the list in the success callback.
 */
package com.welbefen.kit.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.text.SimpleDateFormat;
import java.util.List;

import unnamed.HealthApi;
import unnamed.DateFormatter;
import unnamed.PraiseListAdapter;

public class HealthPraiseActivity extends BaseActivity {

    /**
     * Intent key that start writes and handleIntent reads, so both ends must use this same
     * constant.
     */
    public static final String PRAISE_DATE_EXTRA = "praise_date";
    private HealthApi            praiseRepository;
    private ImageButton       backButton;
    private TextView          headerTitle;
    private LinearLayout      noPraiseView;
    private ListView          praiseList;
    private String            praiseDate;

    public static void start(Context context, String praiseDate) {
        Intent intent = new Intent(context, HealthPraiseActivity.class);
        // A null or empty date is left out of the intent, so handleIntent reads null and
        // loadPraises substitutes the current date.
        if (!TextUtils.isEmpty(praiseDate)) {
            intent.putExtra(PRAISE_DATE_EXTRA, praiseDate);
        }
        context.startActivity(intent);
    }

    private void loadPraises() {
        // Without a date from the intent, fall back to a date in "yyyy-MM-dd" form
        if (TextUtils.isEmpty(praiseDate)) {
            praiseDate = DateFormatter.formatCurrentDate(new SimpleDateFormat("yyyy-MM-dd"));
        }
        // The success callback writes to views bound in onCreate, so this must only run after
        // those findViewById calls.
        praiseRepository.getPraiseMe(praiseDate,new WBViewCallBack(this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // A null result is handled like an empty list: the empty panel is shown and the
                // list hidden.
                if (object == null) {
                    noPraiseView.setVisibility(View.VISIBLE);
                    praiseList.setVisibility(View.GONE);
                    return;
                }
                // The result is cast to a raw List and handed to the adapter unchanged; its
                // element type is decided by the repository and the adapter.
                List praiseInfos = (List) object;
                if (praiseInfos.size() == 0) {
                    noPraiseView.setVisibility(View.VISIBLE);
                    praiseList.setVisibility(View.GONE);
                } else {
                    noPraiseView.setVisibility(View.GONE);
                    praiseList.setVisibility(View.VISIBLE);
                    // Each successful load builds a fresh adapter rather than updating an existing
                    // one.
                    PraiseListAdapter adapter = new PraiseListAdapter(
                            HealthPraiseActivity.this, praiseInfos);
                    praiseList.setAdapter(adapter);
                }
            }
        });

    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Null when the starter omitted the extra.
        praiseDate = intent.getStringExtra(PRAISE_DATE_EXTRA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_praise_me_layout);
        // Must come before loadPraises so that a date from the intent wins over the current-date
        // default.
        handleIntent();
        backButton = (ImageButton) findViewById(R.id.mx_health_header_left);
        headerTitle = (TextView) findViewById(R.id.mx_health_header_title);
        noPraiseView = (LinearLayout) findViewById(R.id.mx_health_no_praise);
        praiseList = (ListView) findViewById(R.id.mx_health_praise_me_list);
        headerTitle.setText(R.string.mx_health_praise_me_title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HealthPraiseActivity.this.finish();
            }
        });
        // Created here because loadPraises, called next, uses it straight away.
        praiseRepository = new HealthApi();
        loadPraises();
    }
}
