/*
 * Fetches the floor plans for a session and returns one FloorplanObj per element of the JSON array
 * reply.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloorplanObj extends BaseData{
	public String floorid;
	public String FloorImg;
	public String URL;
	public String name;
	
	public static ArrayList<FloorplanObj> getFloorplan(String sid,AbzActivity activity) throws Exception{
		
		ArrayList<FloorplanObj> ret = new ArrayList<FloorplanObj>();
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+"/floorplan.php" ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		
		// A rejected reply triggers a redirect to login and returns an empty list, so callers can
		// iterate without a null check.
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return ret;
		}
		
		JSONArray datas = new JSONArray(result);
		for(int i = 0;i<datas.length();i++){
			
			JSONObject jObj = datas.getJSONObject(i);
			FloorplanObj obj = new FloorplanObj();
			copyData(jObj,obj);
			ret.add(obj);
			
		}
		return ret; 
	}
	
	
	/**
	 * The server key "id" fills floorid; the other keys match their field names.
	 */
	public static void copyData(JSONObject tmp,FloorplanObj floorplan){
		
		floorplan.floorid = getString(tmp, "id");
		floorplan.FloorImg = getString(tmp, "FloorImg");
		floorplan.URL = getString(tmp, "URL");
		floorplan.name = getString(tmp, "name");
		
	}
}
