/*
 * Loads one downloaded product for AddToCartFragmentOrderEntry before that dialog builds its view.
 * newInstance keeps the order id and the item code. onCreateView looks the code up in the products
 * table through LocalDbProvider, copies the columns into a ProductModel, hands it over with
 * setModel, and then lets the parent inflate. clearSearch resets the quantity on whichever of the
 * two product screens hosts the dialog.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.projects.kluster.liveordercnc.activirty.ProductAddActivity;
import com.projects.kluster.liveordercnc.activirty.ProductMainActivity;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.model.ProductModel;

/**
 * AddToCartFragmentOrderEntry for a downloaded product given by its code, on the downloaded-product screens: order id
 * "0" adds it to the cart, another id to that order's products.
 */
public class AddToCartFragment extends AddToCartFragmentOrderEntry {

    /**
     * Kept only in a field, not in the fragment's arguments, so a copy the system recreates has it
     * null; onCreateView checks for that.
     */
    private String itemCode;

    public static AddToCartFragment newInstance(String orderId, String itemCode) {
        AddToCartFragment fragment = new AddToCartFragment();
        fragment.setOrderId(orderId);
        fragment.itemCode = itemCode;
        fragment.setOnClickListener(res -> { });
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has no item code: it closes.
        if (itemCode == null) {
            dismiss();
            return null;
        }
        // moveToFirst's result is not checked, so the code must exist in products. If several rows
        // share the code, the first row returned is used.
        Cursor c = getActivity().getContentResolver().query(LocalDbProvider.CONTENT_URI, null, "ITEM_CODE=?",
                new String[]{itemCode}, null);
        c.moveToFirst();
        ProductModel product = new ProductModel();
        product.setITEM_CODE(itemCode);
        // getColumnIndexOrThrow throws IllegalArgumentException for a column that is absent; these
        // names match the products columns in SQLiteConnector. ITEM_CODE comes from the argument,
        // not from the row.
        product.setITEM_NAME(c.getString(c.getColumnIndexOrThrow("ITEM_NAME")));
        product.setITEM_RATE(c.getString(c.getColumnIndexOrThrow("ITEM_RATE")));
        product.setITEM_UNIT(c.getString(c.getColumnIndexOrThrow("ITEM_UNIT")));
        product.setITEM_STOCK(c.getString(c.getColumnIndexOrThrow("ITEM_STOCK")));
        product.setITEM_SCHEME(c.getString(c.getColumnIndexOrThrow("ITEM_SCHEME")));
        product.setCM_NM(c.getString(c.getColumnIndexOrThrow("CM_NM")));
        product.setITEM_PMBOX(c.getString(c.getColumnIndexOrThrow("PM_BOX")));
        product.setITEM_BARCODE(c.getString(c.getColumnIndexOrThrow("PM_BARCODE")));
        c.close();
        // Set before super.onCreateView, so the product is in place when the parent builds its
        // view.
        setModel(product);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void clearSearch() {
        // The host must be one of these two activities; any other host fails the cast with
        // ClassCastException.
        if (getActivity() instanceof ProductMainActivity) {
            ((ProductMainActivity) getActivity()).clearQuantity();
        } else {
            ((ProductAddActivity) getActivity()).clearQuantity();
        }
    }
}
