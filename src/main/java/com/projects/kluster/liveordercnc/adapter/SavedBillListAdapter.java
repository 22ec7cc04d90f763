/*
 * Shows saved bills from a list of models and tracks which bill ids the user has ticked. getView
 * reuses or inflates a row and fills it from the model at that position. It colours the sync text
 * by whether it reads "Pending" and ties the check box to orderids, which starts empty and is
 * exposed through getOrderids.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.SavedBillListModel;

import java.util.ArrayList;

public class SavedBillListAdapter extends BaseAdapter {

    /**
     * Keyed by each model's ORD_ID, and only the check box handler adds or removes entries.
     */
    private ArrayList<String> orderids = new ArrayList<String>();
    ArrayList<SavedBillListModel> billlist = new ArrayList<SavedBillListModel>();
    private Context context;

    /**
     * Keeps the caller's list reference, so getCount and getView see later changes to that list
     * once the view is refreshed.
     */
    public SavedBillListAdapter(Context c,ArrayList<SavedBillListModel> billlist_array) {
        context = c;
        billlist = billlist_array;
    }

    @Override
    public int getCount() {
        return billlist.size();
    }

    /**
     * Returns no item, because getView reads rows straight from billlist by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Inflates with the parent's context rather than the stored one.
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        if (convertView == null) {
            // With a null root, the row's root layout params are not resolved against any parent.
            gridView = inflater.inflate(R.layout.savedbilllistadapter_layout, null);

        } else {
            gridView = convertView;
        }

        final SavedBillListModel model = billlist.get(position);
        TextView text_slno = (TextView)gridView.findViewById(R.id.id_slno);
        TextView text_cusname = (TextView)gridView.findViewById(R.id.id_cusname);
        TextView text_orderno = (TextView)gridView.findViewById(R.id.id_orderno);
        TextView text_totalamt = (TextView)gridView.findViewById(R.id.id_totalamt);
        TextView text_sync = (TextView)gridView.findViewById(R.id.id_sync_stat);
        CheckBox check_sync = (CheckBox)gridView.findViewById(R.id.id_check_box_mark);


        text_slno.setText(model.getSlNo());
        // Puts name, code and bill number on one line, for example "Name-C01 | B12".
        text_cusname.setText(model.getCusName() + "-" +model.getCusCode() +" | "+ model.getORD_BILLNO());
        text_orderno.setText(model.getOrderNo());
        text_totalamt.setText(model.getTotalAmt());
        // Only the exact text "Pending" gets the first colour, and every other status gets the
        // second.
        if(model.getTextSync().equals("Pending")){
            text_sync.setTextColor(Color.parseColor("#ED6458"));
        }else{
            text_sync.setTextColor(Color.parseColor("#34A853"));
        }

        text_sync.setText(model.getTextSync());

        // The tick follows orderids, so a recycled row shows its own bill's state.
        check_sync.setChecked(orderids.contains(model.getORD_ID()));
        // Each bind replaces the previous listener with one that captures this position's model,
        // so a click on a recycled row updates the bill now shown.
        check_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checker = (CheckBox)v;

                if(checker.isChecked()){

                    // The contains checks keep each ORD_ID listed at most once.
                    if(!orderids.contains(model.getORD_ID())){

                        orderids.add(model.getORD_ID());
                    }
                }
                else{
                    if(orderids.contains(model.getORD_ID())){

                        orderids.remove(model.getORD_ID());
                    }
                }

            }
        });

        return gridView;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getOrderids() {
        return orderids;
    }
}
