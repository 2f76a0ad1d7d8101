package com.co.garridor.sdk.a;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 중심점 기준 회전 애니메이션
 *
 */
public class RotateAroundCenterAnimation extends Animation {
	/**
	 * These are used as given with no pivot type to resolve, so the centre is in absolute pixels
	 * of the transformed view.
	 */
	private final float degrees;
	private final float centerX;
	private final float centerY;

	/********************************
	 * @param degrees 회전 각도(0 -> degrees)
	 * @param centerX 회전 중심 x
	 * @param centerY 회전 중심 y
	 ********************************/
	public RotateAroundCenterAnimation(float degrees, float centerX, float centerY) {
		this.degrees = degrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	/**
	 * The start angle is always 0. With degrees 90, the view stands at 45 degrees when
	 * interpolatedTime is 0.5.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle grows with the interpolated time, always about the same centre.
		t.getMatrix().setRotate(degrees * interpolatedTime, centerX, centerY);
	}
}
