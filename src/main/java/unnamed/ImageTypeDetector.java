package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片类型检测器
 * <p>
 * 提供图片格式检测功能
 * <p>
 * 支持检测的格式：
 * - GIF动画图片
 * - Animated WebP动画图片
 * - 静态WebP图片
 * 其他格式均视为静态图片
 */
public final class ImageTypeDetector {

    /**
     * 未知图片格式
     */
    public static final int UNKNOWN = 0;
    /**
     * GIF动画图片格式
     */
    public static final int GIF = 1;
    /**
     * Animated WebP动画图片格式
     */
    public static final int ANIMATED_WEBP = 2;
    /**
     * 静态WebP图片格式
     */
    public static final int STILL_WEBP = 3;

    /**
     * 默认图片类型
     */
    private static final int DEFAULT_FORMAT = ANIMATED_WEBP;

    private ImageTypeDetector() {
        // 工具类，禁止实例化
    }

    /**
     * 检测图片格式
     * <p>
     * 通过读取文件头信息来判断图片格式，支持GIF、WebP动画和静态WebP的检测
     *
     * @param file 要检测的图片文件
     * @return 图片格式常量 (UNKNOWN/GIF/ANIMATED_WEBP/STILL_WEBP)
     */
    public static int detectFormat(File file) {
        int format = UNKNOWN;

        try (FileInputStream fis = new FileInputStream(file)) {
            // Only the first 20 bytes are read; every index checked below is under 17.
            final byte[] buffer = new byte[20];
            int read = fis.read(buffer);

            // Each read-length guard keeps the checks off unread buffer bytes: 3 covers indices
            // 0–2, 12 covers 0–11, and 17 covers index 16.
            if (read >= 3 && isGif(buffer)) {
                format = GIF;
            } else if (read >= 12 && isWebp(buffer)) {
                // 检查是否为动画WebP：需要进一步检查VP8X chunk的标志位
                if (read >= 17 && isExtendedWebp(buffer)) {
                    // 检查 VP8X 标志位中的动画标志
                    boolean isAnimated = (buffer[16] & 0x02) != 0;
                    // Bit 0x02 of byte 16 decides animated versus still; other bits are ignored.
                    format = isAnimated ? ANIMATED_WEBP : STILL_WEBP;
                } else {
                    // A file that matches isWebp but not isExtendedWebp, or that read fewer than
                    // 17 bytes, is reported as STILL_WEBP.
                    format = STILL_WEBP;
                }
            }

        } catch (IOException ignored) {
        }

        return format;
    }

    /**
     * 获取图片格式的字符串描述
     *
     * @param format 图片格式常量
     * @return 格式的字符串描述
     */
    public static String getFormatName(int format) {
        // UNKNOWN and any unlisted value both report "STILL_IMAGE".
        switch (format) {
            case GIF:
                return "GIF";
            case ANIMATED_WEBP:
                return "ANIMATED_WEBP";
            case STILL_WEBP:
                return "STILL_WEBP";
            case UNKNOWN:
            default:
                return "STILL_IMAGE";
        }
    }

    /**
     * 检查字节数组是否包含扩展WebP标识
     *
     * @param byteData 字节数组
     * @return true表示包含VP8X标识
     */
    private static boolean isExtendedWebp(byte[] byteData) {
        return byteData[12] == 0x56 && byteData[13] == 0x50 && byteData[14] == 0x38 && byteData[15] == 0x58; // VP8X标识
    }

    /**
     * 检查字节数组是否为GIF格式
     *
     * @param byteData 字节数组
     * @return true表示为GIF格式
     */
    private static boolean isGif(byte[] byteData) {
        return byteData[0] == 0x47 && byteData[1] == 0x49 && byteData[2] == 0x46; // GIF标识
    }

    /**
     * 检查字节数组是否为WebP格式
     *
     * @param byteData 字节数组
     * @return true表示为WebP格式
     */
    private static boolean isWebp(byte[] byteData) {
        return byteData[0] == 0x52 && byteData[1] == 0x49 &&
               byteData[2] == 0x46 && byteData[3] == 0x46 && byteData[8] == 0x57 && byteData[9] == 0x45 && byteData[10] == 0x42 && byteData[11] == 0x50; // WebP标识
    }
}
