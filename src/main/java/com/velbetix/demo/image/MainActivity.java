/*
 * Declares an Activity subclass with no overridden methods, so it runs with Activity's default
 * behavior.
 */
package com.velbetix.demo.image;

import android.app.Activity;

public class MainActivity extends Activity {

}
