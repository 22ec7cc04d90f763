/*
 * Fills one list row for each outstanding bill with its bill number, date, amount, days and
 * balance, all taken as text from the OutstandingModel at that position. Rows are reused when the
 * list passes back a convertView, and the adapter keeps no selection or click state.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.OutstandingModel;

import java.util.ArrayList;

public class basegrid extends BaseAdapter {

    ArrayList<OutstandingModel> bills = new ArrayList<OutstandingModel>();
    private Context context;

    /**
     * Keeps the caller's list reference rather than copying it, so changes to that list show once
     * the view is refreshed.
     */
    public basegrid(Context c,ArrayList<OutstandingModel> out) {
        context = c;
        bills = out;
    }


    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned, because getView reads bills directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        if (convertView == null) {
            // With a null root, the row is not given a parent's layout params.
            gridView = inflater.inflate(R.layout.view_outstanding_list_item, null);

        } else {
            gridView = convertView;
        }

        final OutstandingModel model = bills.get(position);

        TextView code = (TextView)gridView.findViewById(R.id.bill_code);
        TextView dateview = (TextView)gridView.findViewById(R.id.bill_date);
        TextView amnt = (TextView)gridView.findViewById(R.id.bill_amnt);
        TextView dayview = (TextView)gridView.findViewById(R.id.bill_days);
        TextView balance = (TextView)gridView.findViewById(R.id.bill_balance);


        // Every field is set on each call, so a reused row never shows values left over from
        // another bill.
        code.setText(model.getBillno());dateview.setText(model.getBillDate());
        amnt.setText(model.getAmount());
        balance.setText(model.getBalance());
        dayview.setText(model.getDays());


        return gridView;
    }
}
