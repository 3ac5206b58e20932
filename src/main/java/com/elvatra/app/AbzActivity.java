/*
 * Base activity for the app's screens, with shared helpers for session-timeout checks, update
 * prompts, dialogs, a loading indicator, phone identifiers and a rotating banner. Server responses
 * go through checkAuthen or checkUpdate, which read the JSON "MSG" field; a timeout leads to
 * linkToLogin. Banner state lives in the static session, so every screen shows the same banner
 * index. onResume registers the screen as current_top and binds its banner view, and the one
 * BannerThread started by startRotateBanner advances the index and redraws whichever screen is on
 * top.
 */
package com.elvatra.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.elvatra.data.BannerObj;
import com.elvatra.data.NotificationObj;
import com.elvatra.fiata.LoginActivity;
import com.elvatra.fiata.MenuActivity;
import com.elvatra.fiata.R;
import com.elvatra.util.AbzCache;
import com.elvatra.util.ServiceException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class AbzActivity extends FragmentActivity{

	/**
	 * Set once when the class is initialised, so all subclasses share one session object.
	 */
	public static AbzSession ss = AbzApplication.session;
	/**
	 * Written in onResume; the banner thread redraws this screen. It is not cleared on pause.
	 */
	public static AbzActivity current_top = null;
	public static BannerThread bannerThread = null;
	public ImageView btBanner = null;
	public boolean isVisible = false;

	
	/**
	 * Text that is not valid JSON counts as authenticated and returns true, so only a parsed "Time
	 * Out" message triggers a login redirect.
	 */
	public boolean checkAuthen(String response) {
		boolean valid = true;
		try {
			JSONObject obj = new JSONObject(response);
			valid = checkAuthen(obj);
		} catch (Exception e) {
		}
		return valid;
	}
	
	public static void loadBackground(ImageView img){
		AbzCache.displayImageFromCacheOrDownload(GeneralConfig.IMAGE_BACKGROUND, img);
	}


	public void checkAuthenAndLinkToLogin(String response) {
		if (!checkAuthen(response)) {
			linkToLogin();
		}
	}

	/**
	 * Returns false only when MSG is exactly "Time Out"; a missing MSG throws JSONException, which
	 * is logged, and the result stays true.
	 */
	public boolean checkAuthen(JSONObject obj) {
		try {
			if (obj.getString("MSG").equals(
					"Time Out")) {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void checkAuthenAndLinkToLogin(JSONObject obj) {
		if (!checkAuthen(obj)) {
			linkToLogin();
		}
	}

	/**
	 * Runs on the UI thread so it can be called from worker threads. It shows the notice, then
	 * starts LoginActivity with CLEAR_TOP so activities above an existing login screen are
	 * removed.
	 */
	public void linkToLogin() {
		runOnUiThread(new Runnable() {

			public void run() {
				try {
					final AlertDialog.Builder dDialog = new AlertDialog.Builder(AbzActivity.this);
					dDialog.setTitle("Session timeout");
					dDialog.setMessage("Please login again");
					dDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					dDialog.show();

					Intent intent = new Intent(AbzActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * The network fetch runs on a new thread; a total of 0 both applies and then removes the
	 * launcher badge.
	 */
	public void updateBadgeLvApp() {
		new Thread() {
			@Override
			public void run() {
				try {
					NotificationObj tmp = NotificationObj
							.getNotificationWithLevel("app", "", "", AbzActivity.this);
					int badgeCount = tmp.TotalNotification;
					ShortcutBadger.applyCount(AbzActivity.this, badgeCount);
					if(badgeCount == 0){
						ShortcutBadger.removeCount(AbzActivity.this);
					}
				}catch (Exception e) {
					stopWaitView();
					e.printStackTrace();
					alertExceptionInUiThread(e);
				}
			}
		}.start();
	}

	public String getMyPhoneNumber() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

	public String getIMEI() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}
	
	
	/**
	 * The thread is held in a static field, so only the first call in the process starts one,
	 * whichever activity makes it.
	 */
	public void startRotateBanner(){
		if(bannerThread==null){
			bannerThread = new BannerThread();
			bannerThread.start();
		}
	}
	
	/**
	 * May be called from the banner thread, so only the image load is posted to the UI thread. An
	 * empty list collapses the view to height 0. Otherwise the link of the current banner is
	 * stored for the click handler.
	 */
	public void displayBanner(){
		if(btBanner != null){
			if(ss.arr_banner.size()==0){
				btBanner.getLayoutParams().height = 0;
			}else{
				final BannerObj obj = ss.arr_banner.get(ss.cur_banner);
				ss.cur_banner_link = obj.BannerLink;
				final String bannerURL = obj.BannerURL;

				runOnUiThread(new Runnable() {

					public void run() {
						AbzCache.displayImageFromCacheOrDownload(bannerURL, btBanner);
					}
				});
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		// Registering here lets the banner thread redraw whichever screen is now in front.
		current_top = AbzActivity.this;
		isVisible = true;
		// The view is looked up and given a listener only once per activity instance; screens
		// without R.id.bt_banner keep it null, and banner calls skip them.
		if(btBanner==null){
			btBanner = (ImageView) findViewById(R.id.bt_banner);
			if(btBanner!=null){
				btBanner.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ss.arr_banner.size()==0)return;
						if(ss.cur_banner_link==null || ss.cur_banner_link.length()==0)return;
						
						String url = ss.cur_banner_link;
						if (!url.startsWith("http://") && !url.startsWith("https://"))
						       url = "http://" + url;
						
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				});
			}
		}
		displayBanner();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	/**
	 * Below API 16 the deprecated setBackgroundDrawable is used; the split keeps each call behind
	 * its own version check.
	 */
	public static void setBackground(View view, Drawable d) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			setBackgroundV16Minus(view, d);
		else
			setBackgroundV16Plus(view, d);
	}

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	private static void setBackgroundV16Plus(View view, Drawable d) {
		view.setBackground(d);
	}

	private static void setBackgroundV16Minus(View view, Drawable d) {
		view.setBackgroundDrawable(d);
	}
	public void playNotifySound() {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		rt.play();
	}

	public void simpleAlert(String title, String message) {
		final AlertDialog.Builder dDialog = new AlertDialog.Builder(AbzActivity.this);
		dDialog.setTitle(title);
		dDialog.setMessage(message);
		dDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dDialog.show();
	}

	public void simpleAlertInUiThread(final String title, final String message){
		runOnUiThread(new Runnable() {

			public void run() {
				simpleAlert(title, message);
			}
		});
	}

	public void click_normalback(View v) {
		onBackPressed();
	}

	public void click_home(View v) {
		Intent intent = new Intent(AbzActivity.this, MenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected boolean allowBack = true;

	/**
	 * JSON that fails to parse counts as no update needed and returns false.
	 */
	public boolean checkUpdate(String response) {
		boolean update;
		try {
			JSONObject obj = new JSONObject(response);
			update = isUpdate(obj);
		} catch (Exception e) {
			e.printStackTrace();
			update = false;
		}
		return update;
	}

	/**
	 * True when MSG equals "Version is not update", and also when MSG is absent, because the
	 * exception leaves the default true.
	 */
	public boolean isUpdate(JSONObject obj) {
		boolean result = true;
		try {
			if (!obj.getString("MSG").equals("Version is not update")) {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void alertUpdate(String title, String message) {

		final AlertDialog.Builder dDialog = new AlertDialog.Builder(AbzActivity.this);
		dDialog.setTitle(title);
		dDialog.setMessage(message);
		dDialog.setNegativeButton("UPDATE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				final String appPackageName = getPackageName();
				// Opens the store app through the market: scheme, or the web store page when no
				// activity handles it.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
			}
		});
		dDialog.show();
	}

	public void alertUpdateInUiThread(final String title, final String message){
		runOnUiThread(new Runnable() {

			public void run() {
				alertUpdate(title, message);
			}
		});
	}

	protected ProgressDialog pd = null;

	/**
	 * The null check stops a second dialog from stacking. The dialog is indeterminate and cannot
	 * be cancelled, so only stopWaitView closes it.
	 */
	public void startWaitView() {
		if(pd==null){
			pd = ProgressDialog.show(AbzActivity.this, "",
					"Loading..", true, false);
		}
	}

	/**
	 * Clearing the field lets the next startWaitView show a new dialog.
	 */
	public void stopWaitView() {
		if(pd!=null){
			pd.dismiss();
			pd = null;
		}
	}

	public Exception lastException = null;
	
	/**
	 * Reads lastException, so that field must be set first. ServiceException messages show with an
	 * empty title; other errors get a fixed Thai-language title.
	 */
	public void alertException() {
		if(lastException instanceof ServiceException){
			simpleAlert("", lastException.getMessage());
		}else{
			simpleAlert("ระบบขัดข้อง กรุณาลองใหม่อีกครั้ง", lastException.getMessage());
		}
	}
	
	/**
	 * Stores the exception before posting, because alertException reads the field rather than a
	 * parameter.
	 */
	public void alertExceptionInUiThread(Exception ex) {
		lastException = ex;
		runOnUiThread(new Runnable() {

			public void run() {
				alertException();
			}
		});
	}

	// Swallows the first back/home key press when back navigation is disabled.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (allowBack)
			return super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME))
			if ((event.getRepeatCount() == 0)) {
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Left-pads with zeros to four digits, then puts a colon after the first two: "930" becomes
	 * "0930", then "09:30". Longer input keeps its tail, so "12345" gives "12:345".
	 */
	public String genTime(String tm){
		while(tm.length()<4)tm = "0"+tm;
		return tm.substring(0,2)+":"+tm.substring(2);
	}
	
	/**
	 * Zero-pads to the given width: lpad(7, 3) gives "007".
	 */
	public String lpad(int num, int lenght){
		return String.format("%0"+lenght+"d", num);
	}
	
	// Rotates the shared banner index every 7 seconds and refreshes the top activity. Static, so it
	// holds no activity that started it.
	public static class BannerThread extends Thread{
	
		@Override
		public void run() {
			while(true){
				try {
					// Sleeps before each step, so the first change comes 7 seconds after start. An
					// interrupt is only logged, and the loop goes on.
					Thread.sleep(7000);
					int next = ss.cur_banner + 1;
					// The index wraps to 0 at the end of the list, and also when the list is
					// empty; it is stored only once in range, so displayBanner never reads past
					// the end.
					if(next>=ss.arr_banner.size()){
						next = 0;
					}
					ss.cur_banner = next;
					if(current_top!=null && ss.arr_banner.size()>0){
						current_top.displayBanner();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	

}
