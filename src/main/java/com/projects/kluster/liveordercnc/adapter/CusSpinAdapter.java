/*
 * Keeps two lists. The caller's full list is what the filter always searches. A copy is handed to
 * ArrayAdapter, and the filter's results replace that copy's contents. Both the rows and the text
 * put in the box show the customer's name.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.model.CustomerModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Drop-down of an AutoCompleteTextView over the downloaded customers: it shows the customers whose name holds the
 * typed text, and puts the picked name in the box. The layout's root is the row's TextView.
 */
public class CusSpinAdapter extends ArrayAdapter<CustomerModel> {

    private final ArrayList<CustomerModel> customers;

    public CusSpinAdapter(Context context, int layout, ArrayList<CustomerModel> customers) {
        // A copy goes to ArrayAdapter so that clear and addAll in publishResults never change the
        // full list the next search reads.
        super(context, layout, new ArrayList<>(customers));
        this.customers = customers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The name is set here directly, so the row does not depend on CustomerModel's toString.
        view.setText(getItem(position).SHOP_NAME);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes "", which every non-null name contains. Matching
                // ignores case, so "ram" matches "Sri Rama Stores".
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<CustomerModel> matching = new ArrayList<>();
                for (CustomerModel customer : customers) {
                    // Customers without a name never appear.
                    if (customer.SHOP_NAME != null && customer.SHOP_NAME.toLowerCase(Locale.ROOT).contains(typed)) {
                        matching.add(customer);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matching;
                results.count = matching.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((ArrayList<CustomerModel>) results.values);
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The picked customer's name, not its toString, is written into the box.
                return ((CustomerModel) resultValue).SHOP_NAME;
            }
        };
    }
}
