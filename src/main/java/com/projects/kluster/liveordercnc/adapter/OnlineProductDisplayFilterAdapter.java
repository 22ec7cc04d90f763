/*
 * Turns a list of ProductModel entries into product rows, showing only the fields that preference
 * flags and the data allow. A row is inflated once and its child views are cached in a ViewHolder
 * stored as the view's tag, so reused rows are rebound rather than rebuilt. At every bind, getView
 * reads boolean flags from the "kluster_app_preference_cnc" preferences. It treats the marker
 * string "anyType{}" as an absent value and sends MRP and rate through formatME for two fixed
 * decimals. Only the download button is hidden unconditionally.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Adapter for products
 */
public class OnlineProductDisplayFilterAdapter extends BaseAdapter {
    /**
     * Looked up again in each getView call, so preference changes reach every row bound
     * afterwards.
     */
    SharedPreferences sharedPreferences;
    /**
     * The constructor replaces this with the caller's list itself, so later changes to that list
     * are what getCount and getView see.
     */
    ArrayList<ProductModel> productData = new ArrayList<ProductModel>();
    private Context context;

    public OnlineProductDisplayFilterAdapter(Context context, ArrayList<ProductModel> productList)
    {
        this.context = context;
        productData = productList;

    }


    @Override
    public int getCount() {
        return productData.size();
    }

    /**
     * Returns null for every position, so listeners needing the product have to look it up in
     * their own list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so the id given to click listeners does not identify the product.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each string field used here is compared with equals or parsed. A null field, or a
     * non-numeric stock, tax, MRP or rate with its flag on, throws out of this method.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder ;
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = context.getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);


        final ProductModel product = productData.get(position);

        if (convertView == null) {




            view = inflater.inflate(R.layout.view_product_main_list_item,  null);
            viewHolder = new ViewHolder();

            viewHolder.productName = (TextView) view.findViewById(R.id.product_name);
            viewHolder.productStock = (TextView) view.findViewById(R.id.product_stock_view);
            viewHolder.productFree = (TextView)view.findViewById(R.id.product_free_view);
            viewHolder.productMRP = (TextView) view.findViewById(R.id.product_mrp_view);
            viewHolder.productRate =  (TextView) view.findViewById(R.id.product_rate_view);
            viewHolder.productTax =  (TextView) view.findViewById(R.id.producttax);
            viewHolder.productPmbox = (TextView) view.findViewById(R.id.product_pmbox);
            viewHolder.compnm = (TextView) view.findViewById(R.id.product_compnm);
            viewHolder.downloadBtn = (Button) view.findViewById(R.id.download_products);
            viewHolder.dis = (TextView) view.findViewById(R.id.text_dis);
            viewHolder.generic = (TextView) view.findViewById(R.id.product_generic);
            viewHolder.procode = (TextView) view.findViewById(R.id.product_code);
            viewHolder.supplier = (TextView) view.findViewById(R.id.product_supplier);
            viewHolder.barcode = (TextView) view.findViewById(R.id.product_barcode);





            // Keeping the holder as the tag lets the recycled branch below recover the child views
            // without calling findViewById again.
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) view.getTag();
        }



        viewHolder.downloadBtn.setVisibility(View.GONE);
        viewHolder.productName.setText(product.getITEM_NAME());
        viewHolder.procode.setText("Code : "+product.getITEM_CODE());
        // Barcode, supplier, box and generic each set visibility in both branches, so a reused row
        // never shows a field from the product it held before.
        if(product.getITEM_BARCODE().equals("anyType{}")){
            viewHolder.barcode.setVisibility(View.GONE);
        }
        else {
            viewHolder.barcode.setVisibility(View.VISIBLE);
            viewHolder.barcode.setText("Barcode : " + product.getITEM_BARCODE());
        }
        if(product.getITEM_SUP().equals("anyType{}")){
            viewHolder.supplier.setVisibility(View.GONE);
        }
        else {
            viewHolder.supplier.setVisibility(View.VISIBLE);
            viewHolder.supplier.setText("Supplier : " + product.getITEM_SUP());
        }
        // The company name appears only when item_listcompnm is on and the value is not the
        // marker; otherwise the view is GONE.
        if(sharedPreferences.getBoolean("item_listcompnm",false)){
            if(product.getCM_NM().equals("anyType{}")){
                viewHolder.compnm.setVisibility(View.GONE);
            }
            else {
                viewHolder.compnm.setVisibility(View.VISIBLE);
                viewHolder.compnm.setText("Company : " + product.getCM_NM());
            }
        }
        else {
            viewHolder.compnm.setVisibility(View.GONE);
        }
        if(product.getITEM_PMBOX().equals("anyType{}")){
            viewHolder.productPmbox.setVisibility(View.GONE);
        }
        else {
            viewHolder.productPmbox.setVisibility(View.VISIBLE);
            viewHolder.productPmbox.setText("Box: " + product.getITEM_PMBOX());
        }

        if(product.getITEM_PMGENERIC().equals("anyType{}")){
            viewHolder.generic.setVisibility(View.GONE);
        }
        else {
            viewHolder.generic.setVisibility(View.VISIBLE);
            viewHolder.generic.setText("Generic: " + product.getITEM_PMGENERIC());
        }

        // The availability flag colours the text red for zero stock and green otherwise and writes
        // "Stock", or "Stock: value" if the in-hand flag is also on. The in-hand flag alone writes
        // "Stock: value" with the same colours, and no flag makes the view invisible. For example,
        // stock "5" with only the in-hand flag gives a green "Stock: 5". An empty stock or the
        // marker is hidden as well.
        viewHolder.productStock.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(product.getITEM_STOCK()) || product.getITEM_STOCK().equals("anyType{}")){
            viewHolder.productStock.setVisibility(View.INVISIBLE);
        }
        else if(sharedPreferences.getBoolean("item_liststock_availability",false)){
            if(Float.parseFloat(product.getITEM_STOCK())==0){
                viewHolder.productStock.setTextColor(context.getResources().getColor(R.color.cluster_red));
                viewHolder.productStock.setText("Stock");
            }
            else{
                viewHolder.productStock.setTextColor(context.getResources().getColor(R.color.cluster_green));
                viewHolder.productStock.setText("Stock");
            }
            if(sharedPreferences.getBoolean("item_liststock_in_hand",false)){
                viewHolder.productStock.setText("Stock: "+product.getITEM_STOCK());
            }
        }
        else if(sharedPreferences.getBoolean("item_liststock_in_hand",false)){
            if(sharedPreferences.getBoolean("item_liststock_in_hand",false)){
                float stockcurrent = Float.parseFloat(product.getITEM_STOCK());
                if(stockcurrent==0){
                    viewHolder.productStock.setTextColor(context.getResources().getColor(R.color.cluster_red));
                    viewHolder.productStock.setText("Stock: "+product.getITEM_STOCK());
                }
                else{
                    viewHolder.productStock.setTextColor(context.getResources().getColor(R.color.cluster_green));
                    viewHolder.productStock.setText("Stock: "+product.getITEM_STOCK());
                }
            }
        }else{
            viewHolder.productStock.setVisibility(View.INVISIBLE);
        }


        // With item_listschemes on, the later block writes this text again. A scheme equal to the
        // marker therefore ends blank, not "Free: nil".
        if(sharedPreferences.getBoolean("item_listschemes",false)) {
            if(product.getITEM_SCHEME().equals("anyType{}"))
            {
                viewHolder.productFree.setText("Free: nil");
            }
            else {
                viewHolder.productFree.setText("Free: " + product.getITEM_SCHEME());
            }
        }
        else{
            viewHolder.productFree.setVisibility(View.INVISIBLE);
        }


        // Tax appears only with the flag on and a non-zero parsed value, so "0.00" hides it just
        // as "0" does.
        if(sharedPreferences.getBoolean("item_listtax",false)) {
            String taxValue = product.getITEM_TAX();
            float taxAmount = Float.parseFloat(taxValue);
            if (taxAmount == 0) {
                viewHolder.productTax.setVisibility(View.INVISIBLE);
            } else {
                // a recycled row may have hidden the tax view
                viewHolder.productTax.setVisibility(View.VISIBLE);
                viewHolder.productTax.setText("Tax: " + product.getITEM_TAX());
            }
        }
        else{
            viewHolder.productTax.setVisibility(View.INVISIBLE);
        }


        // Discount shares the scheme flag. A missing scheme or discount empties the text but keeps
        // the view, so the row layout keeps its space.
        if(sharedPreferences.getBoolean("item_listschemes",false)) {
            if(product.getITEM_SCHEME().equals("anyType{}"))
            {
                viewHolder.productFree.setText("");
            }
            else {
                viewHolder.productFree.setText("Free: " + product.getITEM_SCHEME());
            }
            if(product.getITEM_DIS().equals("anyType{}"))
            {
                viewHolder.dis.setText("");
            }
            else {
                viewHolder.dis.setText("Dis: " + product.getITEM_DIS());
            }

        }
        else{
            viewHolder.productFree.setVisibility(View.INVISIBLE);
            viewHolder.dis.setVisibility(View.INVISIBLE);
        }


        // With the flag off, INVISIBLE leaves the MRP's space in the layout instead of collapsing
        // it.
        if(sharedPreferences.getBoolean("item_listmrp",false)) {
            viewHolder.productMRP.setVisibility(View.VISIBLE);
            viewHolder.productMRP.setText("MRP: " + formatME(product.getITEM_MRP()));
        }
        else{
            viewHolder.productMRP.setVisibility(View.INVISIBLE);
        }

        // Unlike the download button, the rate view is never hidden unconditionally, so with the
        // selling-price flag on it shows the formatted rate.
        if(sharedPreferences.getBoolean("item_listselling_price",false)) {
            viewHolder.productRate.setText("Rate: " + formatME(product.getITEM_RATE()));
        }
        else{
            viewHolder.productRate.setVisibility(View.INVISIBLE);
        }


        return view;
    }

    /**
     * Parses the string as a double and formats it in the default locale with exactly two
     * decimals. For example, "7" gives "7.00", and "1234.567" gives "1,234.57" in an English
     * locale. Non-numeric text throws NumberFormatException.
     */
    private String formatME(String rate) {
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        double amount = Double.parseDouble(rate);
        rate = formatter.format(amount);
        return rate;
    }

    /**
     * Set up only when a row is first inflated, so each child view is found once per row object
     * rather than on every bind.
     */
    static class ViewHolder {
        protected TextView productName;
        protected TextView productStock;
        protected TextView productFree;
        protected TextView productMRP;
        protected TextView productRate;
        protected TextView productTax;
        protected TextView productPmbox;
        protected TextView compnm;
        protected Button downloadBtn;
        protected TextView dis;
        protected TextView generic;
        protected TextView procode;
        protected TextView supplier;
        protected TextView barcode;
    }


}
