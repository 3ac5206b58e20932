/*
 * Creates and versions the local SQLite file that caches attendee rows in a single attendee table
 * of text columns.
 */
package com.elvatra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * For storing data in database
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// database name and version
	private static final String DATABASE_NAME = "wca.db";
	/**
	 * Raising this number makes onUpgrade drop and rebuild the attendee table, which discards
	 * every cached row.
	 */
	private static final int DATABASE_VERSION = 4;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Column order here differs from col_list, which does no harm because every query and
		// insert names its columns.
		String sql = "" +
				"create table attendee ("
				+ "attendeeID text, "
				+ "attendeeName text, "
				+ "branchCity text, "
				+ "branchCountry text, "
				+ "companyName text,  "
				+ "compid text,"

				+ "contactNumber text, "
				+ "errMsg text, "
				+ "eventID text, "
				+ "logo text, "
				+ "paid text, "
				+ "photo text, "
				+ "repCity text, "
				+ "repCountry text, "
				+ "status text, "
				+ "title text,"
				+ "star text,"
				+ "color text"
				+ ")";

		database.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS attendee");
		onCreate(db);
	}
}
