/*
 * Wraps the local attendee table: it inserts Attendee rows, deletes all rows of an event, and
 * reads rows back by event, by event and attendee, or by a list of company ids. open() must run
 * before any other call because database stays null until then; close() releases the helper. Every
 * read selects col_list and maps columns by position in copyData, so the two must change together.
 */
package com.elvatra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AttendeeDataSource {

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	/**
	 * The order here fixes the positions copyData reads: index 0 is eventID and index 17 is color.
	 */
	public String col_list = "eventID,companyName,branchCity,branchCountry,compid,"
			+ "attendeeID,attendeeName,repCity,repCountry,paid,photo,logo,"
			+ "status,contactNumber,title,errMsg,star,color";

	public AttendeeDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void delete(String eventid) {

		String wherecause = "eventID=?";
		// Removes every row with that eventID; String.valueOf turns a null id into the text
		// "null".
		database.delete("attendee", wherecause, new String[] { String.valueOf(eventid) });
	}

	public void insert(Attendee item) {
		ContentValues val = new ContentValues();
		val.put("eventID", item.eventID);
		val.put("companyName", item.companyName);
		val.put("branchCity", item.branchCity);
		val.put("branchCountry", item.branchCountry);
		val.put("compid", item.compid);
		val.put("attendeeID", item.attendeeID);
		val.put("attendeeName", item.attendeeName);
		val.put("repCity", item.repCity);
		val.put("repCountry", item.repCountry);
		val.put("paid", item.paid);
		val.put("photo", item.photo);
		val.put("logo", item.logo);
		// The status and errMsg columns come from the inherited capitalised fields Status and
		// ErrMsg.
		val.put("status", item.Status);
		val.put("contactNumber", item.contactNumber);
		val.put("title", item.title);
		val.put("errMsg", item.ErrMsg);
		val.put("star", item.star);
		val.put("color", item.color);
		database.insert("attendee", null, val);
	}

	public void copyData(Cursor c, Attendee item) {
		item.eventID = c.getString(0);
		item.companyName = c.getString(1);
		item.branchCity = c.getString(2);
		item.branchCountry = c.getString(3);
		item.compid = c.getString(4);

		item.attendeeID = c.getString(5);
		item.attendeeName = c.getString(6);
		item.repCity = c.getString(7);
		item.repCountry = c.getString(8);
		item.paid = c.getString(9);
		item.photo = c.getString(10);
		item.logo = c.getString(11);

		item.Status = c.getString(12);
		item.contactNumber = c.getString(13);
		item.title = c.getString(14);
		item.ErrMsg = c.getString(15);
		item.star = c.getString(16);
		item.color = c.getString(17);

	}

	public void query(String orderby, String eventid, ArrayList<Attendee> arr) {
		arr.clear();
		// orderby is spliced into the SQL as text rather than bound, so it must be a column name.
		// With attendeeName, the clause becomes "order by attendeeName COLLATE NOCASE ASC", which
		// sorts case-insensitively.
		String sql = "select " + col_list + " from attendee where eventid="
				+ "? order by " + orderby
				+ " COLLATE NOCASE ASC";

		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(eventid) });
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing and arr stays empty.
		cursor.moveToFirst();
		Attendee item;
		while (!cursor.isAfterLast()) {
			item = new Attendee();
			copyData(cursor, item);
			arr.add(item);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Returns null when no row matches; if several rows match, only the first is used.
	 */
	public Attendee query(String eventid, String attendeeid) {
		Attendee item = null;
		String sql = "select " + col_list + " from attendee where eventid=?"
				+ " and attendeeid=? ";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(eventid), String.valueOf(attendeeid) });
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			item = new Attendee();
			copyData(cursor, item);
		}
		cursor.close();
		return item;
	}

	public void query_booth(String eventid, String compid_list, ArrayList<Attendee> arr) {
		arr.clear();
		// For "12,34" this yields args [eventid, "12", "34"] and placeholders "?,?". An empty
		// string still splits into one empty id, binding a single "?" to "".
		String[] compid_arr = compid_list.split(",");
		// first bind argument is the event id, the rest are the company ids
		String[] args = new String[compid_arr.length + 1];
		args[0] = String.valueOf(eventid);
		String new_compid_list = "";
		for (int i = 0; i < compid_arr.length; i++) {
			if (i > 0) {
				new_compid_list += ",";
			}
			new_compid_list += "?";
			args[i + 1] = compid_arr[i];
		}
		// Reached only when the split gives no items, as with a compid_list of just ",", so the IN
		// clause becomes ('-1') instead of an empty list.
		if(new_compid_list.length()==0)
			new_compid_list = "'-1'";
		String sql = "select " + col_list 
				+ " from attendee where eventid=? and compid in (" + new_compid_list + ") ORDER BY attendeeName asc";
		Cursor cursor = database.rawQuery(sql, args);
		cursor.moveToFirst();
		Attendee item;
		while (!cursor.isAfterLast()) {
			item = new Attendee();
			copyData(cursor, item);
			arr.add(item);
			cursor.moveToNext();
		}
		cursor.close();
	}
}
