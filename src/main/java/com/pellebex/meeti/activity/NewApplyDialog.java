/*
 * Shows the new_apply_dialog layout as its own activity and closes it when the rl_doalog view is
 * tapped, returning no result or data.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pellebex.meeti.R;

public class NewApplyDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_apply_dialog);
		findViewById(R.id.rl_doalog).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
