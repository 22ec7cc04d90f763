package com.projects.kluster.liveordercnc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.SavedBranchRequestActivity;
import com.projects.kluster.liveordercnc.model.SavedBillListModel;
import com.projects.kluster.liveordercnc.model.SavedBrReqModel;

import java.util.ArrayList;

/**
 * The saved branch requests as saved bills are shown, a tick box each (getOrderids() gives the ticked ids); a row
 * names the branch asked and the request number in place of the customer and bill number, and the date.
 */
public class SavedBrReqAdapter extends SavedBillListAdapter {

    private final ArrayList<SavedBrReqModel> requests;

    public SavedBrReqAdapter(SavedBranchRequestActivity context, ArrayList<SavedBrReqModel> requests) {
        super(context, new ArrayList<SavedBillListModel>(requests));
        this.requests = requests;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        SavedBrReqModel request = requests.get(position);
        ((TextView) row.findViewById(R.id.id_cusname)).setText(request.getReqToNm() + "-" + request.getReqTo()
                + " | " + request.getReqNo());
        ((TextView) row.findViewById(R.id.id_orderno)).setText(request.getReqDate());
        return row;
    }
}
