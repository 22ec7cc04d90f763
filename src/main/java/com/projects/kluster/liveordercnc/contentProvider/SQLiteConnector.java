/*
 * Owns the single database file, liveorder.db. The first time it is opened, onCreate has each
 * datatables class create its table and then runs the three CREATE statements kept here. When
 * DATABASE_VERSION changes, onUpgrade passes the old and new versions to each class and drops and
 * recreates the three tables kept here. LocalDbProvider and the sync services both open the
 * database through this class.
 */
package com.projects.kluster.liveordercnc.contentProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.projects.kluster.liveordercnc.datatables.BillingDb;
import com.projects.kluster.liveordercnc.datatables.CartDb;
import com.projects.kluster.liveordercnc.datatables.OrderDb;
import com.projects.kluster.liveordercnc.datatables.OrderProductsDb;
import com.projects.kluster.liveordercnc.datatables.SalesReturnDb;
import com.projects.kluster.liveordercnc.datatables.SaveBranchRequestHeaderDb;
import com.projects.kluster.liveordercnc.datatables.SavedBillsHeaderDB;
import com.projects.kluster.liveordercnc.datatables.SavedSalesReturnHeaderDB;

/**
 * The app's one SQLite database: the datatables classes' tables, and the three that no datatables class holds
 * (downloaded products and customers, the branch-request cart). Screens read SELECT * rows by column index, so
 * the column orders below are part of the contract.
 */
public class SQLiteConnector extends SQLiteOpenHelper {

    /**
     * These names are shared: LocalDbProvider lists PRODUCTS and CART_BRANCH_REQUEST in its
     * TABLES, and SyncCustomersService writes to CUSTOMERS.
     */
    public static final String PRODUCTS = "products";
    public static final String CUSTOMERS = "CustomersList";
    public static final String CART_BRANCH_REQUEST = "CartBranchRequestTB";

    private static final String DATABASE_NAME = "liveorder.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which empties
     * the three tables kept here.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every column other than _id is declared without a type, so SQLite keeps each value with the
     * type it was given; the customer sync, for instance, writes strings. The if-not-exists clause
     * makes a repeated run harmless.
     */
    private static final String[] OWN_TABLES = {
            "CREATE TABLE if not exists " + PRODUCTS + " (_id integer PRIMARY KEY autoincrement, ITEM_CODE, ITEM_NAME,"
                    + " ITEM_DIS, ITEM_UNIT, ITEM_TAX, ITEM_STOCK, ITEM_SCHEME, ITEM_MRP, ITEM_RATE, ITEM_TAXON,"
                    + " ITEM_PACK, CM_NM, PM_BOX, PM_GENERIC, PM_SUP, PM_BARCODE);",
            "CREATE TABLE if not exists " + CUSTOMERS + " (_id integer PRIMARY KEY autoincrement, CUST_CODE,"
                    + " CUST_NAME, CUST_PLACE, CUST_ADDRESS);",
            "CREATE TABLE if not exists " + CART_BRANCH_REQUEST + " (_id integer PRIMARY KEY autoincrement,"
                    + " prod_code, prod_name, prod_quantity, prod_barcode, prod_stat, prod_orderid);"};

    public SQLiteConnector(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so changing a table here does not
        // reach devices that already have the file.
        CartDb.onCreate(db);
        OrderDb.onCreate(db);
        OrderProductsDb.onCreate(db);
        BillingDb.onCreate(db);
        SavedBillsHeaderDB.onCreate(db);
        SalesReturnDb.onCreate(db);
        SavedSalesReturnHeaderDB.onCreate(db);
        SaveBranchRequestHeaderDb.onCreate(db);
        for (String create : OWN_TABLES) {
            db.execSQL(create);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CartDb.onUpgrade(db, oldVersion, newVersion);
        OrderDb.onUpgrade(db, oldVersion, newVersion);
        OrderProductsDb.onUpgrade(db, oldVersion, newVersion);
        BillingDb.onUpgrade(db, oldVersion, newVersion);
        SavedBillsHeaderDB.onUpgrade(db, oldVersion, newVersion);
        SalesReturnDb.onUpgrade(db, oldVersion, newVersion);
        SavedSalesReturnHeaderDB.onUpgrade(db, oldVersion, newVersion);
        SaveBranchRequestHeaderDb.onUpgrade(db, oldVersion, newVersion);
        // The three tables kept here are dropped outright and recreated empty by the loop below,
        // whatever the old and new versions are.
        for (String table : new String[]{PRODUCTS, CUSTOMERS, CART_BRANCH_REQUEST}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        for (String create : OWN_TABLES) {
            db.execSQL(create);
        }
    }
}
