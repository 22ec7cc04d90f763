/*
 * Defines the sales-return table through its name, the column-name constants, and the SQL that
 * builds it. onCreate runs the SQL, and onUpgrade drops the table and recreates it, so an upgrade
 * discards every stored return row.
 */
package com.projects.kluster.liveordercnc.datatables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SalesReturnDb {

    /**
     * The table is literally named SalesReturnDb, so SQL should use this constant.
     */
    public static final String SQLITE_TABLE = "SalesReturnDb";

    public static final String _ID = "_id";
    public static final String PROD_ID = "prod_id";
    public static final String PROD_NAME = "prod_name";
    public static final String PROD_QUANTITY = "prod_quantity";
    public static final String PROD_RATE = "prod_rate";
    public static final String PROD_FREEITEMS = "prod_freeitems";
    public static final String PROD_DISCOUNT = "prod_disc";
    /**
     * Plain text column with no foreign key, so the schema does not check the order it names.
     */
    public static final String PROD_ORDERID = "prod_orderid";
    public static final String PROD_STAT = "prod_stat";
    public static final String PROD_EXPIRY = "prod_expiry";
    public static final String PROD_LOOSEQTY  = "prod_lqty";
    public static final String PROD_STORE  = "prod_store";
    public static final String PROD_UNIT  = "prod_unit";
    public static final String PROD_BARCODE  = "prod_barcode";

    private static final String LOG_TAG = "SalesReturnDb";

    /**
     * Only _id has a declared type, and "if not exists" lets the statement run again without
     * failing.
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
                    PROD_EXPIRY + "," +
                    PROD_LOOSEQTY + "," +
                    PROD_STORE + "," +
                    PROD_UNIT + "," +
                    PROD_BARCODE  +
                    ");";

    public static void onCreate(SQLiteDatabase database)
    {

        Log.w(LOG_TAG, DATABASE_CREATE);
        // A repeat call does nothing when the table already exists.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion)
    {

        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Every upgrade deletes all rows, whatever the version numbers are.
        database.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);

        // Recreating right after the drop leaves an empty table with the current columns.
        onCreate(database);

    }
}
