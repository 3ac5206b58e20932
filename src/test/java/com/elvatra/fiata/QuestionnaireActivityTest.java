/*
 * Robolectric tests of the questionnaire screen. It shows one question per page, binds each answer
 * row's widgets to the Answer objects, collects the checked answers into a JSON array and sends
 * them. questions() builds a three-question set directly in shared state, so each answer type and
 * the skip rule can be checked without going through the menu.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.Answer;
import com.elvatra.data.QuestionnaireObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class QuestionnaireActivityTest extends AppHarness {

	/** Renders every row of the page, which binds its widgets to the answers. */
	private static ListView page(QuestionnaireActivity q) {
		ListView list = q.lv_main;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			row(list, i);
		}
		return list;
	}

	@Test
	public void answersOneQuestionAPageAndSubmitsThem() throws Exception {
		// Position 7 of the menu is the Questionnaire slot.
		QuestionnaireActivity q = openFromMenu(7, QuestionnaireActivity.class);
		ListView list = page(q);
		assertEquals("1. How did you hear about the forum?", text(row(list, 0), R.id.lb_head));
		assertEquals(View.VISIBLE, q.bt_next.getVisibility());
		assertEquals(View.INVISIBLE, q.bt_submit.getVisibility());

		Answer email = q.cur_quesetion.Answer.get(0);
		Answer website = q.cur_quesetion.Answer.get(1);
		// Radio answers act as one group: clicking the second leaves only it checked.
		email.radio.performClick();
		website.radio.performClick();
		assertFalse(email.radio.isChecked());
		assertTrue(website.radio.isChecked());
		q.click_next(null);

		page(q);
		assertEquals("Your job title", q.cur_quesetion.QText);
		// Text typed before the rows are rendered again must survive the rebind, even though the
		// answer then holds a new EditText.
		q.cur_quesetion.Answer.get(0).edittext.setText("Sales Director");
		EditText typed = q.cur_quesetion.Answer.get(0).edittext;
		page(q);
		assertEquals("Sales Director", q.cur_quesetion.Answer.get(0).edittext.getText().toString());
		assertTrue(typed != q.cur_quesetion.Answer.get(0).edittext);
		q.click_next(null);

		page(q);
		// On the last page Next hides and Submit shows.
		assertEquals(View.INVISIBLE, q.bt_next.getVisibility());
		assertEquals(View.VISIBLE, q.bt_submit.getVisibility());
		q.cur_quesetion.Answer.get(0).edittext.setText("Well run");
		q.click_submit(null);

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lb_msg) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thank you, 3 answers were received", text(dialog.getWindow().getDecorView(), R.id.lb_msg));
		// The service kept the three answers in order: radio choice 2, the job title as additional
		// text, and the last answer under question 4.
		JSONArray held = service.answers("101", "1001");
		assertEquals(2, held.getJSONObject(0).getInt("AnswerValue"));
		assertEquals("Sales Director", held.getJSONObject(1).getString("AnswerAdditionalText"));
		assertEquals(4, held.getJSONObject(2).getInt("QID"));
		dialog.findViewById(R.id.bt_close).performClick();
		// Closing the thank-you dialog returns to the menu.
		assertEquals(MenuActivity.class.getName(), nextIntent(q).getComponent().getClassName());
	}

	/**
	 * Builds question 10 with one answer of each type, valued 1 to 6, followed by empty questions
	 * 20 and 30. skipTo becomes the checkbox answer's SkipToQID, and 0 means no skip in the cases
	 * below. Returns the activity with its first page rendered.
	 */
	private static QuestionnaireActivity questions(int skipTo) {
		String[] kinds = {"Radiobox", "Checkbox", "RadioWithText", "CheckboxWithText", "Textbox", "TextArea"};
		QuestionnaireObj first = new QuestionnaireObj();
		first.QID = 10;
		first.Answer = new ArrayList<>();
		for (int i = 0; i < kinds.length; i++) {
			Answer a = new Answer();
			a.AnswerType = kinds[i];
			a.AnswerValue = i + 1;
			a.AnswerDisplay = kinds[i];
			first.Answer.add(a);
		}
		first.Answer.get(1).SkipToQID = skipTo;
		AbzActivity.ss.arr_quesetion = new ArrayList<>();
		AbzActivity.ss.arr_quesetion.add(first);
		for (int qid : new int[] {20, 30}) {
			QuestionnaireObj later = new QuestionnaireObj();
			later.QID = qid;
			later.Answer = new ArrayList<>();
			AbzActivity.ss.arr_quesetion.add(later);
		}
		QuestionnaireActivity q = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
		page(q);
		return q;
	}

	@Test
	public void rebuiltRowsKeepTheirChoicesAndARadioClickUnchecksTheOthers() {
		QuestionnaireActivity q = questions(0);
		ArrayList<Answer> a = q.cur_quesetion.Answer;
		// A radio click and a checkbox set before re-rendering must stay checked afterwards, while
		// untouched answers stay unchecked.
		a.get(0).radio.performClick();
		a.get(1).checkbox.setChecked(true);
		page(q);
		assertTrue(a.get(0).radio.isChecked());
		assertTrue(a.get(1).checkbox.isChecked());
		assertFalse(a.get(2).radio.isChecked());
		assertFalse(a.get(3).checkbox.isChecked());

		// Clicking another radio answer unchecks the earlier one even across answer types, since
		// the third answer is RadioWithText.
		a.get(2).radio.performClick();
		a.get(0).radio.performClick();
		assertTrue(a.get(0).radio.isChecked());
		assertFalse(a.get(2).radio.isChecked());
	}

	@Test
	public void eachAnswerKindIsRecordedAndASkipGoesToItsQuestionWhenItExists() throws Exception {
		QuestionnaireActivity q = questions(0);
		ArrayList<Answer> a = q.cur_quesetion.Answer;
		a.get(0).radio.setChecked(true);
		a.get(1).checkbox.setChecked(true);
		a.get(2).radio.setChecked(true);
		a.get(2).edittext.setText("r");
		a.get(3).checkbox.setChecked(true);
		a.get(3).edittext.setText("c");
		a.get(4).edittext.setText("t");
		a.get(5).edittext.setText("area");
		// Each checked answer becomes one entry with its QID and value. Types with text put it in
		// AnswerAdditionalText, and the others send an empty string. With no skip, page moves to
		// 1.
		q.setAnswerOfQuestionare();
		assertEquals(1, q.page);
		assertEquals("[{\"QID\":10,\"AnswerValue\":1,\"AnswerAdditionalText\":\"\"},"
				+ "{\"QID\":10,\"AnswerValue\":2,\"AnswerAdditionalText\":\"\"},"
				+ "{\"QID\":10,\"AnswerValue\":3,\"AnswerAdditionalText\":\"r\"},"
				+ "{\"QID\":10,\"AnswerValue\":4,\"AnswerAdditionalText\":\"c\"},"
				+ "{\"QID\":10,\"AnswerValue\":5,\"AnswerAdditionalText\":\"t\"},"
				+ "{\"QID\":10,\"AnswerValue\":6,\"AnswerAdditionalText\":\"area\"}]", q.arr_questionare_answer.toString());

		// A skip to QID 30 lands on page 2, the index of that question.
		q = questions(30);
		q.cur_quesetion.Answer.get(1).checkbox.setChecked(true);
		q.setAnswerOfQuestionare();
		assertEquals(2, q.page);

		// A skip to a QID that no question has leaves page at 0.
		q = questions(99);
		q.cur_quesetion.Answer.get(1).checkbox.setChecked(true);
		q.setAnswerOfQuestionare();
		assertEquals(0, q.page);
	}
}
