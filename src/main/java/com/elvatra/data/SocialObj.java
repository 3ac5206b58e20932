/*
 * Loads the social links for a session into a list that the caller supplies, instead of returning
 * a new one. Each JSON array element becomes a SocialObj via copyData, which also turns the Enable
 * text into a boolean.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialObj extends BaseData {
	public String SocialID;
	public String SocialName;
	public String SocialImg;
	public String SocialURL;
	public String ID;
	public String Enable_str;
	public boolean Enable;

	public static void getSocial(String sid, ArrayList<SocialObj> list,
			AbzActivity activity) throws Exception {
		// Cleared before the request, so after a thrown error or a failed login check the caller's
		// list is empty rather than holding stale entries.
		list.clear();
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL
				+ "/social.php", param.qs);
		if (isNoData(result)) {
			throw new Exception("Service error!!");
		} else {
			if (!activity.checkAuthen(result)) {
				activity.linkToLogin();
			} else {
				JSONArray datas = new JSONArray(result);
				for (int i = 0; i < datas.length(); i++) {
					JSONObject jObj = datas.getJSONObject(i);
					SocialObj obj = new SocialObj();
					copyData(jObj, obj);
					list.add(obj);
				}
			}
		}
	}

	public static void copyData(JSONObject obj, SocialObj item) {
		item.SocialID = getString(obj, "SocialID");
		item.SocialName = getString(obj, "SocialName");
		item.SocialImg = getString(obj, "SocialImg");
		item.SocialURL = getString(obj, "SocialURL");
		item.ID = getString(obj, "ID");
		item.Enable_str = getString(obj, "Enable");
		// The match is case-sensitive: only the exact text TRUE enables, while "true", "1" or a
		// null value all give false.
		if ("TRUE".equals(item.Enable_str))
			item.Enable = true;
		else
			item.Enable = false;
	}

}
