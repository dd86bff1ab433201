/*
 * A tabbed search over one conversation's history, with six tabs: all, cloud docs, files, images,
 * videos and links. Each tab is backed by a fragment that is created on first visit and placed in
 * one shared container. onCreate builds the tabs and listeners, then initData loads the
 * conversation and shows tab 0, so the conversation is set before any fragment is constructed with
 * it. Every fragment gets the same search params object, and each switch makes the shown fragment
 * refresh from it. Activity results are forwarded to whichever fragment is current.
 */
package com.welbefen.kit.internal.im.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationSearchChatRecordLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.bean.ConversationSearchParamsBean;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.DensityUtils;
import unnamed.KeyboardUtils;

public class ConversationSearchChatRecordActivity extends BaseActivity {
    private MxConversationSearchChatRecordLayoutBinding binding;
    private ConversationRecordAllFragment allFragment;
    private ConversationRecordCloudDocFragment cloudDocFragment;
    private ConversationRecordFileFragment fileFragment;
    private ConversationRecordMediaFragment imageFragment;
    private ConversationRecordMediaFragment videoFragment;

    private ConversationRecordLinkFragment linkFragment;

    private ConversationRecordBaseFragment currentFragment;

    private Conversation conversation;

    /**
     * One instance is shared by all fragments, so search criteria carry across tabs.
     */
    private ConversationSearchParamsBean searchParams = new ConversationSearchParamsBean();

    /**
     * Hides the current fragment, then adds the target on its first visit or shows the existing
     * one, so each fragment is built once and keeps its state. Indexes 0 to 5 follow the order of
     * the addTab calls in initView. smooth is true for user tab taps, which also hides the
     * keyboard; the initial show passes false.
     */
    private void showTab(int tabIndex, boolean smooth) {
        if (smooth) {
            KeyboardUtils.hideKeyboard(this);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        switch (tabIndex) {
            case 0: {
                if (allFragment == null) {
                    fragmentTransaction.add(R.id.containerLayout, allFragment = new ConversationRecordAllFragment(conversation,searchParams));
                } else {
                    fragmentTransaction.show(allFragment);
                }
                currentFragment = allFragment;
                break;
            }
            case 1: {
                if (cloudDocFragment == null) {
                    fragmentTransaction.add(R.id.containerLayout, cloudDocFragment = new ConversationRecordCloudDocFragment(conversation,searchParams));
                } else {
                    fragmentTransaction.show(cloudDocFragment);
                }
                currentFragment = cloudDocFragment;
                break;
            }
            case 2: {
                if (fileFragment == null) {
                    fragmentTransaction.add(R.id.containerLayout, fileFragment = new ConversationRecordFileFragment(conversation,searchParams));
                } else {
                    fragmentTransaction.show(fileFragment);
                }
                currentFragment = fileFragment;
                break;
            }

            case 3: {
                if (imageFragment == null) {
                    // Images and videos use one fragment class, told apart by MediaType.
                    fragmentTransaction.add(R.id.containerLayout, imageFragment = new ConversationRecordMediaFragment(conversation, ConversationRecordMediaFragment.MediaType.IMAGE,searchParams));
                } else {
                    fragmentTransaction.show(imageFragment);
                }
                currentFragment = imageFragment;
                break;
            }
            case 4: {
                if (videoFragment == null) {
                    fragmentTransaction.add(R.id.containerLayout, videoFragment = new ConversationRecordMediaFragment(conversation, ConversationRecordMediaFragment.MediaType.VIDEO,searchParams));
                } else {
                    fragmentTransaction.show(videoFragment);
                }
                currentFragment = videoFragment;
                break;
            }
            case 5: {
                if (linkFragment == null) {
                    fragmentTransaction.add(R.id.containerLayout, linkFragment = new ConversationRecordLinkFragment(conversation,searchParams));
                } else {
                    fragmentTransaction.show(linkFragment);
                }
                currentFragment = linkFragment;
            }
        }
        fragmentTransaction.commit();
        // Makes the fragment now shown re-read the shared searchParams on every switch, including
        // the first.
        currentFragment.refreshSearchParams();
    }


    private void onBackButtonClick(View view) {
        finish();
    }


    /**
     * A selected tab takes the theme color and an unselected one a fixed grey; it needs the custom
     * view with tabText that addTab supplies.
     */
    private void setTabTextColor(TabLayout.Tab tab, boolean isSelected) {
        View customView = tab.getCustomView();
        TextView textView = customView.findViewById(R.id.tabText);
        if (isSelected) {
            textView.setTextColor(WBSysUtils.getThemeColor(this));
        } else {
            textView.setTextColor(0xFF999999);
        }
    }

    /**
     * The back button and title come from the included title bar and are skipped when that layout
     * lacks them. Selecting a tab recolors it and switches fragments, while reselecting does
     * nothing.
     */
    private void setupListeners() {
        View rawBackButton = binding.systemTitle.findViewById(R.id.title_left_button);
        if (rawBackButton != null) {
            rawBackButton.setOnClickListener((View.OnClickListener) this::onBackButtonClick);
        }

        TextView titleTextView = binding.systemTitle.findViewById(R.id.title_name);
        if (titleTextView != null) {
            titleTextView.setText(R.string.mx_common_search_conversation_msg_tip);
        }


        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabTextColor(tab, true);
                showTab(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTextColor(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Tab width grows with the label: 16dp per character plus 20dp, so a 2-character label gets
     * 2*16+20 = 52dp, converted to pixels.
     */
    private void addTab(int resId) {
        TabLayout.Tab tab = binding.tabLayout.newTab();
        tab.setCustomView(R.layout.mx_conversation_record_tab);
        View customView = tab.getCustomView();
        TextView textView = customView.findViewById(R.id.tabText);
        String text = getString(resId);
        int width = DensityUtils.dip2px(this, text.length() * 16 + 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tab.getCustomView().setLayoutParams(params);
        textView.setText(text);
        binding.tabLayout.addTab(tab);
    }

    /**
     * Closes the screen when there is no conversation id (sentinel -999) or no user identity;
     * otherwise it loads the conversation and shows tab 0 without hiding the keyboard.
     */
    private void initData() {
        int conversationId = getIntent().getIntExtra("Conversation_id", -999);
        if (conversationId == -999) {
            finish();
            return;
        }
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            finish();
            return;
        }
        conversation = ChatDatabase.getInstance(this).getConversation(conversationId, currentUser.getCurrentIdentity().getId());
        showTab(0, false);
    }

    private void initView() {
        if (ChatMessageUtils.isSecrecyScene(MXUIEngine
                .getInstance().getChatManager().getCurrentOpenConversation())) {
            // The watermark appears only for a secrecy scene of the conversation the chat manager
            // has open.
            binding.waterView.setVisibility(View.VISIBLE);
            WBSysUtils
                    .showWatermarkBackground(
                            binding.waterView,
                            WindowUtils.getDisplayMetrics(this).density);
        }
        binding.tabLayout.setSelectedTabIndicatorColor(WBSysUtils.getThemeColor(this));
        addTab(R.string.mx_all);
        addTab(R.string.mx_cloud_doc);
        addTab(R.string.mx_collection_file);
        addTab(R.string.mx_collection_image);
        addTab(R.string.mx_collection_video);
        addTab(R.string.mx_collection_link);
        // Tab 0 is selected before setupListeners adds the listener, so its fragment comes from
        // initData's showTab(0, false), and its color is set here by hand.
        TabLayout.Tab firstTab = binding.tabLayout.getTabAt(0);
        binding.tabLayout.selectTab(firstTab);
        setTabTextColor(firstTab, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the current fragment receives the result, so a request started from one tab must
        // finish while that tab is still shown.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means fragments are not restored on recreation;
        // showTab builds them fresh.
        super.onCreate(null);
        binding = MxConversationSearchChatRecordLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initView();
        setupListeners();
        initData();
    }
}
