/*
 * Fetches the shuttle bus place list for a session from shuttlebus_main.php and maps each element
 * of the top-level JSON array to a ShuttleBusObj through copyData. An empty reply throws, and a
 * reply rejected by checkAuthen triggers linkToLogin and yields an empty list.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuttleBusObj extends BaseData {

	public String PlaceID;
	public String PlaceName;
	public String PlaceImg;
	public String PlaceURL;

	public static ArrayList<ShuttleBusObj> getShuttleBus(String sid,
			AbzActivity activity) throws Exception {
		ArrayList<ShuttleBusObj> ret = new ArrayList<ShuttleBusObj>();
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL
				+ "/shuttlebus_main.php", param.qs);
		if (isNoData(result)) {
			throw new Exception("Service error!!");
		} else {
			if (!activity.checkAuthen(result)) {
				activity.linkToLogin();
			} else {
				JSONArray datas = new JSONArray(result);
				for (int i = 0; i < datas.length(); i++) {
					JSONObject jObj = datas.getJSONObject(i);
					ShuttleBusObj obj = new ShuttleBusObj();
					copyData(jObj, obj);
					ret.add(obj);
				}
			}
		}
		return ret;
	}

	/**
	 * Each field takes the JSON key of the same name.
	 */
	public static void copyData(JSONObject obj, ShuttleBusObj item) {
		item.PlaceID = getString(obj, "PlaceID");
		item.PlaceName = getString(obj, "PlaceName");
		item.PlaceImg = getString(obj, "PlaceImg");
		item.PlaceURL = getString(obj, "PlaceURL");
	}

}
