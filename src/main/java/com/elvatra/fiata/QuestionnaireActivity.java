/*
 * Walks the user through the questions in ss.arr_quesetion one page at a time, with page as the
 * index of the question shown. setAnswer copies the current question's answers into arr_answer,
 * which MyArrayAdapter shows below a header row. getView stores each row's radio, checkbox or text
 * field on its Answer, and setAnswerOfQuestionare later reads those widgets to append JSON answers
 * to arr_questionare_answer and to pick the next page. click_next then refreshes the buttons and
 * list, while click_submit records the last page, sends the whole array from a background thread
 * and shows the returned message in a dialog.
 */
package com.elvatra.fiata;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.Answer;
import com.elvatra.data.AnswerOfQuestionare;
import com.elvatra.data.QuestionnaireObj;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireActivity extends AbzActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	public ListView lv_main;
	public Button bt_next;
	public Button bt_submit;
	public MyArrayAdapter adapter;
	/**
	 * Set by setAnswer to the question at index page; the adapter, onClick and
	 * setAnswerOfQuestionare all read its Answer list.
	 */
	public QuestionnaireObj cur_quesetion;
	/**
	 * Last text field bound by getView; setEditAnswer reads its text into saveAns before rows are
	 * rebuilt.
	 */
	public EditText saveEdit;
	public CheckBox saveCheckbox;
	/**
	 * Holds one 1 or 0 per answer of the current question, rebuilt by setEditAnswer at the start
	 * of each getView call.
	 */
	public ArrayList<Integer> saveArrCheckbox;
	public String saveAns=null;
	/**
	 * Backing list of the adapter; setAnswer refills it in place because the adapter keeps this
	 * same list.
	 */
	public ArrayList<Answer> arr_answer=new ArrayList<Answer>();
	/**
	 * Accumulates one JSON object per recorded answer across all pages, with keys QID, AnswerValue
	 * and AnswerAdditionalText; click_submit sends it as a whole.
	 */
	public JSONArray arr_questionare_answer=new JSONArray();
	/**
	 * Index into ss.arr_quesetion of the question shown; setAnswerOfQuestionare moves it.
	 */
	public int page=0;
	/**
	 * Message returned by sendAnswerOfQuestionare and shown by displayDialog.
	 */
	public String msg="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire);
		saveArrCheckbox=new ArrayList<Integer>();
		ImageView im_background=(ImageView)findViewById(R.id.im_background);
		loadBackground(im_background);
		bt_next=(Button)findViewById(R.id.bt_next);
		bt_submit=(Button)findViewById(R.id.bt_submit);
		// Both buttons start hidden; setButton below shows the one that fits page 0.
		bt_submit.setVisibility(View.INVISIBLE);
		bt_next.setVisibility(View.INVISIBLE);
				
    	adapter=new MyArrayAdapter(this,arr_answer);
    	lv_main=(ListView)findViewById(R.id.lv_main);
    	lv_main.setAdapter(adapter); 
    	lv_main.setClickable(true);
    	lv_main.setOnItemClickListener(this);
		// setAnswer must run after the adapter exists, since it calls
		// adapter.notifyDataSetChanged.
		setAnswer();
		setButton();
	}

	/**
	 * Shows msg in a dialog that touching outside cannot dismiss; its close button dismisses it
	 * and then calls click_home.
	 */
	public void displayDialog() {
		AlertDialog.Builder popDialog=new AlertDialog.Builder(this);
	    LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout=inflater.inflate(R.layout.dialog_questionnaire, (ViewGroup) findViewById(R.id.lay_dialog));
	    popDialog.setView(layout);    
	    final AlertDialog dialog=popDialog.create();
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
	    TextView lb_msg=(TextView)layout.findViewById(R.id.lb_msg);
	    lb_msg.setText(msg);
	    Button bt_close=(Button)layout.findViewById(R.id.bt_close);
	    bt_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				click_home(v);
			}
		});
	}
	
	/**
	 * Compares page with the last index: with 3 questions the last index is 2, so only page 2
	 * counts as last.
	 */
	public boolean isLastPage() {
		int quesetion_number=ss.arr_quesetion.size()-1;
		return quesetion_number==page;
	}
	
	// Check status show next or send
	public void setButton() {
		// Both buttons are made visible first and one is hidden again, so only submit shows on the
		// last page and only next shows elsewhere.
		bt_next.setVisibility(View.VISIBLE);
		bt_submit.setVisibility(View.VISIBLE);
		if (isLastPage()) {
			bt_next.setVisibility(View.INVISIBLE);
		} else {
			bt_submit.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setAnswer() {
		cur_quesetion=ss.arr_quesetion.get(page);
		arr_answer.clear();
		arr_answer.addAll(cur_quesetion.Answer);
		// notifyDataSetChanged makes the list call getView again for the header and every answer
		// of the new question.
		adapter.notifyDataSetChanged();
	}
	
	public void addAnswerOfQuestionare(Answer answer) {
		AnswerOfQuestionare ans=new AnswerOfQuestionare();
		ans.QID=cur_quesetion.QID;
		ans.AnswerValue=answer.AnswerValue;
		// Only answers whose row bound a text field carry additional text; for the others
		// AnswerAdditionalText keeps whatever a new AnswerOfQuestionare holds.
		if (answer.edittext != null) {
			ans.AnswerAdditionalText=answer.edittext.getText().toString();
		}
		
		try {
			JSONObject dic=new JSONObject();
			dic.put("QID", ans.QID);
			dic.put("AnswerValue", ans.AnswerValue);
			dic.put("AnswerAdditionalText",ans.AnswerAdditionalText);
			arr_questionare_answer.put(dic);
		} catch (Exception ex) {}
	}
	
	/**
	 * Records the checked answers of the current page, then moves page. If a checked answer has a
	 * non-zero SkipToQID, page goes to the question with that QID. The last such answer in list
	 * order wins, and page stays put if no QID matches. Otherwise page advances by one. Textbox
	 * and TextArea answers are always recorded, even when empty. An answer whose row was never
	 * bound has no widget and counts as not chosen.
	 */
	public void setAnswerOfQuestionare() {
		int skipPage=0;
		try {
			Iterator<Answer> itam=cur_quesetion.Answer.iterator();
			while(itam.hasNext()) {
				Answer ans=itam.next();
				// Each type is tested by its own if with an exact, case-sensitive match, so an
				// AnswerType outside these six is never recorded.
				if (ans.AnswerType.equals("Radiobox")) {
					if(ans.radio != null && ans.radio.isChecked()) {
						addAnswerOfQuestionare(ans);
						if (ans.SkipToQID != 0) {skipPage=ans.SkipToQID;}
					}
				}
				if (ans.AnswerType.equals("Checkbox")) {
					if(ans.checkbox != null && ans.checkbox.isChecked()) {
						addAnswerOfQuestionare(ans);
						if (ans.SkipToQID != 0) {skipPage=ans.SkipToQID;}
					}
				}
				if (ans.AnswerType.equals("RadioWithText") && ans.radio != null && ans.radio.isChecked()) {
					addAnswerOfQuestionare(ans);
					if (ans.SkipToQID != 0) {skipPage=ans.SkipToQID;}
					
				}
				if (ans.AnswerType.equals("CheckboxWithText") && ans.checkbox != null && ans.checkbox.isChecked()) {
					addAnswerOfQuestionare(ans);
					if (ans.SkipToQID != 0) {skipPage=ans.SkipToQID;}
				}
				if (ans.AnswerType.equals("Textbox")) {addAnswerOfQuestionare(ans);}
				if (ans.AnswerType.equals("TextArea")) {addAnswerOfQuestionare(ans);}
			}
		} catch (Exception ex) {}
		
		// Example: with questions of QID 10, 11 and 12 at indexes 0 to 2, a checked answer with
		// SkipToQID 12 sets page to 2.
		if (skipPage > 0) {
			for (int i=0;i<ss.arr_quesetion.size();i++) {
				QuestionnaireObj q=ss.arr_quesetion.get(i);
				if (skipPage==q.QID) {page=i;}
			}
		} else {
			page+=1;
		}
	}
	
	public void click_next(View view) {
		// The order matters: page moves first, so setButton and setAnswer work on the new page.
		setAnswerOfQuestionare();
		setButton();
		setAnswer();
		// notifyDataSetChanged only schedules the list rebuild, so clearing these before the next
		// layout keeps the old page's text and checkbox marks out of the new rows.
		saveAns=null;
		saveEdit=null;
		saveArrCheckbox=null;
		// Unchecks widgets still attached to the new question's answers, as when a skip returns to
		// a question already shown; getView copies a bound radio's state into its new row and
		// setEditAnswer reads bound checkboxes, so they would otherwise come back checked.
		Iterator<Answer> itam=cur_quesetion.Answer.iterator();
		while(itam.hasNext()) {
			Answer ans=itam.next();
			if (ans.checkbox != null) { ans.checkbox.setChecked(false);}
			if (ans.radio != null) { ans.radio.setChecked(false);}
		}
		// Hides the soft keyboard left open by a text field of the previous page.
		View currentfocus=getCurrentFocus();
		if(currentfocus!=null) {
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentfocus.getWindowToken(),0);
		}			
	}

	public void click_submit(View view) {
		// The last page's answers are added before sending, since arr_questionare_answer goes to
		// the server as a whole; a failed send takes them out again, so a retry sends them once.
		final int kept=arr_questionare_answer.length();
		setAnswerOfQuestionare();
		startWaitView();
    	new Thread() {
    		public void run() {
    			try {
    	    		// The server's reply is kept in msg for displayDialog.
    	    		msg=AnswerOfQuestionare.sendAnswerOfQuestionare(ss.authen.SID,arr_questionare_answer,QuestionnaireActivity.this);
    	    		runOnUiThread(new Runnable() {
    	    			public void run() {
    	    				stopWaitView();
			    			// After a successful send, the list and both buttons are hidden,
			    			// leaving only the dialog.
			    			lv_main.setVisibility(View.INVISIBLE);
			    			bt_next.setVisibility(View.INVISIBLE);
			    			bt_submit.setVisibility(View.INVISIBLE);
			    			
			    			displayDialog();
    	    			}
    	    		});
    			} catch (final Exception e) {
    				JSONArray back=new JSONArray();
    				// Example: 4 answers from earlier pages make kept 4; if setAnswerOfQuestionare
    				// then added 2, back holds only entries 0 to 3.
    				for (int i=0;i<kept;i++) {back.put(arr_questionare_answer.opt(i));}
    				arr_questionare_answer=back;
    				stopWaitView();
    	    		e.printStackTrace();
    	    		alertExceptionInUiThread(e);
    			}
    		}
    	}.start();
	}
	
	public void getQuestionnaire() {
		// Only resets page to 0; it does not reload the question or the list.
		page=0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.questionnaire, menu);
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
	}
	
	/**
	 * Gives the radio rows of one question a single choice: getView registers this listener only
	 * on radio buttons, and a click unchecks every bound radio of the current question before
	 * checking the clicked one. Since the cast comes first, a view that is not a RadioButton
	 * throws ClassCastException, which is caught before any state changes.
	 */
	public void onClick(View v) {
		try {
			RadioButton radio=(RadioButton)v;
			Iterator<Answer> itam=cur_quesetion.Answer.iterator();
			while(itam.hasNext()) {
				Answer ans=itam.next();
				if (ans.radio != null) {ans.radio.setChecked(false);}
			}
			radio.setChecked(true);
		} catch (Exception e) {}
	}
	
	/**
	 * Captures widget state before rows are rebuilt. saveAns takes the text of the last bound text
	 * field. saveArrCheckbox gets one 1 or 0 per answer, in answer order: 1 where the answer's
	 * checkbox is checked.
	 */
	public void setEditAnswer() {
		saveArrCheckbox=new ArrayList<Integer>();
		if (saveEdit != null) {saveAns=saveEdit.getText().toString();}
		Iterator<Answer> itam=cur_quesetion.Answer.iterator();
		while(itam.hasNext()) {
			Answer ans=itam.next();
			if ((ans.checkbox != null) && ans.checkbox.isChecked()) {
				saveArrCheckbox.add(1);
			} else {
				saveArrCheckbox.add(0);
			}
		}
	}
	
	public class MyArrayAdapter extends ArrayAdapter<Answer> {
    	private LayoutInflater vi;
      	public MyArrayAdapter(Context context,ArrayList<Answer> items) {
      		super(context,0,items);
      		vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
      	}
      	
      	@Override
      	public int getCount() {return super.getCount()+1;}
      	
		public View getView(int position,View convertView,ViewGroup parent) {
			// convertView is never reused, so each call inflates a fresh row; state carries over
			// because setEditAnswer first captures text and checkbox marks from the rows about to
			// be replaced, and because a bound radio's state is copied.
			setEditAnswer();
			TextView	lb;
			EditText	tb;
			RadioButton	radio;
			CheckBox	checkbox;
			View v=null;
			if ( position==0 ) {
				v=vi.inflate(R.layout.row_question_header, null);
				TextView lb_head=(TextView)v.findViewById(R.id.lb_head);
				String txt=cur_quesetion.QNumberDisplay;
				// A missing number, or the text "null", gives no prefix. Example: "3" and "Your
				// age?" give "3. Your age?", while a null number gives just "Your age?".
				if (txt==null || txt.equals("null")) {txt="";}
				if (txt.length() > 0) {txt+=". ";}
				txt+=cur_quesetion.QText;
				lb_head.setText(txt);
			} else {
				Answer ans=getItem(position-1);
				if ("TextArea".equals(ans.AnswerType)) {
					v=vi.inflate(R.layout.row_question_text_area,null);
					tb=(EditText)v.findViewById(R.id.tb);
					if (saveAns != null) {tb.setText(saveAns);}
					// Binding the widget onto the Answer lets setAnswerOfQuestionare and
					// addAnswerOfQuestionare read it later; saveEdit lets setEditAnswer capture
					// its text on the next getView.
					ans.edittext=tb;
					saveEdit=tb;
				}
				else if ("CheckboxWithText".equals(ans.AnswerType)) {
					v=vi.inflate(R.layout.row_text,null);
					radio=(RadioButton)v.findViewById(R.id.radio);
					checkbox=(CheckBox)v.findViewById(R.id.checkbox);
					tb=(EditText)v.findViewById(R.id.tb);
					lb=(TextView)v.findViewById(R.id.lb);
					// row_text carries both a radio and a checkbox; hiding the radio makes this a
					// checkbox row with text.
					radio.setVisibility(View.INVISIBLE);
					lb.setText(ans.AnswerDisplay);
					if (saveAns != null) {tb.setText(saveAns);}
					if ((saveArrCheckbox.size() >= position) && (saveArrCheckbox.get(position-1) == 1)) {
						checkbox.setChecked(true);
					}
					ans.checkbox=checkbox;
					ans.edittext=tb;
					saveEdit=tb;
					saveCheckbox=checkbox;
				}
				else if ("RadioWithText".equals(ans.AnswerType)) {
					v=vi.inflate(R.layout.row_text,null);
					radio=(RadioButton)v.findViewById(R.id.radio);
					// Radio clicks go to onClick, which keeps one radio checked across rows.
					radio.setOnClickListener(QuestionnaireActivity.this);
					checkbox=(CheckBox)v.findViewById(R.id.checkbox);
					tb=(EditText)v.findViewById(R.id.tb);
					lb=(TextView)v.findViewById(R.id.lb);
					checkbox.setVisibility(View.INVISIBLE);
					lb.setText(ans.AnswerDisplay);
					if (saveAns != null) {tb.setText(saveAns);}
					// A rebuilt row keeps the choice of the row it replaces.
					if (ans.radio != null) {radio.setChecked(ans.radio.isChecked());}
					ans.radio=radio;
					ans.edittext=tb;
					saveEdit=tb;
					saveCheckbox=checkbox;
				}
				else if ("Radiobox".equals(ans.AnswerType)) {
					v=vi.inflate(R.layout.row_question,null);
					radio=(RadioButton)v.findViewById(R.id.radio);
					radio.setOnClickListener(QuestionnaireActivity.this);
					checkbox=(CheckBox)v.findViewById(R.id.checkbox);
					tb=(EditText)v.findViewById(R.id.tb);
					lb=(TextView)v.findViewById(R.id.lb);
					checkbox.setVisibility(View.INVISIBLE);
					tb.setVisibility(View.INVISIBLE);
					lb.setText(ans.AnswerDisplay);
					if (ans.radio != null) {radio.setChecked(ans.radio.isChecked());}
					ans.radio=radio;
				}
				else if ("Checkbox".equals(ans.AnswerType)) {
					v=vi.inflate(R.layout.row_question,null);
					radio=(RadioButton)v.findViewById(R.id.radio);
					checkbox=(CheckBox)v.findViewById(R.id.checkbox);
					tb=(EditText)v.findViewById(R.id.tb);
					lb=(TextView)v.findViewById(R.id.lb);
					radio.setVisibility(View.INVISIBLE);
					tb.setVisibility(View.INVISIBLE);
					lb.setText(ans.AnswerDisplay);
					// saveArrCheckbox holds one entry per answer, so position-1 is this answer's;
					// the size check keeps get(position-1) within it.
					if ((saveArrCheckbox.size() >= position) && (saveArrCheckbox.get(position-1) == 1)) {
						checkbox.setChecked(true);
					}
					ans.checkbox=checkbox;
				}
				else if ("Textbox".equals(ans.AnswerType)) {
					v=vi.inflate(R.layout.row_question,null);
					radio=(RadioButton)v.findViewById(R.id.radio);
					checkbox=(CheckBox)v.findViewById(R.id.checkbox);
					tb=(EditText)v.findViewById(R.id.tb);
					lb=(TextView)v.findViewById(R.id.lb);
					checkbox.setVisibility(View.INVISIBLE);
					radio.setVisibility(View.INVISIBLE);
					// Textbox rows hide the label, leaving only the input field.
					lb.setVisibility(View.INVISIBLE);
					if (saveAns != null) {tb.setText(saveAns);}
					ans.edittext=tb;
					saveEdit=tb;
				}
			}
			return v;
      	}
    }	
}
