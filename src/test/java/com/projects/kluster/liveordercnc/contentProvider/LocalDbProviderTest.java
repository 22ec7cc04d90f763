/*
 * One Robolectric test covers the branch-request header table. It inserts two headers through the
 * content resolver and takes the second one's id from the returned Uri. It then updates that row's
 * status, reads the row back by column index through SQLiteConnector, and finally deletes every
 * row.
 */
package com.projects.kluster.liveordercnc.contentProvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalDbProviderTest {

    /**
     * Builds a header with the given store id and status "0".
     */
    private static ContentValues request(String store) {
        ContentValues values = new ContentValues();
        values.put("br_store_id", store);
        values.put("br_stat", "0");
        return values;
    }

    // The screens save a header through the provider, take its id from the returned Uri, and read the table
    // back by column index through SQLiteConnector.
    @Test
    public void insertGivesTheNewIdAndSelectionsReachTheSameTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = resolver.insert(LocalDbProvider.SAVED_BRANCHREQUEST_URI, request("B01"));
        // The new row's id is the second path segment of the Uri that insert returns.
        String second = resolver.insert(LocalDbProvider.SAVED_BRANCHREQUEST_URI, request("B02")).getPathSegments().get(1);

        ContentValues sent = new ContentValues();
        sent.put("br_stat", "1");
        // Selecting by _id makes the update touch exactly one row.
        assertEquals(1, resolver.update(LocalDbProvider.SAVED_BRANCHREQUEST_URI, sent, "_id=?", new String[]{second}));

        Cursor c = new SQLiteConnector(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .rawQuery("SELECT * FROM SAVEDBRREQ_HEADERDb WHERE _id=?", new String[]{second});
        c.moveToFirst();
        // Column 2 holds br_store_id and column 5 holds br_stat, in this table's column order.
        assertEquals("B02", c.getString(2));
        assertEquals("1", c.getString(5));
        // The first insert into the table gets id 1.
        assertEquals("1", first.getPathSegments().get(1));

        // A null selection deletes both inserted rows, so the count returned is 2.
        assertEquals(2, resolver.delete(LocalDbProvider.SAVED_BRANCHREQUEST_URI, null, null));
    }
}
