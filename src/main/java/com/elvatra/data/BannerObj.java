/*
 * Fetches the banner list for a session and attendee, returning one BannerObj per element of the
 * JSON array reply.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerObj extends BaseData{
	public String BannerID;
	public String BannerURL;
	public String BannerLink;
	
	public static ArrayList<BannerObj> getBanner(String sid,String attendeeid,AbzActivity activity) throws Exception{
		
		ArrayList<BannerObj> ret = new ArrayList<BannerObj>();
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		param.addParam("attendeeID", attendeeid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+"/banner.php" ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		// If the activity rejects the reply, the user is sent to login and an empty list is
		// returned rather than null.
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return ret;
		}
		JSONArray datas = new JSONArray(result);
		for(int i = 0;i<datas.length();i++){
			
			JSONObject jObj = datas.getJSONObject(i);
			BannerObj obj = new BannerObj();
			copyData(jObj,obj);
			ret.add(obj);
			
		}
		
		return ret; 
	}
	
	
	/**
	 * Fills the three banner fields from the object's keys of the same name.
	 */
	public static void copyData(JSONObject obj,BannerObj banner){
		
		banner.BannerID = getString(obj, "BannerID");
		banner.BannerURL = getString(obj, "BannerURL");
		banner.BannerLink = getString(obj, "BannerLink");
		
	}
	
}
