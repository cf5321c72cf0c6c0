/*
 * A vertical picker that draws the adapter's item views around currentItem and moves them by
 * dragging. Each touch move adds to offset through scrollBy, which steps currentItem whenever the
 * offset passes half a row; on release offset returns to 0, so the centre row holds the choice.
 * onMeasure takes itemHeight from the adapter's first item and makes the height visibleItems rows.
 */
package com.nornedex.care.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nornedex.care.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：画出适配器中可见的几项，手指拖动滚动，松手后停在中间那一项
 */
public class WheelView extends View {

	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Pixel shift of the rows from rest, kept within half a row by scrollBy; a positive value
	 * moves the rows down.
	 */
	private float offset;
	private int itemHeight = 1;
	private float lastY;
	private boolean scrolling;
	/**
	 * Item views cached per drawn slot and handed back to the adapter to reuse; onDraw resizes the
	 * array.
	 */
	private View[] itemViews = new View[0];
	private final Paint linePaint = new Paint();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		linePaint.setColor(0xFF999999);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		itemViews = new View[itemViews.length];
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or no items, count minus 1 is -1, so the result is 0.
		currentItem = Math.max(0, Math.min(index, count - 1));
		offset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int measureItemHeight() {
		// At least 36dp, or the first item's unconstrained height if that is taller; every row is
		// drawn at this height.
		int min = (int) (36 * getResources().getDisplayMetrics().density);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return min;
		}
		View v = adapter.getItem(0, null, null);
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return Math.max(min, v.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (60 * getResources().getDisplayMetrics().density);
		itemHeight = measureItemHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	/** 第index项（可越界）的视图，不循环时越界返回null */
	private View getItemView(int slot, int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps negative indexes too: index -1 with 10 items gives (-1 % 10 + 10) % 10 = 9.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		itemViews[slot] = adapter.getItem(index, itemViews[slot], null);
		return itemViews[slot];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = itemHeight;
		int w = getWidth();
		// One extra row beyond the visible ones on each side, so rows sliding in during a drag are
		// already drawn; 5 visible items give half 3 and 7 slots.
		int half = visibleItems / 2 + 1;
		if (itemViews.length != 2 * half + 1) {
			itemViews = new View[2 * half + 1];
		}
		float centerTop = (getHeight() - h) / 2f;
		for (int i = -half; i <= half; i++) {
			View v = getItemView(i + half, currentItem + i);
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, centerTop + i * h + offset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, w, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, w, centerTop + h, linePaint);
	}

	/** 拖动dy像素；过了半项就换中间项，不循环时停在两端 */
	private void scrollBy(float dy) {
		int h = itemHeight;
		int count = adapter.getItemsCount();
		offset += dy;
		// Dragging down past half a row selects the previous item and takes one row off offset,
		// e.g. itemHeight 100 and offset 130 leave offset 30; at item 0 of a non-cyclic wheel,
		// offset is held at half a row instead.
		while (offset > h / 2f) {
			if (!cyclic && currentItem == 0) {
				offset = h / 2f;
				break;
			}
			currentItem = (currentItem - 1 + count) % count;
			offset -= h;
		}
		while (offset < -h / 2f) {
			if (!cyclic && currentItem == count - 1) {
				offset = -h / 2f;
				break;
			}
			currentItem = (currentItem + 1) % count;
			offset += h;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps back to the centre row with no animation, so the choice is whatever
			// currentItem holds at release.
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
