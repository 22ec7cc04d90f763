/*
 * Shows a dialog for one product, prefilled from the ProductModel, and on confirm writes that
 * product either into the cart table (when the order id is "0") or into the product rows of an
 * existing order. Shared preferences decide which fields and labels appear and whether the rate
 * can be edited. When a row for the same product already exists, the entered quantity and loose
 * quantity are added to the stored ones; otherwise a new row is inserted. For an order,
 * UpdateTotal then sums every product row of that order into the order's amount. Finally the host
 * activity's search is cleared and the listener is told "1".
 */
package com.projects.kluster.liveordercnc.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.OrderEntryProductSearch;
import com.projects.kluster.liveordercnc.activirty.ProductAddActivityNew;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.text.DecimalFormat;

/**
 * Dialog that adds one product to either the cart or an existing order, merging quantities into
 * any row already stored for the same product. Call newInstance before showing it: without a model
 * (as the system makes it again after a rotation) the dialog closes.
 */
public class AddToCartFragmentOrderEntry extends DialogFragment {

    private EditText freefield;
    private EditText editlooseqty;
    private TextView productnameview;
    private EditText dialoguequantityfield,editTextRate,editText_LooseQty;
    private CheckBox dialoguereplacement_checkbox;
    private TextView stockAvailability;
    private TextView productpmbox;
    private TextView productcomp;
    private TextView productschemes;
    private TextView textViewFreeHeader;
    private EditText editTextExpiry;

    private SharedPreferences preferences;
    private TextView textView_Code;

    private String productDiscount;

    private String productCode;
    private String productBarcode;

    private String productName;
    private String productUnit;
    private String orderid;
LinearLayout linfree;

    /**
     * Product being added. It is set only through newInstance or setModel, and every value written
     * to the database is read from it.
     */
    ProductModel model;
/**
 * Receives "1" after a successful add. It is called without a null check, so setOnClickListener
 * must be called before the add button can be pressed.
 */
OnClickListener mListener;

    /**
     * Parsed from the model's stock text only when one of the stock preferences is on. It decides
     * between the red and green stock label.
     */
    float stockcurrent;
    float looseStockCurrent;
    private DecimalFormat decimal;

    float amount = 0;
    /**
     * Order id handed in by newInstance; "0" selects the cart. It is copied into orderid in
     * onCreateView, and clearSearch and the add handler read that copy.
     */
    String order_id="";

    public void setModel(ProductModel prModel) {
        model = prModel;
    }
    public void setOrderId(String orderIdValue){
        order_id = orderIdValue;
    }

    /**
     * The order id and model are held in plain fields, not in arguments. A fragment that the
     * system makes again has neither, so onCreateView dismisses it.
     */
    public static AddToCartFragmentOrderEntry newInstance(String ordid,ProductModel prModel){
        AddToCartFragmentOrderEntry fragment = new AddToCartFragmentOrderEntry();
        fragment.setModel(prModel);
        fragment.setOrderId(ordid);
        return fragment;
    }

    public interface OnClickListener{
        void onClickListener(String res);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        if (model == null) {
            dismiss();
            return null;
        }

        View rootView=inflater.inflate(R.layout.view_add_to_cart,container,false);
        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);

        productCode = model.getITEM_CODE();
        // clearSearch and the add handler compare orderid, not order_id, so both depend on this
        // copy having been made here first.
        orderid = order_id;

        dialoguequantityfield =(EditText)rootView.findViewById(R.id.dialoguequantityfield);
        editTextRate =(EditText)rootView.findViewById(R.id.dialogueratefield);
        editTextExpiry =(EditText)rootView.findViewById(R.id.dialogue_expiry);
        editText_LooseQty =(EditText)rootView.findViewById(R.id.dialogueloosequantityfield);
        // Focusing the quantity field and asking for a visible soft input state opens the keyboard
        // on that field as soon as the dialog shows.
        dialoguequantityfield.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        productnameview = (TextView)rootView.findViewById(R.id.addto_product_name);
        textView_Code = (TextView)rootView.findViewById(R.id.addto_product_code);
        freefield = (EditText) rootView.findViewById(R.id.dialoguefreefield);

        stockAvailability = (TextView)rootView.findViewById(R.id.instockview);
        productschemes = (TextView)rootView.findViewById(R.id.dialogueschemedisplay);
        productpmbox = (TextView)rootView.findViewById(R.id.pmboxalert);
        productcomp = (TextView)rootView.findViewById(R.id.cartcompny);

        dialoguereplacement_checkbox = (CheckBox) rootView.findViewById(R.id.dialoguereplacement_checkbox);
        textViewFreeHeader = (TextView)rootView.findViewById(R.id.free_header);


        productnameview.setText(model.getITEM_NAME());
        String sbox = model.getITEM_PMBOX();
        String scompnam=model.getCM_NM();
        String unit=model.getITEM_UNIT();
        editTextRate.setText(model.getITEM_RATE());
        textView_Code.setText("CODE : " + model.getITEM_CODE());

        // With order_entryrate off, the rate stays at the model's value and the user cannot change
        // it before it is saved.
        if(preferences.getBoolean("order_entryrate",false)){
            editTextRate.setEnabled(true);
        }
        else{
            editTextRate.setEnabled(false);
        }
        if(preferences.getBoolean("order_entrycompnm",false)){

            // The company label and the box label are hidden when the model holds the literal
            // marker anyType{} instead of a value.
            if(scompnam.equals("anyType{}")){
                productcomp.setVisibility(View.GONE);
            }
            else{
                productcomp.setVisibility(View.VISIBLE);
                productcomp.setText("Company : "+scompnam);
            }
        }
        else{
            productcomp.setVisibility(View.GONE);
        }
        if(sbox.equals("anyType{}")){
            productpmbox.setVisibility(View.GONE);
        }
        else{
            productpmbox.setVisibility(View.VISIBLE);
            productpmbox.setText("Box :" + model.getITEM_PMBOX());
        }
        // INVISIBLE keeps the free field's space in the layout, whereas the replacement checkbox
        // and scheme text below use GONE and give up their space.
        if(!preferences.getBoolean("order_entryfree_items",false)){
            freefield.setVisibility(View.INVISIBLE);
            textViewFreeHeader.setVisibility(View.INVISIBLE);
        }
        if(!preferences.getBoolean("order_entryreplacement",false)){
            dialoguereplacement_checkbox.setVisibility(View.GONE);
        }
        if(!preferences.getBoolean("order_entryschemes",false)){

            productschemes.setVisibility(View.GONE);

        }else{

            String productSchemes = model.getITEM_SCHEME();
            // Here the marker leaves the scheme view visible but empty, unlike the company and box
            // labels, which are hidden.
            if (productSchemes.equals("anyType{}")){
                productschemes.setText("");
            }
            else
            {
                productschemes.setText("Free :" + productSchemes);


            }


        }


        // Float.parseFloat throws if the model's stock text is not numeric. Zero stock gives a red
        // label and any other value green; the number itself appears only when
        // order_entrystock_in_hand is also on.
        if(preferences.getBoolean("order_entrystock_availability",false)){

            stockcurrent = Float.parseFloat(model.getITEM_STOCK());

            if(stockcurrent == 0 )
            {
                stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_red));
                stockAvailability.setText("Stock");
            }
            else
            {
                stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_green));
                stockAvailability.setText("Stock");
            }
            if(preferences.getBoolean("order_entrystock_in_hand",false)){
                stockAvailability.setText("Stock: "+stockcurrent);
            }


        }
        else
        {
            // Used only when stock availability is off: it always shows the number, for example
            // "Stock: 12.0", in red at zero and green otherwise.
            if(preferences.getBoolean("item_liststock_in_hand",false))
            {
                if(preferences.getBoolean("item_liststock_in_hand",false)){

                    stockcurrent = Float.parseFloat(model.getITEM_STOCK());

                    if(stockcurrent == 0 )
                    {
                        stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_red));
                        stockAvailability.setText("Stock: "+stockcurrent);
                    }
                    else
                    {
                        stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_green));
                        stockAvailability.setText("Stock: "+stockcurrent);
                    }

                }

            }

        }
        Button addtoCart=(Button)rootView.findViewById(R.id.cart_addtocart_btn);
        Button button_cancel=(Button)rootView.findViewById(R.id.cart_cancel);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        addtoCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity and rate are trimmed but the loose quantity is not. The loose
                // quantity becomes "0" when empty, so the Float.parseFloat calls below and in
                // UpdateTotal always have a number to read.
                String quantity=dialoguequantityfield.getText().toString().trim();
                String rate=editTextRate.getText().toString().trim();
                String looseQty=editText_LooseQty.getText().toString();
                if(looseQty==null||looseQty.length()==0){
                    looseQty="0";
                }
                if (TextUtils.isEmpty(quantity)){
                    Toast.makeText(getActivity().getApplicationContext(),"Quantity is nil",Toast.LENGTH_SHORT).show();
                }
                else if(rate.length()==0 || rate.equals(".")){
                    Toast.makeText(getActivity().getApplicationContext(),"Rate is empty",Toast.LENGTH_SHORT).show();
                }else{
                    ContentValues values=new ContentValues();
                    String freeitems =freefield.getText().toString().trim();
                    String expiry= editTextExpiry.getText().toString().trim();
                        // An empty free count is stored as "0" rather than as an empty string.
                        if(freeitems.length()==0){
                            freeitems="0";
                        }
                    values.put("prod_freeitems",freeitems);
                    values.put("prod_rate",rate);

                    // The replacement flag is stored as the text "1" or "0", never as a boolean.
                    if (dialoguereplacement_checkbox.isChecked()) {
                        values.put("prod_replacement","1");
                    }else{
                        values.put("prod_replacement","0");
                    }


                    // These values are shared by both branches. On an update they overwrite the
                    // stored rate, free items, replacement flag, expiry and product details with
                    // what was just entered, while only the quantities are summed.
                    values.put("prod_id",productCode);
                    values.put("prod_expiry",expiry);
                    values.put("prod_name", model.getITEM_NAME());
                    values.put("prod_stock", model.getITEM_STOCK());
                    values.put("prod_unit", model.getITEM_UNIT());
                    values.put("prod_barcode", model.getITEM_BARCODE());
                    values.put("prod_cmnm",model.getCM_NM());
                    values.put("prod_scheme",model.getITEM_SCHEME());





                    if(orderid.equals("0")){
                        // if orderid == 0 put value to cart

                        String projection[] = {"prod_id","prod_quantity","prod_loose_qty"};
                        String selection = "prod_id=?";
                        String selectionarg[] = {productCode};

                        // Cart rows are matched by product code alone. The update below uses the
                        // same selection, so any matching rows all receive the summed quantities.
                        Cursor updator = getActivity().getContentResolver().query(LocalDbProvider.CART_URI,projection,selection,selectionarg,null);

                        updator.moveToFirst();

                        // Right after moveToFirst, isAfterLast is true only for an empty cursor,
                        // so this branch means the product is not yet in the cart.
                        if(updator.isAfterLast()){


                            values.put("prod_quantity",quantity);
                            values.put("prod_loose_qty",looseQty);



                           getActivity().getContentResolver().insert(LocalDbProvider.CART_URI,values);

                        }
                        else{

                            // Merge example: a stored quantity "2" plus an entered "3" gives 5.0,
                            // and a stored loose "1" plus "0" stays 1.0. These sums are stored as
                            // Float, whereas new rows store the typed text.
                            String existquantity = updator.getString(updator.getColumnIndexOrThrow("prod_quantity"));
                            String existloose = updator.getString(updator.getColumnIndexOrThrow("prod_loose_qty"));
                            Float totalqty = Float.parseFloat(existquantity) + Float.parseFloat(quantity);
                            Float totalloose = Float.parseFloat(existloose) + Float.parseFloat(looseQty);

                            values.put("prod_quantity",totalqty);
                            values.put("prod_loose_qty",totalloose);

                            getActivity().getContentResolver().update(LocalDbProvider.CART_URI, values, selection, selectionarg);




                        }

                          updator.close();
                        // Clears the host's search box. In the cart branch the host must be
                        // OrderEntryProductSearch, or the cast in clearSearch fails.
                        clearSearch();

                    }
                    else{

                        // Order rows are keyed by both order id and product code, so one product
                        // can sit in several orders without their quantities merging.
                        values.put("order_id",orderid);
                         // if not put order product

                        String projection[] = {"prod_id","prod_quantity","prod_loose"};
                        String selection = "order_id=? AND prod_id=?";

                        String selectionarg[] = {orderid,productCode};

                        Cursor updator = getActivity().getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI,projection,selection,selectionarg,null);

                        updator.moveToFirst();

                        if(updator.isAfterLast()){


                            // Every column of a new order row is filled, including the loose
                            // quantity under prod_loose instead of the cart's prod_loose_qty
                            // column.
                            values.put("prod_quantity",quantity);
                            values.put("prod_loose",looseQty);
                            values.put("prod_unit",unit);
                            values.put("prod_expiry",expiry);
                            values.put("prod_name", model.getITEM_NAME());
                            values.put("prod_barcode", model.getITEM_BARCODE());
                            values.put("prod_scheme",model.getITEM_SCHEME());
                            values.put("prod_cmnm",model.getCM_NM());
                            values.put("prod_stock", model.getITEM_STOCK());
                            values.put("prod_rate",rate);
                            values.put("prod_freeitems",freeitems);
                            values.put("prod_id",productCode);

                            if (dialoguereplacement_checkbox.isChecked()) {
                                values.put("prod_replacement","1");
                            }else{
                                values.put("prod_replacement","0");
                            }



                            getActivity().getContentResolver().insert(LocalDbProvider.ORDER_PRODUCT_URI,values);

                        }
                        else{

                            // Same summing as in the cart branch, but reading the prod_loose
                            // column. For example, 4 stored plus 2 entered gives 6.0.
                            String existquantity = updator.getString(updator.getColumnIndexOrThrow("prod_quantity"));
                            String existloose = updator.getString(updator.getColumnIndexOrThrow("prod_loose"));
                            Float totalqty = Float.parseFloat(existquantity) + Float.parseFloat(quantity);
                            Float totalloose = Float.parseFloat(existloose) + Float.parseFloat(looseQty);

                            values.put("prod_quantity",totalqty);
                            values.put("prod_loose",totalloose);
                            // Unit, expiry and rate are replaced by the current entry, so the
                            // row's total in UpdateTotal uses the latest rate for the whole summed
                            // quantity.
                            values.put("prod_unit",unit);
                            values.put("prod_expiry",expiry);

                            values.put("prod_rate",rate);


                            getActivity().getContentResolver().update(LocalDbProvider.ORDER_PRODUCT_URI, values, selection, selectionarg);


                        }
                        // Update the Main order Value

                        updator.close();
                        clearSearch();
                        // The recalculation runs after the insert or update, so the order amount
                        // already includes the row just written.
                        UpdateTotal(orderid);
                    }
                    mListener.onClickListener("1");
                    // The listener is told before the dialog closes, and it is only reached when
                    // both checks passed and a row was written.
                    AddToCartFragmentOrderEntry.this.dismiss();
                }
            }
        });
        getDialog().setTitle("Add To Cart");

        return rootView;
    }

    /**
     * Clears the host's search box: the online search of the cart, or that of an order.
     */
    protected void clearSearch() {
        if (orderid.equals("0")) {
            ((OrderEntryProductSearch) getActivity()).clearQuantity();
        } else {
            ((ProductAddActivityNew) getActivity()).clearQuantity();
        }
    }

    /**
     * Sets the order's order_amount to the sum over all its product rows. Each row adds rate ×
     * quantity, plus rate ÷ unit × loose quantity. For example, rate 100, quantity 2, loose 3 and
     * unit 10 give 200 + 30 = 230. Every one of these columns must parse as a float, or the loop
     * throws.
     */
    public void UpdateTotal(String orderids) {

        float totalinrow = 0;

        Cursor orderProductsCursor = getActivity().getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, new String[]{"prod_quantity", "prod_loose", "prod_rate", "prod_unit"}, "order_id=?", new String[]{orderids}, null);
        // When the order has no product rows, the loop is skipped and an amount of 0 is written.
        if (orderProductsCursor.moveToFirst()) {
            do {
                float total = 0;
                float amountinrow = Float.parseFloat(orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_rate")));
                float quantityinrow = Float.parseFloat(orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_quantity")));
                float loosequantityinrow = Float.parseFloat(orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_loose")));
                float looseunit = Float.parseFloat(orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_unit")));
                total = amountinrow * quantityinrow;
                float totalloose_amt = 0;
                // A unit of 0 would divide by zero, so loose pieces then add nothing and only rate
                // × quantity counts.
                if (looseunit != 0) {
                    totalloose_amt = amountinrow / looseunit * loosequantityinrow;
                }
                float total_qtyamt = total + totalloose_amt;
                totalinrow = totalinrow + total_qtyamt;
            } while (orderProductsCursor.moveToNext());
        }
        orderProductsCursor.close();
        ContentValues values = new ContentValues();
        values.put("order_amount", totalinrow);
        // Only the order row whose _id equals the given id is changed; its other columns stay as
        // they were.
        getActivity().getContentResolver().update(LocalDbProvider.ORDER_URI, values, "_id=?", new String[]{orderids});


    }
}
