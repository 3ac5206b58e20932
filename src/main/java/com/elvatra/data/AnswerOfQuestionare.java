/*
 * Posts questionnaire answers, serialized from a JSONArray into the QArray form field, to the
 * questionnaire_answer service and returns the service's MSG text.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterPost;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerOfQuestionare extends BaseData {

	  public int QID; 
	  public int AnswerValue; 
	  public String AnswerAdditionalText=""; 

	  public static String sendAnswerOfQuestionare(String sid,JSONArray arr,AbzActivity activity) throws Exception {
		  // Returned as the empty string when authentication fails.
		  String msg = "";
		  ParameterPost param = new ParameterPost();
		  param.addParam("QArray",arr.toString());
		  // SID travels in the URL query, while the answers go in the POST body.
		  String result = callSimpleServicePost(param,GeneralConfig.BASE_URL+	"/questionnaire_answer.php?SID="+sid);
		  if ( !activity.checkAuthen(result) ) {
	         activity.linkToLogin();
			} else {
		  	 JSONObject datas = new JSONObject(result);
				if ( datas != null ){
			  		msg = getString(datas,"MSG");			
				}
			}
		  
		  return msg;
	    }
	  
}
