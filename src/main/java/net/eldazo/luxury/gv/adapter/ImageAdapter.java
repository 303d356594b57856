package net.eldazo.luxury.gv.adapter;

import android.content.Context;

/**
 * The home page's subject list: a SubjectImageAdapter without titles.
 */
public class ImageAdapter extends SubjectImageAdapter {

	public ImageAdapter(String[] imgUrls, String[] ids, Context context) {
		// Null titles hide the title view; when ids is null too, taps do nothing.
		super(imgUrls, ids, null, context);
	}
}
