/*
 * Shows the signed-in attendee's profile and their meeting schedule as one list, with a date
 * header row before each new meeting date. doReload fetches the schedule on a worker thread,
 * flattens it with buildScheduleArray into a fresh list, then swaps it into arr on the UI thread
 * and refreshes MyArrayAdapter. Each schedule row's buttons carry their list position as a tag,
 * and the click listeners use it to look up the SchedulerObj in arr. Block, unblock and cancel go
 * through actionSchedule, guarded by isActing; like and no-show call the service directly. Every
 * path reloads the whole list afterwards.
 */
package com.elvatra.fiata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.AttendeeObj;
import com.elvatra.data.ScheduleResult;
import com.elvatra.data.SchedulerObj;
import com.elvatra.db.Attendee;
import com.elvatra.db.AttendeeDataSource;
import com.elvatra.util.AbzCache;
import com.elvatra.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListSchedulerActivity extends AbzActivity {

    /**
     * Formats the header rows as weekday, day, full month name and year. Locale.US keeps the names
     * in English whatever the device language is.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("EEE, d MMMM, yyyy", Locale.US);
    /**
     * Formats meeting times on a 24-hour clock, zero-padded, for example 09:05 or 14:30.
     */
    private SimpleDateFormat sf_time = new SimpleDateFormat("HH:mm", Locale.US);

    private Button bt_tel;
    /**
     * Overwritten on each getView call for a meeting row, so it only ever refers to the buttons of
     * the meeting row built most recently.
     */
    public Button bt_like;
    public Button bt_noshow;
    public AttendeeObj attendee;
    public ListView lv_main;
    public MyArrayAdapter adapter;
    /**
     * Holds both Date header items and SchedulerObj items in display order. The adapter wraps this
     * same list, so a row's position is also its index here.
     */
    public ArrayList<Object> arr = new ArrayList<Object>();
    /**
     * Lets only one block, unblock or cancel request run at a time. It is cleared after a failed
     * request or reload, or by doReload's UI callback once the list is rebuilt, so a successful
     * action keeps further taps out until the reload finishes.
     */
    public boolean isActing = false;
    /**
     * These three fields carry one request's input from the UI thread to the worker thread and its
     * result back. A new request overwrites them, which isActing keeps to one at a time.
     */
    public SchedulerObj cur_scheduleobj = null;
    public String cur_action = null;
    public ScheduleResult cur_result = null;

    /**
     * Calls while another action is in flight are dropped silently. On success doReload clears
     * isActing after the list is rebuilt. On failure the server's MSG is shown and the flag is
     * cleared at once.
     */
    public void actionSchedule(SchedulerObj sched, String action) {
        if (!isActing) {
            isActing = true;
            startWaitView();
            cur_scheduleobj = sched;
            cur_action = action;


            new Thread() {
                public void run() {
                    try {
                        // Unlike the like and no-show calls, this passes an empty string rather
                        // than a member ID as the fourth argument.
                        cur_result = SchedulerObj.confirmScheduler(Utility.prepareDateTimeForService(cur_scheduleobj.meetingTime), cur_action, ss.authen.curAttendee.attendeeID, "", ss.authen.SID, ListSchedulerActivity.this);

                        // The result is handled on the UI thread because it updates views and may
                        // show a dialog.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                stopWaitView();
                                if (cur_result.isSuccess()) {
                                    doReload();
                                } else {
                                    simpleAlert("", cur_result.MSG);
                                    isActing = false;
                                }
                            }
                        });
                    } catch (Exception e) {
                        stopWaitView();
                        e.printStackTrace();
                        alertExceptionInUiThread(e);
                        isActing = false;
                    }
                }
            }.start();
        }
    }

    /**
     * Decides which row layout a schedule item gets. Only the exact, case-sensitive statuses
     * Available and Blocked return true; every other status gets the meeting layout.
     */
    public Boolean isRow_B(String st) {
        if (st.equals("Available")) {
            return true;
        } else if (st.equals("Blocked")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for an exact "Y"; any other value, including an empty string, gives false.
     */
    public Boolean isDisplay(SchedulerObj sched) {
        if (sched.display.equals("Y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * "N" or empty: the like or no-show is not set, so its row shows the plain icon and a tap sets
     * it.
     */
    public boolean isUnmarked(String value) {
        return "N".equals(value) || "".equals(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_scheduler);
        this.updateBadgeLvApp();
        ImageView im_background = (ImageView) findViewById(R.id.im_background);
        loadBackground(im_background);

        bt_tel = (Button) findViewById(R.id.bt_tel);
        bt_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer. Android
                // requires the CALL_PHONE permission for it.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + attendee.contactNumber));
                startActivity(intent);
            }
        });

        lv_main = (ListView) findViewById(R.id.lv_main);
        adapter = new MyArrayAdapter(this, arr);
        lv_main.setAdapter(adapter);

        // Must be set before setInfo and doReload, which both read it. The call button's listener
        // reads it at tap time.
        attendee = ss.authen.curAttendee;
        setInfo();
        doReload();
    }

    public void doReload() {
        // Looked up before the thread starts and captured as final so the UI runnable can change
        // its visibility.
        final Button bt_plus = (Button) findViewById(R.id.bt_plus);
        startWaitView();
        new Thread() {
            public void run() {
                try {
                    ArrayList<SchedulerObj> tmp = SchedulerObj.getScheduler(attendee.attendeeID, ss.authen.SID, ListSchedulerActivity.this);
                    // The rows are built into a new list; arr, which the adapter wraps, is
                    // refilled from it on the UI thread, just before notifyDataSetChanged.
                    final ArrayList<Object> rows = new ArrayList<Object>();
                    buildScheduleArray(tmp, rows);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            arr.clear();
                            arr.addAll(rows);
                            // Read after getScheduler returns. Putting the literal first makes a
                            // null value fall through to the visible branch.
                            if ("Y".equals(SchedulerObj.display_all)) {
                                bt_plus.setVisibility(View.INVISIBLE);
                            } else {
                                bt_plus.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // This is where a successful actionSchedule finally allows the next
                            // action.
                            isActing = false;
                            stopWaitView();
                        }
                    });
                } catch (Exception e) {
                    stopWaitView();
                    e.printStackTrace();
                    alertExceptionInUiThread(e);
                    isActing = false;
                }
            }
        }.start();
    }

    // Flattens the schedule into the list items, inserting a date header before each new meeting date
    public void buildScheduleArray(ArrayList<SchedulerObj> src, ArrayList<Object> dest) {
        // Cleared first, so passing a list that already has items does not leave stale rows
        // behind.
        dest.clear();
        Date cur_date = null;
        for (SchedulerObj s : src) {
            // A header is added only when the date differs from the previous item's, so the source
            // must be ordered by date. For example, dates D1, D1, D2 give [D1, s1, s2, D2, s3].
            // Dates are compared with Date.equals, which matches the exact instant.
            if (cur_date == null || !cur_date.equals(s.meetDate)) {
                dest.add(s.meetDate);
            }
            dest.add(s);
            cur_date = s.meetDate;
        }
    }

    public class MyArrayAdapter extends ArrayAdapter<Object> {

        private LayoutInflater vi;

        public MyArrayAdapter(Context context, ArrayList<Object> items) {
            // The layout resource is 0 because getView inflates its own layouts and never uses
            // ArrayAdapter's default view.
            super(context, 0, items);
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each item is either a Date header or a SchedulerObj, as produced by
            // buildScheduleArray.
            Object obj = this.getItem(position);
            View v;
            if (obj instanceof Date) {
                final Date meetDate = (Date) obj;
                // convertView is not reused. Each call inflates a fresh view, because header and
                // row layouts differ.
                v = vi.inflate(R.layout.row_header, null);
                TextView lb_date = (TextView) v.findViewById(R.id.lb_date);
                lb_date.setText(sf.format(meetDate));

            } else {
                final SchedulerObj sched = (SchedulerObj) obj;
                if (isRow_B(sched.status)) {
                    v = vi.inflate(R.layout.row_schedulerlist_b, null);
                    TextView lb_time = (TextView) v.findViewById(R.id.lb_time);
                    TextView lb_status = (TextView) v.findViewById(R.id.lb_status);
                    Button bt_act = (Button) v.findViewById(R.id.bt_act);
                    ImageView imgUnread = (ImageView) v.findViewById(R.id.imgUnread);

                    lb_time.setText(sf_time.format(sched.meetingTime));
                    lb_status.setText(sched.status);

                    imgUnread.setVisibility(View.INVISIBLE);
                    // The unread marker shows only when IsAppRead is exactly empty. Any other
                    // value, including null, leaves it hidden.
                    if ("".equals(sched.IsAppRead)) {
                        imgUnread.setVisibility(View.VISIBLE);
                    }

                    // An Available slot gets the block icon and a block action. A Blocked slot
                    // gets the cancel icon and OnClickUnblock, which sends "Cancel". With display
                    // set to "Y" the button is hidden, but its listener is still attached.
                    if (sched.status.equals("Available")) {
                        if (isDisplay(sched)) {
                            bt_act.setVisibility(View.INVISIBLE);
                        }
                        bt_act.setBackgroundResource(R.drawable.block_tablet);
                        OnClickBlock click = new OnClickBlock();
                        bt_act.setOnClickListener(click);
                    } else {
                        if (isDisplay(sched)) {
                            bt_act.setVisibility(View.INVISIBLE);
                        }
                        bt_act.setBackgroundResource(R.drawable.cancel_icon_tablet);
                        OnClickUnblock click = new OnClickUnblock();
                        bt_act.setOnClickListener(click);
                    }
                    // The position tag lets the listener find this item in arr. It stays valid
                    // only while arr is unchanged.
                    bt_act.setTag(position);
                } else {
                    v = vi.inflate(R.layout.row_schedulerlist_a, null);
                    String st = sched.status;
                    TextView lb_table = (TextView) v.findViewById(R.id.lb_table);
                    TextView lb_time = (TextView) v.findViewById(R.id.lb_time);
                    TextView lb_attendee_name = (TextView) v.findViewById(R.id.lb_attendee_name);
                    TextView lb_attendee_id = (TextView) v.findViewById(R.id.lb_attendee_id);
                    TextView lb_company_name = (TextView) v.findViewById(R.id.lb_company_name);
                    TextView lb_address = (TextView) v.findViewById(R.id.lb_address);
                    ImageView im_arrow = (ImageView) v.findViewById(R.id.im_arrow);
                    ImageView imgUnread = (ImageView) v.findViewById(R.id.imgUnread);
                    Button bt_act = (Button) v.findViewById(R.id.bt_act);
                    bt_like = (Button) v.findViewById(R.id.bt_like);
                    bt_noshow = (Button) v.findViewById(R.id.bt_noshow);

                    lb_table.setText(sched.tableNumber);
                    lb_time.setText(sf_time.format(sched.meetingTime));
                    lb_attendee_name.setText(sched.memberName);
                    lb_company_name.setText(sched.memberCompany);
                    lb_attendee_id.setText("ID# " + sched.memberID);
                    lb_address.setText(sched.memberRepCountry);
                    imgUnread.setVisibility(View.INVISIBLE);
                    if ("".equals(sched.IsAppRead)) {
                        imgUnread.setVisibility(View.VISIBLE);
                    }
                    // A status of exactly "Make" shows the right arrow; every other meeting status
                    // shows the left arrow.
                    if (st.equals("Make")) {
                        im_arrow.setImageResource(R.drawable.arrow_r);
                    } else {
                        im_arrow.setImageResource(R.drawable.arrow_l);
                    }
                    // When display is "Y", the cancel button is hidden and like and no-show are
                    // shown. An unmarked value shows the coloured icon, a marked one the grey
                    // icon. Otherwise these buttons keep the visibility set in the layout.
                    if (isDisplay(sched)) {
                        bt_act.setVisibility(View.INVISIBLE);

                        if (isUnmarked(sched.Like)) {
                            bt_like.setBackgroundResource(R.drawable.like);
                        } else {
                            bt_like.setBackgroundResource(R.drawable.likegrey);
                        }

                        if (isUnmarked(sched.NoShow)) {
                            bt_noshow.setBackgroundResource(R.drawable.noshow);
                        } else {
                            bt_noshow.setBackgroundResource(R.drawable.noshowgrey);
                        }
                        bt_like.setVisibility(View.VISIBLE);
                        bt_noshow.setVisibility(View.VISIBLE);
                    }
                    // Listeners are attached whether or not the buttons are visible.
                    OnClickCancel click = new OnClickCancel();
                    OnClickLike clickLike = new OnClickLike();
                    OnClickNoShow clickNoShow = new OnClickNoShow();

                    bt_act.setOnClickListener(click);
                    bt_act.setTag(position);
                    bt_like.setOnClickListener(clickLike);
                    bt_like.setTag(position);
                    bt_noshow.setOnClickListener(clickNoShow);
                    bt_noshow.setTag(position);
                }
            }
            return v;
        }
    }

    public class OnClickCancel implements View.OnClickListener {
        public void onClick(View v) {
            // The tag is the adapter position set in getView. Because headers sit in arr too, the
            // index points past them to this row's SchedulerObj.
            Integer tag = (Integer) v.getTag();
            final SchedulerObj sched = (SchedulerObj) arr.get(tag);

            AlertDialog.Builder dDialog = new AlertDialog.Builder(ListSchedulerActivity.this);
            dDialog.setTitle("Confirm");
            // The prompt shows only the time, not the date, of the appointment.
            dDialog.setMessage("Will you cancel appointment at " + sf_time.format(sched.meetingTime));

            dDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Goes through actionSchedule, so a Yes tap is ignored while another block,
                    // unblock or cancel is still running.
                    actionSchedule(sched, "Cancel");
                }
            });
            dDialog.show();
        }
    }

    public class OnClickLike implements View.OnClickListener {
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            final SchedulerObj sched = (SchedulerObj) arr.get(tag);

            final Button button = (Button) v;

            // An unmarked value, shown with the not-liked icon, sends "like". Any other value
            // sends "unlike".
            if (isUnmarked(sched.Like)) {

                startWaitView();
                new Thread() {
                    public void run() {
                        try {
                            // The returned result is not checked, and isActing does not apply
                            // here. The reload that follows shows whatever state the service now
                            // holds.
                            SchedulerObj.confirmScheduler(Utility.prepareDateTimeForService(sched.meetingTime), "like", ss.authen.curAttendee.attendeeID, sched.memberID, ss.authen.SID, ListSchedulerActivity.this);
                            // doReload is started from this worker thread, not the UI thread.
                            doReload();
                        } catch (Exception e) {
                            stopWaitView();
                            e.printStackTrace();
                            alertExceptionInUiThread(e);
                        }
                    }
                }.start();
            } else {

                startWaitView();
                new Thread() {
                    public void run() {
                        try {
                            SchedulerObj.confirmScheduler(Utility.prepareDateTimeForService(sched.meetingTime), "unlike", ss.authen.curAttendee.attendeeID, sched.memberID, ss.authen.SID, ListSchedulerActivity.this);
                            doReload();
                        } catch (Exception e) {
                            stopWaitView();
                            e.printStackTrace();
                            alertExceptionInUiThread(e);
                        }
                    }
                }.start();
            }
        }
    }

    public class OnClickNoShow implements View.OnClickListener {
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            final SchedulerObj sched = (SchedulerObj) arr.get(tag);

            // An unmarked value, shown as not marked, sends "noshow". Any other value sends
            // "unnoshow".
            if (isUnmarked(sched.NoShow)) {

                startWaitView();
                new Thread() {
                    public void run() {
                        try {
                            // As with like, the result is not inspected and the list is reloaded
                            // after the call.
                            SchedulerObj.confirmScheduler(Utility.prepareDateTimeForService(sched.meetingTime), "noshow", ss.authen.curAttendee.attendeeID, sched.memberID, ss.authen.SID, ListSchedulerActivity.this);
                            doReload();
                        } catch (Exception e) {
                            stopWaitView();
                            e.printStackTrace();
                            alertExceptionInUiThread(e);
                        }
                    }
                }.start();
            } else {

                startWaitView();
                new Thread() {
                    public void run() {
                        try {
                            SchedulerObj.confirmScheduler(Utility.prepareDateTimeForService(sched.meetingTime), "unnoshow", ss.authen.curAttendee.attendeeID, sched.memberID, ss.authen.SID, ListSchedulerActivity.this);
                            doReload();
                        } catch (Exception e) {
                            stopWaitView();
                            e.printStackTrace();
                            alertExceptionInUiThread(e);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Sends "Cancel", the same action as cancelling a meeting, but without a confirmation dialog.
     */
    public class OnClickUnblock implements View.OnClickListener {
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            final SchedulerObj sched = (SchedulerObj) arr.get(tag);
            actionSchedule(sched, "Cancel");
        }
    }

    /**
     * Blocks an Available slot at once, with no confirmation, through the same isActing guard.
     */
    public class OnClickBlock implements View.OnClickListener {
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            final SchedulerObj sched = (SchedulerObj) arr.get(tag);
            actionSchedule(sched, "Block");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_scheduler, menu);
        return true;
    }

    public void click_plus(View v) {
        // Opens the attendee list with MODE set to "SCHEDULER" in the extras. The add button that
        // leads here is hidden when display_all is "Y".
        Intent intent = new Intent(this, AttendeeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MODE", "SCHEDULER");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fills the profile header from the in-memory attendee. It uses the local database only to
     * find an image: the photo is used when it is non-empty, otherwise the logo, and no image is
     * set if the database has no record.
     */
    public void setInfo() {
        TextView lb_tel = (TextView) findViewById(R.id.lb_tel);
        TextView lb_attendee_name = (TextView) findViewById(R.id.lb_attendee_name);
        TextView lb_attendee_id = (TextView) findViewById(R.id.lb_attendee_id);
        TextView lb_title = (TextView) findViewById(R.id.lb_title);
        TextView lb_address = (TextView) findViewById(R.id.lb_address);
        TextView lb_company_name = (TextView) findViewById(R.id.lb_company_name);

        ImageView im_photo = (ImageView) findViewById(R.id.im_photo);

        Attendee at;
        AttendeeDataSource ds = new AttendeeDataSource(this);
        ds.open();
        at = ds.query(ss.authen.eventObj.EventID, attendee.attendeeID);
        // The data source is closed straight after the single query, before any views are updated.
        ds.close();
        if (at != null) {
            if (!at.photo.equals("")) {
                AbzCache.displayImageFromCacheOrDownload(at.photo, im_photo);
            } else {
                AbzCache.displayImageFromCacheOrDownload(at.logo, im_photo);
            }
        }

        lb_attendee_name.setText(attendee.attendeeName);
        lb_company_name.setText(attendee.companyName);
        lb_attendee_id.setText("ID # " + attendee.attendeeID);
        lb_title.setText(attendee.title);
        // City and country are joined by a comma with no space.
        lb_address.setText(attendee.repCity + "," + attendee.repCountry);
        // The phone label and call button are hidden first and shown again only for a non-empty
        // contact number.
        lb_tel.setVisibility(View.INVISIBLE);
        bt_tel.setVisibility(View.INVISIBLE);
        if (attendee.contactNumber.length() > 0) {
            lb_tel.setText("Tel : " + attendee.contactNumber);
            lb_tel.setVisibility(View.VISIBLE);
            bt_tel.setVisibility(View.VISIBLE);
        }
    }

}
