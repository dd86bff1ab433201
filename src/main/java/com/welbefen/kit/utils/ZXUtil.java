/*
 * Encodes text into a square black-and-white QR bitmap, optionally with a centered logo, and
 * decodes text back from a bitmap using ZXing. Encoding copies ZXing's bit matrix into pixels one
 * by one, then passes the bitmap to addLogo, which draws onto a fresh ARGB_8888 copy. Decoding
 * reads the bitmap's pixels into one luminance source and tries up to three binarizations in turn,
 * returning the first text found. Every decode attempt shares the static hints map HINTS.
 */
package com.welbefen.kit.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZXUtil {

    /**
     * Shared decode hints, filled once in the static block and passed to every decode attempt in
     * identifyQRCodeImage; being a public mutable map, a change made anywhere affects all later
     * decodes.
     */
    public static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);
    static {
        List<BarcodeFormat> allFormats = new ArrayList<>();
        allFormats.add(BarcodeFormat.AZTEC);
        allFormats.add(BarcodeFormat.CODABAR);
        allFormats.add(BarcodeFormat.CODE_39);
        allFormats.add(BarcodeFormat.CODE_93);
        allFormats.add(BarcodeFormat.CODE_128);
        allFormats.add(BarcodeFormat.DATA_MATRIX);
        allFormats.add(BarcodeFormat.EAN_8);
        allFormats.add(BarcodeFormat.EAN_13);
        allFormats.add(BarcodeFormat.ITF);
        allFormats.add(BarcodeFormat.MAXICODE);
        allFormats.add(BarcodeFormat.PDF_417);
        allFormats.add(BarcodeFormat.QR_CODE);
        allFormats.add(BarcodeFormat.RSS_14);
        allFormats.add(BarcodeFormat.RSS_EXPANDED);
        allFormats.add(BarcodeFormat.UPC_A);
        allFormats.add(BarcodeFormat.UPC_E);
        allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        HINTS.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        // CHARACTER_SET tells the reader how to turn byte-mode payloads into text, matching the
        // utf-8 that createQRImage encodes with.
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    /**
     * Returns a new bitmap with the logo drawn in the center at one fifth of the code's width.
     * Returns null when bmp is null, when bmp has zero width or height, or when drawing throws.
     * Returns bmp itself when the logo is null or has zero size.
     */
    private static Bitmap addLogo(Bitmap bmp, Bitmap logo) {
        if (bmp == null) {
            return null;
        }

        if (logo == null) {
            return bmp;
        }

        // 原始大小
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (bmpWidth == 0 || bmpHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bmp;
        }

        // logo大小为二维码整体大小的1/5
        float scaleFactor = bmpWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // The code is drawn first at identity scale, so only the logo is affected by the scale
            // applied next.
            canvas.drawBitmap(bmp, 0, 0, null);
            // The canvas is scaled about its center and the logo is drawn at its unscaled centered
            // offset, so it lands in the middle at the scaled size. For example, a 500-pixel code
            // with a 250-pixel logo gives a factor of 0.4 and a logo 100 pixels wide, with the
            // aspect ratio kept.
            canvas.scale(scaleFactor, scaleFactor, bmpWidth / 2, bmpHeight / 2);
            canvas.drawBitmap(logo, (bmpWidth - logoWidth) / 2, (bmpHeight - logoHeight) / 2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    /**
     * 生成二维码
     *
     * @param content
     *            内容
     * @param widthAndHeight
     *            宽高
     * @param logo
     *            二维码中的logo图片
     * @return 二维码图片，生成失败时为null
     */
    public static Bitmap createQRImage(String content, int widthAndHeight, Bitmap logo) throws WriterException {
        // A WriterException from encode is caught and logged here, so callers get null instead of
        // the declared exception; other runtime exceptions are not caught.
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets roughly 30% of the codewords be recovered, which leaves room for the
            // logo that addLogo paints over the center.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
            // Row-major ARGB buffer: pixel (x, y) is at index y * widthAndHeight + x, so with a
            // size of 200 the point (3, 2) is at index 403. Set bits become opaque black and clear
            // bits become opaque white.
            int[] pixels = new int[widthAndHeight * widthAndHeight];
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthAndHeight + x] = 0xff000000;
                    } else {
                        pixels[y * widthAndHeight + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
            if (logo != null) {
                // addLogo can return null if drawing fails, and that null goes straight back to
                // the caller.
                bitmap = addLogo(bitmap, logo);
            }
            return bitmap;
        } catch (WriterException e) {
            MXLog.e("mx_app_warning", e);
        }
        return null;
    }

    /**
     * 识别二维码图像
     *
     * @param scanBitmap
     *            带有二维码图像的bitmap
     * @return 识别出的文本，识别失败时为null
     */
    public static String identifyQRCodeImage(Bitmap scanBitmap) {
        // Declared outside the try so the fallback attempts can reuse the same luminance source
        // and check whether an earlier attempt succeeded.
        LuminanceSource source = null;
        Result result = null;
        try {
            // 获得像素数组
            int width = scanBitmap.getWidth();
            int height = scanBitmap.getHeight();
            int[] pixels = new int[width * height];
            scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);

            // The first attempt uses HybridBinarizer, which thresholds locally. Any exception,
            // such as a null bitmap or a code that cannot be found, drops to the catch and falls
            // through to the fallbacks.
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallbacks run only when a source was built, so a null bitmap ends with null at once.
        // GlobalHistogramBinarizer uses one global threshold and can succeed where the local one
        // failed.
        if (result == null && source != null) {
            try {
                // 再尝试GlobalHistogramBinarizer
                result = new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), HINTS);
                return result.getText();
            } catch (Throwable decodeError) {
                try {
                    MXLog.e("mx_app_warning", decodeError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (result == null && source != null) {
            try {
                // 再使用HybridBinarizer的反色
                result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source.invert())), HINTS);
                return result.getText();
            } catch (Throwable decodeError) {
                try {
                    MXLog.e("mx_app_warning", decodeError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when every attempt fails or no source could be built.
        return null;
    }
}
