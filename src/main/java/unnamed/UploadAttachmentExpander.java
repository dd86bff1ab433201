/*
 * Expands upload chunkers into separate tasks that share one unique suffix. Images become a 200
 * thumbnail, a 1280 thumbnail and the original; videos become a cover and the original; other
 * files pass through. The progress helpers group tasks by suffix or identity and skip tasks whose
 * formId marks a thumbnail or cover, so counts and percentages describe only original files.
 */
package unnamed;

import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 上传附件 {@link UploadChunker} 拆分器：
 * 图片按 {@link UploadFile#getImageThumbnailUris()} 中逗号分隔的缩略图地址拆成 200/1280 缩略图与原图；
 * 视频拆成封面与原视频；其余附件保持原样。
 */
public final class UploadAttachmentExpander {

    private UploadAttachmentExpander() {
    }

    /**
     * 将附件扩展为多个 chunker（缩略图/封面 + 原文件），并写入 unique suffix。
     */
    public static List<UploadChunker> expandAttachments(List<UploadChunker> chunkers, String uniqueSuffix) {
        // Returns a new mutable list rather than the input, even when the input is empty.
        if (chunkers == null || chunkers.isEmpty()) {
            return new ArrayList<UploadChunker>();
        }
        List<UploadChunker> result = new ArrayList<UploadChunker>();
        for (UploadChunker chunker : chunkers) {
            if (chunker == null || chunker.getUploadFile() == null) {
                continue;
            }
            UploadFile uploadFile = chunker.getUploadFile();
            String realSuffix;
            // A suffix already set on the chunker wins over the shared uniqueSuffix argument.
            if (!TextUtils.isEmpty(chunker.getUniqueSuffix())) {
                realSuffix = chunker.getUniqueSuffix();
            } else {
                realSuffix = uniqueSuffix;
            }
            FileType fileType = uploadFile.getFileType();
            if (fileType == FileType.VIDEO) {
                result.addAll(expandVideo(chunker, realSuffix));
                continue;
            }
            // A file with no type is still treated as an image when its thumbnail field holds a
            // comma.
            if (fileType == FileType.IMAGE || (fileType == null && hasImageThumbnails(uploadFile))) {
                List<UploadChunker> imageChunkers = expandImages(Collections.singletonList(chunker), realSuffix);
                result.addAll(imageChunkers);
                continue;
            }
            chunker.setUniqueSuffix(realSuffix);
            result.add(chunker);
        }
        return result;
    }

    private static boolean hasImageThumbnails(UploadFile uploadFile) {
        String thumbnails = uploadFile.getImageThumbnailUris();
        return !TextUtils.isEmpty(thumbnails) && thumbnails.contains(",");
    }

    /**
     * 根据缩略图配置生成 chunker 集合：
     * imageThumbnailUris 中以逗号分隔 200 与 1280 两个缩略图地址，
     * 先为存在的缩略图生成独立任务，最后追加原图任务。
     */
    public static List<UploadChunker> expandImages(List<UploadChunker> chunkers, String uniqueSuffix) {
        if (chunkers == null || chunkers.isEmpty()) {
            return new ArrayList<UploadChunker>();
        }
        List<UploadChunker> result = new ArrayList<UploadChunker>(chunkers.size() * 2);
        for (UploadChunker chunker : chunkers) {
            if (chunker == null || chunker.getUploadFile() == null) {
                continue;
            }
            UploadFile originalFile = chunker.getUploadFile();
            // Non-image types pass through unchanged; only a null type or IMAGE is expanded.
            if (originalFile.getFileType() != null && originalFile.getFileType() != FileType.IMAGE) {
                chunker.setUniqueSuffix(uniqueSuffix);
                result.add(chunker);
                continue;
            }
            String thumbnailUris = originalFile.getImageThumbnailUris();
            // 字段样例如：file:///data/.../thumb200,file:///data/.../thumb1280
            if (TextUtils.isEmpty(thumbnailUris) || !thumbnailUris.contains(",")) {
                chunker.setUniqueSuffix(uniqueSuffix);
                result.add(chunker);
                continue;
            }

            // split drops trailing empty strings, so a value like "a," yields one entry and falls
            // back to the unexpanded chunker below.
            String[] split = thumbnailUris.split(",");
            if (split.length < 2) {
                chunker.setUniqueSuffix(uniqueSuffix);
                result.add(chunker);
                continue;
            }

            // Only the first two entries are used; any further comma-separated entries are
            // ignored.
            String thumb200Uri = split[0].trim();
            String thumb1280Uri = split[1].trim();
            if (TextUtils.isEmpty(thumb200Uri) || TextUtils.isEmpty(thumb1280Uri)) {
                chunker.setUniqueSuffix(uniqueSuffix);
                result.add(chunker);
                continue;
            }

            // A thumbnail whose file does not exist is only logged and skipped. Result order stays
            // thumb200, thumb1280, original.
            File thumb200File = new File(stripFilePrefix(thumb200Uri));
            MXLog.log("tus", "ImageUploadAttachmentExpander#expand thumb200 path={} exists={}", thumb200File.getAbsolutePath(), thumb200File.exists());
            if (thumb200File.exists()) {
                UploadFile thumb200 = new UploadFile(thumb200File.getName(), thumb200File);
                // Thumbnails inherit the original's type, or IMAGE when that type is null.
                thumb200.setFileType(originalFile.getFileType() != null ? originalFile.getFileType() : FileType.IMAGE);
                thumb200.setFormId("thumbnail_200");
                UploadChunker thumb200Uploader = new UploadChunker(thumb200);
                thumb200Uploader.setUniqueSuffix(uniqueSuffix);
                result.add(thumb200Uploader);
            }

            File thumb1280File = new File(stripFilePrefix(thumb1280Uri));
            MXLog.log("tus", "ImageUploadAttachmentExpander#expand thumb1280 path={} exists={}", thumb1280File.getAbsolutePath(), thumb1280File.exists());
            if (thumb1280File.exists()) {
                UploadFile thumb1280 = new UploadFile(thumb1280File.getName(), thumb1280File);
                thumb1280.setFileType(originalFile.getFileType() != null ? originalFile.getFileType() : FileType.IMAGE);
                thumb1280.setFormId("thumbnail_1280");
                UploadChunker thumb1280Uploader = new UploadChunker(thumb1280);
                thumb1280Uploader.setUniqueSuffix(uniqueSuffix);
                result.add(thumb1280Uploader);
            }

            // The original gets a fresh chunker that copies the incoming chunker's offset, and the
            // incoming chunker itself is not added.
            UploadChunker originUploader = new UploadChunker(originalFile);
            originUploader.setOffset(chunker.getOffset());
            originUploader.setUniqueSuffix(uniqueSuffix);
            result.add(originUploader);
            MXLog.log("tus", "ImageUploadAttachmentExpander#expand origin path={} fileLength={}",
                    originalFile.getFile() != null ? originalFile.getFile().getAbsolutePath() : "null",
                    originalFile.getFile() != null ? originalFile.getFile().length() : 0L);
        }
        return result;
    }

    /**
     * 拆分 video chunker：视频封面 + 原视频。
     */
    public static List<UploadChunker> expandVideo(UploadChunker chunker, String uniqueSuffix) {
        List<UploadChunker> list = new ArrayList<UploadChunker>();
        if (chunker == null || chunker.getUploadFile() == null) {
            return list;
        }
        UploadFile videoFile = chunker.getUploadFile();
        String coverUri = videoFile.getImageThumbnailUris();
        MXLog.log("tus", "ImageUploadAttachmentExpander#expandVideo coverUri={} videoPath={}", coverUri, videoFile.getFile() != null ? videoFile.getFile().getAbsolutePath() : "null");
        // For video the whole thumbnail field is used as one cover path, with no comma split.
        if (!TextUtils.isEmpty(coverUri)) {
            File coverFile = new File(stripFilePrefix(coverUri));
            if (coverFile.exists()) {
                UploadFile cover = new UploadFile(coverFile.getName(), coverFile);
                // The cover carries the video's type, so only the "video_cover" formId marks it as
                // a cover task.
                cover.setFileType(videoFile.getFileType());
                cover.setFormId("video_cover");
                UploadChunker coverUploader = new UploadChunker(cover);
                coverUploader.setUniqueSuffix(uniqueSuffix);
                list.add(coverUploader);
            }
        }
        UploadChunker videoUploader = new UploadChunker(videoFile);
        videoUploader.setOffset(chunker.getOffset());
        videoUploader.setUniqueSuffix(uniqueSuffix);
        list.add(videoUploader);
        return list;
    }

    /**
     * 根据 unique suffix 找到对应的原文件 chunker 并返回其进度（0~100），缩略图/封面任务不参与。
     */
    public static int getProgressPercent(UploadChunker chunker, List<UploadChunker> allChunkers) {
        if (chunker == null || allChunkers == null || chunker.getUploadFile() == null) {
            return 0;
        }
        String uniqueSuffix = chunker.getUniqueSuffix();
        UploadFile targetFile = chunker.getUploadFile();
        for (UploadChunker candidate : allChunkers) {
            if (candidate == null || candidate.getUploadFile() == null) {
                continue;
            }
            // With a suffix, tasks match by equal suffix; without one, only the very same
            // UploadFile instance matches.
            boolean sameSuffix = TextUtils.isEmpty(uniqueSuffix)
                    ? targetFile == candidate.getUploadFile()
                    : uniqueSuffix.equals(candidate.getUniqueSuffix());
            if (!sameSuffix) {
                continue;
            }
            if (isThumbnailFormId(candidate.getUploadFile().getFormId())) {
                continue;
            }
            // Even among suffix matches, only the chunker holding the same UploadFile reports
            // progress. The value is clamped, so 120 becomes 100 and -5 becomes 0.
            if (candidate.getUploadFile() == targetFile) {
                int progress = candidate.getProgress();
                if (progress > 100) {
                    progress = 100;
                }
                return Math.max(0, progress);
            }
        }
        // When nothing in the list matches, the chunker's own progress is used, clamped to 0..100.
        int fallback = chunker.getProgress();
        return Math.min(100, Math.max(0, fallback));
    }

    /**
     * 根据所有 chunker 的状态统计“已完成/总数”，不计缩略图/封面任务；若没有原文件任务，则按全部任务统计。
     */
    public static String getUploadProgressText(List<UploadChunker> allChunkers) {
        if (allChunkers == null || allChunkers.isEmpty()) {
            return 0 + "/" + 0;
        }
        int original = 0;
        int completed = 0;
        for (UploadChunker chunker : allChunkers) {
            if (chunker == null || chunker.getUploadFile() == null) {
                continue;
            }
            String formId = chunker.getUploadFile().getFormId();
            if (isThumbnailFormId(formId)) {
                continue;
            }
            original++;
            // A task counts as done if either its state is STATE_COMPLETED or isComplete() returns
            // true.
            if (chunker.getState() == UploadChunker.STATE_COMPLETED || chunker.isComplete()) {
                completed++;
            }
        }
        // With no original tasks, every non-null chunker counts toward completed, while the total
        // is the raw list size including nulls. For example, two thumbnail tasks with one done
        // give "1/2".
        if (original <= 0) {
            for (UploadChunker chunker : allChunkers) {
                if (chunker == null) {
                    continue;
                }
                if (chunker.getState() == UploadChunker.STATE_COMPLETED || chunker.isComplete()) {
                    completed++;
                }
            }
            original = allChunkers.size();
            if (completed < original) {
                return (completed + "/" + original);
            }
            return original + "/" + original;
        }
        // For example, three originals with one done give "1/3".
        if (completed < original) {
            return (completed + "/" + original);
        }
        return original + "/" + original;
    }

    public static boolean isThumbnailFormId(String formId) {
        if (TextUtils.isEmpty(formId)) {
            return false;
        }
        // Exactly these three formIds, which the expand methods assign, mark thumbnail and cover
        // tasks.
        return "thumbnail_200".equals(formId) ||
                "thumbnail_1280".equals(formId) ||
                "video_cover".equals(formId);
    }

    private static String stripFilePrefix(String uri) {
        if (uri != null && uri.startsWith("file://")) {
            return uri.substring("file://".length());
        }
        return uri;
    }
}
