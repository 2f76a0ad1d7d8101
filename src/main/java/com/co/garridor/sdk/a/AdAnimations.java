/*
 * Builds a paired enter and exit animation for an ad, choosing at random among a horizontal slide,
 * a vertical slide, a rotation and a scale, each mixed with a fade. createAnimation picks a branch
 * from DeviceInfo.randomIndex(3) and fills an AdHelper's inAnimation and outAnimation. If any step
 * throws, it falls back to the slide-in-from-right and bounce-slide-out pair. The rotate and scale
 * styles pivot on the centre of the given width and height, and getScreenSize supplies these when
 * either is zero. Every set is built with shared interpolation off, so each child keeps its own
 * interpolator and duration.
 */
package com.co.garridor.sdk.a;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.co.garridor.sdk.g.ScreenSize;
import com.co.garridor.sdk.i.DeviceInfo;

/**
 * 애니메이션 처리
 *
 */
public final class AdAnimations extends Animation {
	/**
	 * Returns a helper holding one entering and one exiting animation; width and height are pixel
	 * sizes used only by the rotate and scale styles to place their pivot point.
	 */
	public static AdHelper createAnimation(Context context, int width, int height) {
		AdHelper helper = new AdHelper();
		
		try {
			// Each handled value selects one style pair; a value matching no branch leaves the
			// helper's animations as the new AdHelper set them.
			int index = DeviceInfo.randomIndex(3);
			
			if(index==0) {
				helper.inAnimation = createSlideInFromRight();
				helper.outAnimation = createBounceSlideOut();
			} else if(index==1) {
				AnimationSet inAnimation = new AnimationSet(false);
				// Index 1 enters from below: Y moves from one full parent height down (1f) to its
				// resting place (0f), while X stays at 0 and alpha rises over the same 300 ms.
				Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
				slide.setDuration(300);
				slide.setInterpolator(new AccelerateInterpolator());
				
				Animation alpha = new AlphaAnimation(0f, 1f);
				alpha.setDuration(300);
				
				inAnimation.addAnimation(slide);
				inAnimation.addAnimation(alpha);
				helper.inAnimation = inAnimation;
				
				AnimationSet outAnimation = new AnimationSet(false);
				// The exit keeps moving upward, from 0 to minus one parent height, so the view
				// leaves through the top as it fades out.
				slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f);
				slide.setDuration(300);
				slide.setInterpolator(new AccelerateInterpolator());

				alpha = new AlphaAnimation(1f, 0f);
				alpha.setDuration(300);

				outAnimation.addAnimation(slide);
				outAnimation.addAnimation(alpha);
				helper.outAnimation = outAnimation;				
			} else if(index==2) {
				// 회전
				if (width == 0 || height == 0) {
					ScreenSize screenSize = getScreenSize(context);
					
					width = screenSize.getWidth();
					height = screenSize.getHeight();
				}

				// Type 1 fades in with a 180 degree turn and type 2 fades out with a 90 degree
				// turn, both about the centre point.
				helper.inAnimation = createRotateFade(1, width, height, 180.0f);
				helper.outAnimation = createRotateFade(2, width, height, 90.0f);
			} else if(index==3) {	
				if (width == 0 || height == 0) {
					ScreenSize screenSize = getScreenSize(context);
					
					width = screenSize.getWidth();
					height = screenSize.getHeight();
				}

				helper.inAnimation = createScaleFade(1, width, height);
				helper.outAnimation = createScaleFade(2, width, height);				
			}
		} catch(Exception e) {
			// An exception from the chosen branch, such as from the screen lookup, lands here, so
			// a failing branch still yields the slide pair.
			e.printStackTrace();
			
			helper.inAnimation = createSlideInFromRight();
			helper.outAnimation = createBounceSlideOut();
		}
		
		return helper;
	}
	
	/********************************
	 * 현재 스크린 사이즈 구하기 
	 * @param context Context
	 * @return
	 ********************************/
	private static ScreenSize getScreenSize(Context context) {
		// If the lookup throws, the size comes back as constructed, without either value set here.
		ScreenSize size = new ScreenSize();
		
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			wm.getDefaultDisplay().getMetrics(dm);

			// Width is the full display width in pixels, but height is fixed at 50 dp converted to
			// pixels rather than the display height.
			size.setWidth(dm.widthPixels);
			size.setHeight(AdHelper.dpToPx(context, 50));
		} catch (Exception e) {
			
		}
		
		return size;
	}	
	
	/********************************
	 * SlideInFromRight Animation
	 * @return AnimationSet
	 ********************************/
	public static AnimationSet createSlideInFromRight() {
		AnimationSet inAnimation = new AnimationSet(false);
		// X starts one parent width to the right (1f) and ends at 0, with no Y movement, while
		// alpha rises from 0 to 1 over the same 300 ms.
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		slide.setDuration(300);
		
		Animation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(300);
		
		inAnimation.addAnimation(alpha);
		inAnimation.addAnimation(slide);

		return inAnimation;
	}

	/********************************
	 * SlideOutToRight Animation
	 * @return AnimationSet
	 ********************************/	
	public static AnimationSet createSlideOutToRight() {
		AnimationSet outAnimation = new AnimationSet(false);
		// This mirrors the slide-in: X goes from 0 to one parent width right while the view fades
		// out.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		slide.setDuration(300);
		
		Animation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(300);
		
		outAnimation.addAnimation(alpha);
		outAnimation.addAnimation(slide);

		return outAnimation;
	}
	
	/********************************
	 * BounceSlideOut Animation
	 * @return AnimationSet
	 ********************************/	
	private static AnimationSet createBounceSlideOut() {
		AnimationSet outAnimation = new AnimationSet(false);
		outAnimation.setInterpolator(new BounceInterpolator());
		// This moves left, from 0 to minus one parent width, unlike createSlideOutToRight, which
		// moves right.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		slide.setDuration(300);
		
		Animation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(300);
		
		outAnimation.addAnimation(alpha);
		outAnimation.addAnimation(slide);

		return outAnimation;
	}
	
	/********************************
	 * 회전 애니메이션
	 * @param type
	 * @param width
	 * @param height
	 * @param rotate
	 * @return
	 ********************************/
	private static AnimationSet createRotateFade(int type, int width, int height, float rotate) {
		AnimationSet set = new AnimationSet(false);
		// The pivot is given in pixels at half width and half height; for a 1080 by 150 area it is
		// (540, 75).
		RotateAroundCenterAnimation rotation = new RotateAroundCenterAnimation(rotate, width / 2f, height / 2f);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		
		rotation.setInterpolator(new AccelerateInterpolator());
		
		Animation alpha;
		
		// Type 1 fades in from 0 to 1; any other type, including 2, fades out.
		if(type==1)
			alpha = new AlphaAnimation(0f, 1f);
		else
			alpha = new AlphaAnimation(1f, 0f);
		
		// The fade and the rotation both last 500 ms, so they finish together.
		alpha.setDuration(500);
		
		set.addAnimation(rotation);
		set.addAnimation(alpha);
		
		return set;
	}
	
	/********************************
	 * Scale 애니메이션
	 * @param type
	 * @param width
	 * @param height
	 * @return
	 ********************************/
	private static AnimationSet createScaleFade(int type, int width, int height){
		AnimationSet set = new AnimationSet(false);
		Animation alpha;
		
		if(type==1)
			alpha = new AlphaAnimation(0f, 1f);
		else
			alpha = new AlphaAnimation(1f, 0f);
		
		ScaleAnimation scale;
		
		// An entering view grows from 80% to full size and a leaving view shrinks from full size
		// to 80%, both about the pixel centre point.
		if(type==1)	// in
			scale = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, width / 2f, height / 2f);
		else
			scale = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, width / 2f, height / 2f);
		
		scale.setDuration(500);
		scale.setInterpolator(new AnticipateOvershootInterpolator());
		
		// The fade lasts 300 ms while the scale lasts 500 ms, so the view is fully faded in or out
		// before the overshooting scale settles.
		alpha.setDuration(300);
		
		set.addAnimation(scale);
		set.addAnimation(alpha);
		
		return set;
	}
}
