/*
 * Shows the login screen for the current event, remembers credentials per event in shared
 * preferences, and after a successful login loads the session data and syncs the attendee list
 * into a local database before opening the menu. When launched from a push message, onCreate first
 * switches the current event to the one named in the extras. It then either goes straight to the
 * menu or logs in automatically with saved credentials. click_login authenticates on a worker
 * thread, then on the UI thread opens the data source and hands it to syncAttendee, which is
 * responsible for closing it. Values in ss.authen and GeneralConfig carry the chosen event between
 * screens.
 */
package com.elvatra.fiata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.AbzApplication;
import com.elvatra.app.GeneralConfig;
import com.elvatra.data.AttendeeObj;
import com.elvatra.data.BannerObj;
import com.elvatra.data.EventObj;
import com.elvatra.data.FloorplanObj;
import com.elvatra.data.ForgotPassword;
import com.elvatra.data.QuestionnaireObj;
import com.elvatra.data.Setting;
import com.elvatra.data.ShuttleBusObj;
import com.elvatra.db.Attendee;
import com.elvatra.db.AttendeeDataSource;
import com.elvatra.util.AbzCache;
import com.elvatra.util.BaseData;
import com.elvatra.util.ParameterGet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AbzActivity {

    public EditText tbUsername, tbPassword;
    public ToggleButton tgSavePassword;
    /**
     * Extras from the launching intent. isGCM is checked for "Y" to detect a push launch, and all
     * three are null on a normal launch. They are forwarded unchanged to MenuActivity.
     */
    public String isGCM;
    public String gcm_EventID;
    public String gcm_AnnouncementID;
    /**
     * Event ID that was current before a push switched events, used to decide whether the existing
     * login still applies. It is set only on the push path.
     */
    public String gcm_OriginalEventID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        isGCM = intent.getStringExtra("gcm");
        gcm_EventID = intent.getStringExtra("EventID");
        gcm_AnnouncementID = intent.getStringExtra("AnnouncementID");

        // On a push launch the current event is replaced and the base URL and background image are
        // repointed before anything below reads them, so the login image, preference keys and
        // server calls all use the pushed event.
        if (isGCM != null && isGCM.equals("Y")) {
            gcm_OriginalEventID = ss.authen.eventObj.EventID;

            EventObj eventObj = ss.getEventByID(gcm_EventID);
            ss.authen.eventObj = eventObj;

            GeneralConfig.BASE_URL = ss.authen.eventObj.EventURL;
            GeneralConfig.IMAGE_BACKGROUND = ss.authen.eventObj.BackgroundImg;
        }

        String url = ss.authen.eventObj.LoginImg;
        ImageView im_hd_login = (ImageView) findViewById(R.id.im_hd_login);
        AbzCache.displayImageFromCacheOrDownload(url, im_hd_login);

        ImageView im_background = (ImageView)findViewById(R.id.im_background);
        loadBackground(im_background);

        tbUsername = (EditText) findViewById(R.id.tbUsername);
        tbPassword = (EditText) findViewById(R.id.tbPassword);
        tgSavePassword = (ToggleButton) findViewById(R.id.tgSavePassword);


        // Credentials are stored per event because every key has the event ID appended; for event
        // ID 12 the username lives under USERNAME12. Missing keys load as empty text, and the
        // toggle stays off unless the stored flag is exactly Y.
        SharedPreferences prefs = getSharedPreferences("WCA", Context.MODE_PRIVATE);
        tbUsername.setText(prefs.getString("USERNAME" + ss.authen.eventObj.EventID, ""));
        tbPassword.setText(prefs.getString("PASSWORD" + ss.authen.eventObj.EventID, ""));

        if (prefs.getString("SHOULD_SAVE_PWD" + ss.authen.eventObj.EventID, "N").equals("Y")) {
            tgSavePassword.setChecked(true);
        }

        // Any inserted text that contains a space character is rejected whole: returning an empty
        // string drops the entire chunk, so pasting "ab c" adds nothing. Returning null accepts
        // the text as typed.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        tbUsername.setFilters(new InputFilter[]{filter});
        tbPassword.setFilters(new InputFilter[]{filter});


        // Push launch: if the user is still logged in to the same event, the menu opens at once.
        // Otherwise a login runs automatically, but only when both saved fields are non-empty.
        if (isGCM != null && isGCM.equals("Y")) {

            if (ss.authen.isLogin && gcm_OriginalEventID.equals(gcm_EventID)) { //push message at the same meeting with last login
                linkToMenu();
            } else {
                if (tbUsername.getText().toString().length() > 0 && tbPassword.getText().toString().length() > 0) {
                    click_login(null);
                }
            }
        }
    }

    /**
     * Called from onCreate, from syncAttendee when no sync is needed, and from the attendee import
     * thread after a successful sync. The push extras are passed on exactly as received.
     */
    public void linkToMenu() {
        stopWaitView();

        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("gcm", isGCM);
        intent.putExtra("EventID", gcm_EventID);
        intent.putExtra("AnnouncementID", gcm_AnnouncementID);

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * ForgotPassword is called on a worker thread because it blocks, and its returned message is
     * shown on the UI thread. The username is read before the thread starts, so the text field is
     * only touched on the UI thread.
     */
    public void click_forget_password(View v) {
        startWaitView();
        final String Username = tbUsername.getText().toString();

        new Thread() {
            public void run() {
                try {
                    final String MSG = ForgotPassword.sendPasswordToEmail(Username, LoginActivity.this);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            stopWaitView();
                            simpleAlert("", MSG);
                        }
                    });
                } catch (Exception e) {
                    stopWaitView();
                    e.printStackTrace();
                    alertExceptionInUiThread(e);
                } finally {
                    stopWaitView();
                }
            }
        }.start();
    }

    /**
     * Refreshes the local attendee table only when AttendeeObj.needSync returns true for the
     * current event and meeting version; otherwise it goes straight to the menu. It must be called
     * on the UI thread with ds already open. Every path closes ds: directly here, in onCancelled,
     * or after the import thread finishes. The progress dialog starts indeterminate and switches
     * to a 0–100 bar on the first progress update.
     */
    public void syncAttendee(AttendeeDataSource ds) {
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading..");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Because the dialog is cancelable, backing out of it fires the cancel listener registered
        // below, which stops the download.
        mProgressDialog.setCancelable(true);

        if (AttendeeObj.needSync(this, ss.authen.eventObj.EventID, ss.authen.meeting_version)) {

            class DownloadTask extends AsyncTask<String, Integer, String> {
                private Context context = LoginActivity.this;
                private PowerManager.WakeLock mWakeLock;
                /**
                 * These session values are captured when the task is constructed. A later change
                 * to the current event therefore does not alter this download's SID or the event
                 * and version recorded after it.
                 */
                private String sid = ss.authen.SID;
                private String eventid = ss.authen.eventObj.EventID;
                private String version = ss.authen.meeting_version;
                private AttendeeDataSource ds;

                public DownloadTask(AttendeeDataSource ds) {
                    this.ds = ds;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // take CPU lock to prevent CPU from going off if the user
                    // presses the power button during download
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    mWakeLock.acquire();
                    mProgressDialog.show();
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    super.onProgressUpdate(progress);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgress(progress[0]);
                }

                /**
                 * Used from doInBackground through runOnUiThread. It builds the dialog on the
                 * activity captured in context.
                 */
                public void simpleAlert(String title, String message) {
                    AlertDialog.Builder dDialog = new AlertDialog.Builder(context);
                    dDialog.setTitle(title);
                    dDialog.setMessage(message);
                    dDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    dDialog.show();
                }

                /**
                 * Runs on the UI thread and releases the wake lock and dialog. It then moves JSON
                 * parsing and database inserts to a worker thread so a large list does not block
                 * the screen.
                 */
                @Override
                protected void onPostExecute(final String result) {
                    mWakeLock.release();
                    mProgressDialog.dismiss();

                    startWaitView();
                    new Thread() {
                        public void run() {

                            // This is a plain thread, so alerts go through the UI thread.
                            if (BaseData.isNoData(result)) {
                                simpleAlertInUiThread("Error", "Service error!!");
                                stopWaitView();
                                ds.close();
                                return;
                            }

                            try {
                                JSONArray temp = null;
                                // The response is a JSON array whose element 0 lists companies and
                                // element 1 lists attendees. This event's existing rows are
                                // cleared first so the insert loop replaces them completely.
                                JSONArray alls = new JSONArray(result);

                                AttendeeObj.clearAttendeeList(eventid, ds);

                                //company
                                temp = alls.getJSONArray(0);
                                // Companies are indexed by compid so each attendee finds its
                                // company with one lookup. If a compid repeats, the last company
                                // wins.
                                Hashtable<String, JSONObject> company_dict = new Hashtable<String, JSONObject>();
                                for (int i = 0; i < temp.length(); i++) {
                                    JSONObject company = temp.getJSONObject(i);
                                    String compid = BaseData.getString(company, "compid");
                                    company_dict.put(compid, company);
                                }

                                int insert_count = 0;

                                //attendee
                                temp = alls.getJSONArray(1);
                                for (int i = 0; i < temp.length(); i++) {
                                    JSONObject attendee = temp.getJSONObject(i);

                                    String compid = BaseData.getString(attendee, "compid");
                                    // When no company has this compid, get returns null and that
                                    // null is what copyDataToDB receives.
                                    JSONObject company = company_dict.get(compid);

                                    Attendee attendeeDB = new Attendee();
                                    AttendeeObj.copyDataToDB(company, attendee, eventid, attendeeDB);
                                    ds.insert(attendeeDB);

                                    insert_count++;
                                }

                                // The sync version is recorded only when at least one attendee was
                                // inserted, so an empty attendee list leaves the stored version
                                // unchanged.
                                if (insert_count > 0) {
                                    AttendeeObj.updateSyncVersion(context, eventid, version);

                                }
                                linkToMenu();
                            } catch (Exception ex) {

                                // A parse or insert failure shows the exception message and does
                                // not open the menu.
                                simpleAlertInUiThread("Error", ex.getMessage());
                                stopWaitView();
                            } finally {
                                ds.close();
                            }
                        }
                    }.start();
                }

                // A cancelled task skips onPostExecute, so the wake lock and the data source are
                // released here.
                @Override
                protected void onCancelled() {
                    mWakeLock.release();
                    ds.close();
                }


                @Override
                protected String doInBackground(String... sUrl) {
                    ParameterGet param = new ParameterGet();
                    param.addParam("SID", sid);
                    HttpGet httpget = new HttpGet(GeneralConfig.BASE_URL + "/AttendeeList.php?" + param.qs);
                    httpget.addHeader("ELVATRA_platform", "ANDROID");

                    String result = null;
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpParams httpparam = httpclient.getParams();
                    // Both the connect timeout and the read timeout are 120000 ms, which is two
                    // minutes.
                    HttpConnectionParams.setConnectionTimeout(httpparam, 120000);
                    HttpConnectionParams.setSoTimeout(httpparam, 120000);

                    InputStream is = null;
                    try {
                        HttpResponse response = httpclient.execute(httpget);
                        HttpEntity entity = response.getEntity();

                        if (entity != null) {

                            // content length, used for the progress percentage
                            long fileLength = entity.getContentLength();

                            // fallback when the length is unknown
                            if (fileLength <= 0) {
                                fileLength = 1000;
                            }

                            is = entity.getContent();

                            if (is != null) {
                                // The body is read 64 characters at a time in
                                // BaseData.DEFAULT_ENCODING.
                                InputStreamReader isr = new InputStreamReader(is, BaseData.DEFAULT_ENCODING);
                                char data[] = new char[64];
                                StringBuilder sb = new StringBuilder();
                                int count;
                                while ((count = isr.read(data)) != -1) {
                                    sb.append(data, 0, count);
                                    // Progress is characters read times 100, divided by the
                                    // length. With a content length of 5000, 2500 characters
                                    // publish 50; with the fallback of 1000, every 10 characters
                                    // add one.
                                    publishProgress((int) (sb.length() * 100 / fileLength));
                                }

                                result = sb.toString();

                            } else {
                                result = "";
                            }
                        } else {
                            result = "";
                        }
                    } catch (final Exception e) {
                        // The error is shown through the task's own simpleAlert on the UI thread,
                        // and result stays null.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                simpleAlert("Error", e.getMessage());
                            }
                        });
                    } finally {
                        try {
                            is.close();
                        } catch (Exception squish) {
                        }
                    }
                    return result;
                }
            }

            // The task is created and executed here on the UI thread. The execute argument is
            // never read by doInBackground.
            final DownloadTask downloadTask = new DownloadTask(ds);
            downloadTask.execute("");


            // cancel(true) interrupts the running download.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });
        } else {
            // No sync is needed, so the caller's open data source is closed here because nothing
            // else will use it.
            ds.close();
            linkToMenu();
        }
    }

    /**
     * First persists or clears the current event's credentials synchronously with commit. It then
     * authenticates and loads session data on a worker thread. onCreate calls it with a null view
     * for automatic login.
     */
    public void click_login(View v) {
        startWaitView();

        SharedPreferences prefs = getSharedPreferences("WCA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (tgSavePassword.isChecked()) {
            editor.putString("SHOULD_SAVE_PWD" + ss.authen.eventObj.EventID, "Y");
            editor.putString("USERNAME" + ss.authen.eventObj.EventID, tbUsername.getText().toString());
            editor.putString("PASSWORD" + ss.authen.eventObj.EventID, tbPassword.getText().toString());

            editor.commit();
        } else {
            // Turning the toggle off also wipes the stored username and password for this event,
            // not just the flag.
            editor.putString("SHOULD_SAVE_PWD" + ss.authen.eventObj.EventID, "N");
            editor.putString("USERNAME" + ss.authen.eventObj.EventID, "");
            editor.putString("PASSWORD" + ss.authen.eventObj.EventID, "");

            editor.commit();
        }

        new Thread() {
            public void run() {
                final AttendeeDataSource ds = new AttendeeDataSource(LoginActivity.this);

                try {
                    // This call blocks. After it returns, the code reads ss.authen.isLogin, SID
                    // and the feature URLs tested below, and the device token is sent with the
                    // request.
                    ss.authen.requestAuthen(tbUsername.getText().toString(), tbPassword.getText().toString(), ss.authen.eventObj.EventID, AbzApplication.getDeviceToken());

                    if (ss.authen.isLogin) {

                        ss.floors = FloorplanObj.getFloorplan(ss.authen.SID, LoginActivity.this);
                        ss.setting = Setting.getSettingWithSID(ss.authen.SID, ss.authen.companyID, ss.authen.attendeeID, LoginActivity.this);

                        // Optional features are fetched only when their URL is non-empty or, for
                        // questionnaires, when QNenable is set. Otherwise an empty list replaces
                        // any list left from an earlier login, so later screens see no stale
                        // entries.
                        if (!"".equals(ss.authen.ShuttlebusURL))
                            ss.shuttles = ShuttleBusObj.getShuttleBus(ss.authen.SID, LoginActivity.this);
                        else ss.shuttles = new ArrayList<>();

                        if (!"".equals(ss.authen.myAttendeeIDURL))
                            AttendeeObj.getMyAttendee(ss.authen.attendeeID, ss.authen.SID, ss.my_attendee_obj, LoginActivity.this);

                        if (ss.authen.QNenable)
                            ss.arr_quesetion = QuestionnaireObj.getQuestionnaire(ss.authen.SID, LoginActivity.this);
                        else ss.arr_quesetion = new ArrayList<>();

                        if (!"".equals(ss.authen.AdURL))
                            ss.arr_banner = BannerObj.getBanner(ss.authen.SID, ss.authen.attendeeID, LoginActivity.this);
                        else ss.arr_banner = new ArrayList<>();

                        // The banner index is reset before rotation starts, so a possibly shorter
                        // banner list from this login is not read from an old position.
                        ss.cur_banner = 0;
                        startRotateBanner();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                stopWaitView();
                                // This runs on the UI thread because syncAttendee creates a
                                // ProgressDialog and starts an AsyncTask.
                                ds.open();
                                syncAttendee(ds);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                stopWaitView();
                                simpleAlert("", ss.authen.loginMSG);
                            }
                        });
                    }
                } catch (Exception e) {
                    stopWaitView();
                    e.printStackTrace();
                    alertExceptionInUiThread(e);
                }
                // The data source is opened on the UI thread and closed when the attendee sync
                // is done with it.
            }
        }.start();
    }

}
