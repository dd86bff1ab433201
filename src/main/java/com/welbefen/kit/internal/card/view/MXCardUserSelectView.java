/*
 * Renders a card's user-select component: chips for the chosen users, a placeholder when there are
 * none, and an arrow that turns into a spinning loading icon while a change is being sent.
 * setSelectNode reads the node and card data, builds the chips from the person cache, and wires
 * chip deletion, a click that opens a picker, and a contact-manager listener keyed by the node id.
 * Deletions and picker results both end in submitSelection, which calls markActionPending on the
 * renderer and sends the full new user list as a "select" card action. A non-empty
 * CardMessageCache entry for the component keeps the loading state on a later bind; both send
 * callbacks remove that entry.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardUserSelectNode;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationMemberSelectActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.CardData;
import unnamed.CardMessageCache;
import unnamed.CardNodeRenderer;
import unnamed.ImageUtil;

public class MXCardUserSelectView extends LinearLayout {

    /**
     * Avatar load options: the memory cache stays on, the disk cache stores source data, and the
     * default avatar is used both while loading and on error, with 4dp rounded corners.
     * getContext() works here because field initializers run after the superclass constructor has
     * stored the context.
     */
    private RequestOptions requestOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar).transform(new RoundedCornersTransformation(WindowUtils.dip2px(getContext(), 4), 0));

    /**
     * Set by setSelectNode and read by openUserSelector, which opens the conversation member
     * picker only when this is greater than zero.
     */
    private int conversationId;

    /**
     * All three constructors chain to the superclass constructor; no XML attributes are read and
     * no children are added until setSelectNode runs.
     */
    public MXCardUserSelectView(Context context) {
        this(context, null);
    }

    public MXCardUserSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardUserSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns without adding anything when there is no current user or identity. Otherwise it
     * inflates a fresh layout and appends it as a child at the end, so it needs the current user,
     * card data and node to be non-null.
     */
    public void setSelectNode(CardNodeRenderer renderer, MXCardUserSelectNode selectNode, CardData cardData){
        UserAccount  userAccount = MXCacheManager.getInstance().getCurrentUser();

        if(null == userAccount || null == userAccount.getCurrentIdentity()){
            return;
        }

        int currentUserId = userAccount.getCurrentIdentity().getId();

        conversationId = cardData.getConversationId();

        String cardId = cardData.getCardId();

        String cardType = selectNode.getType();

        String nodeId = selectNode.getId();

        boolean isDisable = selectNode.isDisabled();

        String placeHolder = selectNode.getPlaceholder();

        boolean isSingle = selectNode.isSingle();

        boolean caSelectSelf = selectNode.isCanSelectSelf();

        boolean isCurrentConversation = selectNode.isCurrentConversation();

        // A mutable copy of the node's value. The delete handlers, the click listener and the
        // picker listener all capture this same list, so a deletion also changes what the picker
        // is preloaded with and what a later multi-select merge starts from.
        ArrayList<String> selectedUserIds = new ArrayList<>();

        MXCardUserSelectNode.SelectValue selectVale = selectNode.getValue();

        if(null != selectVale && null != selectVale.getUsers()){
            selectedUserIds.addAll(selectVale.getUsers());
        }

        View selectView = View.inflate(getContext(), R.layout.mx_card_user_select_layout, null);

        TextView mxSelectPlaceText = selectView.findViewById(R.id.mx_select_place_text);

        FlowLayout mxSelectValueLayout = selectView.findViewById(R.id.mx_select_value_layout);

        ImageView mxSelectArrowIcon = selectView.findViewById(R.id.mx_select_arrow_icon);

        ImageView mxSelectLoadingView = selectView.findViewById(R.id.mx_select_loading_view);

        mxSelectPlaceText.setText(placeHolder);



        // With no ids, only the placeholder text is shown and the chip area is hidden.
        if(selectedUserIds.isEmpty()){
            mxSelectValueLayout.setVisibility(View.GONE);
            mxSelectPlaceText.setVisibility(View.VISIBLE);
        } else {

            mxSelectValueLayout.setVisibility(View.VISIBLE);
            mxSelectPlaceText.setVisibility(View.GONE);

            for(int i = 0; i < selectedUserIds.size(); i++){
                String userId = selectedUserIds.get(i);

                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), userId);

                // Ids missing from the person cache are skipped, as is the user's own id when
                // self-selection is off. For example, with current user 7, self-selection off and
                // value ["7","12"], only user 12 gets a chip, though "7" stays in the list.
                if(null == cachePerson || (!caSelectSelf && cachePerson.getPersonID() == currentUserId)){
                    continue;
                }

                String name = cachePerson.getName();

                String url = cachePerson.getAvatar_url();

                View selectedItem = View.inflate(getContext(), R.layout.mx_card_user_select_item_layout, null);

                ImageView selectedItemIcon = selectedItem.findViewById(R.id.mx_card_select_value_icon);

                TextView selectedItemText = selectedItem.findViewById(R.id.mx_card_select_value_text);

                ImageView selectedItemDelete = selectedItem.findViewById(R.id.mx_card_select_value_delete);

                // The tag carries the chip's id, so the click handler removes the right entry from
                // the shared list.
                selectedItemDelete.setTag(userId);

                selectedItemText.setText(name);

                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(url), selectedItemIcon, requestOptions);

                int itemRightPadding = WindowUtils.dip2px(getContext(), 4);

                // Built with the 4dp value and 0; both width and height are then set to wrap
                // content.
                FlowLayout.LayoutParams flowLayoutParams = new FlowLayout.LayoutParams(itemRightPadding, 0);

                flowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                flowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                mxSelectValueLayout.addView(selectedItem, mxSelectValueLayout.getChildCount(), flowLayoutParams);

                mxSelectValueLayout.invalidate();

                // Deleting removes the id from the shared list and submits everything that
                // remains. For example, ["3","5"] minus chip 5 sends ["3"], and the view stays
                // disabled with the spinner until the send fails or the view is bound again.
                if(!isDisable){
                    selectedItemDelete.setOnClickListener(v ->{
                        selectedUserIds.remove((String)v.getTag());
                        mxSelectArrowIcon.setVisibility(GONE);
                        mxSelectLoadingView.setVisibility(VISIBLE);
                        mxSelectLoadingView.setAnimation(getRotateAnimation());
                        setEnabled(false);
                        submitSelection(renderer, cardType, cardId, nodeId, selectedUserIds);
                    });
                }

            }
        }

        boolean selected = false;

        // A pending action for this component keeps the loading indicator running
        if(!TextUtils.isEmpty(CardMessageCache.getJson(cardId, cardType, nodeId))){
            selected = true;
            mxSelectLoadingView.setVisibility(VISIBLE);
            mxSelectArrowIcon.setVisibility(GONE);
            mxSelectLoadingView.setAnimation(getRotateAnimation());
        } else {
            mxSelectLoadingView.setVisibility(GONE);
            mxSelectArrowIcon.setVisibility(VISIBLE);
        }

        // The whole component is disabled when the node is disabled or when a change for it is
        // still pending.
        if(isDisable || selected){
            setEnabled(false);
            selectView.setEnabled(false);
        } else {
            setEnabled(true);
            selectView.setEnabled(true);
        }

        // A disabled node gets no click listener, so no picker can be opened from it.
        if(!isDisable){
            setOnClickListener(v ->{
                openUserSelector(isCurrentConversation, nodeId, isSingle, caSelectSelf, selectedUserIds, v);
            });
        }

        // The listener is registered under the node id, and both callbacks also compare
        // callbackIndex with the node id. A result meant for another component is therefore
        // ignored even if it reaches this listener.
        MXUIEngine.getInstance().getContactManager().addContactUserSelectListener(nodeId, new ContactManager.OnContactUserSelectListener() {
            @Override
            public void onUserSelect(String callbackIndex, ContactsResult contactsResult) {
                if(!TextUtils.equals(callbackIndex, nodeId)){
                    return;
                }

                List<WBPersonPO> personPOS = contactsResult.getPersonResult();

                // Single mode takes only the first picked person and replaces the whole selection.
                // An empty or null result sends nothing and leaves the view as it was.
                if(isSingle){
                    List<String> userIds = new ArrayList<>();
                    if(null != personPOS && personPOS.size() > 0){
                        userIds.add(String.valueOf(personPOS.get(0).getId()));
                        mxSelectArrowIcon.setVisibility(GONE);
                        mxSelectLoadingView.setVisibility(VISIBLE);
                        mxSelectLoadingView.setAnimation(getRotateAnimation());
                        setEnabled(false);
                        submitSelection(renderer, cardType, cardId, nodeId, userIds);
                    }
                } else {
                    // Multi mode appends the picked ids to the current ones, skipping nulls and
                    // ids already present, and keeps the order. For example, current ["3"] plus
                    // picked 3 and 8 gives ["3","8"]. The list is submitted even when nothing new
                    // was added.
                    List<String> userIds = new ArrayList();
                    userIds.addAll(selectedUserIds);

                    if(null != personPOS){
                        for(WBPersonPO personPO : personPOS){
                            if(null == personPO){
                                continue;
                            }

                            String userId = String.valueOf(personPO.getId());

                            if(userIds.contains(userId)){
                                continue;
                            }

                            userIds.add(userId);
                        }
                    }

                    mxSelectArrowIcon.setVisibility(GONE);
                    mxSelectLoadingView.setVisibility(VISIBLE);
                    mxSelectLoadingView.setAnimation(getRotateAnimation());
                    setEnabled(false);

                    mxSelectArrowIcon.setVisibility(GONE);
                    mxSelectLoadingView.setVisibility(VISIBLE);
                    mxSelectLoadingView.setAnimation(getRotateAnimation());
                    setEnabled(false);

                    submitSelection(renderer, cardType, cardId, nodeId, userIds);
                }
            }

            @Override
            public void onConversationMemberSelect(String callbackIndex, boolean multiChoose, String ret) {
                if(!TextUtils.equals(callbackIndex, nodeId)){
                    return;
                }
                // In multi-choose mode, ret is a JSON array of user objects. Each "id" is merged
                // with the current selection in the same way as the contacts result, without
                // duplicates.
                if(multiChoose){
                    JSONArray users = JSON.parseArray(ret);

                    List<String> userIds = new ArrayList();

                    userIds.addAll(selectedUserIds);

                    for(int i = 0; i < users.size(); i++){

                        JSONObject user = users.getJSONObject(i);

                        int userId = user.getIntValue("id");

                        String userIdStr = String.valueOf(userId);

                        if(userIds.contains(userIdStr)){
                            continue;
                        }

                        userIds.add(userIdStr);

                    }

                    mxSelectArrowIcon.setVisibility(GONE);
                    mxSelectLoadingView.setVisibility(VISIBLE);
                    mxSelectLoadingView.setAnimation(getRotateAnimation());
                    setEnabled(false);

                    submitSelection(renderer, cardType, cardId, nodeId, userIds);
                } else {
                    // In single-choose mode, ret is one JSON object, and its id replaces the whole
                    // selection.
                    JSONObject user = JSON.parseObject(ret);
                    int userId = user.getIntValue("id");
                    List<String> userIds = new ArrayList<>();
                    userIds.add(String.valueOf(userId));
                    mxSelectArrowIcon.setVisibility(GONE);
                    mxSelectLoadingView.setVisibility(VISIBLE);
                    mxSelectLoadingView.setAnimation(getRotateAnimation());
                    setEnabled(false);
                    submitSelection(renderer, cardType, cardId, nodeId, userIds);
                }
            }
        });

        addView(selectView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds {"card_id", "component_id", "data":{"type":"select","data":{"userIds":[...]}}} with
     * the complete new list, not just the change. When the renderer is null, nothing is sent.
     */
    private void submitSelection(CardNodeRenderer renderer, String cardType, String cardId, String nodeId, List<String> userIds){
        JSONObject actionData = new JSONObject();
        actionData.put("card_id", cardId);
        actionData.put("component_id", nodeId);
        JSONObject action = new JSONObject();
        action.put("type", "select");
        JSONArray selectValue = new JSONArray();
        selectValue.addAll(userIds);
        JSONObject selected = new JSONObject();
        selected.put("userIds", selectValue);
        action.put("data", selected);
        actionData.put("data", action);

        if(null != renderer){
            // The renderer is told the action is pending before the send starts. Both callbacks
            // later remove the CardMessageCache entry, which setSelectNode checks to decide
            // whether to keep showing the spinner.
            renderer.markActionPending(cardId, cardType, nodeId);
            renderer.sendCardAction(getContext(), actionData.toJSONString(), new MXCommonCallBack() {
                @Override
                public void mxError(Object o) {
                    // On error the pending entry is cleared and the idle state is restored. The
                    // views are looked up by id because the local references from setSelectNode
                    // are not in scope here; the lookup returns the first matching view under this
                    // layout.
                    CardMessageCache.removeJson(cardId, cardType, nodeId);
                    View loadingView = findViewById(R.id.mx_select_loading_view);
                    View arrowIcon = findViewById(R.id.mx_select_arrow_icon);
                    if(null != loadingView){
                        loadingView.clearAnimation();
                        loadingView.setVisibility(GONE);
                    }
                    if(null != arrowIcon){
                        arrowIcon.setVisibility(VISIBLE);
                    }
                    setEnabled(true);
                }

                @Override
                public void onSuccess(Object o) {
                    // Success only clears the pending entry. It does not touch the spinner or the
                    // enabled state.
                    CardMessageCache.removeJson(cardId, cardType, nodeId);
                }
            });
        }

    }

    /**
     * In current-conversation mode it opens the member picker with the conversation id, the choice
     * mode, the self-selection flag and the preselected ids, but only when conversationId is
     * greater than zero; otherwise the click does nothing. In other modes it opens the contacts
     * picker with departments not selectable, the IM permission check on, and mode 101 for
     * multiple choice or 102 for single choice. The node id is passed as the callback index so the
     * result returns to this view's listener.
     */
    private void openUserSelector(boolean currentConversation, String nodeId, boolean isSingle, boolean caSelectSelf, ArrayList<String> selectedUserIds, View v){
        if(currentConversation){
            if(conversationId > 0){
                Intent intent = new Intent(getContext(), ConversationMemberSelectActivity.class);
                intent.putExtra("callbackIndex", nodeId);
                intent.putExtra("conversation_id", conversationId);
                intent.putExtra("multi_choose", !isSingle);
                intent.putExtra("allow_select_self", caSelectSelf);
                intent.putStringArrayListExtra("selected_user_ids", selectedUserIds);
                getContext().startActivity(intent);
            }
        }else{
            ContactsParams.Builder builder = new ContactsParams.Builder();

            builder.setAllowSelectSelf(caSelectSelf);

            builder.setDeptSelectAble(false);

            builder.setSelectedPersons(selectedUserIds);

            builder.setJudgeImPermission(true);

            builder.setCallbackIndex(nodeId);

            if(!isSingle){
                builder.setMode(101);
            } else {
                builder.setMode(102);
            }

            ContactIntentAdapter.getInstance().startContactActivity(getContext(), builder.build(getContext()));
        }
    }

    /**
     * A new animation is made on each call: a full turn per second around the view's centre,
     * repeating forever until the error path calls clearAnimation.
     */
    private RotateAnimation getRotateAnimation(){
        RotateAnimation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setDuration(1000);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        return operatingAnim;
    }

}
