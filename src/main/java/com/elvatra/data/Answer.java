/*
 * One answer choice of a questionnaire question, filled from JSON by copyData, with slots for the
 * radio button, checkbox or text field that shows it.
 */
package com.elvatra.data;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elvatra.util.BaseData;

import org.json.JSONObject;

public class Answer extends BaseData {
		public String AnswerDisplay; 
		public int AnswerValue; 
		public String AnswerType; 
		public int SkipToQID; 

	public RadioButton radio = null;
	public CheckBox checkbox = null;
	public EditText edittext = null;
	
	 /**
	  * Writes into the argument a, not into this instance.
	  */
	 public void copyData(JSONObject tmp,Answer a){
		 a.AnswerValue 			= getInt(tmp,"AnswerValue");
		 a.AnswerDisplay 		= getString(tmp,"AnswerDisplay");
		 a.AnswerType 			= getString(tmp,"AnswerType").trim();
		 a.SkipToQID 			= getInt(tmp,"SkipToQID");
	  }
	
}
