/*
 * Lists one saved order's lines from the order-products content provider through a cursor adapter.
 * The adapter is empty until onResume, which reads the rows again each time the screen returns,
 * including when the add-products screen closes. Each row's button opens EditCartFragment for that
 * row's product and this order's id.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.EditCartFragment;

/**
 * The products of a saved order (extras order_id, user_id), in rows as the cart shows them: a row's button edits or
 * removes the line, and "Add products" opens the online search for this order.
 */
public class OrderedProductShowActivity extends AppCompatActivity {

    private String orderId;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordered_product_show);
        orderId = getIntent().getStringExtra("order_id");
        final String userId = getIntent().getStringExtra("user_id");
        getSupportActionBar().setTitle("Order " + orderId);
        // Built with a null cursor, and notifyDataSet gives it the first one. The six columns fill
        // the six views in the same order.
        adapter = new SimpleCursorAdapter(this, R.layout.view_cart_list_item, null,
                new String[]{"prod_name", "prod_rate", "prod_quantity", "prod_loose", "prod_freeitems", "prod_expiry"},
                new int[]{R.id.product_name, R.id.product_price, R.id.product_qty, R.id.product_lqty, R.id.product_free,
                        R.id.product_exp}, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);
                // Read on every bind because list rows are recycled. The listener must carry the
                // product of the row now shown, not of the row the view was first made for.
                final String prodId = cursor.getString(cursor.getColumnIndexOrThrow("prod_id"));
                view.findViewById(R.id.product_btn_delete).setOnClickListener(v ->
                        EditCartFragment.getInstance(prodId, 2, orderId).show(getFragmentManager(), "Edit Cart"));
            }
        };
        ((ListView) findViewById(R.id.ordered_product_list)).setAdapter(adapter);
        // Passes the order and user ids on to the search screen. Its additions show here once this
        // screen resumes.
        findViewById(R.id.ordered_product_add).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ProductAddActivityNew.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyDataSet();
    }

    // Shows the order's lines, each time the screen comes to the front and after EditCartFragment changed them.
    public void notifyDataSet() {
        // changeCursor closes the cursor it replaces, so repeated refreshes leave no old cursor
        // open. An order with no lines shows an empty list.
        adapter.changeCursor(getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, null, "order_id=?",
                new String[]{orderId}, null));
    }
}
