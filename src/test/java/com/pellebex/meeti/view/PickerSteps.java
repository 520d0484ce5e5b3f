/*
 * Provides reusable user steps for screens that other tests open: following started screens,
 * operating the value picker and turning WheelViews. started and opened walk the queue of started
 * intents, discarding unrelated screens until the wanted one is at its head; picker and done drive
 * MyCommonEditStyle2Activity and return its result to the caller. drag and dragBy synthesise a
 * slow touch drag and then advance the main looper so the wheel can settle.
 */
package com.pellebex.meeti.view;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.widget.WheelView;

import static org.robolectric.Shadows.shadowOf;

/** What a user does with the value pickers, for the job tests (no test itself). */
public class PickerSteps {

	/**
	 * Opens the next started screen of that class, passing over others started meanwhile (the
	 * messages tab opens the daily recommendation on its own).
	 */
	public static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
		// started leaves the matching intent at the head of the queue, so Host.next then opens
		// exactly that screen.
		started(from, screen);
		return Host.next(from);
	}

	/** Waits until that screen is the next started one, passing over others; leaves it to be opened. */
	public static Intent started(final Activity from, final Class<? extends Activity> screen) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(from).peekNextStartedActivity();
				// Any other screen at the head is dropped, and the check returns false so the next
				// poll looks again.
				if (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
					shadowOf(from).getNextStartedActivity();
					return false;
				}
				return next != null;
			}
		});
		// Peeked rather than taken, so the intent stays for the caller.
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Opens the picker the caller started and waits until it shows. */
	public static MyCommonEditStyle2Activity picker(Activity caller) throws Exception {
		final MyCommonEditStyle2Activity picker = opened(caller, MyCommonEditStyle2Activity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				TextView title = (TextView) picker.findViewById(R.id.tv_title);
				// A non-empty title marks the picker as filled with its data.
				return title != null && title.getText().length() > 0;
			}
		});
		return picker;
	}

	/** Taps done and hands the picker's result to its caller. */
	public static void done(Activity caller, Activity picker) {
		picker.findViewById(R.id.btndone).performClick();
		// Robolectric does not pass the result back by itself; receiveResult hands the picker's
		// result code and intent to the caller, matched through the intent that started the
		// picker.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** Turns the wheel up by the given number of rows (two 18sp lines each), as a slow finger drag. */
	public static void drag(WheelView wheel, int rows) {
		// One row is 36sp, two 18sp lines, converted to pixels for the current display. The extra
		// 0.2 row nudges the drag past the boundary: 2 rows drag 2.2 rows.
		float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, wheel.getResources().getDisplayMetrics());
		dragBy(wheel, row * (rows + 0.2f));
	}

	/** Turns the wheel up by that distance, as a slow finger drag, and lets it settle. */
	public static void dragBy(WheelView wheel, float distance) {
		long time = SystemClock.uptimeMillis();
		// The drag starts 5 px above the wheel's bottom edge and moves upward, so it begins inside
		// the view.
		float y = wheel.getHeight() - 5;
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves, 100 ms apart, each covering a tenth of the distance, spread the drag over one
		// second, so it is slow.
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, MotionEvent.ACTION_MOVE,
					100, y - distance * i / 10, 0));
		}
		// The finger holds still at the end for 600 ms before lifting, so the wheel sees no speed
		// at release.
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1600, MotionEvent.ACTION_MOVE, 100, y - distance, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1700, MotionEvent.ACTION_UP, 100, y - distance, 0));
		// Advancing the clock by two seconds lets the wheel's settling run to its end before the
		// caller reads the selected item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
