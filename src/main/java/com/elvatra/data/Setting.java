/*
 * Handles two settings calls. changePassword posts the current and new passwords and returns a
 * Setting that carries only changeStatus and msg. getSettingWithSID fetches the menu entries as a
 * top-level JSON array and fills the title, URL and image-size fields through copyData. Both throw
 * when the service returns no data, and both call linkToLogin when checkAuthen rejects the reply,
 * leaving a null or empty result.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;
import com.elvatra.util.ParameterPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting extends BaseData {
	public String titleID;
	public String titleName;
	public String url;
	public String imgIphone;
	public String imgIpad;
	public String ImgWidth;
	public String ImgHeight;
	public String ImgHeightIpad;
	public String ImgWidthIpad;
	public String changeStatus;
	public String msg;

	/**
	 * The three password values are passed through unchanged; no comparison of newpwd against
	 * retypepwd is done here, and the outcome arrives in ChangeStatus and MSG.
	 */
	public static Setting changePassword(String sid,  
			String compid, String attendeeID, String currentpwd,
			String newpwd, String retypepwd, AbzActivity activity) throws Exception {
		// Sent as a form body, so the passwords stay out of the URL.
		ParameterPost param = new ParameterPost();
		param.addParam("SID", sid);
		param.addParam("attendeeID", attendeeID);
		param.addParam("companyID", compid);
		param.addParam("currentpwd", currentpwd);
		param.addParam("newpwd", newpwd);
		param.addParam("retypepwd", retypepwd);
		String result = callSimpleServicePost(param, GeneralConfig.BASE_URL
				+ "/change_pwd.php");
		if (isNoData(result)) {
			throw new Exception("Service error!!");
		} else {
			if (!activity.checkAuthen(result)) {
				activity.linkToLogin();
			} else {
				JSONObject datas = new JSONObject(result);
				if (datas != null) {
					Setting ret = new Setting();
					// Keys are read with the server's capitalisation, ChangeStatus and MSG, into
					// the lower-case fields.
					ret.changeStatus = getString(datas, "ChangeStatus");
					ret.msg = getString(datas, "MSG");
					return ret;
				}
			}
		}
		return null;
	}

	public static ArrayList<Setting> getSettingWithSID(String sid, String companyID, String attendeeID,  
			AbzActivity activity) throws Exception {
		ArrayList<Setting> ret = new ArrayList<Setting>();
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		param.addParam("companyID", companyID);
		param.addParam("attendeeID", attendeeID);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL
				+ "/setting_main.php", param.qs);
		if (isNoData(result)) {
			throw new Exception("Service error!!");
		} else {
			if (!activity.checkAuthen(result)) {
				activity.linkToLogin();
			} else {
				JSONArray datas = new JSONArray(result);
				for (int i = 0; i < datas.length(); i++) {
					JSONObject jObj = datas.getJSONObject(i);
					Setting obj = new Setting();
					copyData(jObj, obj);
					ret.add(obj);
				}
			}
		}
		return ret;
	}

	/**
	 * Only the list fields are set here, so changeStatus and msg stay null for entries built from
	 * the settings list. Keys are capitalised on the wire; for example, URL fills url and ImgIpad
	 * fills imgIpad.
	 */
	public static void copyData(JSONObject tmp, Setting item) {
		item.titleID = getString(tmp, "TitleID");
		item.titleName = getString(tmp, "TitleName");
		item.url = getString(tmp, "URL");
		item.ImgWidth = getString(tmp, "ImgWidth");
		item.ImgHeight = getString(tmp, "ImgHeight");
		item.ImgHeightIpad = getString(tmp, "ImgHeightIpad");
		item.ImgWidthIpad = getString(tmp, "ImgWidthIpad");
		item.imgIpad = getString(tmp, "ImgIpad");
		item.imgIphone = getString(tmp, "ImgIphone");
	}
}
