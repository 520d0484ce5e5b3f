// Stand-in for AndBase's com.ab.activity.AbActivity: the base Activity of the app's screens,
// with the one member the app uses (showToast).
package com.ab.activity;

import android.app.Activity;
import android.widget.Toast;

public class AbActivity extends Activity {

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
