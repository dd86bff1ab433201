/*
 * Lists the people whose IDs arrive in a serialized MessageAttributePO intent extra. onCreate
 * reads the extra, builds the title, loading bar and RecyclerView, then fills the shared people
 * list from the person cache. This order matters: the title needs the ID count, and initData needs
 * the loading bar and adapter that initView creates.
 */
package com.welbefen.kit.internal.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.ConcernedPeopleAdapter;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

import java.util.ArrayList;
import java.util.List;

public class CircleConcernedPeopleUI extends BaseActivity {
    public static final String EXTRA_MESSAGE_ATTRIBUTE_PO="message_attribute_po";
    private ProgressBar loadingBar;
    private MessageAttributePO messageAttributes;

    /**
     * Backing list given to ConcernedPeopleAdapter; initData adds to it and then notifies the
     * adapter.
     */
    private final List<CachePerson> people=new ArrayList<>();
    private ConcernedPeopleAdapter adapter;
    private void handleIntent(){
        messageAttributes =(MessageAttributePO)getIntent().getSerializableExtra(EXTRA_MESSAGE_ATTRIBUTE_PO);
    }
    /**
     * Looks up every ID on the calling thread and adds one entry per ID in order, duplicates
     * included, so the loading bar is shown and hidden within this single call.
     */
    private void initData(){
        loadingBar.setVisibility(View.VISIBLE);
        MXPersonCacheHolder holder=MXPersonCacheHolder.getInstance();
        for(String id:messageAttributes.getIds()){
           people.add(holder.getCachePersonByID(this,id));
        }
        adapter.notifyDataSetChanged();
        loadingBar.setVisibility(View.GONE);

    }
    private void initView(){
        View titleLeftButton=findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView=(TextView)findViewById(R.id.title_name);
        // The title format receives the ID count, e.g. five IDs pass 5.
        titleView.setText(getString(R.string.mx_circle_concerned_people_title,messageAttributes.getIds().size()));
        loadingBar=(ProgressBar)findViewById(R.id.loadingView);

        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new ConcernedPeopleAdapter(people);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_circle_concerned_people_activity);
        handleIntent();
        initView();
        initData();
    }
}
