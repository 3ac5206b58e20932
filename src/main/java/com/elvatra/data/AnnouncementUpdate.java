/*
 * Sends one announcement and attendee pair to the announcement_update service. The reply is
 * checked only for being empty, which throws, and for passing authentication, which starts the
 * login redirect when it fails.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

public class AnnouncementUpdate extends BaseData {

	  public static void updateAnnounce(String sid,String companyid,String announcementid,String attendeeid,AbzActivity activity) throws Exception {
		  ParameterGet param = new ParameterGet();
	    	param.addParam("SID",sid);
	    	param.addParam("companyID",companyid);
	    	param.addParam("AnnouncementID",announcementid);
	    	param.addParam("attendeeID",attendeeid);

			String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/announcement_update.php",param.qs);
			if ( isNoData(result) ) {
				throw new Exception("Service error!!");
	    	}
	    	
			if ( !activity.checkAuthen(result)) {
	  	         activity.linkToLogin();
			}
	    }
	  
	  
}
