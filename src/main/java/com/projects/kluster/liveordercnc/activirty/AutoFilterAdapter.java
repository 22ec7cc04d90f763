package com.projects.kluster.liveordercnc.activirty;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.projects.kluster.liveordercnc.model.AutoModel;

import java.util.ArrayList;

/**
 * Drop-down of an AutoCompleteTextView over customers that the server has already matched to the typed text: it
 * shows every row it holds, by name (AutoModel's toString).
 */
public class AutoFilterAdapter extends ArrayAdapter<AutoModel> {

    public AutoFilterAdapter(Context context, int resource, int textViewResourceId, ArrayList<AutoModel> rows) {
        super(context, android.R.layout.simple_dropdown_item_1line, rows);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // the count decides whether the drop-down stays open
                FilterResults results = new FilterResults();
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
