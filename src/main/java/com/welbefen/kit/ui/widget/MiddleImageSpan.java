package com.welbefen.kit.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/***
 * 自定义垂直居中的ImageSpan
 * 因为原生的 ImageSpan 提供的文字垂直对齐方式都是根据图片的某一边来对齐的，
 * 并不是按照文字所在行的中间来对齐，因此继承 ImageSpan 并重写 draw 方法：
 * 以基线 y 加上字体 ascent 与 descent 的平均值作为文字的中线，
 * 再减去图片高度的一半即可得到 transY 的值。
 */

public class MiddleImageSpan extends ImageSpan {

	public MiddleImageSpan(Drawable b) {
		super(b);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text,
					 int start, int end, float x,
					 int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// y is the baseline and ascent is negative. Example: y 100, ascent -30, descent 10 and
		// bounds bottom 20 give 180 / 2 - 10 = 80.
		int transY = ((y + fm.descent + y + fm.ascent) / 2)
				- b.getBounds().bottom / 2;// 计算y方向的位移
		// Save and restore keep the translation from affecting later drawing.
		canvas.save();
		canvas.translate(x, transY);// 绘制图片位移一段距离
		b.draw(canvas);
		canvas.restore();
	}
}
