// Stand-in for cn.jarlen.photoedit (not served): sets up a drawing board on an image, chooses its
// pen, and returns the drawn image.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

public class a {
    private final DrawingBoardView board;

    public a(Context context, DrawingBoardView board, Bitmap background) {
        this.board = board;
        board.setBoardBitmap(background);
    }

    /** Sets the pen: its stroke is as wide as the brush bitmap, in the given colour. */
    public void c(DrawAttribute.DrawStatus status, Bitmap brush, int color) {
        Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeCap(Paint.Cap.ROUND);
        pen.setStrokeJoin(Paint.Join.ROUND);
        pen.setColor(color);
        pen.setStrokeWidth(brush != null ? brush.getWidth() : 10);
        board.setPen(pen);
    }

    /** The image with everything drawn on it. */
    public Bitmap a() {
        return board.getBoardBitmap();
    }
}
