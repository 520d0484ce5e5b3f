// Stand-in for the Alipay client's BaseHelper (bundled in the app's alipay package): a message
// dialog with an OK button.
package com.pellebex.meeti.alipay;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int iconResId) {
		new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
