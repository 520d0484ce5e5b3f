/*
 * Gallery subclass that passes the layout's context and attributes straight to Gallery and adds no
 * behaviour of its own.
 */
package com.pellebex.meeti;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of the pinch-zoom photo screen (layout my_user_photo_zoom). MyPhotoZoomActivity
 * does the zooming itself.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
