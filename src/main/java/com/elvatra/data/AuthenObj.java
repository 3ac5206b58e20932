/*
 * Logs a user into an event and keeps what the server sends back: connection details, resource
 * URLs, questionnaire settings and per-menu visibility flags. requestAuthen posts the credentials,
 * checks the reply message, copies the fields and then builds showmArr. showmArr is a list of menu
 * positions that are switched on, derived from the flags. Callers should read these fields only
 * after requestAuthen has returned true.
 */
package com.elvatra.data;

import android.util.Log;

import com.elvatra.app.GeneralConfig;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterPost;

import java.util.ArrayList;

import org.json.JSONObject;

public class AuthenObj extends BaseData{
	public String MSG;
	public String CompanyName;
	
	public String username;
	
	public String companyID;
	public String CompanyLogo;
	public String SID;
	public String AgendaURL;
	public String FloorURL;
	public String AttendeeURL;
	public String ScheduleURL;
	public String SponsorURL;
	public String VenuesURL;
	public String AboutURL;
	public String latitude;
	public String longitude;
	public String AnnouncementURL;
	public String QuestionnaireURL;
	public String ContactURL;
	public String SocialURL;
	public String BoothURL;
	public String ShuttlebusURL;
	public String AdURL;
	public String NotificationURL;
	public int AnnouncementNo;
	public boolean QNenable;
	public String QNmessage;
	public String meeting_version;
	public String loginMSG;
	public boolean isLogin;
	public String attendeeID;
	public EventObj eventObj;
	public String myAttendeeIDURL;
	public AttendeeObj curAttendee;
	public String IconBlack;
	// menu visibility flags, each "Show" or "Hide"
	public String MenuAbout;
	public String MenuAttendeeList;
	public String MenuFloorPlan;
	public String MenuBooths;
	public String MenuScheduler;
	public String MenuSposnors;
	public String MenuMap;
	public String MenuQN;
	public String MenuANN;
	public String MenuSocial;
	public String MenuQRCode;
	public String MenuFAQ;
	public String MenuEvent;
	public String MenuContact;
	public String MenuShuttleBus;
	public String MenuSetting;
	public String[] mArr;
	public ArrayList<Integer> showmArr;
	

	
	
	/**
	 * Returns true only when the server's MSG equals "Login Success!". Throws when the reply is
	 * empty, and a reply that is not JSON makes the JSONObject constructor throw. On a rejected
	 * login only isLogin and loginMSG change, so other fields keep their earlier values.
	 */
	public boolean requestAuthen(String username,String password,String eventid,String devicetoken) throws Exception{
		
		// Reset first, so a failed or throwing call never leaves an earlier successful login state
		// in place.
		isLogin = false;
		loginMSG = "";
		
		// Sent as a form body, so the password stays out of the URL.
		ParameterPost param = new ParameterPost();
		param.addParam("username", username);
		param.addParam("password", password);
		param.addParam("ID", eventid);
		param.addParam("devicetoken", devicetoken);
		
		String result = callSimpleServicePost(param, GeneralConfig.BASE_URL+"login.php");
		
		if (isNoData(result))
			throw new Exception("Service error!!");
		
		JSONObject datas = new JSONObject(result);
		
		if(datas!=null){
			
			loginMSG = getString(datas, "MSG");
			// The match is exact and case-sensitive. Any other wording counts as a failed login.
			if(loginMSG.equals("Login Success!")){
				isLogin = true;
				MSG = getString(datas, "MSG"); 
				companyID = getString(datas, "companyID");
				CompanyName = getString(datas, "CompanyName");
				CompanyLogo = getString(datas, "CompanyLogo");
				SID = getString(datas, "SID");
				AboutURL = getString(datas, "AboutURL");
				AgendaURL = getString(datas, "AgendaURL");
				FloorURL = getString(datas, "FloorURL");
				AttendeeURL = getString(datas, "AttendeeURL");
				ScheduleURL = getString(datas, "ScheduleURL");
				SponsorURL = getString(datas, "SponsorURL");
				VenuesURL = getString(datas, "VenuesURL");
				latitude = getString(datas, "latitude");
				longitude = getString(datas, "longitude");
				
				AnnouncementURL = getString(datas, "AnnouncementURL");
				QuestionnaireURL = getString(datas, "QuestionnaireURL");
				ContactURL = getString(datas, "ContactURL");
				SocialURL = getString(datas, "SocialURL");
				BoothURL = getString(datas, "BoothURL");
				ShuttlebusURL = getString(datas, "ShuttlebusURL");
				AdURL = getString(datas, "AdURL");
				NotificationURL = getString(datas, "NotificationURL");
				
				AnnouncementNo = getInt(datas,"AnnouncementNo");
				String qnenable = getString(datas, "QNenable");
				// Only the exact string "TRUE" enables the questionnaire. "true" or a missing
				// value leaves it disabled.
				if("TRUE".equals(qnenable)) QNenable = true;
				else QNenable =  false;
				QNmessage = getString(datas, "QNmessage"); 
				meeting_version = getString(datas, "meeting_version");
				
				attendeeID = getString(datas, "attendeeID");
				
				myAttendeeIDURL = getString(datas, "myAttendeeIDURL");
				
				
				IconBlack= getString(datas, "IconBlack"); 
				MenuAbout= getString(datas, "MenuAbout"); 
				MenuAttendeeList = getString(datas, "MenuAttendeeList"); 
				MenuFloorPlan = getString(datas, "MenuFloorPlan"); 
				MenuBooths = getString(datas, "MenuBooths"); 
				MenuScheduler = getString(datas, "MenuScheduler"); 
				MenuSposnors = getString(datas, "MenuSposnors"); 
				MenuMap = getString(datas, "MenuMap"); 
				MenuQN  = getString(datas, "MenuQN"); 
				MenuANN = getString(datas, "MenuANN"); 
				MenuSocial = getString(datas, "MenuSocial"); 
				MenuQRCode = getString(datas, "MenuQRCode"); 
				MenuFAQ = getString(datas, "MenuFAQ"); 
				MenuEvent = getString(datas, "MenuEvent"); 
				MenuContact = getString(datas, "MenuContact"); 
				MenuShuttleBus = getString(datas, "MenuShuttleBus"); 
				MenuSetting = getString(datas, "MenuSetting"); 
				
				
				
				// Array order sets the position numbers in showmArr. MenuAbout is not in the array
				// and is only taken into account at index 10 (MenuShuttleBus).
				mArr = new String[]{
						MenuAttendeeList,
						MenuFloorPlan,
						MenuBooths,
						MenuScheduler ,
						MenuSposnors ,
						MenuMap ,
						MenuQN  ,
						MenuANN ,
						MenuSocial ,
						
						MenuContact , 
						MenuShuttleBus  ,
						MenuQRCode ,
						MenuFAQ ,
						MenuEvent  ,
						MenuSetting
							
				} ;
				showmArr = new ArrayList<Integer>();
				
				// Position 0 is always present, whatever the flags say.
				showmArr.add(0);
				
				for (int i=0 ;i<mArr.length;i++){
					String tmp = mArr[i];
					if( "Show".equals(tmp)){
						
						// Positions are shifted by one because 0 is already taken. For example,
						// MenuAttendeeList "Show" at i=0 adds 1, and MenuSetting at i=14 adds 15.
						showmArr.add(i+1);
					}
					///special case About
					if(i==10 && !"Show".equals(tmp) && "Show".equals(MenuAbout) ){
						showmArr.add(i+1);
						
					}
					
				}
				
				return true;
				
			}
		}
		// Reached whenever MSG is anything other than the success text.
		Log.d("Test","am shouldnot be here");
		return false ;
	}	
	
	
}
