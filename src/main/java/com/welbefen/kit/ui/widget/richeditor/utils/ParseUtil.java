/*
 * Turns rich-editor drafts into HTML and JSON and back, and fills image and video sizes and
 * durations for upload files. JSON content is parsed into DraftEditorBlock lists. Each image block
 * found there is also wrapped in an UploadChunker and added to a list the caller supplies. The
 * getContentHtml overload that takes that list later matches image paths against its chunkers, so
 * an uploaded image is written with its server thumbnail URL instead of its local path. Text
 * blocks are rendered with only their bold ranges. Both HTML builders skip blocks of any other
 * type.
 */
package com.welbefen.kit.ui.widget.richeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;
import com.welbefen.kit.ui.widget.richeditor.model.DraftEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MediaRotationUtil;
import unnamed.UploadChunker;

public class ParseUtil {

    /**
     * Puts a "<br>" before every block, the first one included, so two text blocks "A" and "B"
     * give "<br>A<br>B". A block of an unknown type still adds its "<br>" but nothing else. A null
     * or empty list gives an empty string.
     */
    public static String getContentHtml(List<DraftEditorBlock> blockList) {

        StringBuffer sbHTML = new StringBuffer();

        if (blockList == null || blockList.isEmpty()) {
            return sbHTML.toString();
        }

        for (DraftEditorBlock draftEditorBlock : blockList) {
            sbHTML.append("<br>");

            switch (draftEditorBlock.getBlockType()) {
            case "image":
                appendImage(sbHTML, draftEditorBlock);
                break;

            case "block_normal_text":
                appendText(sbHTML, draftEditorBlock);
                break;

            }
        }
        return sbHTML.toString();
    }

    /**
     * Unlike the one-argument overload, puts "<br>" only between blocks, so "A" and "B" give
     * "A<br>B". Image blocks are resolved against needRefreshPageList and may point at uploaded
     * thumbnails.
     */
    public static String getContentHtml(List<DraftEditorBlock> menu, List<UploadChunker> needRefreshPageList, int position) {

        StringBuffer sbHTML = new StringBuffer();

        if (menu == null || menu.isEmpty()) {
            return sbHTML.toString();
        }

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sbHTML.append("<br>");
            }

            DraftEditorBlock draftEditorBlock = menu.get(i);

            String blockType = draftEditorBlock.getBlockType();

            switch (blockType) {
            case "image":
                appendImage(sbHTML, draftEditorBlock, needRefreshPageList, position);
                break;

            case "block_normal_text":
                appendText(sbHTML, draftEditorBlock);
                break;

            }
        }
        return sbHTML.toString();
    }

    /**
     * Fills the upload file's resolution. It first reads only the header of the local file. If
     * that fails and a context is given, it falls back to an asynchronous Glide load. The
     * resolution may therefore be set after this method returns, or never, if the load fails and
     * is only logged.
     */
    public static void getImageSize(Context context, String imageUri, final UploadFile uploadFile) {
        if (uploadFile == null || TextUtils.isEmpty(imageUri)) {
            return;
        }
        int[] size = readImageDimensionsFromFile(stripFileScheme(imageUri));
        if (size != null) {
            uploadFile.setResolution(size);
            return;
        }
        if (context == null) {
            return;
        }
        Glide.with(context).asBitmap().load(imageUri).listener(new LoggerRequestListener<>("IMImage")).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A zero-sized bitmap leaves the resolution unset rather than storing 0x0.
                if (resource != null && resource.getWidth() > 0 && resource.getHeight() > 0) {
                    uploadFile.setResolution(new int[] { resource.getWidth(), resource.getHeight() });
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                MXLog.log("glide", "ParseUtil#getImageSize fallback decode failed path={}", imageUri);
            }
        });
    }

    /**
     * @param bitmap     源bitmap
     * @param defaultDpi 欲要显示的dpi
     * @return [width, height]
     */
    public static int[] getImageSizeByDefault(Context context, Bitmap bitmap, int defaultDpi) {
        int width = 0;
        int height = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // Scales the longer side to defaultDpi and keeps the aspect ratio, then caps the width at
        // 220dp. For example, 1000x500 with defaultDpi 300 gives a ratio of 0.3 and a size of
        // 300x150. With defaultDpi 600 it gives 600x300; where 220dp is 440px, the width is capped
        // to 440 and the height becomes 440*300/600 = 220.
        float maxDpi = width >= height ? (float) width : (float) height;

        float ratio = defaultDpi / maxDpi;

        int scaleWidth = (int) (width * ratio);
        int scaleHeight = (int) (height * ratio);

        int maxWidth = WindowUtils.dip2px(context, 220.0F);
        if (scaleWidth > maxWidth) {
            scaleHeight = (int) ((float) maxWidth * scaleHeight / scaleWidth);
            scaleWidth = maxWidth;
        }

        return new int[] { scaleWidth, scaleHeight };
    }

    /**
     * Builds one block per JSON array element, in order, including elements of types that are not
     * handled below. A side effect is that each image block with a path adds a chunker to
     * needRefreshPageList, so that list must be non-null and modifiable.
     */
    public static List<DraftEditorBlock> parseJsonContent(Context context, String jsonContent, List<UploadChunker> needRefreshPageList, long groupID) {
        List<DraftEditorBlock> draftEditorBlockList = new ArrayList<>();

        JSONArray jsonArray = JSON.parseArray(jsonContent);

        int length = jsonArray.size();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DraftEditorBlock tempDraftEditorBlock = new DraftEditorBlock();
            String blockType = jsonObject.getString("blockType");
            tempDraftEditorBlock.setBlockType(blockType);
            // The text is copied only when the key is present, so a missing key leaves the block's
            // default text.
            if (jsonObject.containsKey("text")) {
                tempDraftEditorBlock.setText(jsonObject.getString("text"));
            }

            switch (blockType) {
            case "block_normal_text": {
                // Text blocks always get a list of inline styles, which is empty when the JSON has
                // none or an empty array.
                List<RichEditorBlock.InlineStyleEntity> inlineStyleEntityList = new ArrayList<>();
                JSONArray inlineStyleEntities = jsonObject.getJSONArray("inlineStyleEntities");
                if (inlineStyleEntities != null && !inlineStyleEntities.isEmpty()) {
                    int inlineStyleLength = inlineStyleEntities.size();
                    for (int j = 0; j < inlineStyleLength; j++) {
                        inlineStyleEntityList.add(inlineStyleEntities.getObject(j, RichEditorBlock.InlineStyleEntity.class));
                    }
                }
                tempDraftEditorBlock.setInlineStyleEntities(inlineStyleEntityList);
            }
                break;
            case "image": {
                ImageVm image = jsonObject.getObject("image", ImageVm.class);
                tempDraftEditorBlock.setImage(image);
                addDraftAttach(context, image, needRefreshPageList, groupID);
            }
                break;
            }
            draftEditorBlockList.add(tempDraftEditorBlock);
        }
        return draftEditorBlockList;
    }

    /**
     * An empty or null list gives null, not "[]".
     */
    public static String showJson(List<DraftEditorBlock> draftEditorBlockList) {
        if (draftEditorBlockList == null || draftEditorBlockList.isEmpty()) {
            return null;
        }
        return new Gson().toJson(draftEditorBlockList);
    }

    /**
     * Returns null rather than an empty list for empty input. The block type, text and inline
     * styles are carried over as they are; only image blocks also take their ImageVm from the span
     * object.
     */
    public static List<DraftEditorBlock> convertEditorContent(List<RichEditorBlock> richEditorBlockList) {
        if (richEditorBlockList == null || richEditorBlockList.isEmpty()) {
            return null;
        }

        List<DraftEditorBlock> draftEditorBlockList = new ArrayList<>();

        for (RichEditorBlock richEditorBlock : richEditorBlockList) {
            DraftEditorBlock draftEditorBlock = new DraftEditorBlock();
            draftEditorBlock.setBlockType(richEditorBlock.getBlockType());
            draftEditorBlock.setText(richEditorBlock.getText());
            draftEditorBlock.setInlineStyleEntities(richEditorBlock.getInlineStyleEntityList());
            switch (richEditorBlock.getBlockType()) {
            case "image":
                ImageVm imageVm = (ImageVm) richEditorBlock.getBlockImageSpanObtainObject();
                draftEditorBlock.setImage(imageVm);
                break;
            default:
                break;
            }
            draftEditorBlockList.add(draftEditorBlock);
        }
        return draftEditorBlockList;
    }

    /**
     * Does nothing when the image has no path, so images without a local file are never queued for
     * upload.
     */
    private static void addDraftAttach(Context context, ImageVm image, List<UploadChunker> needRefreshPageList, long groupID) {
        String path = image.getPath();

        if (TextUtils.isEmpty(image.getPath())) {
            return;
        }
        File fImageFile = new File(path);

        UploadFile uploadFile = new UploadFile(fImageFile);
        uploadFile.setOriginal_image(false);

        // The stored name is the current time in milliseconds plus the suffix from the last dot in
        // the path. "/sdcard/a.jpg" becomes "<millis>.jpg", and a path with no dot keeps only the
        // milliseconds.
        int index = path.lastIndexOf(".");
        if (index == -1) {
            uploadFile.setFileName(String.valueOf(System.currentTimeMillis()));
        } else {
            uploadFile.setFileName(System.currentTimeMillis() + path.substring(index));
        }
        uploadFile.setFileType(FileType.IMAGE);

        uploadFile.setImageUris("file://" + path);
        uploadFile.setImageThumbnailUris("file://" + path);

        getImageSize(context, "file://" + path, uploadFile);

        UploadChunker chunker = new UploadChunker(uploadFile);
        chunker.getTotalSize();
        needRefreshPageList.add(chunker);
    }

    /**
     * 图片标签，使用本地路径
     */
    private static void appendImage(StringBuffer sbHTML, DraftEditorBlock draftEditorBlock) {
        ImageVm imageVm = draftEditorBlock.getImage();
        if (imageVm == null || TextUtils.isEmpty(imageVm.getPath())) {
            return;
        }
        // Writes an img tag, full width with automatic height, whose HTML-escaped src is the local
        // path.
        sbHTML.append("<img");
        sbHTML.append(" src=\"");
        sbHTML.append(TextUtils.htmlEncode(imageVm.getPath()));
        sbHTML.append("\"");
        sbHTML.append(" width=\"" + "100%" + "\" height=\"auto\"");
        sbHTML.append(">");
    }

    /**
     * 文本标签，处理加粗样式
     */
    private static void appendText(StringBuffer sbHTML, DraftEditorBlock draftEditorBlock) {

        // Null or empty text adds nothing. Text without inline styles is written as one escaped
        // string.
        if (draftEditorBlock == null || TextUtils.isEmpty(draftEditorBlock.getText())) {
            return;
        }

        String text = draftEditorBlock.getText();

        if (draftEditorBlock.getInlineStyleEntities() == null || draftEditorBlock.getInlineStyleEntities().isEmpty()) {
            sbHTML.append(TextUtils.htmlEncode(text));
            return;
        }

        List<RichEditorBlock.InlineStyleEntity> list = draftEditorBlock.getInlineStyleEntities();

        // One flag per character of the text. Overlapping bold ranges simply mark the same
        // characters again.
        boolean[] boldChars = new boolean[text.length()];
        int length = list.size();
        for (int i = 0; i < length; i++) {
            RichEditorBlock.InlineStyleEntity inlineStyleEntity = list.get(i);

            // Only "bold" is rendered; other inline types are ignored. Bold ranges are marked per
            // character and the text is written once with each bold run wrapped, so offset and
            // offset+length must lie within the text. For example, "hello world" with offset 6
            // and length 5 gives "hello <b>world</b>".
            switch (inlineStyleEntity.getInlineType()) {
            case "bold":
                int offset = inlineStyleEntity.getOffset();
                int formatLength = inlineStyleEntity.getLength();
                for (int j = offset; j < offset + formatLength; j++) {
                    boldChars[j] = true;
                }
                break;
            }
        }

        // Each pass takes the longest run of characters with the same bold flag and escapes it on
        // its own. "abcde" with bold at offset 1 and length 2 becomes "a<b>bc</b>de", and a "<" in
        // the text is written as "&lt;".
        int start = 0;
        while (start < text.length()) {
            int end = start;
            while (end < text.length() && boldChars[end] == boldChars[start]) {
                end++;
            }
            String part = TextUtils.htmlEncode(text.substring(start, end));
            if (boldChars[start]) {
                sbHTML.append("<b>");
                sbHTML.append(part);
                sbHTML.append("</b>");
            } else {
                sbHTML.append(part);
            }
            start = end;
        }
    }

    /**
     * Sets the duration and rotation-corrected resolution from the video file's metadata. Every
     * missing or malformed value is skipped without an error, and a file that does not exist
     * leaves the upload file unchanged.
     */
    public static void fillVideoMetadataForUploadFile(UploadFile uploadFile) {
        if (uploadFile == null || uploadFile.getFile() == null) {
            return;
        }

        String filePath = uploadFile.getFile().getAbsolutePath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                try {
                    long durationMs = Long.parseLong(duration);
                    if (durationMs > 0) {
                        // The duration is rounded up to whole seconds, so 1500 ms gives 2 and 1000
                        // ms gives 1.
                        int durationSeconds = (int) Math.ceil(durationMs / 1000.0D);
                        if (durationSeconds > 0) {
                            uploadFile.setDuration(durationSeconds);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // If either dimension is missing, the method returns before rotation is read. The
            // finally block still releases the retriever.
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                return;
            }
            try {
                int intWidth = Integer.parseInt(width);
                int intHeight = Integer.parseInt(height);
                if (intWidth <= 0 || intHeight <= 0) {
                    return;
                }
                String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                int degrees = 0;
                if (!TextUtils.isEmpty(rotation)) {
                    // The rotation is parsed in the same try as the size, so an unparsable
                    // rotation also leaves the resolution unset.
                    degrees = Integer.parseInt(rotation.trim());
                }
                // The rotated width and height are copied into a new array before they are stored
                // on the upload file.
                int[] rotatedSize = MediaRotationUtil.getRotatedSize(intWidth, intHeight, degrees);
                uploadFile.setResolution(new int[] { rotatedSize[0], rotatedSize[1] });
            } catch (NumberFormatException ignored) {
            }
        } catch (Throwable t) {
            MXLog.e("tus", t);
        } finally {
            // Release runs on every path, and a failure to release is only logged so it cannot
            // hide the earlier result.
            try {
                mediaMetadataRetriever.release();
            } catch (Throwable e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    private static String stripFileScheme(String imageUri) {
        if (imageUri != null && imageUri.startsWith("file://")) {
            return imageUri.substring("file://".length());
        }
        return imageUri;
    }

    private static int[] readImageDimensionsFromFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        // Bounds-only decoding reads just the header and allocates no bitmap. A sample size of 1
        // makes outWidth and outHeight the full image size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        // If the file cannot be decoded, the sizes stay at or below zero and null is returned,
        // which sends getImageSize to its Glide fallback.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[] { options.outWidth, options.outHeight };
    }

    /**
     * 图片标签，优先使用已上传文件的缩略图地址
     */
    private static void appendImage(StringBuffer sbHTML, DraftEditorBlock draftEditorBlock, List<UploadChunker> needRefreshPageList, int currentPosition) {
        ImageVm imageVm = draftEditorBlock.getImage();
        if (imageVm == null || TextUtils.isEmpty(imageVm.getPath())) {
            return;
        }

        if (needRefreshPageList == null || needRefreshPageList.isEmpty()) {
            appendImage(sbHTML, draftEditorBlock);
            return;
        }
        int size = needRefreshPageList.size();
        for (int i = 0; i < size; i++) {
            UploadChunker chunker = needRefreshPageList.get(i);
            FilePO filePO = chunker.getFilePo();
            UploadFile uploadFile = chunker.getUploadFile();
            if (filePO == null || uploadFile == null) {
                continue;
            }
            File fileTmp = uploadFile.getFile();
            if (fileTmp == null || TextUtils.isEmpty(fileTmp.getAbsolutePath())) {
                continue;
            }
            if (TextUtils.equals(imageVm.getPath(), fileTmp.getAbsolutePath())) {
                String thumbnail_url = filePO.getThumbnail_url();
                if (TextUtils.isEmpty(thumbnail_url)) {
                    // A matching chunker with no thumbnail URL stops the search, and the image
                    // falls back to its local path.
                    break;
                }
                sbHTML.append("<img");
                sbHTML.append(" src=\"");
                // The thumbnail URL is joined directly to the configured server host, then escaped
                // as a whole.
                sbHTML.append(TextUtils.htmlEncode(MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnail_url));
                sbHTML.append("\"");
                sbHTML.append(" width=\"" + "100%" + "\" height=\"auto\"");
                sbHTML.append(">");
                return;
            }
        }
        appendImage(sbHTML, draftEditorBlock);
    }

    /**
     * True when any image block's path equals the chunker's upload file path. Text blocks and
     * blocks of unknown types never match.
     */
    public static boolean isImageExist(List<DraftEditorBlock> draftEditorBlockList, UploadChunker uploadChunker) {
        if (draftEditorBlockList == null || draftEditorBlockList.isEmpty()) {
            return false;
        }
        for (DraftEditorBlock draftEditorBlock : draftEditorBlockList) {

            switch (draftEditorBlock.getBlockType()) {
            case "image":

                if (isImageExist(draftEditorBlock, uploadChunker)) {
                    return true;
                }
                break;

            case "block_normal_text":
                break;
            }
        }
        return false;
    }

    /**
     * The chunker is used without a null check once the image has a path, so it must be non-null.
     * A chunker with no file or an empty path always gives false.
     */
    private static boolean isImageExist(DraftEditorBlock draftEditorBlock, UploadChunker uploadChunker) {
        ImageVm image = draftEditorBlock.getImage();
        if (image != null && !TextUtils.isEmpty(image.getPath())) {
            UploadFile uploadFile = uploadChunker.getUploadFile();
            if (uploadFile != null) {
                File file = uploadFile.getFile();
                if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                    if (TextUtils.equals(image.getPath(), file.getAbsolutePath())) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

}
