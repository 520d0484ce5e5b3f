/*
 * A thin wrapper that hands each download to the one ImageLoader shared by every instance.
 */
package com.pellebex.meeti.activity;

import android.content.Context;
import android.widget.ImageView;

import com.pellebex.meeti.util.ImageLoader;

/**
 * 图片下载: loads the image at a URL into an ImageView in the background, through the app's
 * ImageLoader (file cache under the sdcard, the bitmap set on the UI thread). download returns
 * at once. The adapters make one downloader per row, so all of them share one ImageLoader and
 * its single loader thread; it is created by the first downloader, on the UI thread.
 */
public class NewImageDownloader {

	private static ImageLoader imageLoader;

	public NewImageDownloader(Context context) {
		// Locks on the class so two constructors running at once still create a single loader; the
		// null check keeps later instances from replacing it.
		synchronized (NewImageDownloader.class) {
			if (imageLoader == null) {
				imageLoader = new ImageLoader();
			}
		}
	}

	/**
	 * A null or empty url leaves the image as it is.
	 */
	public void download(String url, ImageView iv) {
		imageLoader.setImagSrc(iv, null, url, 0);
	}
}
