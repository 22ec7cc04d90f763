/*
 * Defines the table name, column names and create statement for a saved sales return header table,
 * and creates or rebuilds it in a SQLite database. Its column strings and order match
 * SavedBillsHeaderDB's, but the rows live in a table of their own. onUpgrade drops the table and
 * recreates it empty.
 */
package com.projects.kluster.liveordercnc.datatables;

import android.database.sqlite.SQLiteDatabase;

public class SavedSalesReturnHeaderDB {

	public static final String SQLITE_TABLE = "SAVEDSALESRETURNHEADERDb";

	public static final String _ID = "_id";
	/**
	 * As in the saved bills table, CUS_CODE maps to "user_id", CUS_NAME to "exe_id" and ORDER_NO
	 * to "sync_status".
	 */
	public static final String CUS_CODE = "user_id";
	public static final String CUS_NAME = "exe_id";
	public static final String ORDER_DATE = "order_date";
	public static final String ORDER_NO = "sync_status";
	public static final String ORDER_SYNC_STAT = "order_sync";
	public static final String ORDER_AMOUNT = "order_amount";
	public static final String ORDER_BILLNO = "order_billno";
	public static final String ORDER_DISCOUNT = "order_discount";
	public static final String ORDER_STORE = "order_store";
	public static final String ORDER_SEESION_ID = "order_seesion_id";
	public static final String ORDER_REMARK = "order_remark";
	public static final String ORDER_SIGNATURE = "order_sign";
	public static final String ORDER_CASH_TYPE = "order_cash";
	public static final String CUS_RTYP = "cus_rtyp";

	/**
	 * Only _id has a declared type; the rest take values as written. "if not exists" lets onCreate
	 * run on a database that already has the table.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists "
					+ SQLITE_TABLE
					+ " ("
					+ _ID + " integer PRIMARY KEY autoincrement,"
					+ ORDER_SEESION_ID  +  ","
					+ CUS_CODE  +  ","
					+ CUS_NAME  +  ","
					+ ORDER_DATE  +  ","
					+ ORDER_NO + ","
					+ ORDER_SYNC_STAT + ","
					+ ORDER_AMOUNT + ","
					+ ORDER_BILLNO + ","
					+ ORDER_DISCOUNT +","
					+ ORDER_STORE +","
					+ ORDER_REMARK +","
					+ ORDER_SIGNATURE +","
					+ ORDER_CASH_TYPE +","
					+ CUS_RTYP
					+");";

	private static final String LOG_TAG = "SAVEDSALESRETURNHEADERDb";

	public static void onCreate(SQLiteDatabase db) {

		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
								 int newVersion) {

		// All existing sales return rows are lost here, for any pair of versions.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

}
