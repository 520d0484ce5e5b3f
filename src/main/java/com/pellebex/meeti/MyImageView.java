/*
 * ImageView subclass whose only constructor hands the layout's context and attributes to
 * ImageView, adding nothing else.
 */
package com.pellebex.meeti;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of one zoomable photo page (layout item_one_img_zoom_view).
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
