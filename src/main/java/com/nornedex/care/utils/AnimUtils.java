/*
 * Two view animations. shakeAnim moves a view sideways and back in five cycles over half a second.
 * applyRotation flips an ImageView about its vertical centre line in two 250 ms halves using
 * Rotate3d, an Animation that turns a Camera about the Y axis on each frame. The first half turns
 * from start to end, the image is swapped when it ends, and the second half turns from the
 * mirrored angle back to start.
 */
package com.nornedex.care.utils;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 动画工具：输入有误时的左右抖动，图片绕Y轴翻转换图
 */
public class AnimUtils {

	/** 左右抖动几下 */
	public static void shakeAnim(Context context, View view) {
		Animation shake = new TranslateAnimation(0, SmartScale.dipTOPx(context, 8), 0, 0);
		// CycleInterpolator(5) runs five sine cycles, so the offset swings between -8dp and +8dp
		// and ends at zero.
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(500);
		view.startAnimation(shake);
	}

	/**
	 * 绕Y轴从start转到end（如0到90度，图片侧立看不见），换成resId的图后再转回来
	 */
	public static void applyRotation(Context context, final float start, final float end,
			final int resId, final ImageView view) {
		// The centre is read when the call is made, so the view should already be laid out; before
		// layout both values are 0 and the turn pivots on the top-left corner.
		final float centerX = view.getWidth() / 2f;
		final float centerY = view.getHeight() / 2f;
		Rotate3d first = new Rotate3d(start, end, centerX, centerY);
		first.setDuration(250);
		first.setInterpolator(new AccelerateInterpolator());
		first.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setImageResource(resId);
				// Example: start 0 and end 90 make the second half run from -90 to 0, so the new
				// image comes in edge-on from the other side and ends facing front.
				Rotate3d second = new Rotate3d(2 * start - end, start, centerX, centerY);
				second.setDuration(250);
				second.setInterpolator(new DecelerateInterpolator());
				view.startAnimation(second);
			}
		});
		view.startAnimation(first);
	}

	private static class Rotate3d extends Animation {
		private final float from, to, centerX, centerY;
		private Camera camera;

		Rotate3d(float from, float to, float centerX, float centerY) {
			this.from = from;
			this.to = to;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is made here so it exists before the first applyTransformation call.
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			// save and restore keep each frame's rotation from adding to the previous frame's.
			camera.save();
			camera.rotateY(from + (to - from) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// Shifting by the centre before and back after the camera matrix makes the turn pivot
			// on the centre instead of the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
