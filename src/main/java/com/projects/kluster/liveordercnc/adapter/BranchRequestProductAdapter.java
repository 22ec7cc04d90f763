/*
 * Binds a list of ProductModel entries to product rows, deciding per row which fields appear.
 * getView inflates a row once and caches its child views in a ViewHolder kept as the row's tag, so
 * a recycled row skips the lookups but has every field rewritten on each bind. Boolean flags read
 * from the "kluster_app_preference_cnc" preferences at every bind choose which fields show. A
 * value equal to the marker "anyType{}" counts as empty and is hidden or left blank. Prices pass
 * through formatME for exactly two decimals.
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
public class BranchRequestProductAdapter extends BaseAdapter {
    /**
     * Fetched again on every getView call, so a flag changed elsewhere applies to rows bound after
     * the change.
     */
    SharedPreferences sharedPreferences;
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so getCount and
     * getView see later changes made to that list.
     */
    ArrayList<ProductModel> productData = new ArrayList<ProductModel>();
    private Context context;

    public BranchRequestProductAdapter(Context context, ArrayList<ProductModel> productList)
    {
        this.context = context;
        productData = productList;

    }


    @Override
    public int getCount() {
        return productData.size();
    }

    /**
     * Always null, so code that needs the product for a position has to index its own list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so the id handed to item click listeners does not tell products
     * apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every string field it reads is compared with equals or parsed, so a null field throws. So
     * does a non-numeric stock, tax, MRP or rate when its flag is on.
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





            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) view.getTag();
        }


        // The rate view is set GONE for every row and no later line makes it VISIBLE, so the rate
        // text written at the end never shows in these rows. The download button is hidden
        // likewise.
        viewHolder.productRate.setVisibility(View.GONE);
        viewHolder.downloadBtn.setVisibility(View.GONE);
        viewHolder.productName.setText(product.getITEM_NAME());
        viewHolder.procode.setText("Code : "+product.getITEM_CODE());
        // Barcode, supplier, box and generic each set visibility in both branches, so a recycled
        // row never keeps a field left over from its previous product.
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
        // The company line needs both the item_listcompnm flag and a value other than the marker;
        // if either is missing, the view is GONE.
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

        // With the availability flag on, the text reads "Stock" in red for zero and green
        // otherwise, and becomes "Stock: value" if the in-hand flag is also on. The in-hand flag
        // alone gives "Stock: value" in the same colours, and neither flag makes the view
        // invisible. For example, stock "0.0" with both flags gives a red "Stock: 0.0". An empty
        // stock or the marker is hidden as well.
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


        // Whenever item_listschemes is on, the block further down rewrites this text. A scheme of
        // "anyType{}" therefore ends up blank rather than "Free: nil".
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


        // Tax shows only when the flag is on and the parsed value is non-zero, so both "0" and
        // "0.00" hide it.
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


        // The same flag also governs the discount. A missing scheme or discount clears the text
        // instead of hiding the view, so the row keeps its space.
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


        // INVISIBLE rather than GONE keeps the MRP's space in the layout when the flag is off.
        if(sharedPreferences.getBoolean("item_listmrp",false)) {
            viewHolder.productMRP.setVisibility(View.VISIBLE);
            viewHolder.productMRP.setText("MRP: " + formatME(product.getITEM_MRP()));
        }
        else{
            viewHolder.productMRP.setVisibility(View.INVISIBLE);
        }

        if(sharedPreferences.getBoolean("item_listselling_price",false)) {
            viewHolder.productRate.setText("Rate: " + formatME(product.getITEM_RATE()));
        }
        else{
            viewHolder.productRate.setVisibility(View.INVISIBLE);
        }


        return view;
    }

    /**
     * Parses the string as a double and formats it with the default locale's number format, held
     * at exactly two decimals. For example, "12.5" becomes "12.50", and "1234.567" becomes
     * "1,234.57" in an English locale. Text that is not a number throws NumberFormatException.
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
     * Filled only when a row is first inflated, so each child view is looked up once per row
     * object rather than on every bind.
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
