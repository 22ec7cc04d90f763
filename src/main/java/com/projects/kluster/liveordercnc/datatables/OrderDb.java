/*
 * Defines the Orders table through its name, the column-name constants, and the SQL that builds
 * it. RecentOrderAdapter reads _id, user_id_nm, order_amount and sync_status from it. onCreate
 * runs the SQL, and onUpgrade drops the table and recreates it, so an upgrade loses every stored
 * order.
 */
package com.projects.kluster.liveordercnc.datatables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OrderDb {

    public static final String SQLITE_TABLE = "Orders";

    public static final String _ID = "_id";
    public static final String ORDER_SEESION_ID = "order_seesion_id";
    public static final String USER_ID = "user_id";
    public static final String EXE_ID = "exe_id";
    /**
     * RecentOrderAdapter treats "0" here as pending and any other value as sent, and it pre-ticks
     * the orders that have "0".
     */
    public static final String ORDER_SYNC_STATUS = "sync_status";
    /**
     * RecentOrderAdapter reads this back as text and passes it to Double.parseDouble, so it has to
     * hold a number.
     */
    public static final String ORDER_AMOUNT = "order_amount";
    public static final String ORDER_SIGN = "order_sign";
    public static final String ORDER_REM = "order_remark";
    public static final String ORDER_LAT = "order_lat";
    public static final String ORDER_LONG = "order_long";
    public static final String ORDER_DATE = "order_date";
    public static final String ORDER_STORE = "order_store";
    public static final String ORDER_CASHTYPE = "order_cashtype";
    /**
     * Shown as the order's detail line in RecentOrderAdapter, and tapping it opens the
     * ordered-products screen.
     */
    public static final String USER_ID_NM = "user_id_nm";


    private static final String LOG_TAG = "OrderDb";

    /**
     * Only _id has a declared type, and SQLite stores the other values with whatever type they
     * were inserted as.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    _ID + " integer PRIMARY KEY autoincrement," +
                    ORDER_SEESION_ID + "," +
                    USER_ID + "," +
                    EXE_ID  + "," +
                    ORDER_SYNC_STATUS + "," +
                    ORDER_AMOUNT + "," +
                    ORDER_SIGN + "," +
                    ORDER_REM  + "," +
                    ORDER_LAT + "," +
                    ORDER_LONG + "," +
                    ORDER_DATE + "," +
                    ORDER_STORE + "," +
                    ORDER_CASHTYPE + "," +
                    USER_ID_NM  +
                    ");";

    public static void onCreate(SQLiteDatabase database)
    {

        Log.w(LOG_TAG, DATABASE_CREATE);
        // "if not exists" lets this run on a database that already has the table.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion)
    {

        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The versions are only logged, so any upgrade deletes all stored orders.
        database.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);

        // Recreating right after the drop leaves an empty table with the current columns.
        onCreate(database);

    }
}
