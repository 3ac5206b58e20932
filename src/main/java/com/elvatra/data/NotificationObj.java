/*
 * Requests notification information for an event, with or without a session ID, and maps the JSON
 * object reply into a NotificationObj. Both request methods share copyData and the same version,
 * device-token and auth handling.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.AbzApplication;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import org.json.JSONObject;

public class NotificationObj extends BaseData{
	
	public String ID;
	public String LV;
	public String NotificationMenu;
	public String app_device;
	public int TotalNotification;
	
	
	/**
	 * Sends SID, version, level, event ID, device token and menu name. Returns null when the
	 * activity rejects the reply.
	 */
	public static NotificationObj getNotification(String sid,String lv,String event_id,String menu,AbzActivity activity) throws Exception{
		
		String v = GeneralConfig.APP_VERSION;
		// In debug builds the version carries a "dev" prefix, matching the event list request.
		if(GeneralConfig.APP_DEBUG){ v = "dev" + v;}
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		param.addParam("version", v);
		param.addParam("LV", lv);
		param.addParam("ID", event_id);
		param.addParam("devicetoken", AbzApplication.getDeviceToken());
		param.addParam("NotificationMenu", menu);
		
		String result = callSimpleServiceGet(GeneralConfig.NOTIFICATION_URL ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return null ;
		}
		JSONObject jObj = new JSONObject(result);
		if(jObj!=null){
			NotificationObj ret = new NotificationObj();
			copyData(jObj, ret);
			return ret;
		}
		return null;
		
	} 
	

/**
 * Same as getNotification but with no SID parameter.
 */
public static NotificationObj getNotificationWithLevel(String lv,String event_id,String menu,AbzActivity activity) throws Exception{
		
		String v = GeneralConfig.APP_VERSION;
		if(GeneralConfig.APP_DEBUG){ v = "dev" + v;}

		
		ParameterGet param = new ParameterGet();
		param.addParam("version", v);
		param.addParam("LV", lv);
		param.addParam("ID", event_id);
		param.addParam("devicetoken", AbzApplication.getDeviceToken());
		param.addParam("NotificationMenu", menu);
		
		String result = callSimpleServiceGet(GeneralConfig.NOTIFICATION_URL ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return null ;
		}
		// Parsed as a single object, not an array. An array reply would make the constructor
		// throw.
		JSONObject jObj = new JSONObject(result);
		if(jObj!=null){
			NotificationObj ret = new NotificationObj();
			copyData(jObj, ret);
			return ret;
		}
		return null;
		
	} 
	
	
	/**
	 * TotalNotification comes from getInt; the other fields are copied as strings.
	 */
	public static void copyData(JSONObject tmp,NotificationObj notification){
		notification.LV = getString(tmp, "LV");
		notification.ID = getString(tmp, "ID");
		notification.NotificationMenu = getString(tmp, "NotificationMenu");
		notification.app_device = getString(tmp, "app_device");
		notification.TotalNotification = getInt(tmp, "TotalNotification");
		
	}

}
