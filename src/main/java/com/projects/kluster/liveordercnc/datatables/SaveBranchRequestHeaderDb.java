/*
 * Defines the table name, column names and create statement for a branch request header table, and
 * builds that table in a SQLite database. onCreate makes the table if it is missing. onUpgrade
 * drops the table and rebuilds it, so every stored row is lost.
 */
package com.projects.kluster.liveordercnc.datatables;

import android.database.sqlite.SQLiteDatabase;

public class SaveBranchRequestHeaderDb {

	public static final String SQLITE_TABLE = "SAVEDBRREQ_HEADERDb";

	/*Columns*/
	public static final String _ID = "_id";
	public static final String BR_STORE_ID = "br_store_id";
	public static final String BR_STORE_NM = "br_store_nm";
	public static final String BR_DATE = "br_date";
	public static final String ORDER_SEESION_ID = "order_seesion_id";
	/**
	 * The constant's name differs from its column string "br_stat", so queries should use the
	 * constant, not a column name guessed from the constant's name.
	 */
	public static final String ORDER_SYNC_STAT = "br_stat";
	public static final String BR_REQNO = "br_reqno";
	
	/**
	 * Only _id has a declared type; SQLite stores each other column's value as it is bound. "if
	 * not exists" makes repeated onCreate calls harmless.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists "
					+ SQLITE_TABLE
					+ " ("
					+ _ID + " integer PRIMARY KEY autoincrement,"
					+ ORDER_SEESION_ID  +  ","
					+ BR_STORE_ID  +  ","
					+ BR_STORE_NM  +  ","
					+ BR_DATE  +  ","
					+ ORDER_SYNC_STAT + ","
					+ BR_REQNO 
					+");";

	private static final String LOG_TAG = "SAVEDBRREQ_HEADERDb";

	public static void onCreate(SQLiteDatabase db) {

		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
								 int newVersion) {

		// The table is dropped whatever oldVersion and newVersion are, then recreated empty by
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

}
