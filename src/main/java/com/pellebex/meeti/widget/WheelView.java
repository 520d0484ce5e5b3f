/*
 * Draws the five visible rows around currentItem, plus one more on each side, shifted by
 * scrollingOffset; the turn is kept as that pair. Every change goes through doScroll, which folds
 * whole items of offset into currentItem and clamps at the ends. Drags call doScroll directly,
 * while flings and snaps run the Scroller, which the animation runnable polls on the Handler every
 * FRAME_DELAY ms, passing each frame's change to doScroll. A finished fling starts justify, and a
 * finished snap calls finishScrolling, which zeroes the offset and tells the listeners;
 * isScrollingPerformed keeps the started and finished calls paired.
 */
package com.pellebex.meeti.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.pellebex.meeti.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷轮: a vertical picker. It shows the items of its WheelAdapter with the current item in the
 * middle. Dragging and flinging turn it; when it stops it snaps to the item in the middle, which
 * becomes the current item. The scrolling listeners hear when a turn starts and when it is over.
 * The current item is always an index of the adapter (0 when it has no items).
 */
public class WheelView extends View {

	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 动画一帧的间隔 */
	private static final int FRAME_DELAY = 16;
	/**
	 * Length in milliseconds of the snap scroll that justify starts.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/** How far the items are moved down from their places, less than one item. */
	private int scrollingOffset = 0;
	/**
	 * Set by the first move and cleared only in finishScrolling, so each onScrollingStarted gets
	 * one onScrollingFinished.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Tells the animation whether the running scroll is a snap, which finishes on its end, or a
	 * fling, which snaps on its end.
	 */
	private boolean justifying = false;

	private float lastTouchY;
	/**
	 * Scroller position at the previous frame; each run starts the scroller at 0, so this is reset
	 * with it.
	 */
	private int lastScrollerY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	/**
	 * Created on the constructing thread, so the animation runs on that thread's looper.
	 */
	private Handler handler = new Handler();

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint linePaint;
	private int itemHeight;

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		// A row is twice the text size; rows, the middle band and the fling range all use it.
		itemHeight = (int) (textSize * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// Keeps currentItem inside the new adapter: item 9 with 4 items becomes 3, and no items
		// gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		if (index != currentItem || scrollingOffset != 0) {
			currentItem = index;
			scrollingOffset = 0;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Wide enough for the longest item in wide (Chinese) characters.
		int width = (int) (Math.max(maxLength, 0) * currentPaint.measureText("国"))
				+ itemHeight + getPaddingLeft() + getPaddingRight();
		// Five rows tall, so the current row sits in the middle one.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		int count = getItemsCount();
		// half is 3: one row past the visible five on each side, so a row sliding in is already
		// drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = (i == 0) ? currentPaint : itemPaint;
			// Example: itemHeight 100, offset 30, i = -1 puts the row 70 above the centre; rows
			// slide down as the offset grows.
			float y = centerY + i * itemHeight + scrollingOffset;
			// Subtracting the mean of ascent and descent centres the glyphs vertically on y.
			canvas.drawText(text, centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items every touch is swallowed, so doScroll never runs with a count of 0.
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// a touch stops the wheel where it is
			scroller.forceFinished(true);
			// Removing the runnable and clearing justifying keeps the stopped turn from resuming
			// or finishing; isScrollingPerformed stays set, so the up that follows snaps the
			// wheel.
			handler.removeCallbacks(animation);
			justifying = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			// Only whole pixels move the wheel; lastTouchY advances by the same whole delta, so
			// the fraction carries into the next move.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A touch that neither moved nor interrupted a turn changes nothing.
			if (isScrollingPerformed) {
				if (Math.abs(velocity) > minFlingVelocity) {
					fling(velocity);
				} else {
					justify();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (down is positive); every whole item passed changes the
	 * current item. The wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		// Example: itemHeight 100, currentItem 5, offset 30 plus delta 150 gives 180, passed 1,
		// item 4, offset 80; an offset of -250 gives passed -2, item 7, offset -50.
		int passed = scrollingOffset / itemHeight;
		int position = currentItem - passed;
		// At the ends passed is cut to the items really left: item 1 with passed 3 becomes passed
		// 1 and item 0.
		if (position < 0) {
			passed = currentItem;
			position = 0;
		} else if (position >= count) {
			passed = currentItem - count + 1;
			position = count - 1;
		}
		currentItem = position;
		scrollingOffset -= passed * itemHeight;
		// Offset past the first or last item is dropped, so the wheel cannot be pulled beyond its
		// ends.
		if ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	private void fling(int velocity) {
		// The fling may travel at most one item height per item either way, in scroller units that
		// start at 0.
		int maxDistance = itemHeight * getItemsCount();
		lastScrollerY = 0;
		justifying = false;
		scroller.fling(0, 0, 0, velocity, 0, 0, -maxDistance, maxDistance);
		handler.removeCallbacks(animation);
		handler.postDelayed(animation, FRAME_DELAY);
	}

	/**
	 * Turns the wheel to the nearest whole item.
	 */
	private void justify() {
		// By default the offset returns to 0; past half an item it completes the step to the
		// neighbour, if there is one. Example: offset 70 of 100 gives distance 30, which doScroll
		// turns into the previous item at offset 0.
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollerY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		handler.removeCallbacks(animation);
		handler.postDelayed(animation, FRAME_DELAY);
	}

	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the scroller to now and returns false once it has
			// ended.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				// A finished fling is always followed by a snap, which may call finishScrolling at
				// once when the offset is already 0.
				justify();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (int i = 0; i < scrollingListeners.size(); i++) {
				scrollingListeners.get(i).onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// The offset is zeroed here even when a snap left a pixel or two.
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (int i = 0; i < scrollingListeners.size(); i++) {
				scrollingListeners.get(i).onScrollingFinished(this);
			}
		}
	}
}
