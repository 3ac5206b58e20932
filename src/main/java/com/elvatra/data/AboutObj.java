/*
 * Fetches one company profile from the viewProfile service and maps it onto an AboutObj.
 * getProfile sends SID and companyID and throws on an empty reply. If the reply fails the
 * activity's authentication check, it starts the login redirect; otherwise it reads the first
 * profile object through copyData.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutObj extends BaseData {

	public String compid;
	public String profile;
	public String logo;
	public String address;
	public String phone;
	public String fax;
	public String website;
	
	public static AboutObj getProfile(String sid,String companyid,AbzActivity activity) throws Exception {
		ParameterGet param = new ParameterGet();
    	param.addParam("SID",sid);
    	param.addParam("companyID",companyid);
    	
    	String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/viewProfile.php",param.qs);
		if ( isNoData(result) ) {
			throw new Exception("Service error!!");
    	}
		
		if ( !activity.checkAuthen(result)) {
   	         activity.linkToLogin();
		} else {
			JSONArray jArr = new JSONArray(result);
			
			if ( jArr != null ){
				// The reply is an array of arrays, and only element [0][0] is used: for
				// [[{profile}],...] the inner {profile} object is mapped.
				jArr = jArr.getJSONArray(0);
				
				JSONObject jObj = jArr.getJSONObject(0);
				AboutObj ret = new AboutObj();  
						
				copyData(jObj,ret);
				
				return ret;
			}
			
		}
		// Reached when the authentication check fails, after the login redirect has started, so
		// callers get null rather than an exception.
		return null;
	}
	
	  
	public static void copyData(JSONObject tmp,AboutObj a){ 
		a.compid 		= getString(tmp,"compid");
		a.profile 		= getString(tmp,"profile");
		a.logo 		= getString(tmp,"logo");
		a.address 		= getString(tmp,"address");
		a.phone 		= getString(tmp,"phone");
		a.fax 		= getString(tmp,"fax");
		a.website 		= getString(tmp,"website");
 } 
	 	  
	 }
