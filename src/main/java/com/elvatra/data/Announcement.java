/*
 * Announcement records loaded from the announcement services and mapped from JSON by copyData. The
 * list method fills a list the caller owns. The two single-item methods send the same five
 * parameters, one to the list endpoint and one to the detail endpoint, and return the first object
 * of the reply. Each call throws on an empty reply, and when the activity's authentication check
 * fails it starts the login redirect without mapping anything.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;
import com.elvatra.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Announcement extends BaseData implements Serializable{
	public String AnnouncementID;
	public String AnnouncementTitle;
	public String AnnouncementMessage;
	public String AnnouncementDetail;
	public Date AnnouncementDateTime;
	/**
	 * Derived from ReadStatus_str in copyData; ReadStatus_str keeps the raw string.
	 */
	public boolean ReadStatus;
	public String ReadStatus_str;
	
	public static Announcement getAnnouncementByID(String sid,String companyid,String attendeeid,String announcementID,String eventID,AbzActivity activity) throws Exception {
		ParameterGet param = new ParameterGet();
    	param.addParam("SID",sid);
    	param.addParam("companyID",companyid);
    	param.addParam("attendeeID",attendeeid);
    	param.addParam("AnnouncementID",announcementID);
    	param.addParam("EventID",eventID);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/announcement.php",param.qs);
		if ( isNoData(result) ) {
			throw new Exception("Service error!!");
    	}
			if ( !activity.checkAuthen(result)) {
    	         activity.linkToLogin();
			} else {
				JSONArray datas = Utility.parseJSONArray(result);
				// The loop returns on its first pass, so only element 0 is mapped; an empty array
				// falls through to return null.
				for ( int i=0; i<datas.length() ; i++) {
		  		JSONObject jObj = datas.getJSONObject(i);
		  		Announcement obj = new Announcement();
					
					copyData(jObj,obj);
					return obj;
				}
			}
		  return null;
    }
	public static Announcement getAnnouncementWithAnnoucementID(String sid,String companyid,String attendeeid,String announcementID,String eventID,AbzActivity activity) throws Exception {
		ParameterGet param = new ParameterGet();
    	param.addParam("SID",sid);
    	param.addParam("companyID",companyid);
    	param.addParam("attendeeID",attendeeid);
    	param.addParam("AnnouncementID",announcementID);
    	param.addParam("EventID",eventID);
		// Same parameters as getAnnouncementByID, but sent to the detail endpoint.
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/announcement_detail.php",param.qs);
		if ( isNoData(result) ) {
			throw new Exception("Service error!!");
    	}
			if ( !activity.checkAuthen(result)) {
    	         activity.linkToLogin();
			} else {
				JSONArray datas = Utility.parseJSONArray(result);
				for ( int i=0; i<datas.length() ; i++) {
		  		JSONObject jObj = datas.getJSONObject(i);
		  		Announcement obj = new Announcement();
					
					copyData(jObj,obj);
					return obj;
				}
			}
		  return null;
    }
	

	
	public static void getAnnouncement(String sid,String companyid,String attendeeid,ArrayList<Announcement> list,AbzActivity activity) throws Exception {
		// Cleared before the request, so after an exception or a failed authentication the caller
		// is left with an empty list.
		list.clear();
		ParameterGet param = new ParameterGet();
    	param.addParam("SID",sid);
    	param.addParam("companyID",companyid);
    	param.addParam("attendeeID",attendeeid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/announcement.php",param.qs);
		if ( isNoData(result) ) {
			throw new Exception("Service error!!");
    	}
			if ( !activity.checkAuthen(result)) {
    	         activity.linkToLogin();
			} else {
				JSONArray datas = Utility.parseJSONArray(result);
				for ( int i=0; i<datas.length() ; i++) {
			  		JSONObject jObj = datas.getJSONObject(i);
			  		Announcement obj = new Announcement();
						
						copyData(jObj,obj);
						list.add(obj);
				}
			}
		  
    }
	
	/**
	 * Maps the service's JSON keys one-to-one onto the fields, parsing AnnouncementDateTime
	 * through getDateTime.
	 */
	public static void copyData(JSONObject obj,Announcement a){
		a.AnnouncementID 	= getString(obj,"AnnouncementID");		
		a.AnnouncementMessage = getString(obj,"AnnouncementMessage");
		a.AnnouncementDetail 	= getString(obj,"AnnouncementDetail");
		a.AnnouncementDateTime = getDateTime(obj,"AnnouncementDateTime");
		a.AnnouncementTitle 	= getString(obj,"AnnouncementTitle");
		a.ReadStatus_str 		= getString(obj,"ReadStatus");
		// Only the exact uppercase string TRUE gives true; "true", "1" or a missing value all give
		// false.
		if("TRUE".equals(a.ReadStatus_str)){
			a.ReadStatus = true;
		}else{
			a.ReadStatus = false;
			}
	  
	}
}
