/*
 * Makes an ImageView pannable and pinch-zoomable by driving one Matrix. onTouch feeds every event
 * to a scale detector and a gesture detector: pinches go through zoom, drags translate the matrix,
 * and apply pushes the matrix to the view and reports the mapped picture bounds. setWidth and
 * setHeight must come before fitWidth, because both the base scale and the tap rectangle are
 * computed from the picture size.
 */
package com.nornedex.care.utils.icon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上拖动、双指缩放和单击：图片按矩阵显示，矩阵变化与单击位置回调给界面
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		/** x、y为点击处在图片宽、高上的比例（0~1） */
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_ZOOM = 4f;

	private final Context context;
	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * Picture size in pixels; both start at 0, so the display rect stays empty until they are set.
	 */
	private int width, height;
	private float baseScale = 1f;
	private OnMatrixChangedListener matrixChangeListener;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A drag during a pinch is ignored, so the two gestures do not both move the
				// picture.
				if (!scaleDetector.isInProgress()) {
					matrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// Taps outside the shown picture are dropped; for a tap 50px right of the left
				// edge of a 200px-wide rect, x is 0.25.
				if (photoTapListener != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
							(e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
	}

	/** 图片的像素高 */
	public void setHeight(int height) {
		this.height = height;
	}

	/** 图片的像素宽 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		matrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** 图片宽度适配视图宽度，竖直居中 */
	public void fitWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Falls back to the screen size while the view is not yet laid out and reports 0.
		int viewWidth = imageView.getWidth() > 0 ? imageView.getWidth() : dm.widthPixels;
		int viewHeight = imageView.getHeight() > 0 ? imageView.getHeight() : dm.heightPixels;
		// For example, a 1080px view and a 540px picture give baseScale 2; a width of 0 keeps
		// scale 1.
		baseScale = width > 0 ? (float) viewWidth / width : 1f;
		matrix.setScale(baseScale, baseScale);
		matrix.postTranslate(0, (viewHeight - height * baseScale) / 2);
		apply();
	}

	private void zoom(float factor, float focusX, float focusY) {
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		// Clamps the scale to the range baseScale to four times baseScale; with base 1, current
		// 3.5 and factor 1.5, the 5.25 result is clamped to 4, so postScale applies 4/3.5, about
		// 1.14.
		float target = Math.max(baseScale, Math.min(scale * factor, baseScale * MAX_ZOOM));
		matrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	private RectF getDisplayRect() {
		RectF rect = new RectF(0, 0, width, height);
		matrix.mapRect(rect);
		return rect;
	}

	private void apply() {
		imageView.setImageMatrix(matrix);
		if (matrixChangeListener != null) {
			matrixChangeListener.onMatrixChanged(getDisplayRect());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
