/*
 * Builds a four-item WheelView 300 pixels wide, lets it choose its own height, and lays it out. A
 * scrolling listener records the start and finish events, including the item the wheel stops on.
 * The test drags the wheel far past its end and then advances the main looper so the settling
 * scroll finishes.
 */
package com.pellebex.meeti.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pellebex.meeti.adapter.ArrayWheelAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	private int itemHeight;
	/**
	 * Filled by the listener in the order the events arrive; a test compares the whole list.
	 */
	private List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "北京", "上海", "广东", "浙江" }));
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		// One item is taken as a fifth of the wheel's height. For example, a wheel 500 pixels high
		// gives 100 pixels per item, and the test's drag of ten items is then 1000 pixels.
		itemHeight = wheel.getHeight() / 5;
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
				events.add("started");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				events.add("finished at " + w.getCurrentItem());
			}
		});
	}

	@Test
	public void theWheelStopsAtItsLastItem() {
		// Starting at index 2, an upward drag of ten items would run far past the end. The wheel
		// must stop at index 3, the last, and report exactly one start and one finish.
		wheel.setCurrentItem(2);
		drag(itemHeight * 10);
		assertEquals(Arrays.asList("started", "finished at 3"), events);
	}

	/** A slow drag upwards by the given distance, then release and let the wheel settle. */
	private void drag(float distance) {
		long time = SystemClock.uptimeMillis();
		// The finger starts 5 pixels above the bottom edge. Ten MOVEs 100 ms apart each add a
		// tenth of the distance.
		float y = wheel.getHeight() - 5;
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, MotionEvent.ACTION_MOVE,
					100, y - distance * i / 10, 0));
		}
		// The final position is repeated 600 ms after the last step, and UP comes 100 ms later, so
		// the last samples before release show no movement.
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1600, MotionEvent.ACTION_MOVE, 100, y - distance, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1700, MotionEvent.ACTION_UP, 100, y - distance, 0));
		// Advances the main looper two seconds so that posted scrolling work runs and the finish
		// event is recorded before the assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
