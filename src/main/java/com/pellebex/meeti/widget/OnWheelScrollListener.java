/*
 * Callbacks told when a WheelView starts and stops scrolling.
 */
package com.pellebex.meeti.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
