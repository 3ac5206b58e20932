/*
 * Lists the available events and refreshes them from the server each time the screen resumes,
 * showing an unread badge on each row. Picking an event makes it the current event, repoints
 * GeneralConfig's base URL and background image, and opens LoginActivity, which reads those
 * values. The adapter is bound to ss.list_eventobj, the same list object passed to getEventList,
 * so a reload only has to notify the adapter afterwards.
 */
package com.elvatra.fiata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.data.EventObj;
import com.elvatra.util.AbzCache;

import java.util.ArrayList;

public class MainActivity extends AbzActivity implements AdapterView.OnItemClickListener {

    public ListView lv_event;
    public MyArrayAdapter adapter;
    /**
     * Guards doReload against overlapping fetches. It is set on the worker thread and cleared
     * either on the UI thread after success or in the catch after failure.
     */
    public Boolean getEventWorking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initPermission();

        ImageView im_background = (ImageView) findViewById(R.id.im_background);
        loadBackground(im_background);

        startWaitView();
        lv_event = (ListView) findViewById(R.id.lv_event);
        adapter = new MyArrayAdapter(this, ss.list_eventobj);
        lv_event.setAdapter(adapter);
        lv_event.setClickable(true);
        lv_event.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading in onResume means that coming back from an event screen shows a freshly
        // fetched event list.
        doReload();
    }

    public void doReload() {
        // A reload requested while another is still running is dropped, not queued.
        if (!getEventWorking) {
            startWaitView();
            new Thread() {
                public void run() {
                    try {
                        getEventWorking = true;
                        EventObj.getEventList(getApplicationContext(), ss.list_eventobj, MainActivity.this);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                stopWaitView();
                                adapter.notifyDataSetChanged();
                                getEventWorking = false;
                            }
                        });
                    } catch (Exception e) {
                        stopWaitView();
                        e.printStackTrace();
                        alertExceptionInUiThread(e);
                        getEventWorking = false;
                    }
                }
            }.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // pos indexes the same list the adapter displays, so the tapped row's event becomes the
        // current one.
        ss.authen.eventObj = ss.list_eventobj.get(pos);
        GeneralConfig.BASE_URL = ss.authen.eventObj.EventURL;
        GeneralConfig.IMAGE_BACKGROUND = ss.authen.eventObj.BackgroundImg;

        Intent intent;
        intent = new Intent(this, LoginActivity.class);


        startActivity(intent);
    }

    public class MyArrayAdapter extends ArrayAdapter<EventObj> {
        private LayoutInflater vi;

        public MyArrayAdapter(Context context, ArrayList<EventObj> items) {
            super(context, 0, items);
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            final EventObj obj = getItem(position);

            // Recycled rows are reused, and a new row is inflated only when none is supplied. Each
            // field below is reset because a reused row still shows its previous event.
            if (v == null) {
                v = vi.inflate(R.layout.row_event, null);
            }


            ImageView im_event = (ImageView) v.findViewById(R.id.im_event);
            ImageView vBadge = (ImageView) v.findViewById(R.id.vBadge);
            TextView lbBadge = (TextView) v.findViewById(R.id.lbBadge);

            AbzCache.displayImageFromCacheOrDownload(obj.EventImg, im_event);

            // Both branches set visibility because a recycled row may still carry another event's
            // badge. INVISIBLE keeps the badge's space in the layout. For example, unread 3 shows
            // "3" and unread 0 hides the badge.
            if (obj.unread > 0) {
                lbBadge.setText(obj.unread + "");
                vBadge.setVisibility(View.VISIBLE);
                lbBadge.setVisibility(View.VISIBLE);
            } else {
                vBadge.setVisibility(View.INVISIBLE);
                lbBadge.setVisibility(View.INVISIBLE);
            }

            return v;
        }

    }

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    String[] permission_arr = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE",
            "android.permission.READ_PHONE_STATE", "android.permission.WAKE_LOCK",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Asks for every permission in permission_arr in a single request with code 1, each time the
     * activity is created.
     */
    private void initPermission() {

    ActivityCompat.requestPermissions(MainActivity.this, permission_arr, REQUEST_CODE_ASK_PERMISSIONS);
    }


}
