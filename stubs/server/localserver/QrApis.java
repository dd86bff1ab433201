/*
 * Stand-in for the app's own server (not available): the QR code job. The signed-in user's
 * add-friend code (GET /qr_add_friend/get_qrcode) is a PNG QR code of the link that opens the
 * user's profile in the app (native://showUser?<id>), drawn with zxing. Registered on LocalServer at
 * its start.
 */
package localserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class QrApis {
    private QrApis() {
    }

    static void register(LocalServer server) {
        server.serve("GET /qr_add_friend/get_qrcode", call ->
                call.raw(png("native://showUser?" + call.session.user.getIntValue("id")), "image/png"));
    }

    /** The text as a QR code: a 240 px PNG drawn with zxing. */
    static byte[] png(String text) {
        try {
            BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) {
                    image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
