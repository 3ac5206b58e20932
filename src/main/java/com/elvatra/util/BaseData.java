/*
 * Sends HTTP requests to services and turns replies and fields into Java values. Callers build a
 * ParameterPost for form-encoded POSTs or a query string for GETs, and every request method ends
 * in getDataFromResponse, which decodes the body as DEFAULT_ENCODING so conv can reinterpret it in
 * another charset. The JSON and XML readers swallow failures and fall back to 0, an empty string
 * or null. The date formats are public static fields shared with ParameterGet and ParameterPost.
 */
package com.elvatra.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class BaseData {
	/**
	 * ISO-8859-1 maps each byte to exactly one char, so text decoded with it can be turned back
	 * into the raw bytes by conv.
	 */
	public static String DEFAULT_ENCODING = "iso-8859-1";

	public static SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
	public static SimpleDateFormat FMT_LOG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * The %20 is literal in the pattern, yielding an already URL-escaped space for query strings
	 * built by ParameterGet.
	 */
	public static SimpleDateFormat FMT_DATETIME_EC = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss", Locale.US);
	public static SimpleDateFormat FMT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public static SimpleDateFormat FMT_TIME = new SimpleDateFormat("HH:mm", Locale.US);

	public static String conv(String input) {
		return conv(input, "ISO-8859-1", "tis-620");
	}
	
	/**
	 * Re-reads the bytes of input under toEnc; an unknown charset gives an empty string rather
	 * than the input, and a null input throws.
	 */
	public static String conv(String input, String frmEnc, String toEnc) {
		String s = "";
		try { 
			byte[] b = input.getBytes(frmEnc); 
			s = new String(b, toEnc); 
		} catch (UnsupportedEncodingException e) { 
		} 
		return s;
	}
	
	/**
	 * Encodes with the single-argument URLEncoder, which uses the platform default charset.
	 */
	public static String param(String key, String value) {
		return key + "=" + URLEncoder.encode(value);
	}
	
	public static String param(String key, int value) {
		return key + "=" + value;
	}
	
	/**
	 * Each call builds its own client with 60-second connect and read timeouts, and the parameters
	 * are form-encoded as UTF-8.
	 */
	public static String callSimpleServicePost(ParameterPost param, String url) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
        
		// Set timeout
		HttpParams httpparam = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpparam, 60000);
		HttpConnectionParams.setSoTimeout(httpparam, 60000);
		
		HttpPost httppost = new HttpPost(url);
		
		httppost.addHeader("ELVATRA_platform", "ANDROID");
        
		// Add your data
		httppost.setEntity(new UrlEncodedFormEntity(param.nameValuePairs, "utf-8"));
        
		// Execute HTTP Post Request; the connection is shut down once the reply is read or fails.
		try {
			HttpResponse response = httpclient.execute(httppost);
			return getDataFromResponse(response);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Sends the JSON text as a UTF-8 body, without the platform header or the timeouts set by the
	 * other calls.
	 */
	public static String callJsonPost(String json, String url) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		httppost.setEntity(new StringEntity(json, "UTF-8"));

		HttpResponse response = httpclient.execute(httppost);
		return getDataFromResponse(response);
	}

	/**
	 * qs is appended unchanged after the question mark, so it must already be encoded, as
	 * ParameterGet.qs is.
	 */
	public static String callSimpleServiceGet(String url, String qs) throws Exception {
		return callSimpleServiceGet(url + "?" + qs);
	}
	
	public static String callSimpleServiceGet(String url) throws Exception {
		HttpGet httpget = new HttpGet(url);
		
		httpget.addHeader("ELVATRA_platform", "ANDROID"); // FOR SERVICE
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpparam = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpparam, 120000);
		HttpConnectionParams.setSoTimeout(httpparam, 120000);
		
		HttpResponse response = httpclient.execute(httpget);
		return getDataFromResponse(response);
	}
	
	/**
	 * Returns the body whatever the status code; a missing entity or stream gives an empty string.
	 */
	public static String getDataFromResponse(HttpResponse response) throws Exception {
		String s = null;
    	InputStream is = null;
		try {
	        HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            is = entity.getContent();
	            if (is != null) { 
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is, BaseData.DEFAULT_ENCODING));
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		            	// Each line is re-terminated with a newline, so a non-empty body always
		            	// ends in one and CR LF endings become LF.
		            	sb.append(line + "\n");
		            }
		            s = sb.toString();
	            } else {
	            	s = "";
	            }
	        } else {
	        	s = "";
	        }
		} finally {
			// When no stream was opened, is is null here and the resulting NullPointerException is
			// swallowed.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return s;
	}
	
	// ---------- Utility ---------- 
	public static boolean isNoData(String input) {
		if (input == null) {
			return true;
		}
		input = input.trim();
		// Whitespace and the literal word null in any case count as empty, so " NULL " gives true.
		return (input.length() == 0 || "null".equalsIgnoreCase(input));
	}
	
	// ---------- JSON ---------- 
	public static int getInt(JSONObject json, String key) {
		// A missing or non-integer key returns 0, which callers cannot tell from a real 0.
		int i = 0;
		try {
			i = json.getInt(key);
		} catch (Exception e) {
		}
		return i;
	}
	public static String getString(JSONObject json, String key) {
		String s = "";
		try {
			s = json.getString(key);
		} catch (Exception e) {
		}
		return s;
	}
	public static Date getDateTime(JSONObject json, String key) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = null;
		try {
			date = sf.parse(json.getString(key));
		} catch (Exception e) {
		}
		return date;
	}
	public static Date getDate(JSONObject json, String key) {
		Date date = null;
		try {
			String date_txt = json.getString(key);
			// Keeps only the text before the first space, then appends midnight so one full
			// pattern parses values with or without a time.
			int pos = date_txt.indexOf(" ");
			if (pos != -1) {
				date_txt = date_txt.substring(0, pos);
			}
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			date = sf.parse(date_txt + " 00:00:00");
		} catch (Exception e) {
		}
		return date;
	}
	
	// ---------- XMLNode ---------- 
	public static String getNodeString(Node node, String key) {
		// Absent tags read as an empty string, and the numeric forms then as 0.
		return Utility.getNodeData(node, key);
	}
	public static int getNodeInt(Node node, String key) {
		return Utility.toInt(Utility.getNodeData(node, key));
	}
	public static float getNodeFloat(Node node, String key) {
		return Utility.toFloat(Utility.getNodeData(node, key));
	}
}
