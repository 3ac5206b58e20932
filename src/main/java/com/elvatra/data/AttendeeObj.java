/*
 * Loads attendee records from the server in two ways: directly into AttendeeObj instances, or as a
 * full per-event download stored through AttendeeDataSource. needSync skips the download when the
 * event's stored date is today and its stored version matches. updateSyncVersion writes those
 * values after a download inserts rows. syncAttendeeList runs an AsyncTask that holds a partial
 * wake lock and a progress dialog. The task fetches the list, clears the event's stored rows,
 * joins each attendee to its company by compid and inserts the result.
 */
package com.elvatra.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.db.Attendee;
import com.elvatra.db.AttendeeDataSource;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeObj extends BaseData implements Serializable {
	private static final long serialVersionUID = 4619270202310272863L;
	
	public String attendeeID;
	public String companyName;
	public String attendeeName;
	public String title;
	public String contactNumber;
	public String repCity;
	public String repCountry;
	public String photo;
	public String logo;
	public String email;
	public String paid;
	public String Status;
	public String ErrMsg;
	public String star;
	public String color;
	
	/**
	 * Day-level pattern shared by needSync and updateSyncVersion, so stored and current dates
	 * differ only when the calendar day changes; Locale.US keeps the formatted digits fixed
	 * whatever the device locale.
	 */
	public static SimpleDateFormat sf=new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	
	public static void getMyAttendeeList(String companyid,String sid, ArrayList<AttendeeObj> list,AbzActivity activity ) throws Exception{
		// Cleared first, so a failed or unauthenticated call leaves the list empty.
		list.clear();
		
		ParameterGet param = new ParameterGet();
    	param.addParam("companyID",companyid);
    	param.addParam("SID",sid);
    	
    	String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/myAttendeeList.php",param.qs);
		if ( isNoData(result) ) {
			throw new Exception("Service error!!");
    	}
		if (!activity.checkAuthen(result)) {
	         activity.linkToLogin();
	    }else{
			// This reply is a flat array of attendee objects, unlike the two nested arrays of the
			// sync download.
			JSONArray jArray = new JSONArray(result);	
			for ( int i=0; i<jArray.length() ; i++) {
			  	JSONObject jObj = jArray.getJSONObject(i);
			  	AttendeeObj obj = new AttendeeObj();
					
				copyData(jObj,obj);
				list.add(obj);
			}
		}
		
	}	
	/**
	 * Fills the caller's object in place from element 0 of the reply rather than returning a new
	 * one; its fields are left untouched when authentication fails.
	 */
	public static void getMyAttendee(String attendeeid,String sid,AttendeeObj obj,AbzActivity activity) throws Exception {
		  ParameterGet param = new ParameterGet();
		  param.addParam("attendeeID",attendeeid);
		  param.addParam("SID",sid);

		  String result = callSimpleServiceGet(GeneralConfig.BASE_URL+	"/myAttendeeID.php",param.qs);
		  if ( isNoData(result) ) {
			throw new Exception("Service error!!");
	      }
		  if ( !activity.checkAuthen(result)) {
	         activity.linkToLogin();
			} else {
			  	
			 JSONArray jArray = new JSONArray(result);
			 JSONObject jObj = jArray.getJSONObject(0);
				 copyData(jObj,obj);
			}
	    }
	  
	public static void copyData(JSONObject tmp,AttendeeObj a){
		a.companyName 		= getString(tmp,"companyName");
		a.attendeeID 		= getString(tmp,"attendeeID"); 
		a.attendeeName 		= getString(tmp,"attendeeName");
		a.email 			= getString(tmp,"email");
		a.paid 				= getString(tmp,"paid");
		a.Status 			= getString(tmp,"Status");
		a.ErrMsg 			= getString(tmp,"ErrMsg");
		a.contactNumber     = getString(tmp,"contactNumber");
		a.title 			= getString(tmp,"title"); 
		a.repCity 			= getString(tmp,"repCity"); 
		a.repCountry 		= getString(tmp,"repCountry");
		a.photo 			= getString(tmp,"photo");
		a.logo 				= getString(tmp,"logo");
		a.star				= getString(tmp,"star");
		a.color				= getString(tmp,"color");
  }
	
	// for db
	public static void copyDataToDB(JSONObject cTmp,JSONObject tmp,String eventid, Attendee a){
		// Company name, branch city and country, and logo come from the company object cTmp;
		// everything else, including compid, comes from the attendee object tmp.
		a.eventID 			= eventid;
		
		// company
		a.companyName 		= getString(cTmp,"companyName");
		a.branchCity 		= getString(cTmp,"branchCity");
		a.branchCountry 	= getString(cTmp,"branchCountry");
		
		// compid
		a.compid 			= getString(tmp,"compid");
		
		// attendee
		a.attendeeID 		= getString(tmp,"attendeeID");
		a.attendeeName 		= getString(tmp,"attendeeName");
		a.repCity 			= getString(tmp,"repCity");
		a.repCountry 		= getString(tmp,"repCountry");
		
		a.paid 				= getString(tmp,"paid");
		a.photo 			= getString(tmp,"photo");
		// The stored logo is the company's, whereas copyData reads logo from the attendee JSON.
		a.logo 				= getString(cTmp,"logo");
		a.Status 			= getString(tmp,"Status");
		a.contactNumber     = getString(tmp,"contactNumber");
		a.title 			= getString(tmp,"title");
		a.ErrMsg 			= getString(tmp,"ErrMsg");
		a.star				= getString(tmp,"star");
		a.color				= getString(tmp,"color");
  }
	
	
	public static void clearAttendeeList(String eventid, AttendeeDataSource ds){
		ds.delete(eventid);
	}
	
	public static boolean needSync(Context context, String eventid, String version){
		SharedPreferences preferences = context.getSharedPreferences("WCA",Context.MODE_PRIVATE);
		// Both keys are per event; an event never synced reads as the empty string, which never
		// equals a formatted date, so it always needs a sync.
		String key = preferences.getString("SYNC_DATE_"+eventid, "");
		String key_version = preferences.getString("VERSION_"+eventid, "");
		
		String today = sf.format( new Date() );
		// Example: stored version 3 and requested version 4 forces a sync even on the same day; a
		// stored date from yesterday forces one even when the versions match.
		if ( !key.equals(today) || !key_version.equals(version) ){
			return true;
		}
		return false;
	}
	
	public static void updateSyncVersion(Context context, String eventid, String version){
		SharedPreferences preferences = context.getSharedPreferences("WCA",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    String today = sf.format( new Date() );
	    editor.putString( "SYNC_DATE_"+eventid, today );
	    editor.putString( "VERSION_"+eventid, version );
	    editor.commit();
	}

	public static void syncAttendeeList(final String sid, final String eventid, final Context context, final String version,
										final AttendeeDataSource ds ){
		
		// Returns before any dialog or task is created when the stored date and version are
		// current.
		if ( AttendeeObj.needSync(context, eventid, version) == false )
			return;
		// Shown in onPreExecute and dismissed in onPostExecute; cancelling it cancels the task
		// through the listener set below.
		final ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Loading..");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
				
		// A local class, so its callbacks can reach the enclosing final mProgressDialog and
		// version; the constructor copies the other arguments into fields.
		class DownloadTask extends AsyncTask<String, Integer, String> {

		    private Context context;
		    private PowerManager.WakeLock mWakeLock;
		    private String sid;
		    private String eventid;
		    private AttendeeDataSource ds;
		    
		    public DownloadTask(Context context, String sid, String eventid, AttendeeDataSource ds) {
		        this.context = context;
		        this.sid = sid;
		        this.eventid = eventid;
		        this.ds = ds;
		    }

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        // take CPU lock to prevent CPU from going off if the user 
		        // presses the power button during download
		        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
		             getClass().getName());
		        mWakeLock.acquire();
		        mProgressDialog.show();
		    }

		    @Override
		    protected void onProgressUpdate(Integer... progress) {
		        super.onProgressUpdate(progress);
		        // switch to determinate progress
		        mProgressDialog.setIndeterminate(false);
		        // Values are percentages computed in doInBackground from characters read over the
		        // reported content length.
		        mProgressDialog.setMax(100);
		        mProgressDialog.setProgress(progress[0]);
		    }
		    
		    /**
		     * Needs a context that can show dialogs; it is called only on the UI thread, either
		     * from onPostExecute or through the main-looper handler.
		     */
		    public void simpleAlert(String title, String message) {
			       
			    AlertDialog.Builder dDialog = new AlertDialog.Builder( this.context);
			    dDialog.setTitle(title);
			    dDialog.setMessage(message);
			    dDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() { 
			        public void onClick(DialogInterface dialog, int id) { 
			            dialog.cancel(); 
			        } 
			    });
			    dDialog.show(); 
		    }			    

		    @Override
		    protected void onPostExecute(String result) {
		        // Lock and dialog are ended first, so they are released whatever happens in the
		        // parsing below.
		        mWakeLock.release();
		        mProgressDialog.dismiss();
		        if ( BaseData.isNoData(result) ) {
		        	this.simpleAlert("Error","Service error!!");
		        	return;
		    	}
		        
		        try {
			        // update list
					JSONArray alls = new JSONArray(result);
					
					// Stored rows are deleted only after the reply parses as a JSON array, so an
					// empty or malformed reply leaves the old list in place.
					AttendeeObj.clearAttendeeList(eventid,ds);
			        
					// Element 0 is the company array and element 1 the attendee array; companies
					// are indexed by compid so each attendee joins its company in one lookup, and
					// a repeated compid keeps the last company.
					JSONArray company_arr = alls.getJSONArray(0);
					Hashtable<String,JSONObject> company_dict = new Hashtable<String,JSONObject>();
					for ( int i=0; i<company_arr.length() ; i++) {
				  		JSONObject company = company_arr.getJSONObject(i);
				  		String compid = getString(company,"compid");
				  		company_dict.put(compid, company);
					}
				  	
					int insert_count = 0;
				  	JSONArray attendee_arr = alls.getJSONArray(1);
					for ( int i=0; i<attendee_arr.length() ; i++) {
				  		JSONObject attendee = attendee_arr.getJSONObject(i);
				  		String compid = getString(attendee,"compid");
				  		JSONObject company  = company_dict.get(compid);
				  		
				  		Attendee attendeeDB = new Attendee();
				  		AttendeeObj.copyDataToDB(company, attendee, eventid, attendeeDB);
				  		ds.insert(attendeeDB);
				  		insert_count ++;
					}		        
				  	// The sync date and version are stored only when at least one row was
				  	// inserted; an empty attendee array leaves needSync true, so the next call
				  	// downloads again.
				  	if ( insert_count > 0 ){
				  		AttendeeObj.updateSyncVersion(context, eventid, version);
				  	}
		        }catch (Exception e){
		        	// A parse or insert failure is shown with its message; rows inserted before it
		        	// stay stored and the sync version is not updated.
		        	this.simpleAlert("Error",e.getMessage());
		        }
		    }

		    // A cancelled task skips onPostExecute, so the wake lock is released here.
		    @Override
		    protected void onCancelled() {
		        mWakeLock.release();
		    }

		    @Override
		    protected String doInBackground(String... sUrl) {
		    	// get attendee list
				ParameterGet param = new ParameterGet();
		    	param.addParam("SID",sid);
		    	
				// Only SID is sent; eventid is used locally to tag and replace the stored rows.
				HttpGet httpget = new HttpGet(GeneralConfig.BASE_URL+	"/AttendeeList.php?"+param.qs);
				httpget.addHeader("ELVATRA_platform","ANDROID");
			 
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpParams httpparam = httpclient.getParams();
	    		HttpConnectionParams.setConnectionTimeout(httpparam, 120*1000);  
	    		HttpConnectionParams.setSoTimeout(httpparam, 120*1000); 
	    		
				HttpResponse response = null;
				HttpEntity entity = null; 
				InputStream is = null;
			    String s = null;
			    try {
			        	response = httpclient.execute(httpget);
						entity = response.getEntity();
					
						if (entity != null) {    
							// getContentLength is negative when the length is unknown; 1000 is
							// then used as the divisor so progress can still be computed without
							// dividing by zero.
							long fileLength = entity.getContentLength();
							if ( fileLength <= 0 ){
								fileLength = 1000;
							}
							        
					        is = entity.getContent();
					        if ( is == null ){
					        	return "";
					        }
							InputStreamReader isr = new InputStreamReader(is,DEFAULT_ENCODING);
							
							char[] data = new char[64];	 
		                	StringBuilder sb = new StringBuilder();
		                	int count;
				
		                	while ((count = isr.read(data)) != -1) {
			                    sb.append(data, 0, count);
			                    // Example: 500 characters read of a reported 2000-byte body gives
			                    // 500*100/2000 = 25 percent; characters are counted against bytes,
			                    // so multi-byte text reports less.
			                    publishProgress((int) (sb.length() * 100 / fileLength));
		                	}
				
		                	s = sb.toString();		
						} else {
							s = "";
						}
				} catch (final Exception e) {
					// The alert is built on the UI thread; this worker thread has no looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							simpleAlert("Error",e.getMessage());
						}
					});
				}finally {
			            try {
			                // is is still null when execute or getEntity threw; the exception that
			                // follows is swallowed along with any close error.
			                is.close();
			            } catch (Exception e) { }
				}
			    // s is null when the request threw, and empty when there was no entity or no
			    // stream.
			    return s; 
		    }
		}
		 
		final DownloadTask downloadTask = new DownloadTask(context,sid,eventid,ds);
		downloadTask.execute("");
		// Set after execute, which has already run onPreExecute and shown the dialog on this
		// thread; cancelling calls cancel(true), which requests interruption and routes completion
		// to onCancelled instead of onPostExecute.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
		        downloadTask.cancel(true);
		    }
		});		
	}	
	  
	 }
