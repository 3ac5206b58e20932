/*
 * Passes an image URL and target view to the shared ImageLoader singleton for display.
 */
package com.elvatra.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AbzCache {
	public static void displayImageFromCacheOrDownload(String url, ImageView im) {
		ImageLoader.getInstance().displayImage(url, im);
	}
}
