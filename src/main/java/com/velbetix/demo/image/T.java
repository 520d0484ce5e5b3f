/*
 * Holds a fixed list of remote image addresses as a static constant that can be read without
 * creating an instance.
 */
package com.velbetix.demo.image;

public class T {

	/**
	 * Eight entries, two PNG and six JPEG, so valid indices run from 0 to 7.
	 */
	public static final String[] imageUrls = {
			"http://images.example/527c6779ab991.png",
			"http://images.example/527c616e2eff0.png",
			"http://images.example/10001_1382522422_6006.jpg",
			"http://images.example/10001_1382423539_9906.jpg",
			"http://images.example/10001_1382422627_8867.jpg",
			"http://images.example/10001_1382349659_3794.jpg",
			"http://images.example/10001_1382349644_2632.jpg",
			"http://images.example/10001_1382349590_6608.jpg" };

}
