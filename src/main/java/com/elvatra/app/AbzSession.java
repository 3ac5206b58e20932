package com.elvatra.app;

import com.elvatra.data.AttendeeObj;
import com.elvatra.data.AuthenObj;
import com.elvatra.data.BannerObj;
import com.elvatra.data.EventObj;
import com.elvatra.data.FloorplanObj;
import com.elvatra.data.QuestionnaireObj;
import com.elvatra.data.Setting;
import com.elvatra.data.ShuttleBusObj;

import java.util.ArrayList;

public class AbzSession {
	public ArrayList<EventObj> list_eventobj = new ArrayList<EventObj>();
	public AuthenObj authen = new AuthenObj();
	public ArrayList<Setting> setting = new ArrayList<Setting>();
	public ArrayList<FloorplanObj> floors = new ArrayList<FloorplanObj>();
	public ArrayList<ShuttleBusObj> shuttles = new ArrayList<ShuttleBusObj>();
	public ArrayList<QuestionnaireObj> arr_quesetion = new ArrayList<QuestionnaireObj>();

	public AttendeeObj attendee_select = new AttendeeObj();
	public AttendeeObj my_attendee_obj = new AttendeeObj();
	
	public ArrayList<BannerObj> arr_banner = new ArrayList<BannerObj>();
	/**
	 * Starts at 0, so a screen that shows the banner before the first rotation tick shows index 0.
	 * cur_banner_link holds the link of the banner on screen; when it is empty, banner clicks do
	 * nothing.
	 */
	public int cur_banner = 0;
	public String cur_banner_link = "";
	
	/**
	 * Linear search; returns null when no event matches. Every stored EventID must be non-null.
	 */
	public EventObj getEventByID(String EventID){
		for(int i=0;i<list_eventobj.size();i++){
			EventObj obj = list_eventobj.get(i);
			if(obj.EventID.equals(EventID)){
				return obj;
			}
		}
		return null;
	}
}
