/*
 * Makes a same-size ARGB_8888 copy of a bitmap with rounded corners by drawing a rounded mask,
 * then painting the source through it.
 */
package kr.co.telviren.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/** 이미지 가공 */
public class ImageHelper {
	/**
	 * Corner radius in pixels, used for both the x and y radius.
	 */
	private static final float ROUND_PX = 10;

	/** 모서리를 둥글게 한 비트맵 (null 이면 null) */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Starts fully transparent so the cut corners stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, ROUND_PX, ROUND_PX, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, trimming the corners.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
