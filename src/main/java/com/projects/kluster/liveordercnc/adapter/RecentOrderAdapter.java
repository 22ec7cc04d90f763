/*
 * Lists order rows from a cursor and keeps a list of the order ids whose check boxes are ticked.
 * The constructor fills that list with every order whose sync_status is "0", so pending orders
 * start out ticked. newView inflates a row and stores a ViewHolder in its tag, bindView fills the
 * holder from the current cursor row, and getView adds click handlers that look the row up again
 * by position. Callers read the selection through getOrderids, which returns the same list the
 * check box handlers edit.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.OrderedProductShowActivity;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;

import java.text.NumberFormat;
import java.util.ArrayList;

public class RecentOrderAdapter extends CursorAdapter
{
    /**
     * Built once in the constructor, and newView reuses it for every row.
     */
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Ids are held as strings, matching how bindView and the click handler read _id with
     * getString, so contains compares like with like.
     */
    private ArrayList<String> orderids = new ArrayList<String>();
    public RecentOrderAdapter(Context context, Cursor c, int flags)
    {
        super(context, c, flags);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContentResolver contentResolver = context.getContentResolver();
        // This query is separate from the cursor passed in and reads only _id of pending rows
        // (sync_status "0") from the order URI.
        Cursor cursor = contentResolver.query(LocalDbProvider.ORDER_URI,new String[] { "_id" }, "sync_status=?", new String[]{"0"}, null);
        // moveToFirst returns false on an empty result, so the loop is skipped and the list stays
        // empty.
        if(cursor.moveToFirst()){
            do{
                String oid = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                orderids.add(oid);
            }while (cursor.moveToNext());
        }

        cursor.close();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.order_no.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        viewHolder.order_details.setText(cursor.getString(cursor.getColumnIndexOrThrow("user_id_nm")));
        viewHolder.order_amount.setText(formatME(cursor.getString(cursor.getColumnIndexOrThrow("order_amount"))));
        // Only the exact string "0" counts as pending, and any other value, such as "1", shows
        // Sent.
        if(cursor.getString(cursor.getColumnIndexOrThrow("sync_status")).equals("0")) {
            viewHolder.synStatus.setText("Pending");
            viewHolder.synStatus.setTextColor(context.getResources().getColor(R.color.cluster_red));
        } else {
            viewHolder.synStatus.setText("Sent");
            viewHolder.synStatus.setTextColor(context.getResources().getColor(R.color.cluster_green));
        }

        // The check state is set both ways on every bind, because a recycled row may still carry
        // the tick of another order.
        if(orderids.contains(cursor.getString(cursor.getColumnIndexOrThrow("_id")))){
            viewHolder.synMarker.setChecked(true);
        }
        else{
            viewHolder.synMarker.setChecked(false);
        }

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // CursorAdapter's getView moves the cursor and calls newView or bindView, so the tag
        // already holds a filled ViewHolder here.
        View v = super.getView(position, convertView, parent);

        final ViewHolder viewHolder = (ViewHolder) v.getTag();

        // The holder travels with a recycled row, so the position is refreshed on each call and
        // the handlers read the row now shown, not the row the view was first made for.
        viewHolder.position = position;
        viewHolder.order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getItem moves the adapter's cursor to that position and returns it, so the
                // columns below come from the clicked row.
                Cursor c = (Cursor) getItem(viewHolder.position);

                Intent prodIntent = new Intent(context, OrderedProductShowActivity.class);
                prodIntent.putExtra("order_id", c.getString(c.getColumnIndexOrThrow("_id")) );
                prodIntent.putExtra("user_id", c.getString(c.getColumnIndexOrThrow("user_id")) );
                // Starting an activity from a context that is not an Activity requires a new task,
                // and the stored context may be of that kind.
                prodIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(prodIntent);
            }
        });

        viewHolder.synMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the CheckBox has already toggled, so isChecked gives
                // the new state.
                CheckBox checker = (CheckBox)v;
                Cursor c = (Cursor) getItem(viewHolder.position);
                String orderid = c.getString(c.getColumnIndexOrThrow("_id"));
                if(checker.isChecked()){

                    // The contains checks keep each id in the list at most once; for example,
                    // ticking an order that was added as pending adds nothing.
                    if(!orderids.contains(orderid)){

                        orderids.add(orderid);
                    }
                }
                else{
                    if(orderids.contains(orderid)){

                        // A String argument selects remove(Object), which drops the matching id
                        // rather than an index.
                        orderids.remove(orderid);
                    }
                }




            }
        });

        return v;
    }


    @Override
    public Cursor swapCursor(Cursor newCursor) {

        // Returns the old cursor without closing it, so closing it is left to the caller; orderids
        // is not rebuilt here, so the selection survives a swap.
        return super.swapCursor(newCursor);
    }

    public static class ViewHolder
    {
        public TextView order_no;
        public TextView order_amount;
        public TextView order_details;
        public TextView synStatus;
        public CheckBox synMarker;
        /**
         * Null until getView first sets it.
         */
        public Integer position;

    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller show in the check boxes
     * on the next bind.
     */
    public ArrayList<String> getOrderids(){
        return orderids;
    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Passing parent with false gives the row the list's layout params while leaving the
        // attaching to the list.
        View view = mInflater.inflate(R.layout.view_recent_order_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.order_no = (TextView) view.findViewById(R.id.recent_order_no);
        viewHolder.order_amount = (TextView) view.findViewById(R.id.recent_order_amount);
        viewHolder.order_details = (TextView) view.findViewById(R.id.recent_order_details);
        viewHolder.synStatus = (TextView)view.findViewById(R.id.recent_order_sync);
        viewHolder.synMarker = (CheckBox)view.findViewById(R.id.check_box_mark);

        view.setTag(viewHolder);

        return view;
    }

    private String formatME(String rate) {
        // Uses a default-locale formatter fixed at two decimals; for example, "1234.5" becomes
        // "1,234.50" in an English locale and "3" becomes "3.00".
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        Log.e("rate", rate);
        // Text that is not a number makes parseDouble throw NumberFormatException, which ends the
        // bind.
        return formatter.format(Double.parseDouble(rate));

    }

}
