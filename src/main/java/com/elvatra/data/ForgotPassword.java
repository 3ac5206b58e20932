/*
 * Asks the server to handle a forgotten password for a username and returns the first string in
 * the JSON array reply.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import org.json.JSONArray;

public class ForgotPassword extends BaseData{

	
	public static String sendPasswordToEmail(String username,AbzActivity activity) throws Exception{
		ParameterGet param = new ParameterGet();
		param.addParam("username", username);
		
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+"/forgot_pwd.php" ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return null;
		}
		JSONArray jArr = new JSONArray(result);
		
		if(jArr!=null){
			// The cast throws if the first element is not a string. An empty array makes get(0)
			// throw.
			return (String)jArr.get(0);
		}else{
			return null;
		}
	}
	
}
