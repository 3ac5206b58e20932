/*
 * Builds a URL query string in qs, joining encoded key=value pairs with & for
 * BaseData.callSimpleServiceGet.
 */
package com.elvatra.util;

import java.net.URLEncoder;
import java.util.Date;

public class ParameterGet {
	public String qs = "";

	public void addParam(String key, String value) {
		// A null value makes encode throw, and the catch drops that parameter silently.
		try {
			addParamImpl(key + "=" + URLEncoder.encode(value, "UTF-8"));
		} catch (Exception e) {
		}
	}

	public void addParam(String key, int value) {
		addParamImpl(key + "=" + value);
	}

	public void addParam(String key, long value) {
		addParamImpl(key + "=" + value);
	}

	public void addParam(String key, float value) {
		addParamImpl(key + "=" + value);
	}

	public void addParam(String key, double value) {
		addParamImpl(key + "=" + value);
	}

	public void addParam(String key, Date value) {
		if (value != null) {
			// Null dates are skipped; the format already escapes its space.
			addParamImpl(key + "=" + BaseData.FMT_DATETIME_EC.format(value));
		}
	}

	protected void addParamImpl(String param) {
		if (qs.length() != 0) {
			qs += "&";
		}
		qs += param;
	}

}
