/*
 * Converts strings, XML nodes and JSON replies into values, defaulting to 0 or an empty string
 * instead of throwing; the JSON parsers turn a reply's MSG field into an exception.
 */
package com.elvatra.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utility {
	public static SimpleDateFormat sf_service = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public static Date addTime(Date input, int minute) {
		// The 60L makes the product long, so large minute counts do not overflow int; negative
		// minutes move the time back.
		long newTime = input.getTime() + minute * 60L * 1000;
		return new Date(newTime);
	}

	/**
	 * Null, blank or non-numeric text returns 0.
	 */
	public static int toInt(String val) {
		int i = 0;
		try {
			i = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return i;
	}

	public static float toFloat(String val) {
		float f = 0;
		try {
			f = Float.parseFloat(val);
		} catch (Exception e) {
		}
		return f;
	}

	public static double toDouble(String val) {
		double d = 0;
		try {
			d = Double.parseDouble(val);
		} catch (Exception e) {
		}
		return d;
	}

	public static String getNodeData(Node node, String key) {
		String s = "";
		try {
			Element ele = (Element) node;
			NodeList nl = ele.getElementsByTagName(key);
			Node ret = null;
			if (nl.getLength() > 0) {
				ret = nl.item(0);
			}
			// With no matching tag ret stays null, and the NullPointerException here is caught,
			// giving an empty string; a non-Element node fails the cast the same way.
			s = ret.getTextContent();
		} catch (Exception e) {
		}
		return s;
	}
	
	public static String prepareDateTimeForService(Date date) {
		if (date == null) {
			return "";
		} else {
			return sf_service.format(date);
		}
	}
	
	public static JSONArray parseJSONArray(String result) throws Exception {
		JSONArray datas = null;
		try {
			datas = new JSONArray(result);
		} catch (JSONException e) {
			try {
				JSONObject jobj = new JSONObject(result);
				// A JSON object in place of an array is read as an error reply carrying MSG.
				throw new ServiceException(jobj.getString("MSG"));
			} catch (JSONException e1) {
			
				throw new Exception("Invalid data:" + result);
			} 
		}

		return datas;
	}
	
	public static JSONObject parseJSONObject(String result, boolean isThrow) throws Exception {
		JSONObject datas = null;
		try {
			datas = new JSONObject(result);
			if (isThrow && datas.has("MSG")) {
				// Unlike parseJSONArray, an MSG here raises a plain Exception, not
				// ServiceException.
				throw new Exception(datas.getString("MSG"));
			}
		} catch (JSONException e) {
			throw new Exception("Invalid data:" + result);
		}

		return datas;
	}
}
