/*
 * Asks the announcement_number service how many announcements one attendee has and returns that
 * count as an int, after an empty-reply check and the activity's authentication check.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import org.json.JSONObject;

public class AnnounceNo extends BaseData {

	public static int updateAnnounce(String sid,String companyid,String attendeeid,AbzActivity activity) throws Exception {
		// Stays 0 when authentication fails, so a redirect to login looks like a count of zero to
		// the caller.
		int unread = 0;
		ParameterGet param = new ParameterGet();
    	param.addParam("SID",sid);
    	param.addParam("companyID",companyid);
    	param.addParam("attendeeID",attendeeid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/announcement_number.php",param.qs);
		if ( isNoData(result) ) {
			throw new Exception("Service error!!");
    	}
		JSONObject datas = new JSONObject(result);
		if ( !activity.checkAuthen(result)) {
  	         activity.linkToLogin();
		} else {
			if ( datas != null ){
		  		unread = getInt(datas,"AnnouncementNo");
			}
		}
		return unread;
    }
	  
}
