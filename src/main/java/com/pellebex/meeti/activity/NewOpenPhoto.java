/*
 * Shows a single image whose URL arrives as the "currUrl" intent extra, toasting that URL and
 * handing it to NewImageDownloader for iv_picture.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellebex.meeti.R;

public class NewOpenPhoto extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_new_main);
		ImageView iv_picture = (ImageView) findViewById(R.id.iv_picture);
		// Requires the starting intent to carry extras. A missing currUrl yields null, which the
		// toast shows as "null".
		String currUrl = getIntent().getExtras().getString("currUrl");
		Toast.makeText(this, currUrl+"", Toast.LENGTH_SHORT).show();
		NewImageDownloader downloader = new NewImageDownloader(this);
		downloader.download(currUrl, iv_picture);
	}
}
