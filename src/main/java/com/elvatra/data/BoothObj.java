/*
 * Loads the booth list for a session into a caller-supplied list. It parses the JSON array reply
 * with Utility.parseJSONArray and copies four fields per booth.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;
import com.elvatra.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoothObj extends BaseData implements Serializable{
	public String BoothID;
	public String BoothName;
	public String CompID;
	public String CompanyName;
	
	/**
	 * Clears the list before the request. After an auth failure or a thrown error, the caller is
	 * left with an empty list rather than stale entries.
	 */
	public static void  getBooth(String sid,ArrayList<BoothObj> list,AbzActivity activity) throws Exception{
		
		list.clear();
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+"/boothlist.php" ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return ;
		}
		
		
		// Unlike the other loaders, parsing goes through Utility.parseJSONArray instead of the
		// JSONArray constructor.
		JSONArray datas = Utility.parseJSONArray(result);
		for(int i = 0;i<datas.length();i++){
			
			JSONObject jObj = datas.getJSONObject(i);
			BoothObj obj = new BoothObj();
			copyData(jObj,obj);
			list.add(obj);
			
		}
	}
	
	
	public static void copyData(JSONObject obj,BoothObj booth){
		
		booth.BoothID = getString(obj, "BoothID");
		booth.BoothName = getString(obj, "BoothName");
		booth.CompID = getString(obj, "CompID");
		booth.CompanyName = getString(obj, "CompanyName");
		
	}
}
