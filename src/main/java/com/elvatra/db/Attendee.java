/*
 * Adds event and company fields to the attendee data so rows can be cached in the local attendee
 * table. getPicture prefers photo and falls back to logo, and it leaves the ImageView unchanged
 * when both are null or empty.
 */
package com.elvatra.db;

import android.widget.ImageView;

import com.elvatra.data.AttendeeObj;
import com.elvatra.util.AbzCache;

import java.io.Serializable;

public class Attendee extends AttendeeObj implements Serializable {

	private static final long serialVersionUID = 4509033284068838295L;

	public String eventID;
	public String companyName;
	public String branchCity;
	public String branchCountry;
	public String compid;
	public String logo;
	public String color;
	public String star;

	public void getPicture(ImageView imageView) {
		if (photo != null && photo.length() > 0) {
			AbzCache.displayImageFromCacheOrDownload(photo, imageView);
		} else if (logo != null && logo.length() > 0) {
			AbzCache.displayImageFromCacheOrDownload(logo, imageView);
		}
	}
}
