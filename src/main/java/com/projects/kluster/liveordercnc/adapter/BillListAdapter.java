package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.util.ArrayList;

/**
 * The lines of a bill, one row each in the order of the caller's list: serial number and name, the box, loose and
 * free quantities with the rate and item discount, and the net amount (ITEM_MRP).
 */
public class BillListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ProductModel> lines;

    public BillListAdapter(Context context, ArrayList<ProductModel> lines) {
        this.context = context;
        this.lines = lines;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.bill_list_item, parent, false);
        ProductModel line = lines.get(position);
        ((TextView) row.findViewById(R.id.bill_item_name)).setText(line.getITEM_SLNO() + ". " + line.getITEM_NAME());
        ((TextView) row.findViewById(R.id.bill_item_detail)).setText("Qty : " + line.getITEM_QTY()
                + "  Loose : " + line.getITEM_LQTY() + "  Free : " + line.getITEM_SCHEME()
                + "  Rate : " + line.getITEM_RATE() + "  Dis : " + line.getITEM_DIS() + "%");
        ((TextView) row.findViewById(R.id.bill_item_amount)).setText(line.getITEM_MRP());
        return row;
    }
}
