package com.lanviro.MusicTimerWidget.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 아이콘 비트맵을 그대로 그리는 Drawable. Its intrinsic size is the bitmap's, so the list icon
 * keeps the size ProgressActivity drew it at.
 */
public class FastBitmapDrawable extends Drawable {

	private Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// 비트맵 전체를 bounds에 맞춰 그린다.
		canvas.drawBitmap(mBitmap, null, getBounds(), null);
	}

	@Override
	public int getIntrinsicWidth() {
		// The bitmap is read on every call, so it must stay valid while the drawable is in use.
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public int getOpacity() {
		// The bitmap may have transparent pixels, so the drawable is not reported as opaque.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Alpha and colour filters are ignored, since draw always passes a null paint.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
