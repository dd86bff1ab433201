/*
 * Turns text containing cloud document share links into an Editable in which each recognised link
 * becomes a clickable file-name chip. resolveCloudDocLinks splits the text into URL and plain
 * segments and flags URLs that contain a configured cloud domain. It sends the flagged URLs to a
 * conversation service, and on reply rebuilds the text with spans for the links the reply maps to
 * file info. Null or empty text goes to onPlainFallback. Text with no cloud links, a failed
 * request or an unexpected reply is delivered as a plain Editable. The domain list is read once
 * from preferences and kept in a static field.
 */
package com.welbefen.kit.internal.mdocs;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CloudDocHelper;
import unnamed.ConversationService;
import unnamed.PreferenceHelper;
import unnamed.TextLinkSpan;
import unnamed.TextSegment;

public class CloudDocLinkHelper {

    /**
     * In resolveCloudDocLinks, onPlainFallback is reached only for null or empty input; every
     * other outcome, including a failed request, arrives through onEditableReady.
     */
    public interface TextResultCallback {

        void onEditableReady(@NonNull Editable text);

        void onPlainFallback(@Nullable String originalText);
    }

    /**
     * onStart fires only when at least one cloud link is sent to the service; onFinish fires on
     * both success and failure of that request.
     */
    public interface LoadingListener {

        void onStart();

        void onFinish();
    }

    /**
     * Matches http or https URLs. The final character class excludes . , ; : ! ? so punctuation
     * ending a sentence is not taken into the URL.
     */
    private final static String URL_PATTERN_TEXT = "(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";

    private final static Pattern URL_PATTERN = Pattern.compile(URL_PATTERN_TEXT);

    @SuppressWarnings("all")
    private static ArrayList<String> cloudDocDomains;

    private static Editable buildLinkedEditable(
            @NonNull List<TextSegment> shareParagraph,
            @NonNull Map<String, GetShareLinkFileInfoVo.ShareLinkFile> result) {
        Editable editable = new SpannableStringBuilder();
        // Plain segments, and link segments with no entry or a null entry in the reply, are copied
        // verbatim; only mapped links become file spans.
        for (TextSegment segment : shareParagraph) {
            if (!segment.isLink) {
                editable.append(segment.text);
                continue;
            }

            if (!result.containsKey(segment.text)) {
                editable.append(segment.text);
                continue;
            }

            GetShareLinkFileInfoVo.ShareLinkFile shareLinkFile = result.get(segment.text);
            if (shareLinkFile == null) {
                editable.append(segment.text);
                continue;
            }

            editable.append(buildFileSpan(shareLinkFile));
        }
        return editable;
    }

    /**
     * Collects the text of every flagged segment, duplicates included, as the request payload.
     */
    private static JSONArray collectCloudDocIds(@NonNull List<TextSegment> shareParagraph) {
        JSONArray cloudDocIds = new JSONArray();
        for (TextSegment segment : shareParagraph) {
            if (segment.isLink) {
                cloudDocIds.add(segment.text);
            }
        }
        return cloudDocIds;
    }

    private static CharSequence buildFileSpan(@NonNull GetShareLinkFileInfoVo.ShareLinkFile shareLinkFile) {
        String fileId = shareLinkFile.getFileId();
        String driveId = shareLinkFile.getDriveId();
        String fileName = shareLinkFile.getFileName();
        // Wraps the file name in 【】 and appends U+2005, a four-per-em space; a null name prints as
        // null. The span covers the whole string, space included.
        String formattedText = String.format(
                "【%s】%s",
                fileName,
                "\u2005");
        SpannableString spannableString = SpannableString.valueOf(formattedText);
        spannableString.setSpan(
                new TextLinkSpan(formattedText, fileId, driveId, fileName),
                0,
                formattedText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static void loadDomains() {
        if (null != cloudDocDomains) {
            return;
        }
        cloudDocDomains = new ArrayList<>();
        String domainString = PreferenceHelper.getString(
                MXKit.getApp(),
                "mx_wps_cloud_doc_host_domain_array");
        // The stored value is |-separated and empty pieces are skipped, e.g. a.com||b.com yields
        // a.com and b.com.
        String[] domainArray = domainString.split("\\|");
        for (String domain : domainArray) {
            if (domain.isEmpty()) {
                continue;
            }
            cloudDocDomains.add(domain.trim());
        }
    }

    public static void resolveCloudDocLinks(
            @NonNull Context context,
            @Nullable String text,
            @NonNull TextResultCallback callback,
            @Nullable LoadingListener loadingListener) {
        if (TextUtils.isEmpty(text)) {
            callback.onPlainFallback(text);
            return;
        }

        // One segment list drives both the request ids and the later rebuild, so both use
        // identical link text.
        List<TextSegment> shareParagraph = splitSegments(text);
        JSONArray cloudDocIds = collectCloudDocIds(shareParagraph);
        // With no cloud links, no request is made: the text is delivered at once as an unstyled
        // Editable and the loading listener is never started.
        if (cloudDocIds.isEmpty()) {
            Editable editable = new SpannableStringBuilder();
            editable.append(text);
            callback.onEditableReady(editable);
            return;
        }

        if (null != loadingListener) {
            loadingListener.onStart();
        }

        ConversationService conversationService = new ConversationService();
        conversationService.getCloudDocInfoByShareLink(cloudDocIds, new WBViewCallBack(context) {

            @Override
            @SuppressWarnings("unchecked")
            public void success(Object object) {
                // The finish notice comes before delivery, so the loading state ends before the
                // callback runs.
                super.success(object);
                notifyFinished(loadingListener);
                // The reply must be a HashMap keyed by link text; anything else, null included,
                // falls back to the unchanged text.
                if (!(object instanceof HashMap)) {
                    deliverFallback(text, callback);
                    return;
                }

                Map<String, GetShareLinkFileInfoVo.ShareLinkFile> result = (Map<String, GetShareLinkFileInfoVo.ShareLinkFile>) object;
                // Keys are matched against segment text exactly, so a link converts only if the
                // reply uses the same string that was sent.
                Editable editable = buildEditable(shareParagraph, result);
                callback.onEditableReady(editable);
            }

            @Override
            public void failure(MXError error) {
                // A failure does not go to onPlainFallback; the caller still receives an Editable
                // of the unchanged text.
                notifyFinished(loadingListener);
                deliverFallback(text, callback);
            }
        });
    }

    @NonNull
    static Editable buildEditable(@NonNull List<TextSegment> shareParagraph,
                                  @NonNull Map<String, GetShareLinkFileInfoVo.ShareLinkFile> shareLinkMap) {
        return buildLinkedEditable(shareParagraph, shareLinkMap);
    }

    static void notifyFinished(@Nullable LoadingListener loadingListener) {
        invokeFinish(loadingListener);
    }

    static void deliverFallback(@NonNull String originalText,
                                @NonNull TextResultCallback callback) {
        deliverPlainText(originalText, callback);
    }

    public static void insertIntoEditText(
            @Nullable EditText editText,
            @Nullable Editable editable) {
        if (editText == null || editable == null) {
            return;
        }

        // getSelectionStart returns -1 when the field has no selection; the result is then
        // appended at the end instead of inserted.
        int start = editText.getSelectionStart();
        if (start >= 0) {
            editText.getText().insert(start, editable);
            editText.requestFocus();
            // The cursor moves to just after the inserted text; e.g. 5 characters inserted at 10
            // leave it at 15.
            editText.setSelection(start + editable.length());
        } else {
            editText.append(editable);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    private static void invokeFinish(@Nullable LoadingListener loadingListener) {
        if (null != loadingListener) {
            loadingListener.onFinish();
        }
    }

    private static void deliverPlainText(
            @NonNull String text,
            @NonNull TextResultCallback callback) {
        Editable editable = new SpannableStringBuilder();
        editable.append(text);
        callback.onEditableReady(editable);
    }

    /**
     * 判断是否需要进行云文档转换：仅 WPS 模式下，且文本中包含云文档域名时返回 true。
     */
    public static boolean isCloudDocLinkEnabled(@NonNull String text) {
        // The mode check runs first, so the domain list is not even loaded when the mode is off.
        if (!CloudDocHelper.getInstance().isWpsMode()) {
            return false;
        }
        loadDomains();
        for (String domain : cloudDocDomains) {
            if (text.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文本中是否包含云文档域名。
     */
    public static boolean containsCloudDomain(@NonNull String text) {
        loadDomains();
        // Plain substring test, so a domain also matches inside a longer host, a path or a query.
        for (String domain : cloudDocDomains) {
            if (text.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    private static List<TextSegment> splitSegments(@NonNull String text) {
        List<TextSegment> segments = new ArrayList<>();
        Matcher matcher = URL_PATTERN.matcher(text);
        // cursor marks the end of the last match; text between matches becomes a plain segment.
        int cursor = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String url = text.substring(start, end);
            if (cursor < start) {
                String plain = text.substring(cursor, start);
                if (!plain.isEmpty()) {
                    segments.add(new TextSegment(false, plain));
                }
            }
            // Only URLs containing a configured domain are flagged as links; other URLs stay as
            // unflagged segments and are copied unchanged.
            boolean isCloudDoc = containsCloudDomain(url);
            segments.add(new TextSegment(isCloudDoc, url));
            cursor = end;
        }
        // Text after the last URL, or the whole text when there is no URL, becomes the final plain
        // segment.
        if (cursor < text.length()) {
            String remain = text.substring(cursor);
            if (!remain.isEmpty()) {
                segments.add(new TextSegment(false, remain));
            }
        }
        return segments;
    }
}
