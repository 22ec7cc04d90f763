/*
 * Exposes the local SQLite tables through a ContentProvider. Each Uri constant names one table,
 * and the static UriMatcher maps a Uri's path back to that table's index in TABLES. Every
 * operation resolves its table through table() and then runs on the database of the
 * SQLiteConnector made in onCreate. query registers the Uri for change notices, and insert, delete
 * and update notify it, so cursors on that Uri learn of the change.
 */
package com.projects.kluster.liveordercnc.contentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.projects.kluster.liveordercnc.datatables.BillingDb;
import com.projects.kluster.liveordercnc.datatables.CartDb;
import com.projects.kluster.liveordercnc.datatables.OrderDb;
import com.projects.kluster.liveordercnc.datatables.OrderProductsDb;
import com.projects.kluster.liveordercnc.datatables.SalesReturnDb;
import com.projects.kluster.liveordercnc.datatables.SaveBranchRequestHeaderDb;
import com.projects.kluster.liveordercnc.datatables.SavedBillsHeaderDB;
import com.projects.kluster.liveordercnc.datatables.SavedSalesReturnHeaderDB;

/**
 * The app's tables behind content Uris, one Uri per table (content://AUTHORITY/<table>). Selections and their
 * arguments go to the table as given; insert answers the table's Uri with the new row id appended.
 */
public class LocalDbProvider extends ContentProvider {

    public static final String AUTHORITY = "com.projects.kluster.liveordercnc.localdb";

    /**
     * Order is significant: index i is both the match code registered for TABLES[i] and the
     * argument uri(i) takes below. Reordering the array changes which table every Uri constant
     * points at; a new table is appended here and given a constant.
     */
    private static final String[] TABLES = {SQLiteConnector.PRODUCTS, CartDb.SQLITE_TABLE, OrderDb.SQLITE_TABLE,
            OrderProductsDb.SQLITE_TABLE, BillingDb.SQLITE_TABLE, SavedBillsHeaderDB.SQLITE_TABLE,
            SalesReturnDb.SQLITE_TABLE, SavedSalesReturnHeaderDB.SQLITE_TABLE, SaveBranchRequestHeaderDb.SQLITE_TABLE,
            SQLiteConnector.CART_BRANCH_REQUEST};

    public static final Uri CONTENT_URI = uri(0);
    public static final Uri CART_URI = uri(1);
    public static final Uri ORDER_URI = uri(2);
    public static final Uri ORDER_PRODUCT_URI = uri(3);
    public static final Uri BILLING_URI = uri(4);
    public static final Uri SAVED_BILL_HEADER_URI = uri(5);
    public static final Uri RETURN_SALES_URI = uri(6);
    public static final Uri RETURN_SAVEDSALES_URI = uri(7);
    public static final Uri SAVED_BRANCHREQUEST_URI = uri(8);
    public static final Uri SAVED_CARTBRREQ_URI = uri(9);

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Registers each bare table name as a path whose match code is its index. A Uri with an id
        // appended, like the one insert returns, does not match any of these paths and is rejected
        // by table().
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    private SQLiteConnector connector;

    private static Uri uri(int table) {
        return Uri.parse("content://" + AUTHORITY + "/" + TABLES[table]);
    }

    /**
     * Turns a Uri into its table name and throws IllegalArgumentException for any Uri not
     * registered above, before the database is touched.
     */
    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public boolean onCreate() {
        connector = new SQLiteConnector(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null. The selection and its arguments go to SQLite
        // unchanged, so a null selection returns every row of the table.
        Cursor cursor = connector.getWritableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports the directory MIME type, e.g. vnd.android.cursor.dir/products; no
        // single-row type exists.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted. The change is notified
        // either way, and the returned Uri then ends in -1.
        long id = connector.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table; the count of rows removed is returned.
        int rows = connector.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = connector.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
