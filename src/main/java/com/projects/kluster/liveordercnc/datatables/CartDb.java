/*
 * Defines the Cart table through its name, the column-name constants, and the SQL that builds it,
 * including a UNIQUE constraint on prod_id. onCreate runs the SQL, and onUpgrade drops the table
 * and recreates it, so an upgrade empties the cart.
 */
package com.projects.kluster.liveordercnc.datatables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CartDb {


    /**
     * Holds at most one row per prod_id, so inserting a prod_id already present hits the
     * constraint, and the insert's conflict handling decides whether it fails or replaces the row.
     */
    public static final String SQLITE_TABLE = "Cart";

    public static final String _ID = "_id";
    public static final String PROD_ID = "prod_id";
    public static final String PROD_NAME = "prod_name";
    public static final String PROD_QUANTITY = "prod_quantity";
    public static final String PROD_RATE = "prod_rate";
    public static final String PROD_FREEITEMS = "prod_freeitems";
    public static final String PROD_REPLACEMENT = "prod_replacement";
    public static final String PROD_UNIT = "prod_unit";
    public static final String PROD_EXPIRY = "prod_expiry";
    /**
     * This column is named prod_loose_qty, while OrderProducts uses prod_loose and Billing uses
     * prod_lqty, so values copied between tables need each table's own constant.
     */
    public static final String PROD_LOOSE_QUANTITY = "prod_loose_qty";
    public static final String PROD_STOCK = "prod_stock";
    public static final String PROD_BARCODE = "prod_barcode";
    public static final String PROD_CMNM  = "prod_cmnm";
    public static final String PROD_SCHEME  = "prod_scheme";

    private static final String LOG_TAG = "CartDb";

    /**
     * Columns are created in this order, not the order of the constants above, which matters only
     * to code that reads columns by index. Only _id has a declared type.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    _ID + " integer PRIMARY KEY autoincrement," +
                    PROD_ID + "," +
                    PROD_QUANTITY  + "," +
                    PROD_RATE + "," +
                    PROD_FREEITEMS + "," +
                    PROD_REPLACEMENT + "," +
                    PROD_LOOSE_QUANTITY  + "," +
                    PROD_EXPIRY + "," +
                    PROD_NAME + "," +
                    PROD_UNIT + "," +
                    PROD_STOCK + "," +
                    PROD_BARCODE + "," +
                    PROD_CMNM + "," +
                    PROD_SCHEME + ", UNIQUE (" + PROD_ID + ")" +
                    ");";

    public static void onCreate(SQLiteDatabase database)
    {

        Log.w(LOG_TAG, DATABASE_CREATE);
        // "if not exists" makes a repeat call a no-op when the table is already there.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion)
    {

        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Every upgrade deletes all rows, whatever the version numbers are.
        database.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);

        onCreate(database);

    }
}
