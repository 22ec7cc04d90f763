/*
 * Defines the OrderProducts table, which holds product lines tied to an order through order_id. It
 * has the table name, the column-name constants, and the SQL that builds it. onCreate runs the
 * SQL, and onUpgrade drops the table and recreates it, so an upgrade discards every stored line.
 */
package com.projects.kluster.liveordercnc.datatables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OrderProductsDb {

    public static final String SQLITE_TABLE = "OrderProducts";

    public static final String _ID = "_id";
    /**
     * No foreign key is declared, so the schema itself does not check that this id exists in
     * Orders.
     */
    public static final String ORDER_ID = "order_id";
    public static final String PROD_ID = "prod_id";
    public static final String PROD_QUANTITY = "prod_quantity";
    /**
     * The constant is PROD_PRICE but the column is prod_rate, the same column name that Cart and
     * Billing use for their rate.
     */
    public static final String PROD_PRICE = "prod_rate";
    public static final String PROD_FREEITEMS = "prod_freeitems";
    public static final String PROD_REPLACEMENT = "prod_replacement";
    /**
     * Named prod_loose here, but prod_loose_qty in Cart, so copying between the two tables needs
     * each table's own constant.
     */
    public static final String PROD_LOOSE_QUANTITY  = "prod_loose";
    public static final String PROD_UNIT = "prod_unit";
    public static final String PROD_EXPIRY = "prod_expiry";
    public static final String PROD_NAME = "prod_name";
    public static final String PROD_BARCODE  = "prod_barcode";
    public static final String PROD_SCHEME  = "prod_scheme";
    public static final String PROD_CMNM  = "prod_cmnm";
    public static final String PROD_STOCK  = "prod_stock";


    private static final String LOG_TAG = "OrderProductsDb";

    /**
     * Only _id has a declared type, so the other columns keep whatever type each value was
     * inserted with.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    _ID + " integer PRIMARY KEY autoincrement," +
                    ORDER_ID + "," +
                    PROD_ID + "," +
                    PROD_QUANTITY  + "," +
                    PROD_PRICE + "," +
                    PROD_FREEITEMS + "," +
                    PROD_REPLACEMENT + "," +
                    PROD_LOOSE_QUANTITY + "," +
                    PROD_UNIT  + "," +
                    PROD_EXPIRY  + "," +
                    PROD_NAME + "," +
                    PROD_BARCODE + "," +
                    PROD_SCHEME  + "," +
                    PROD_CMNM + "," +
                    PROD_STOCK +
                    ");";

    public static void onCreate(SQLiteDatabase database)
    {

        Log.w(LOG_TAG, DATABASE_CREATE);
        // "if not exists" makes a repeat call harmless when the table is already there.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion)
    {

        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The version numbers are only logged, so every upgrade deletes all product lines.
        database.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);

        onCreate(database);

    }
}
