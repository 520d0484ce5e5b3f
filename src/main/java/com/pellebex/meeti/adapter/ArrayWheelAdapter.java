/*
 * WheelAdapter over a fixed array that turns each item into text with toString.
 */
package com.pellebex.meeti.adapter;

/**
 * 数组的刷轮适配器: shows the items of an array in a WheelView.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		// Indexes outside 0..length-1 return null instead of throwing.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * The length of the longest item, -1 when there is no item.
	 */
	@Override
	public int getMaximumLength() {
		int maxLength = -1;
		for (int i = 0; i < items.length; i++) {
			// Measures the toString text, so for {"ab", "xyz"} the result is 3.
			maxLength = Math.max(maxLength, items[i].toString().length());
		}
		return maxLength;
	}
}
