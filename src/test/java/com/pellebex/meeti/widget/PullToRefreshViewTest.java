/*
 * Runs PullToRefreshView as a bare view. A ListView child is added, the view is measured and laid
 * out at 480 by 800 pixels, and a header listener counts refreshes. pull sends DOWN, ten MOVEs and
 * UP through dispatchTouchEvent, so the view's own interception and touch handling run as they
 * would on a device. The tests then check the refresh count, the scroll offset (negative while the
 * header shows) and which texts are visible.
 */
package com.pellebex.meeti.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private PullToRefreshView view;
	/**
	 * JUnit makes a new instance for each test, so the count starts at 0 every time.
	 */
	private int headerRefreshes;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		view = new PullToRefreshView(context, null);
		view.addView(new ListView(context), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				headerRefreshes++;
			}
		});
		// A detached view gets no layout pass in Robolectric, so exact sizes are set here to give
		// the header a height and the scroll offsets something to measure against.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	@Test
	public void aShortPullSpringsBackWithoutRefreshing() {
		// A 40-pixel drag is too short to refresh: no refresh happens and the view scrolls back to
		// 0.
		pull(100, 140);
		assertEquals(0, headerRefreshes);
		assertEquals(0, view.getScrollY());
	}

	@Test
	public void aLongPullDownRefreshesOnceAndShowsTheHeaderUntilComplete() {
		// A 400-pixel drag refreshes once. The header stays out (the scroll is negative) and shows
		// the refreshing text.
		pull(100, 500);
		assertEquals(1, headerRefreshes);
		assertTrue(view.getScrollY() < 0);
		assertTrue(hasText(view, "正在刷新..."));

		// no second refresh while one runs
		pull(100, 500);
		assertEquals(1, headerRefreshes);

		// Completion scrolls the header away and shows the given text; after that, a pull
		// refreshes again.
		view.onHeaderRefreshComplete("最近更新:2014-1-1 10:00:00");
		assertEquals(0, view.getScrollY());
		assertTrue(hasText(view, "最近更新:2014-1-1 10:00:00"));
		pull(100, 500);
		assertEquals(2, headerRefreshes);
	}

	/** Drags a finger from one height to another in steps, then lifts it. */
	private void pull(float fromY, float toY) {
		// All events share one down time. MOVEs come every 20 ms and UP at 300 ms, all at x 200.
		// For example, pull(100, 500) steps 40 pixels at a time: 140, 180, and so on up to 500.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 200,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 200, toY, 0));
	}

	/** Whether a visible TextView under root shows the text. */
	private static boolean hasText(View root, String text) {
		// A view that is not VISIBLE hides its whole subtree, so the search does not go below it.
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView) {
			// TextViews are treated as leaves, and the whole text must match exactly.
			return text.equals(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
