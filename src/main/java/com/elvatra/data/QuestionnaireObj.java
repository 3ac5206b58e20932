/*
 * Loads the questionnaire for a session. For each element of the JSON array reply, it reads the
 * question fields and then builds the list of Answer objects from that element's "answer" array.
 */
package com.elvatra.data;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireObj extends BaseData{
	public int QID;
	public String QText;
	public String QNumberDisplay;
	
	/**
	 * Each question gets a new list during getQuestionnaire, even when there are no answers.
	 */
	public ArrayList<Answer> Answer; 
	
	
	
	public static ArrayList<QuestionnaireObj> getQuestionnaire(String sid,AbzActivity activity) throws Exception{
		
		ArrayList<QuestionnaireObj> ret = new ArrayList<QuestionnaireObj>();
		ParameterGet param = new ParameterGet();
		param.addParam("SID", sid);
		String result = callSimpleServiceGet(GeneralConfig.BASE_URL+"/questionnaire.php" ,param.qs);
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		
		if(!activity.checkAuthen(result)){
			activity.linkToLogin();
			return ret;
		}
		
		JSONArray datas = new JSONArray(result);
		for(int i = 0;i<datas.length();i++){
			
			JSONObject jObj = datas.getJSONObject(i);
			QuestionnaireObj obj = new QuestionnaireObj();
			copyData(jObj,obj);
			// Assigned after copyData because copyData sets only QID, QNumberDisplay and QText.
			obj.Answer = new ArrayList<Answer>();
			
			// JSONObject.getJSONArray throws if an element lacks an "answer" array, which aborts
			// the whole load.
			JSONArray arr = jObj.getJSONArray("answer");
			
			if(arr.length()>0){
				for(int j = 0; j<arr.length();j++){
					JSONObject tmp = arr.getJSONObject(j);
					Answer answer = new Answer();
					answer.copyData(tmp, answer);
					obj.Answer.add(answer);
				}
			}
			
			ret.add(obj);
			
		}
		
		return ret; 
	}
	
	
	public static void copyData(JSONObject tmp,QuestionnaireObj questionnaire){
		questionnaire.QID = getInt(tmp, "QID");
		questionnaire.QNumberDisplay = getString(tmp, "QNumberDisplay");
		questionnaire.QText = getString(tmp, "QText");
	}
	
}
