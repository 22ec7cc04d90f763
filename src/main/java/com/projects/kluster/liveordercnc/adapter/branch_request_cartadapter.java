package com.projects.kluster.liveordercnc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.BranchRequestCartModel;

import java.util.ArrayList;

/**
 * The lines of a branch request, one row each in the order of the caller's list: serial number and name, the code
 * and barcode, and the quantity.
 */
public class branch_request_cartadapter extends ArrayAdapter<BranchRequestCartModel> {

    public branch_request_cartadapter(Activity context, ArrayList<BranchRequestCartModel> lines) {
        super(context, R.layout.bill_list_item, R.id.bill_item_name, lines);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        BranchRequestCartModel line = getItem(position);
        ((TextView) row.findViewById(R.id.bill_item_name)).setText(line.getSLNO() + ". " + line.getPROD_NAME());
        ((TextView) row.findViewById(R.id.bill_item_detail)).setText("Code : " + line.getPROD_CODE()
                + "  Barcode : " + line.getPROD_BARCODE());
        ((TextView) row.findViewById(R.id.bill_item_amount)).setText("Qty : " + line.getPROD_QUANTITY());
        return row;
    }
}
