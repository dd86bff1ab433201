/*
 * parse checks SCAN_FORMATS before SCAN_MODE, so when both are present the mode is ignored. Each
 * call returns a new Vector, so a caller can change the result without touching the shared lists.
 */
package com.welbefen.kit.internal.qr;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

/**
 * The bar code formats a scan request (action com.google.zxing.client.android.SCAN) asks for:
 * the comma-separated "SCAN_FORMATS" extra, else the "SCAN_MODE" extra; null means all formats.
 */
final class DecodeFormatParser {

    private static final Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<>(Arrays.asList(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14));
    /**
     * The 1-D set is the five product formats plus Code 39, Code 93, Code 128 and ITF, nine in
     * all.
     */
    private static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<>(PRODUCT_FORMATS);

    static {
        ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(BarcodeFormat.ITF);
    }

    private DecodeFormatParser() {
    }

    static Vector<BarcodeFormat> parse(Intent intent) {
        String formats = intent.getStringExtra("SCAN_FORMATS");
        if (formats != null) {
            Vector<BarcodeFormat> result = new Vector<>();
            // After trimming, names must match BarcodeFormat constants exactly: "QR_CODE, EAN_13"
            // gives two formats, while "qr_code" is skipped.
            for (String name : formats.split(",")) {
                try {
                    result.add(BarcodeFormat.valueOf(name.trim()));
                } catch (IllegalArgumentException ignored) {
                    // unknown names are skipped
                }
            }
            // When no name is known the result is null rather than an empty Vector, and SCAN_MODE
            // is not looked at.
            return result.isEmpty() ? null : result;
        }
        String mode = intent.getStringExtra("SCAN_MODE");
        if ("PRODUCT_MODE".equals(mode)) {
            return new Vector<>(PRODUCT_FORMATS);
        } else if ("ONE_D_MODE".equals(mode)) {
            return new Vector<>(ONE_D_FORMATS);
        } else if ("QR_CODE_MODE".equals(mode)) {
            return new Vector<>(Arrays.asList(BarcodeFormat.QR_CODE));
        } else if ("DATA_MATRIX_MODE".equals(mode)) {
            return new Vector<>(Arrays.asList(BarcodeFormat.DATA_MATRIX));
        }
        return null;
    }
}
