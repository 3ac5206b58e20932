/*
 * Fetches meeting schedules from the event web service and parses them into SchedulerObj rows.
 * Each call builds GET parameters and calls the service through BaseData. It throws when isNoData
 * reports no result. When the activity's checkAuthen rejects the reply, it calls linkToLogin and
 * returns an empty list, or null from confirmScheduler. Both list calls expect a JSON array whose
 * element 0 carries display_all and whose element 1 holds the meeting objects, each filled by
 * copyData. display_all is static, so it keeps whatever the most recent list call read.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulerObj extends BaseData {

	/**
	 * meetDate and meetingTime are both filled from the same meetingTime key; see copyData.
	 */
	public Date meetDate;
	public Date meetingTime;
	public String status;
	public String memberID;
	public String memberName;
	public String memberCompany;
	public String memberRepCountry;
	public String tableNumber;
	public String display;
	public String Like;
	public String NoShow;
	public String IsAppRead;

	/**
	 * Shared by all instances and overwritten by both getScheduler and getMemberScheduler, so
	 * readers see the value from the latest successful list fetch.
	 */
	public static String display_all = "";

	public static ArrayList<SchedulerObj> getScheduler(String attendeeid,
			String sid, AbzActivity activity) throws Exception {
		// rid is the current millisecond count modulo 1000, a value from 0 to 999; for example, a
		// clock of 1700000000123 gives "123".
		long t = System.currentTimeMillis() % 1000;
		String rid = "" + t;
		ArrayList<SchedulerObj> ret = new ArrayList<SchedulerObj>();
		ParameterGet param = new ParameterGet();
		param.addParam("attendeeID", attendeeid);
		param.addParam("SID", sid);
		param.addParam("rid", rid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL
				+ "myScheduler.php", param.qs);
		if (isNoData(result)) {
			throw new Exception("Service error!!");
		} else {
			if (!activity.checkAuthen(result)) {
				activity.linkToLogin();
			} else {
				JSONArray jArray = new JSONArray(result);
				// Element 0 of the response holds only the display_all value; the meetings are in
				// element 1.
				display_all = getString(jArray.getJSONObject(0), "display_all");
				JSONArray arr = jArray.getJSONArray(1);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jObj = arr.getJSONObject(i);
					SchedulerObj obj = new SchedulerObj();
					copyData(jObj, obj);
					ret.add(obj);
				}
			}
		}
		return ret;
	}

	/**
	 * Same flow as getScheduler but scoped to one memberID, and sent without an rid parameter.
	 */
	public static ArrayList<SchedulerObj> getMemberScheduler(
			String attendeeid, String memberid, String sid,
			AbzActivity activity) throws Exception {
		ArrayList<SchedulerObj> ret = new ArrayList<SchedulerObj>();
		ParameterGet param = new ParameterGet();
		param.addParam("attendeeID", attendeeid);
		param.addParam("memberID", memberid);
		param.addParam("SID", sid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL
				+ "/memberScheduler.php", param.qs);
		if (isNoData(result)) {
			throw new Exception("Service error!!");
		} else {
			if (!activity.checkAuthen(result)) {
				activity.linkToLogin();
			} else {
				JSONArray jArray = new JSONArray(result);
				display_all = getString(jArray.getJSONObject(0), "display_all");
				JSONArray arr = jArray.getJSONArray(1);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jObj = arr.getJSONObject(i);
					SchedulerObj obj = new SchedulerObj();
					copyData(jObj, obj);
					ret.add(obj);
				}
			}
		}
		return ret;
	}

	/**
	 * Sends a meeting time and service for the attendee and member pair and returns the server's
	 * MSG text, or null when the login check fails.
	 */
	public static ScheduleResult confirmScheduler(String meetingtime,
			String service, String attendeeid, String memberid, String sid,
			AbzActivity activity) throws Exception {
		long t = System.currentTimeMillis() % 1000;
		String rid = "" + t;
		ParameterGet param = new ParameterGet();
		param.addParam("meetingTime", meetingtime);
		param.addParam("service", service);
		param.addParam("attendeeID", attendeeid);
		param.addParam("memberID", memberid);
		param.addParam("SID", sid);
		param.addParam("rid", rid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL
				+ "/scheduler.php", param.qs);
		if (isNoData(result)) {
			throw new Exception("Service error!!");
		} else {
			if (!activity.checkAuthen(result)) {
				activity.linkToLogin();
			} else {
				JSONObject jObj = new JSONObject(result);
				if (jObj != null) {
					ScheduleResult obj = new ScheduleResult();
					obj.MSG = getString(jObj, "MSG");
					return obj;
				}
			}
		}
		return null;
	}

	public static void copyData(JSONObject tmp, SchedulerObj item) {
		// The meetingTime key is read twice, once through getDateTime and once through getDate, so
		// one server value fills both Date fields.
		item.meetingTime = getDateTime(tmp, "meetingTime");
		item.meetDate = getDate(tmp, "meetingTime");
		item.status = getString(tmp, "status");
		item.memberID = getString(tmp, "memberID");
		item.memberName = getString(tmp, "memberName");
		item.memberCompany = getString(tmp, "memberCompany");
		item.memberRepCountry = getString(tmp, "memberRepCountry");
		item.tableNumber = getString(tmp, "tableNumber");
		item.display = getString(tmp, "display");
		item.Like = getString(tmp, "Like");
		item.NoShow = getString(tmp, "NoShow");
		item.IsAppRead = getString(tmp, "IsAppRead");

	}

}
