package com.projects.kluster.liveordercnc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.util.ArrayList;

/** The open lines of a sales return: a bill's line (BillListAdapter) with the expiry (MMYY) of the returned goods. */
public class SalesReturnAdapter extends BillListAdapter {

    public SalesReturnAdapter(Activity activity, ArrayList<ProductModel> lines) {
        super(activity, lines);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        String expiry = ((ProductModel) getItem(position)).getITEM_EXPIRY();
        if (expiry != null && expiry.length() > 0) {
            ((TextView) row.findViewById(R.id.bill_item_detail)).append("  Exp : " + expiry);
        }
        return row;
    }
}
