/*
 * Runs mobile-ffmpeg to grab a scaled JPEG cover frame from a video and to re-encode non-H.264
 * videos as H.264 with AAC audio, using ffprobe to read size, rotation, duration, codec and audio
 * presence. Both paths serialize on the static LOCK: cover extraction holds it around each FFmpeg
 * call, and processVideo holds it for its whole probe, transcode and re-probe sequence. Probe
 * results travel in a ProbeInfo, filled by fillProbeInfo with a codec-only probe as fallback, and
 * processVideo reports the chosen file in a VideoResult. Temporary covers are decoded and then
 * deleted, and a failed transcode falls back to the source path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 视频 ffmpeg 工具类
 */
public class VideoFfmpegUtils{


    /**
     * Quality on a 0 to 100 scale, turned into an ffmpeg -q:v value by qualityToQscale (80 gives
     * 3).
     */
    private static final int   COVER_MAX_SIDE_QUALITY = 80;


    /**
     * 封面最大宽高
     */
    private static final int COVER_MAX_WIDTH = 1280;
    /**
     * Bounding box for the cover; the scale filter shrinks the frame to fit inside it and keeps
     * the aspect ratio.
     */
    private static final int COVER_MAX_HEIGHT = 1280;

    /**
     * Transcode settings for the video encoder, target bitrates and encoder speed preset, passed
     * to ffmpeg verbatim.
     */
    private static final String VIDEO_CODEC = "libx264";
    private static final String AUDIO_CODEC = "aac";
    private static final String VIDEO_BITRATE = "1000k";
    private static final String AUDIO_BITRATE = "128k";
    private static final String PRESET = "fast";

    /**
     * 全局锁，对 FFmpeg 的执行串行加锁。
     */
    private static final Object LOCK = new Object();

    /**
     * Clamps to 0..100, then maps linearly with integer division: 100 gives 1, 80 gives 1 + 20/10
     * = 3 and 0 gives 11; a lower -q:v means a higher JPEG quality.
     */
    private static int qualityToQscale(int quality) {
        int q = Math.max(0, Math.min(100, quality));
        return 1 + (100 - q) / 10;
    }

    /**
     * 为给定视频路径提取一张封面位图（宽高不超过 1280）。
     *
     * @param videoPath 原始视频路径（mp4 等）
     * @return 封面 Bitmap，失败时返回 null
     */
    public static Bitmap extractCoverFrame(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        File src = new File(videoPath);
        // Missing paths and directories return null before any output directory is created.
        if (!src.exists() || !src.isFile()) {
            return null;
        }

        File outDir = new File(StoragePaths.getThumbnailDir());
        // mkdirs is tried only when the directory is absent, and failing to create it returns
        // null.
        if (!outDir.exists() && !outDir.mkdirs()) {
            return null;
        }

        int qscale = qualityToQscale(COVER_MAX_SIDE_QUALITY);
        String vf = String.format(Locale.US,
                "scale=%d:%d:force_original_aspect_ratio=decrease",
                COVER_MAX_WIDTH, COVER_MAX_HEIGHT);

        // 先尝试从 1 秒处抽帧，如果失败再退回 0 秒，兼容极短视频。
        Bitmap result = extractFrameWithFfmpeg(videoPath, outDir, "00:00:01.000", qscale, vf);
        if (result != null) {
            return result;
        }
        // The second attempt seeks to the very start and returns null if it also fails.
        return extractFrameWithFfmpeg(videoPath, outDir, "00:00:00.000", qscale, vf);
    }


    private static Bitmap extractFrameWithFfmpeg(String videoPath,
                                                 File outDir,
                                                 String seek,
                                                 int qscale,
                                                 String vf) {
        // Timestamped name in the thumbnail directory; -y lets ffmpeg overwrite a leftover file
        // with the same name.
        File cover = new File(outDir,
                "mx_video_cover_" + System.currentTimeMillis() + ".jpg");
        // Placing -ss after -i seeks in the decoded output, so the frame at the given time is
        // taken exactly at the cost of decoding up to it; -vframes 1 writes a single image.
        String[] args = new String[]{
                "-y",
                "-i", videoPath,
                "-ss", seek,
                "-vframes", "1",
                "-vf", vf,
                "-q:v", String.valueOf(qscale),
                cover.getAbsolutePath()
        };

        int rc;
        // FFmpeg.execute runs under the shared lock, so cover extraction never overlaps a
        // processVideo run.
        synchronized (LOCK) {
            MXLog.log("tus", "VideoFfmpegUtils#extractFrameWithFfmpeg start seek={} args={}", seek, java.util.Arrays.toString(args));
            rc = FFmpeg.execute(args);
            MXLog.log("tus", "VideoFfmpegUtils#extractFrameWithFfmpeg end rc={} path={}", rc, cover.getAbsolutePath());
        }
        // A zero code with no file, or a nonzero code with a partial file, both end in null, and
        // any leftover file is removed.
        if (rc != 0 || !cover.exists()) {
            if (cover.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cover.delete();
            }
            return null;
        }
        try {
            // decodeFile may return null for an unreadable image; the temp file is deleted in
            // finally in both cases, because the Bitmap does not depend on it.
            return BitmapFactory.decodeFile(cover.getAbsolutePath());
        } finally {
            if (!cover.delete()) {
                // 清理临时封面失败时，不影响后续使用，仅记录日志
                MXLog.log("tus", "VideoFfmpegUtils#extractFrameWithFfmpeg delete temp failed path={}", cover.getAbsolutePath());
            }
        }
    }

    /**
     * 从 ffprobe 的结果中填充宽高时长与音轨信息到 ProbeInfo。
     */
    private static void fillProbeInfo(MediaInformation info, ProbeInfo out) {
        if (info == null) {
            return;
        }
        // Duration is whole seconds rounded down but at least 1: "0.4" gives 1 and "12.9" gives
        // 12; text that fails to parse leaves the default 0.
        String duration = info.getDuration();
        if (!TextUtils.isEmpty(duration)) {
            try {
                double sec = Double.parseDouble(duration.trim());
                out.durationSec = (int) Math.max(1.0, Math.floor(sec));
            } catch (NumberFormatException ignored) {
            }
        }

        List<StreamInformation> streams = info.getStreams();

        if (streams == null) {
            return;
        }
        StreamInformation videoStream = null;
        // Any audio stream sets hasAudio, null entries are skipped, and only the first video
        // stream is kept.
        for (StreamInformation st : streams) {
            if (st == null) {
                continue;
            }
            if ("audio".equalsIgnoreCase(st.getType())) {
                out.hasAudio = true;
            } else if ("video".equalsIgnoreCase(st.getType()) && videoStream == null) {
                videoStream = st;
            }
        }
        if (videoStream != null) {
            out.hasVideo = true;
            // Codec, width and height are copied only when present, so missing fields keep the
            // defaults.
            if (!TextUtils.isEmpty(videoStream.getCodec())) {
                out.codecName = videoStream.getCodec();
            }
            if (videoStream.getWidth() != null) {
                out.width = videoStream.getWidth().intValue();
            }
            if (videoStream.getHeight() != null) {
                out.height = videoStream.getHeight().intValue();
            }
            // 需要做旋转兼容
            applyRotationToSize(out, videoStream);
        }
    }


    /**
     * 根据视频流中的旋转信息，调整输出宽高到“播放视角”的宽高。
     */
    private static void applyRotationToSize(ProbeInfo out, StreamInformation videoStream) {
        if (out == null || videoStream == null) {
            return;
        }
        // Unknown or zero dimensions are left as they are and never reach the rotation helper.
        if (out.width <= 0 || out.height <= 0) {
            return;
        }
        int rotation = MediaRotationUtil.getRotation(videoStream);
        // Width and height are replaced by the pair that MediaRotationUtil returns for the
        // stream's rotation.
        int[] size = MediaRotationUtil.getRotatedSize(out.width, out.height, rotation);
        out.width = size[0];
        out.height = size[1];
    }

    /**
     * 是否为 H264 编码（忽略大小写）。
     */
    private static boolean isH264Codec(String codecName) {
        if (TextUtils.isEmpty(codecName)) {
            return false;
        }
        // Only the name "h264" matches after trimming; other names such as "avc1" count as
        // non-H.264 and make processVideo transcode.
        return "h264".equalsIgnoreCase(codecName.trim());
    }

    /**
     * 使用 ffprobe 探测视频的基础信息。
     *
     * @param videoPath 视频路径（不能为 null）
     * @return 探测结果，永远不会为 null；如果探测失败，返回的对象中各字段会保持默认值
     */
    private static ProbeInfo probeMedia(String videoPath) {
        // Starts with all defaults (0, null, false), which mean unknown.
        ProbeInfo out = new ProbeInfo();

        MediaInformation info = null;
        try {
            // A thrown probe failure is logged and leaves info null, so only the codec fallback
            // below runs.
            info = FFprobe.getMediaInformation(videoPath);
        } catch (Throwable t) {
            MXLog.log("tus", "VideoFfmpegUtils#probeMedia ffprobe error path={} e={}", videoPath, t.getMessage());
        }
        if (info != null) {
            fillProbeInfo(info, out);
        }

        // 未拿到编码名时，单独探测一次编码名
        if(out.codecName == null){
            // Runs when the full probe failed or its first video stream had no codec name;
            // codecName may still end up null.
            String codec = probeVideoCodecName(videoPath);
            out.codecName = codec;
        }

        MXLog.log("tus", "VideoFfmpegUtils#probeMedia result srcPath={} outWxH={}x{} durationSec={}",
                videoPath, out.width, out.height, out.durationSec);
        return out;
    }

    /**
     * 使用 ffprobe 获取视频第一路视频流的编码名称（codec_name）。 例如：
     * <ul>
     *     <li>h264 / avc</li>
     *     <li>hevc / h265</li>
     *     <li>vp9</li>
     *     <li>...</li>
     * </ul>
     *
     * @param videoPath 本地视频文件路径（不能为 null）
     * @return  v:0 的编码名称，例如 "h264"、"hevc"、"vp9" 等；
     *           解析失败或执行失败时返回 {@code null}。
     */
    private static String probeVideoCodecName(String videoPath) {
        // "-v quiet": 关掉多余日志
        // "-select_streams v:0": 只看第一路视频流
        // "-show_entries stream=codec_name": 只输出 codec_name 字段
        // "-of default=noprint_wrappers=1:nokey=1": 纯文本输出，不带 key
        String[] args = new String[] {
                "-v", "quiet",
                "-select_streams", "v:0",
                "-show_entries", "stream=codec_name",
                "-of", "default=noprint_wrappers=1:nokey=1",
                "-i", videoPath
        };

        try {
            int rc = FFprobe.execute(args);
            if (rc != 0) {
                return null;
            }

            // Config keeps the output of the most recent command, so this read relies on no other
            // command running between the execute above and here.
            String output = Config.getLastCommandOutput();
            if (TextUtils.isEmpty(output)) {
                return null;
            }

            // ffprobe 对单路视频流一般只会输出一行，例如 "h264"
            String codecName = null;

            // trim + 按行分割，取第一行
            output = output.trim();
            // \R splits on any line-break sequence; with nokey output, the first line is the codec
            // of stream v:0.
            String[] lines = output.split("\\R");
            if (lines.length > 0) {
                codecName = lines[0].trim();
            }

            if (TextUtils.isEmpty(codecName)) {
                return null;
            }

            return codecName;
        } catch (Throwable t) {
            MXLog.log("tus", "VideoFfmpegUtils#probeVideoCodecNameOnly error path={} e={}", videoPath, t.getMessage());
            return null;
        }
    }

    /**
     * 基于给定的源视频路径做处理。</p>
     *
     * 本方法基于源视频探测的结果决定实际处理方式：<br/>
     * - 非 H264 视频：强制转码为 H264 + AAC；<br/>
     *
     *
     * 注意：耗时操作，调用方需放在子线程中调用，这里不中转线程
     */
    public static VideoResult processVideo(String videoPath) {
        // Returns null for an empty path or a missing file; otherwise a result is always returned.
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        File src = new File(videoPath);
        if (!src.exists()) {
            return null;
        }
        // Holds the shared lock for the whole probe, transcode and re-probe, so concurrent callers
        // and cover extraction wait, and the calling thread blocks.
        synchronized (LOCK) {
            return processVideoLocked(videoPath);
        }
    }

    private static VideoResult processVideoLocked(String videoPath) {
        VideoResult result = new VideoResult();
        // The path starts as the source, so a skipped or failed transcode returns the original
        // file.
        result.path = videoPath;

        MXLog.log("tus", "VideoFfmpegUtils#processVideoLocked result srcPath={}", videoPath);

        ProbeInfo srcProbe = probeMedia(videoPath);
        int inW = srcProbe.width;
        int inH = srcProbe.height;
        MXLog.log("tus", "VideoFfmpegUtils#processVideo #1 result srcPath={} outWxH={}x{}", videoPath, inW, inH);

        int durationSec = srcProbe.durationSec;
        String codec    = srcProbe.codecName;
        boolean hasAudio = srcProbe.hasAudio;

        // Duration always comes from the source probe, even after transcoding.
        result.durationSec = durationSec;

        boolean needTranscode = false;

        // 有视频流或已知宽高时才做转码相关判断，避免对纯音频或异常文件误处理
        boolean hasVideo = srcProbe.hasVideo || inW > 0 || inH > 0;

        if (hasVideo) {
            // 不是 H264 的统一转码为 H264 + AAC
            if (!isH264Codec(codec)) {
                needTranscode = true;
            }
        }

        // 尝试在源文件基础上构建处理后的输出文件
        if (needTranscode) {
            String dstDir = StoragePaths.getVideoDir();
            // Timestamped output name in the video directory; the directory is used as given.
            File dstFile = new File(dstDir, "mx_video_transcode_" + System.currentTimeMillis() + ".mp4");

            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            cmd.add("-i");
            cmd.add(videoPath);

            // 视频编码 & 码率
            cmd.add("-c:v");
            cmd.add(VIDEO_CODEC);
            cmd.add("-b:v");
            cmd.add(VIDEO_BITRATE);

            // 音频
            if (hasAudio) {
                cmd.add("-c:a");
                cmd.add(AUDIO_CODEC);
                cmd.add("-b:a");
                cmd.add(AUDIO_BITRATE);
            } else {
                cmd.add("-an");
            }

            cmd.add("-preset");
            cmd.add(PRESET);
            // +faststart moves the MP4 index to the front of the file after encoding, so playback
            // can begin before the whole file is read.
            cmd.add("-movflags");
            cmd.add("+faststart");

            cmd.add(dstFile.getAbsolutePath());

            String[] args = cmd.toArray(new String[0]);
            MXLog.log("tus", "VideoFfmpegUtils#processVideo transcode start args={}", java.util.Arrays.toString(args));
            int rc = FFmpeg.execute(args);
            MXLog.log("tus", "VideoFfmpegUtils#processVideo transcode end rc={}", rc);
            // 转码失败时沿用源视频
            if (rc != 0 || !dstFile.exists()) {
                MXLog.log("tus", "VideoFfmpegUtils#processVideo transcode failed, use original video. srcPath={}", videoPath);
                if (dstFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    dstFile.delete();
                }
            } else {
                result.path = dstFile.getAbsolutePath();
            }
        }

        // 根据当前要返回的视频路径，更新 width/height（考虑转码后的新文件）
        if (!TextUtils.isEmpty(result.path)) {
            // Re-probes the returned file, transcoded or not, and keeps the first probe's width or
            // height where the new value is not positive; a first probe of 1920x1080 and a second
            // of 0x720 give 1920x720.
            ProbeInfo p2 = probeMedia(result.path);
            int w2 = p2.width;
            int h2 = p2.height;
            if (w2 > 0) {
                inW = w2;
            }
            if (h2 > 0) {
                inH = h2;
            }
        }
        result.width = inW;
        result.height = inH;
        MXLog.log("tus", "VideoFfmpegUtils#processVideo #2 result srcPath={} outWxH={}x{} durationSec={}", videoPath, inW, result.height, result.durationSec);

        return result;
    }

    /**
     * Outcome of processVideo: the final file path, its display size after rotation and its
     * duration in whole seconds.
     */
    public static class VideoResult {
        public String path;
        public int width;
        public int height;
        public int durationSec;
        public String coverPath;
    }

    /**
     * Probe result whose defaults mean unknown; hasVideo is true only when a video stream was
     * found.
     */
    private static class ProbeInfo {
        int width;
        int height;
        int durationSec;
        String codecName;
        boolean hasAudio;
        boolean hasVideo;
    }
}
