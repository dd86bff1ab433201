/*
 * Shows a conversation's pinned top messages as pages in a ViewPager2, with a control row that
 * toggles an expanded panel and its arrow icon. updateTopMessages is the entry point. It checks
 * the current user, identity and conversation, and hides the view when there are no top messages.
 * It then loads the expanded state on an io thread while, separately, it drops closed top ids,
 * resolves each remaining message from the local chat database or the remote cache, and hands the
 * cards to the adapter on the main thread. Removal requests arrive as TopCardHandler messages, may
 * be confirmed in a dialog, and end in notifyRemoved, which informs the adapter and the close
 * listener.
 */
package com.welbefen.kit.internal.ceiling;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.adapter.IMTopCardAdapter;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.ui.widget.MXDialog;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.TopMessageCard;
import unnamed.ChatDatabase;
import unnamed.Schedulers;

public class MXCellingViewLayout extends FrameLayout {
    private LinearLayout             messageTopLayout;
    private ViewPager2    viewPager;
    private LinearLayout controlLayout;
    private ImageView                arrowView;

    /**
     * Whether messageTopLayout is shown; flipped by the control click and replaced by any Boolean
     * that loadExpandState emits.
     */
    private boolean   expanded    = false;
    /**
     * While true, onTopMessagesLoaded keeps the view GONE even when cards arrive; setting it back
     * to false does not re-show the view until the next load.
     */
    private boolean   forceHidden = false;
    private Animation rotateAnimation;

    private IMTopCardAdapter topCardAdapter;
    private OnCloseTopMessageListener closeListener;

    public interface OnCloseTopMessageListener {

        /**
         * The second argument receives the handler's cancel flag (true when removal needed no
         * confirmation), and topId is the top id converted to a string.
         */
        void onCloseTopMessage(int position, boolean isExpand, String topId);
    }

    public MXCellingViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mx_message_top_container,
                this, true);
        messageTopLayout = view.findViewById(R.id.mx_ll_message_top);
        viewPager = view.findViewById(R.id.vp_mx_message_top);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.mx_rotate_up);
        controlLayout = view.findViewById(R.id.ll_message_top_control);
        controlLayout.setOnClickListener(this::onControlClick);
        arrowView = view.findViewById(R.id.iv_arrow);
        topCardAdapter = new IMTopCardAdapter(
                getContext(), new ArrayList<>());
        viewPager.setAdapter(topCardAdapter);
        // Keeps two pages on each side of the current one built.
        viewPager.setOffscreenPageLimit(2);
        // Messages sent to this handler are read as removal requests; see handleMessage for their
        // layout.
        topCardAdapter.setHandler(new TopCardHandler(this));
    }

    private void onControlClick(View v) {
        // The flip is kept even when the checks below return early, in which case nothing is
        // cached and the layout and arrow are left as they were.
        expanded = !expanded;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        if (userAccount.getCurrentIdentity() == null) {
            return;
        }
        int conversationId = TopMessageManager.getInstance().getConversationId();

        // Stored per account and conversation so that a later conversation change can restore it
        // through isTopNeedExpand.
        MXCacheManager.getInstance().cacheTopExpandStatus(expanded, userAccount.getAccount_id(), conversationId);
        messageTopLayout.setVisibility(expanded ? VISIBLE : GONE);
        postUpdateArrow();
    }


    /**
     * The no-argument Handler binds to the calling thread's looper, so the icon change runs after
     * the current click or callback has finished.
     */
    private void postUpdateArrow() {
        Handler handler = new Handler();
        handler.post(this::updateArrowIcon);
    }

    private void updateArrowIcon() {
        arrowView.setImageResource(expanded ? R.drawable.mx_arrow_celling_up : R.drawable.mx_arrow_celling_down);
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * Emits one of three values: the cached Boolean when the conversation changed, true (after
     * caching it) when isExpand is set, or a plain Object meaning "keep the current state". With
     * no user or identity it emits nothing, so onExpandStateLoaded is never called.
     */
    private void loadExpandState(boolean isChange,
                                 int conversationId, boolean isExpand, ObservableEmitter<? super Object> emitter) throws Exception {

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        if (userAccount.getCurrentIdentity() == null) {
            return;
        }
        if (isChange) {
            emitter.onNext(MXCacheManager.getInstance().isTopNeedExpand(userAccount.getAccount_id(), conversationId));
        } else if (isExpand) {
            MXCacheManager.getInstance().cacheTopExpandStatus(true, userAccount.getAccount_id(), conversationId);
            emitter.onNext(true);
        } else {
            emitter.onNext(new Object());
        }
    }

    private void onTopMessagesLoaded(boolean isExpand,
                                     List<Object> messageInfoList) throws Exception {
        // Visibility follows whether anything was loaded at all; for example, three pinned ids
        // that all resolve to null leave an empty list and the view GONE.
        setVisibility(!forceHidden && !messageInfoList.isEmpty() ? VISIBLE : GONE);
        List<TopMessageCard> list = messageInfoList.stream().filter(e -> isTopCard(e))
                .map(s -> asTopCard(s))
                .collect(Collectors.toList());
        topCardAdapter.setCards(list);
        topCardAdapter.notifyDataSetChanged();
        // Only on an expanding update does the pager jump back to the first card.
        if (isExpand && viewPager != null) {
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * The ids are read now, so each inner source later emits at most one card for this DTO.
     */
    private ObservableSource<?> createMessageSource(UserAccount userAccount, TopMessageInfo.TopMessagesDTO topMessagesDTO) throws Exception {
        int messageId = topMessagesDTO.getMessageId();
        int top_id = topMessagesDTO.getTop_id();
        return Observable.<TopMessageCard>create(e -> fetchMessage(messageId, userAccount, top_id, e));
    }

    /**
     * Looks in the local database first, keyed by the message id as a string and the current
     * identity id, and asks the remote cache only on a miss.
     */
    private void fetchMessage(int messageId,
                              UserAccount userAccount, int top_id, ObservableEmitter<? super TopMessageCard> emitter) throws Exception {
        ConversationMessage conversationMessage = ChatDatabase.getInstance(getContext()).getLatestMessage(String.valueOf(messageId), userAccount.getCurrentIdentity().getId());
        if (conversationMessage == null) {
            try {
                conversationMessage = MXCacheManager.getInstance().getRemoteTopMessage(userAccount.getAccount_id(), messageId);
            } catch (Exception exception) {
                // An error here fails the whole flatMap chain in updateTopMessages, so printError
                // runs and no cards are set.
                emitter.onError(exception);
                return;
            }
        }
        // If neither lookup finds the message, the source completes without a card and that top
        // message is simply skipped.
        if (conversationMessage != null) {
            // The card wraps the clone() result rather than the object returned by the lookup.
            ConversationMessage message = conversationMessage.clone();
            emitter.onNext(new TopMessageCard(message, top_id));
        }
        emitter.onComplete();
    }


    @SuppressLint("CheckResult")
    private void loadExpandStatus(boolean isChangeConversation,
                                  boolean isExpand, int conversationId) {
        // Only an onNext consumer is given; an error from the source has no handler here.
        Observable.<Object>create(emitter -> loadExpandState(isChangeConversation, conversationId, isExpand, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExpandStateLoaded);
    }

    /**
     * A non-Boolean value keeps the current expanded flag. Both branches refresh the arrow, so the
     * icon always matches the layout's visibility.
     */
    private void onExpandStateLoaded(Object o) throws Exception {
        if (o instanceof Boolean) {
            expanded = (Boolean) o;
        }
        messageTopLayout.setVisibility(expanded ? VISIBLE : GONE);
        if (!expanded) {
            postUpdateArrow();
            return;
        }
        postUpdateArrow();
    }

    /**
     * Top ids of zero or below are always kept. With closed ids {5} and top ids 0, 5 and 7, only 0
     * and 7 pass.
     */
    private static boolean isNotClosed(Set<Integer> set, TopMessageInfo.TopMessagesDTO messages) {
        return messages.getTop_id() <= 0 || !set.contains(messages.getTop_id());
    }

    /**
     * Passing false only clears the flag; the view stays hidden until onTopMessagesLoaded runs
     * again.
     */
    public void setForceHide(boolean b) {
        forceHidden = b;
        if (b) {
            setVisibility(GONE);
        }
    }

    public void setOnCloseTopMessageListener(OnCloseTopMessageListener closeListener) {
        this.closeListener = closeListener;
    }

    @SuppressLint({"NotifyDataSetChanged", "CheckResult"})
    public void updateTopMessages(final boolean isChangeConversation,
                                  final boolean isExpand,
                                  final int conversationId, final TopMessageInfo info) {
        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        if (userAccount.getCurrentIdentity() == null) {
            return;
        }
        // Drops info that belongs to a different conversation than the one requested.
        if (info != null && conversationId != info.getConversationId()) {
            return;
        }
        if (info == null || info.getTopMessages() == null || info.getTopMessages().isEmpty()) {
            // Posted to the main looper, so the visibility change happens on the UI thread
            // whichever thread calls this method.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(this::hide);
            return;
        }
        // The expand state and the card list come from two independent chains, and the order in
        // which they finish is not fixed.
        loadExpandStatus(isChangeConversation, isExpand, conversationId);
        TopMessageInfo.ClosedTopMessageDTO closePostMessage = info.getClosedTopMessage();
        // A missing closed-message block or id list yields an empty set, so nothing is filtered
        // out.
        Set<Integer> closedIds = (closePostMessage != null && closePostMessage.getTop_ids() != null) ? new HashSet<>(closePostMessage.getTop_ids()) : new HashSet<>();
        // toList gathers every resolved card into one list, which is delivered once after all
        // inner sources complete.
        Observable.fromIterable(info.getTopMessages().stream()
                        .filter(e -> isNotClosed(closedIds, e))
                        .collect(Collectors.toList()))
                .<Object>flatMap(e -> createMessageSource(userAccount, e))
                .filter(Objects::nonNull)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> onTopMessagesLoaded(isExpand, s), e -> printError(e));
    }

    private static void printError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }


    private class TopCardHandler extends Handler {

        Reference<MXCellingViewLayout> layoutRef;

        public TopCardHandler(MXCellingViewLayout celling) {
            layoutRef = new SoftReference<>(celling);
        }


        /**
         * obj must be a Boolean cancel flag, arg1 the adapter position and what the top id. A true
         * flag removes the card at once. A false flag first asks for confirmation to remove it for
         * everyone, and removes it only on OK.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            boolean isCanceled = (boolean) msg.obj;
            int position = msg.arg1;
            int what = msg.what;
            if (isCanceled) {
                removeTopMessageAt(MXCellingViewLayout.this, position, true, what);
            } else {
                MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.mx_message_remove_for_all))
                        .setNegativeButton(getContext().getString(R.string.mx_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getContext().getString(R.string.mx_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeTopMessageAt(MXCellingViewLayout.this, position, false, what);
                            }
                        });
                builder.create();
                // Cancelable is set to false before the dialog is shown.
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    private static boolean isTopCard(Object e) {
        return e instanceof TopMessageCard;
    }

    private static TopMessageCard asTopCard(Object e) {
        return (TopMessageCard) e;
    }

    /**
     * Static entry point that lets the handler route a removal to a given layout.
     */
    static void removeTopMessageAt(MXCellingViewLayout celling, int position, boolean isCancel, int top_id) {
        celling.notifyRemoved(position, isCancel, top_id);
    }

    private void notifyRemoved(int position, boolean isCanceled, int top_id) {
        // Only notifies the adapter of the removal; the list passed to setCards is not changed in
        // this method.
        topCardAdapter.notifyItemRemoved(position);
        if (closeListener != null)
            closeListener.onCloseTopMessage(position, isCanceled, String.valueOf(top_id));
    }
}
