package com.projects.kluster.liveordercnc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.util.ArrayList;

/**
 * The lines of a saved sales return as the open ones show (SalesReturnAdapter), numbered in their order, each name as
 * stored ("name | code | barcode | expiry-mandatory flag") without the flag.
 */
public class SalesReturnProductAdapter extends SalesReturnAdapter {

    public SalesReturnProductAdapter(Activity activity, ArrayList<ProductModel> lines) {
        super(activity, lines);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        String name = ((ProductModel) getItem(position)).getITEM_NAME();
        int flagAt = name.lastIndexOf(" | ");
        ((TextView) row.findViewById(R.id.bill_item_name))
                .setText((position + 1) + ". " + (flagAt < 0 ? name : name.substring(0, flagAt)));
        return row;
    }
}
