/*
 * Defines the Billing table through its name, the column-name constants other code uses, and the
 * SQL that builds it. onCreate runs that SQL, and onUpgrade drops the table and builds it again,
 * so an upgrade empties it.
 */
package com.projects.kluster.liveordercnc.datatables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BillingDb {

    public static final String SQLITE_TABLE = "Billing";

    public static final String _ID = "_id";
    public static final String PROD_ID = "prod_id";
    public static final String PROD_NAME = "prod_name";
    public static final String PROD_QUANTITY = "prod_quantity";
    public static final String PROD_RATE = "prod_rate";
    public static final String PROD_FREEITEMS = "prod_freeitems";
    public static final String PROD_DISCOUNT = "prod_disc";
    public static final String PROD_ORDERID = "prod_orderid";
    public static final String PROD_STAT = "prod_stat";
    public static final String PROD_LOOSEQTY  = "prod_lqty";
    public static final String PROD_UNIT  = "prod_unit";
    public static final String PROD_BARCODE  = "prod_barcode";

    private static final String LOG_TAG = "BILLINGDb";

    /**
     * Only _id has a declared type, so SQLite stores each value in the other columns with whatever
     * type it was inserted as. "if not exists" lets onCreate run against a database that already
     * has the table without failing.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    _ID + " integer PRIMARY KEY autoincrement," +
                    PROD_ID + "," +
                    PROD_NAME + "," +
                    PROD_QUANTITY  + "," +
                    PROD_RATE + "," +
                    PROD_FREEITEMS + "," +
                    PROD_DISCOUNT + "," +
                    PROD_ORDERID  + "," +
                    PROD_STAT + "," +
                    PROD_LOOSEQTY + "," +
                    PROD_UNIT + "," +
                    PROD_BARCODE  +
                    ");";

    public static void onCreate(SQLiteDatabase database)
    {

        // Logs the full create statement at warning level before running it.
        Log.w(LOG_TAG, DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion)
    {

        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The version numbers are used only in the log line, so every upgrade drops all rows
        // whatever the versions are.
        database.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);

        // Recreating right after the drop means the table exists again, with the current columns,
        // for later queries.
        onCreate(database);

    }
}
