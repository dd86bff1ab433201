/*
 * Handles the emoji-pack actions a web page sends through Cordova. "add" fetches a pack's detail
 * from EmojiService. "download" fetches the detail if needed, then preloads every emoji thumbnail
 * while streaming progress. "use" opens a conversation picker for a pack already stored in
 * ChatDatabase. add and download share mWrappedEmoji, so a download right after an add of the same
 * pack skips the second detail request. Progress goes to the page as repeated kept results on one
 * callback, ending with a "success" result. Database rows are keyed by the account id from
 * getAccountUserId.
 */
package com.welbefen.kit.plugin.web.expression;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.emoji.EmojiRepo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatDatabase;
import unnamed.EmojiService;
import unnamed.HttpLogger;
import unnamed.MXUrlUtils;

public class MXExpression extends CordovaPlugin {
    /**
     * Holds the detail from the last successful "add" or "download". While it is set, "download"
     * reuses it when args name no group or the same group.
     */
    private WrappedEmoji mWrappedEmoji;

    /**
     * add emoji group
     *
     * @param args
     * @param activity
     * @param callbackContext
     */
    private void addEmojiGroup(JSONArray args, Activity activity, final CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            // Without a group key, or with a group that has no uuid, the method returns without
            // touching the callback, so the page gets no answer. A missing args[0] or a non-object
            // group throws JSONException, which is only logged.
            if (!jsonObject.has("group")) {
                return;
            }
            Object group = jsonObject.getJSONObject("group");
            // fastjson maps the group JSON onto EmojiGroup, and only its uuid is used here.
            EmojiGroup emojiGroup = JSON.parseObject(group.toString(), EmojiGroup.class);
            if (emojiGroup == null || TextUtils.isEmpty(emojiGroup.getUuid())) {
                return;
            }
            String emojiGroupUuid = emojiGroup.getUuid();
            MXLog.log("emoji", "[MXExpression] [addEmojiGroup] groupUuid:{}", emojiGroupUuid);

            new EmojiService().getEmojiGroupDetail(emojiGroupUuid, new WBViewCallBack(activity) {
                @Override
                public void success(Object obj) {
                    // A success payload that isn't a WrappedEmoji is ignored and the callback is
                    // not completed. On success the detail is only cached; nothing is preloaded or
                    // stored until "download" runs.
                    if (obj instanceof WrappedEmoji) {
                        WrappedEmoji wrap = (WrappedEmoji) obj;
                        mWrappedEmoji = wrap;
                        MXLog.log("emoji", "[MXExpression] [addEmojiGroup] add success!");
                        callbackContext.success();
                    }
                }

                @Override
                public void failure(MXError error) {
                    MXLog.log("emoji", "[MXExpression] [addEmojiGroup] add errorMsg:{},errorCode:{}", error.getMessage(), error.getErrorCode());
                    // On failure a toast is shown and the page callback is completed with the error.
                    WBSysUtils.toast(activity, error.getMessage(), Toast.LENGTH_SHORT);
                    callbackContext.error(error.getMessage());
                }
            });
        } catch (JSONException e) {
            MXLog.log("mxdebug", "[MXExpression] [addEmojiGroup] exception is" + e);
        }
    }

    /**
     * 存储详情到数据库
     *
     * @param callbackContext
     * @param wrap
     */
    private void downloadGroupData(final CallbackContext callbackContext, final WrappedEmoji wrap) {
        // Expects a WrappedEmoji with its group and emoji list filled in. A null or empty list
        // fails the callback at once and writes nothing to the database.
        final EmojiGroup group = wrap.mGroup;
        final List<Emoji> emojis = wrap.mEmojiList;
        if (emojis == null || emojis.size() == 0) {
            MXLog.log("emoji", "[MXExpression] [downloadGroupData] emojis is empty and callback:{}", callbackContext);
            if (callbackContext != null)
                callbackContext.error("emoji list is empty.");
            return;
        }
        // Progress per image is based on emojis.size(). With 8 emojis, each finished image adds
        // 12.5, and the eighth reaches 100.
        final float step = 100f / emojis.size();
        // One counter is shared by every preload callback, and it is atomic so concurrent
        // completions each get a distinct count. It counts finished images whether they loaded or
        // failed.
        final AtomicInteger count = new AtomicInteger();

        MXLog.log("emoji", "[MXExpression] [downloadGroupData] emojis.size:{}", emojis.size());
        for (final Emoji item : emojis) {
            // Each thumbnail reference is resolved to a full URL, and this loop starts every
            // preload without waiting on any of them.
            final String loadUrl = MXUrlUtils.resolveUrl(item.getThumbnail());
            ImageLoader.getInstance().
                    preloadImage(cordova.getActivity(), loadUrl, new ImageLoader.PreloadCallback() {
                        @Override
                        public void onSuccess(Object id, Drawable drawable) {
                            MXLog.log("emoji", "[MXExpression] [downloadGroupData] preloadImage.onSuccess emojiUuid:{}", item.getUuid());
                            updateProgress();
                        }

                        @Override
                        public void onError(Object id, Throwable cause) {
                            MXLog.log("emoji", "[MXExpression] [downloadGroupData] preloadImage.onError emojiUuid:{}", item.getUuid());
                            // Failed images count toward progress too, so one bad thumbnail still
                            // lets the total reach 100 and the success result go out.
                            updateProgress();
                        }

                        private void updateProgress() {
                            // incrementAndGet gives each completion its own position. With 4
                            // emojis the third completion reports 75.0, whichever image it was.
                            float temp = step * count.incrementAndGet();
                            HttpLogger.logText("Preload", "progress: " + temp + "%");
                            // Anything thrown while building or sending a result, including in the
                            // success step, is caught and dropped.
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("status", "progress");
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("total", 100);
                                dataObj.put("downloaded", temp);
                                obj.put("data", dataObj);
                                PluginResult re = new PluginResult(PluginResult.Status.OK, obj);
                                // Keeping the callback lets several progress results reach the
                                // page through the same call, and the final success call closes
                                // it.
                                re.setKeepCallback(true);
                                callbackContext.sendPluginResult(re);
                                // The final "success" and the EmojiRepo notification are sent only
                                // when the counter equals emojis.size().
                                if (count.get() == emojis.size()) {
                                    JSONObject successResult = new JSONObject();
                                    successResult.put("status", "success");
                                    callbackContext.success(successResult);
                                    MXLog.log("emoji", "[MXExpression] [downloadGroupData] emojiRepo notifyDataChanged!");
                                    EmojiRepo.notifyDataChanged(group, true);
                                }
                            } catch (Throwable e) {
                                //ignore
                            }
                        }
                    });
        }

        // The group and its emojis are written to the database right after the preloads start,
        // without waiting for them. With no cached user the rows use account id -1.
        int userId = getAccountUserId();

        ChatDatabase.getInstance(cordova.getActivity()).insertEmojiGroup(group, userId);
        ChatDatabase.getInstance(cordova.getActivity()).insertEmojiList(emojis, userId, false);
    }

    /**
     * Returns -1 when no user is cached, otherwise the cached account's id.
     */
    public static int getAccountUserId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return -1;
        }
        return account.getAccount_id();
    }

    /**
     * 下载表情包
     * <p/>
     * 如果mWrappedEmoji不为空直接走下载逻辑，否则先拿到mWrappedEmoji再走下载逻辑
     */
    private void downloadEmojiGroup(JSONArray args, final CallbackContext callbackContext) {
        try {
            // If nothing is cached and args carry no group, the has check below returns without
            // answering the page. Otherwise a fresh detail is requested whenever isCachedGroup
            // rejects the cached one.
            if (mWrappedEmoji == null || !isCachedGroup(args)) {
                JSONObject jsonObject = args.getJSONObject(0);
                if (!jsonObject.has("group")) {
                    return;
                }
                Object group = jsonObject.getJSONObject("group");

                // Unlike add, the uuid is read straight from the JSON with optString, so a missing
                // uuid reaches EmojiService as an empty string.
                String emojiGroupUuid = ((JSONObject) group).optString("uuid");
                MXLog.log("emoji", "[MXExpression] [downloadEmojiGroup] groupUuid:{}", emojiGroupUuid);
                new EmojiService().getEmojiGroupDetail(emojiGroupUuid, new WBViewCallBack(cordova.getActivity()) {
                    @Override
                    public void success(Object obj) {
                        MXLog.log("emoji", "[MXExpression] [downloadEmojiGroup] success obj:{}",obj);
                        if (obj instanceof WrappedEmoji) {
                            WrappedEmoji wrap = (WrappedEmoji) obj;
                            // The fresh detail replaces the cache before the download, so a later
                            // download of the same group reuses it.
                            mWrappedEmoji = wrap;
                            downloadGroupData(callbackContext, wrap);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        MXLog.log("emoji", "[MXExpression] [downloadEmojiGroup] add errorMsg:{},errorCode:{}", error.getMessage(), error.getErrorCode());
                        // Without a page callback, the base WBViewCallBack's own failure handling
                        // runs.
                        if (callbackContext != null) {
                            callbackContext.error(error.getMessage());
                        } else {
                            super.failure(error);
                        }
                    }
                });
            } else {
                downloadGroupData(callbackContext, mWrappedEmoji);
            }
        } catch (JSONException e) {
            MXLog.log("mxdebug", "[MXExpression] [useEmojiGroup] exception is" + e);
        }
    }

    private boolean isCachedGroup(JSONArray args) {
        // Relies on mWrappedEmoji being non-null, which the caller checks first. A missing first
        // argument or group object counts as the cached group. Otherwise the uuids must match, and
        // a cached detail without a group never matches.
        JSONObject first = args.optJSONObject(0);
        JSONObject group = first == null ? null : first.optJSONObject("group");
        return group == null || (mWrappedEmoji.mGroup != null
                && TextUtils.equals(group.optString("uuid"), mWrappedEmoji.mGroup.getUuid()));
    }

    /**
     * 使用表情包
     *
     * @param args
     */
    private void useEmojiGroup(JSONArray args, Activity activity, CallbackContext callbackContext) {
        try {
            // As in add, a missing group or uuid returns silently. This action never completes
            // callbackContext on any path.
            JSONObject jsonObject = args.getJSONObject(0);
            if (!jsonObject.has("group")) {
                return;
            }
            Object group = jsonObject.getJSONObject("group");
            EmojiGroup emojiGroup = JSON.parseObject(group.toString(), EmojiGroup.class);
            if (emojiGroup == null || TextUtils.isEmpty(emojiGroup.getUuid())) {
                return;
            }

            String emojiGroupUuid = emojiGroup.getUuid();
            MXLog.log("emoji", "[MXExpression] [useEmojiGroup] groupUuid:{}", emojiGroupUuid);
            int accountUserId = getAccountUserId();

            // The pack must already be stored for the current account; otherwise only a toast is
            // shown.
            if (ChatDatabase.getInstance(activity).queryEmojiGroup(emojiGroupUuid, accountUserId) == null) {
                MXLog.log("emoji", "[MXExpression] [useEmojiGroup] emojiGroup not exist!");
                WBSysUtils.toast(activity, "本地表情包不存在", Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(activity, ConversationSelecterActivity.class);
                // ConversationSelecterActivity reads these extras, and only the uuid comes from
                // the page.
                intent.putExtra("app2app_data_type", 11);
                intent.putExtra("allow_multi_select", false);
                intent.putExtra("conversation_use_emoji", emojiGroupUuid);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            MXLog.log("emoji", "[MXExpression] [useEmojiGroup] exception:{}" + e);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        MXLog.log("emoji", "[MXExpression] [execute] action:{},args:{}", action, args);

        // Each known action returns true at once, and any result reaches the page later through
        // callbackContext. Empty or unknown actions return false.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if ("add".equals(action)) {
            addEmojiGroup(args, cordova.getActivity(), callbackContext);
            return true;
        }
        if ("use".equals(action)) {
            useEmojiGroup(args, cordova.getActivity(), callbackContext);
            return true;
        }
        if ("download".equals(action)) {
            downloadEmojiGroup(args, callbackContext);
            return true;
        }
        return false;
    }


    /**
     * All activity results are ignored, since none of this plugin's actions starts an activity for
     * a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
