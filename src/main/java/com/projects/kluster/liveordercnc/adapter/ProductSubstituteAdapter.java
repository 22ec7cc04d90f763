/*
 * Feeds a list-type view one row per substitute product, each row showing seven text fields of a
 * ProductSubstituteModel. The list passed to the constructor is kept by reference, not copied, so
 * the count and items follow that list, and changes to it appear once the view asks the adapter
 * again.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.ProductSubstituteModel;

import java.util.ArrayList;

public class ProductSubstituteAdapter extends BaseAdapter{

    private Context context;
    /**
     * The empty list from this initializer is replaced in the constructor, so it is never read
     * after construction.
     */
    ArrayList<ProductSubstituteModel> list = new ArrayList<>();

    public ProductSubstituteAdapter(Context context, ArrayList<ProductSubstituteModel> substitutes) {
        this.context = context;
        list = substitutes;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;
        if (convertView == null) {

            // A new row is inflated only when there is no recycled view; otherwise the reused
            // row's seven text fields are overwritten below, so none keep stale values.
            gridView = inflater.inflate(R.layout.product_substitute_adapter, null);
        } else {
            gridView = convertView;
        }
        // The host view supplies position in the range 0 to getCount()-1; any other value makes
        // get throw IndexOutOfBoundsException.
        ProductSubstituteModel model = list.get(position);

        TextView text_code = gridView.findViewById(R.id.id_code);
        TextView text_partno = gridView.findViewById(R.id.id_partno);
        TextView text_prnm = gridView.findViewById(R.id.id_prnm);
        TextView text_brand = gridView.findViewById(R.id.id_brand);
        TextView text_rate = gridView.findViewById(R.id.id_rate);
        TextView text_stock = gridView.findViewById(R.id.id_stock);
        TextView text_branch = gridView.findViewById(R.id.id_branch);

        text_code.setText(model.getPM_COD());
        text_partno.setText(model.getPARTNO());
        text_prnm.setText(model.getPM_NM());
        text_brand.setText(model.getBRAND());
        text_rate.setText(model.getRATE());
        text_stock.setText(model.getSTOCK());
        text_branch.setText(model.getBRCOD());


        return gridView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProductSubstituteModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell rows apart.
        return 0;
    }


}
