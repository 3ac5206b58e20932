/*
 * Requests the QR check-in record for a session, company and attendee. It maps the first object of
 * the JSON array reply into a QRCodeObj, and returns null when the activity rejects the reply.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRCodeObj extends BaseData{
	public String CompID;
	public String SID;
	public String CompanyName;
	public String attendeeID;
	public String attnedeeName;
	public String qrcode_img;
	
	/**
	 * Sends SID, companyID and attendeeID as query parameters. An empty array reply makes
	 * getJSONObject(0) throw.
	 */
	public static QRCodeObj getQRCodeCheckin(String sid,String compid,String attendeeID,AbzActivity activity) throws Exception{
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		param.addParam("companyID", compid);
		param.addParam("attendeeID", attendeeID);
		
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+"/qrcode_checkin.php" ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return null;

		}
		
		JSONArray jArr = new JSONArray(result);
		
		if(jArr!=null){
			// Any elements after the first are ignored.
			JSONObject jObj = jArr.getJSONObject(0);
			QRCodeObj ret = new QRCodeObj();
			copyData(jObj,ret);
			return ret;
		}else{
			return null;
		}
	}
	
	
	/**
	 * Keys are mapped across: "compid" fills CompID and "CompID" fills SID. "attendeeName" fills
	 * attnedeeName.
	 */
	public static void copyData(JSONObject tmp,QRCodeObj qrCode){
		qrCode.CompID = getString(tmp, "compid");
		qrCode.SID = getString(tmp, "CompID");
		qrCode.CompanyName = getString(tmp, "CompanyName");
		qrCode.attendeeID = getString(tmp, "attendeeID");
		qrCode.attnedeeName = getString(tmp, "attendeeName");
		qrCode.qrcode_img = getString(tmp, "qrcode_img");
		
		
	}
}
