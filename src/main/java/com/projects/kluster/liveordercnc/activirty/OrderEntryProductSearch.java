package com.projects.kluster.liveordercnc.activirty;

import android.os.Bundle;

/**
 * The online product search of the cart: ProductAddActivityNew for order id "0", whose add dialog writes to the Cart
 * table. Back returns to the cart.
 */
public class OrderEntryProductSearch extends ProductAddActivityNew {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("order_id", "0");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
