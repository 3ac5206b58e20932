/*
 * Collects name-value pairs in order, keeping duplicate keys, for BaseData.callSimpleServicePost
 * to form-encode as UTF-8.
 */
package com.elvatra.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParameterPost {
	public List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	public void addParam(String key, String value) {
		nameValuePairs.add(new BasicNameValuePair(key, value));
	}

	public void addParam(String key, int value) {
		addParam(key, "" + value);
	}

	public void addParam(String key, long value) {
		addParam(key, "" + value);
	}

	public void addParam(String key, float value) {
		addParam(key, "" + value);
	}

	public void addParam(String key, double value) {
		addParam(key, "" + value);
	}

	public void addParam(String key, Date value) {
		if (value != null) {
			// Uses a plain space and minute precision, since form encoding escapes the value
			// later; null dates are skipped.
			addParam(key, BaseData.FMT_DATETIME.format(value));
		}
	}

}
