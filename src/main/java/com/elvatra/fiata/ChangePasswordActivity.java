/*
 * Lets a logged-in user change their password. Text watchers on the new and retype fields
 * recompute that field's strength label and the match label after every edit. clickChangePwd caps
 * both fields at 20 characters, then sends the current, new and retype values with the session's
 * SID, company and attendee IDs to Setting.changePassword on a worker thread. A "Success" status
 * flags the session as logged out and sends the user to LoginActivity when the message dialog
 * closes; any other status just shows the returned message.
 */
package com.elvatra.fiata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.Setting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends AbzActivity {

	public EditText tbCurrentPwd, tbNewPwd, tbRetypePwd;
	public TextView lbStrPwd,lbStrPwdRetype,matchPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		ImageView im_background = (ImageView) findViewById(R.id.im_background);
		loadBackground(im_background);
		
		tbCurrentPwd = (EditText) findViewById(R.id.tbcurrentpwd);
		tbNewPwd = (EditText) findViewById(R.id.tbnewpwd);
		tbRetypePwd = (EditText) findViewById(R.id.tbretypepwd);
		lbStrPwd = (TextView) findViewById(R.id.strpwd);
		lbStrPwdRetype = (TextView) findViewById(R.id.strpwdretype);
		matchPwd = (TextView) findViewById(R.id.matchPwd);
		
		tbNewPwd.addTextChangedListener(new TextWatcher() {
			 
	         @Override
	         public void onTextChanged(CharSequence s, int start, int before, int count) {
	 
	         }
	 
	         @Override
	         public void beforeTextChanged(CharSequence s, int start, int count,
	                 int after) {
	 
	         }
	 
	         @Override
	         public void afterTextChanged(Editable s) {
	        	 	// Each field has its own strength label, but the match label depends on both
	        	 	// fields, so it is rechecked whenever either one changes.
	        	 	checkStrPassword(tbNewPwd, lbStrPwd);
	        	 	validateMatchPwd();
	         }
	     });
		 
		tbRetypePwd.addTextChangedListener(new TextWatcher() {
			 
	         @Override
	         public void onTextChanged(CharSequence s, int start, int before, int count) {
	 
	         }
	 
	         @Override
	         public void beforeTextChanged(CharSequence s, int start, int count,
	                 int after) {
	 
	         }
	 
	         @Override
	         public void afterTextChanged(Editable s) {
	        	 	checkStrPassword(tbRetypePwd, lbStrPwdRetype);
	        	 	validateMatchPwd();
	         }
	     });
	}
	
	public void checkStrPassword(EditText field, TextView strPwd) {
		String tmpPwd = field.getText().toString();
		int strength = validatePwd(tmpPwd);
		// validatePwd returns a value from 0 to 4, so exactly one of these branches runs; 3 and 4
		// both show "Strong".
		if(strength==0) {
			strPwd.setText("Too short");
			strPwd.setTextColor(Color.GRAY);
		}
		if(strength==1) {
			strPwd.setText("Weak");
			strPwd.setTextColor(Color.RED);
		}
		if(strength==2) {		
			strPwd.setText("Good");
			strPwd.setTextColor(Color.BLUE);
		}
		if(strength>=3) {		
			strPwd.setText("Strong");
			strPwd.setTextColor(Color.GREEN);
		}
    	// Runs last so that an empty field clears the label instead of showing "Too short", which
    	// an entry of 1 to 7 characters still gets.
    	if(tmpPwd.length()==0) {
			strPwd.setText("");
		}
	}
	
	/**
	 * Scores 0 to 4. Under 8 characters scores 0. Otherwise it gives one point for the length, one
	 * for lowercase plus digit, one for uppercase plus digit, and one for all three. So "abcdefgh"
	 * scores 1 (Weak), "abcd1234" scores 2 (Good), "ABCD1234" scores 2 and "Abcd1234" scores 4
	 * (Strong). Eight symbols such as "!!!!!!!!" score 1 and show "Weak".
	 */
	public int validatePwd(String newPwd) {
		int strength = 0;
    	if(newPwd.length() < 8) {
    		strength = 0;
    	} else {
			strength++;
			if(validatelower(newPwd) && validatenumber(newPwd)) {
				strength++;
			}
			if(validateUpper(newPwd) && validatenumber(newPwd)) {
				strength++;
			}
			if(validatelower(newPwd) && validateUpper(newPwd) && validatenumber(newPwd)) {
				strength++;
			}
		}
		return strength;
	}
	
	/**
	 * Each check compiles its pattern on every call and uses find, so one matching character
	 * anywhere is enough; e.g. "abcdefg1" passes validatelower and validatenumber.
	 */
	public Boolean validatelower(String newPwd) {
        Pattern p = Pattern.compile("[a-z]");
        Matcher m = p.matcher(newPwd);
        return m.find();
    }
	
	public Boolean validateUpper(String newPwd) {
        Pattern p = Pattern.compile("[A-Z]");
        Matcher m = p.matcher(newPwd);
        return m.find();
    }
	
	public Boolean validatenumber(String newPwd) {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(newPwd);
        return m.find();
    }
	
	public void clickChangePwd(View view) {
		String newPwd = tbNewPwd.getText().toString();
		String retypePwd = tbRetypePwd.getText().toString();
		
		// Only the 20 character limit is enforced before sending; the strength and match labels
		// are informational and do not stop the request.
		if(newPwd.length() > 20) {
			simpleAlert("", "You cannot use more than 20 characters in new password");
		} else if(retypePwd.length() > 20) {
			simpleAlert("", "You cannot use more than 20 characters in retype password");
		} else {
			startWaitView();
			Thread t = new Thread(){
				@Override
				public void run() {
					
					try {
						// The three field texts are read again here, when the thread runs, rather
						// than taken from the values checked above.
						final Setting changePwdStatus = Setting.changePassword(ss.authen.SID, ss.authen.companyID, ss.authen.attendeeID, tbCurrentPwd.getText().toString(), tbNewPwd.getText().toString(), tbRetypePwd.getText().toString(), ChangePasswordActivity.this);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								stopWaitView();
								// "Success".equals also handles a null changeStatus, which falls
								// through to the else branch.
								if("Success".equals(changePwdStatus.changeStatus)) {
									// The session is marked logged out before the dialog; OK
									// dismisses it, and the dismiss leads to forceLogout once.
									ss.authen.isLogin = false;
									AlertDialog.Builder dDialog = new AlertDialog.Builder(ChangePasswordActivity.this);
									dDialog.setMessage(changePwdStatus.msg);
									dDialog.setNegativeButton("OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});
									// Logout is tied to dismissal rather than to the button, so it
									// also runs if the dialog is cancelled another way, such as
									// with Back.
									dDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialogInterface) {
											forceLogout();
										}
									});
									dDialog.show();
								} else {
									simpleAlert("", changePwdStatus.msg);
								}
							}
						});
					} catch (final Exception e) {
						stopWaitView();
						e.printStackTrace();
						alertExceptionInUiThread(e);
					}
				}
			};
			t.start();
		}
	}
	
	public void forceLogout() {
		Intent intent = new Intent(this, LoginActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, every activity
		// above it, this one included, is finished and that LoginActivity is brought forward;
		// otherwise a new one is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(intent);
	}
	
	public void validateMatchPwd() {
		// If either field is empty the label is cleared, so "Match" or "Not match" appears only
		// once both have text; the comparison is exact and case-sensitive.
		if(tbRetypePwd.getText().toString().equals("") || tbNewPwd.getText().toString().equals("")) {
			matchPwd.setText("");
		} else {
			if(tbNewPwd.getText().toString().equals(tbRetypePwd.getText().toString())) {
				matchPwd.setText("Match");
				matchPwd.setTextColor(Color.BLUE);
			} else {
				matchPwd.setText("Not match");
				matchPwd.setTextColor(Color.RED);
			}
		}
	}
}
