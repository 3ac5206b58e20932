/*
 * Loads the list of events shown before login. It builds a GET URL from the device token, the app
 * version and a build-dependent event ID, stops if the activity reports that an update is needed,
 * and otherwise fills the caller's list from the JSON array reply.
 */
package com.elvatra.data;

import android.content.Context;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.AbzApplication;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventObj extends BaseData{
	public String EventID;
	public String Eventname;
	public String EventImg;
	public String on1Status;
	public String EventURL;
	public String LoginImg;
	public String BackgroundImg;
	public String contactEmail;
	public String IsNoti;
	public int unread = 0;
	/**
	 * Static, so one instance is shared by every EventObj and every caller.
	 */
	public static SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

	
	public static void getEventList(Context context,ArrayList<EventObj> list,AbzActivity activity) throws Exception{
		
		 list.clear();
		 
		String v = GeneralConfig.APP_VERSION;
		// Debug builds prefix the version, so "1.0" is sent as "dev1.0".
		if(GeneralConfig.APP_DEBUG){ v = "dev" + v;}
		String url = GeneralConfig.EVENT_URL +"?" +
		"devicetoken=" + AbzApplication.getDeviceToken()+
		"&version="+v;
		
		// Debug builds query event ID 76 and release builds query 79.
		if(GeneralConfig.APP_DEBUG){
			url = url + "&ID=76";
		}else{
			url = url + "&ID=79";
		}
		
		
		String result = callSimpleServiceGet(url);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		// When an update is required, an alert is shown and the method returns with the list still
		// empty.
		if(activity.checkUpdate(result)) {	
			activity.alertUpdateInUiThread("","Version is not update");
			return;
		}
		JSONArray jArray = Utility.parseJSONArray(result);
		
		
		
		for(int i = 0;i<jArray.length();i++){
			
			JSONObject jObj = jArray.getJSONObject(i);
			EventObj obj = new EventObj();
			copyData(jObj,obj);
			list.add(obj);
			
			
		}
	}
	
	
	/**
	 * Server keys differ from field names, for example "ID" goes to EventID, "1on1Status" to
	 * on1Status and "TotalNoti" to unread. The key "BackgroudImg" is used exactly as written.
	 */
	public static void copyData(JSONObject tmp,EventObj event){
		
		event.EventID = getString(tmp, "ID");
		event.Eventname = getString(tmp, "name");
		event.EventImg = getString(tmp, "eventImg");
		event.on1Status = getString(tmp, "1on1Status");
		event.EventURL = getString(tmp, "url");
		event.LoginImg = getString(tmp, "LoginImg");
		event.BackgroundImg = getString(tmp, "BackgroudImg");
		event.contactEmail = getString(tmp, "contactEmail");
		event.IsNoti = getString(tmp,"IsNoti");
		event.unread = getInt(tmp,"TotalNoti");
		
		
	}
}
