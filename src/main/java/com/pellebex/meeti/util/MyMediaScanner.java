package com.pellebex.meeti.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to index a saved file, so it shows in the Gallery.
 */
public class MyMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection connection;

	private String filePath;

	private String mimeType;

	public MyMediaScanner(Context context) {
		connection = new MediaScannerConnection(context, this);
	}

	/**
	 * Connects to the scanner and scans the file once connected; disconnects when done.
	 */
	public void scanFile(String filePath, String mimeType) {
		this.filePath = filePath;
		this.mimeType = mimeType;
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(filePath, mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
