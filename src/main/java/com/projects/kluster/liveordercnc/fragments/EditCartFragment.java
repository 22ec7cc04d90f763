/*
 * Edits or removes one product line in one of two local tables reached through LocalDbProvider:
 * the cart (carttype 1, matched by prod_id) or an order's products (any other carttype, matched by
 * prod_id and order_id). onCreateView reads that row into the fields, fills the form, and shows or
 * hides parts of it by flags in the kluster_app_preference_cnc preferences. It then wires the
 * buttons. Saving or removing writes through the ContentResolver and calls notifyDataSet on the
 * host activity, which is cast to CartShowActivity for the cart or OrderedProductShowActivity for
 * orders; for orders, UpdateTotal then recomputes the order's amount.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.CartShowActivity;
import com.projects.kluster.liveordercnc.activirty.OrderedProductShowActivity;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;

public class EditCartFragment extends DialogFragment {
    private EditText dialoguequantityfield, freefield , editText_loose,editText_exp,editTextRate;
    private Button remove_btn,edit_btn,cancel_btn;
    /**
     * Values read from the stored row; when no row matches, existquanity is set to 0 and the
     * others keep their defaults.
     */
    private float existloosequanity,existquanity = 0,freeqty;
    private TextView productnameview,textViewFreeHeader,textView_Code,stockAvailability,productschemes,productcomp;
    private String prname,procode,scompnam,orderid;
    /**
     * 1 selects the cart table and any other value the order tables; it is replaced by the
     * carttype argument in onCreateView.
     */
    private float carttype = 1;
    /**
     * Parsed from prod_stock; 0 paints the stock label red and anything else paints it green.
     */
    float stock;
    private CheckBox dialoguereplacement_checkbox;
    /**
     * replacement holds the stored flag text, where "1" means the checkbox starts checked.
     */
    private String replacement,expiry_data,rate,productSchemes;
    private SharedPreferences sharedPreferences,preferences;



    /**
     * Stores the product code, table choice and order id as arguments for onCreateView; the order
     * id is only used in selections when carttype is not 1, so getInstance(code, 1, null) edits a
     * cart row.
     */
    public static EditCartFragment getInstance(String procode,int carttype,String orderid) {
        EditCartFragment myFragment = new EditCartFragment();

        Bundle args = new Bundle();
        args.putString("procode", procode);
        args.putInt("carttype", carttype);
        args.putString("orderid",orderid);
        myFragment.setArguments(args);

        return myFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_cart_quantity, container, false);
        // Only the first row that matches the selection is read into the fields.
        if (getArguments() != null) {
            procode = getArguments().getString("procode");
            carttype = getArguments().getInt("carttype");
            orderid = getArguments().getString("orderid");
            sharedPreferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
            if (carttype == 1){
                // Cart rows are matched by product code alone.
                Cursor c = getActivity().getContentResolver().query(LocalDbProvider.CART_URI,
                        new String[] {
                                "_id",
                                "prod_id",
                                "prod_name",
                                "prod_barcode",
                                "prod_cmnm",
                                "prod_scheme",
                                "prod_stock",
                                "prod_quantity",
                                "prod_loose_qty",
                                "prod_freeitems",
                                "prod_replacement",
                                "prod_rate",
                                "prod_expiry",
                        }, "prod_id" + "= ?" , new String[] { procode }, null);


                // Quantities, free items and stock come back as text and are parsed to float, so a
                // stored "2" shows in the form as "2.0".
                if (c.moveToFirst()) {
                    existquanity = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_quantity")));
                    existloosequanity = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_loose_qty")));
                    rate = c.getString(c.getColumnIndexOrThrow("prod_rate"));
                    expiry_data = c.getString(c.getColumnIndexOrThrow("prod_expiry"));
                    freeqty = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_freeitems")));
                    replacement = c.getString(c.getColumnIndexOrThrow("prod_replacement"));
                    prname = c.getString(c.getColumnIndexOrThrow("prod_name"));
                    scompnam = c.getString(c.getColumnIndexOrThrow("prod_cmnm"));
                    stock = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_stock")));
                    productSchemes = (c.getString(c.getColumnIndexOrThrow("prod_scheme")));
                }else{
                    existquanity = 0;
                }
                c.close();

            }else{
                // Order rows need both the product code and the order id, so the edit is tied to
                // one order; the loose column here is named prod_loose, not prod_loose_qty.
                Cursor c = getActivity().getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI,
                        new String[] {
                                "order_id",
                                "prod_id",
                                "prod_name",
                                "prod_quantity",
                                "prod_loose",
                                "prod_freeitems",
                                "prod_replacement",
                                "prod_rate",
                                "prod_expiry",
                                "prod_cmnm",
                                "prod_stock",
                                "prod_scheme"
                        }, "prod_id" + "= ? AND " + "order_id" + " = ?" , new String[] { procode,getArguments().getString("orderid") }, null);

                if (c.moveToFirst()) {
                    existquanity = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_quantity")));
                    existloosequanity = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_loose")));
                    rate = c.getString(c.getColumnIndexOrThrow("prod_rate"));
                    expiry_data = c.getString(c.getColumnIndexOrThrow("prod_expiry"));
                    freeqty = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_freeitems")));
                    replacement = c.getString(c.getColumnIndexOrThrow("prod_replacement"));
                    prname = c.getString(c.getColumnIndexOrThrow("prod_name"));
                    scompnam = c.getString(c.getColumnIndexOrThrow("prod_cmnm"));
                    stock = Float.parseFloat(c.getString(c.getColumnIndexOrThrow("prod_stock")));
                    productSchemes =(c.getString(c.getColumnIndexOrThrow("prod_scheme")));
                }else{
                    existquanity = 0;
                }
                c.close();
            }
        }
        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        orderid = getArguments().getString("orderid");
        dialoguequantityfield = (EditText) rootView.findViewById(R.id.dialoguequantityfield);
        editText_exp = (EditText) rootView.findViewById(R.id.id_exp);
        editText_loose = (EditText) rootView.findViewById(R.id.dialogueloosequantityfield);
        editTextRate = (EditText) rootView.findViewById(R.id.dialogueratefield);
        freefield = (EditText) rootView.findViewById(R.id.dialoguefreefield);
        // Asks for the soft keyboard on opening, since focus is later put on the quantity field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        productnameview = (TextView) rootView.findViewById(R.id.addto_product_name);
        stockAvailability = (TextView) rootView.findViewById(R.id.instockview);
        productschemes = (TextView) rootView.findViewById(R.id.dialogueschemedisplay);
        productcomp= (TextView) rootView.findViewById(R.id.cartcompny);
        textViewFreeHeader= (TextView) rootView.findViewById(R.id.free_header);
        textView_Code = (TextView) rootView.findViewById(R.id.addto_product_code);
        dialoguereplacement_checkbox = (CheckBox) rootView.findViewById(R.id.dialoguereplacement_checkbox);
        // Rate and expiry are shown as stored text; the rate field accepts input only when
        // order_entryrate is on.
        editTextRate.setText(rate);
        editText_exp.setText(expiry_data);
        textView_Code.setText("CODE : "+procode);
        if(preferences.getBoolean("order_entryrate",false)) {
            editTextRate.setEnabled(true);
        }else{
            editTextRate.setEnabled(false);
        }
        // The company line shows only when order_entrycompnm is on and the stored name is not the
        // literal anyType{}.
        if(preferences.getBoolean("order_entrycompnm",false)) {
            if (scompnam.equals("anyType{}")) {
                productcomp.setVisibility(View.GONE);
            }else{
                productcomp.setVisibility(View.VISIBLE);
                productcomp.setText("Company : "+scompnam);
            }
        }else{
            productcomp.setVisibility(View.GONE);
        }
        // Schemes are hidden when order_entryschemes is off; otherwise the label stays visible,
        // blank for the literal anyType{} and prefixed with "Free :" for anything else.
        if(!preferences.getBoolean("order_entryschemes",false)) {
            productschemes.setVisibility(View.GONE);
        }else{
            if (productSchemes.equals("anyType{}")) {
                productschemes.setText("");
            }else{
                productschemes.setText("Free :"+ productSchemes);
            }
        }
        // With order_entrystock_availability on, the label reads "Stock" in red for zero stock and
        // in green otherwise, and order_entrystock_in_hand adds the number, e.g. "Stock: 12.0".
        // With it off, item_liststock_in_hand alone shows the number in the same colours.
        if(preferences.getBoolean("order_entrystock_availability",false)) {
            if (stock == 0) {
                stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_red));
                stockAvailability.setText("Stock");
            } else {
                stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_green));
                stockAvailability.setText("Stock");
            }
            if (preferences.getBoolean("order_entrystock_in_hand",  false)) {
                stockAvailability.setText("Stock: " + stock);
            }
        }else{
            if (preferences.getBoolean("item_liststock_in_hand",  false)) {
                if (stock == 0) {
                    stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_red));
                    stockAvailability.setText("Stock: " + stock);
                } else {
                    stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_green));
                    stockAvailability.setText("Stock: " + stock);
                }
            }
        }
        remove_btn = (Button) rootView.findViewById(R.id.cart_remove_btn);
        edit_btn = (Button) rootView.findViewById(R.id.cart_addtocart_btn);
        cancel_btn = (Button) rootView.findViewById(R.id.cart_cancel);
        // Prefills the form from the loaded row; float text such as "3.0" is saved back as that
        // text if left unedited.
        dialoguequantityfield.setText(String.valueOf(existquanity));
        editText_loose.setText(String.valueOf(existloosequanity));
        dialoguequantityfield.requestFocus();
        freefield.setText(String.valueOf(freeqty));
        productnameview.setText(prname);
        // Only the exact text "1" checks the box.
        if(replacement.equals("1")){
            dialoguereplacement_checkbox .setChecked(true);
        }
        // INVISIBLE keeps the free column's space in the layout, while the replacement checkbox
        // below is removed with GONE.
        if(!preferences.getBoolean("order_entryfree_items",false)){
            freefield.setVisibility(View.INVISIBLE);
            textViewFreeHeader.setVisibility(View.INVISIBLE);
        }

        if(!preferences.getBoolean("order_entryreplacement",false)){
            dialoguereplacement_checkbox.setVisibility(View.GONE);
        }

        // Cancel closes without writing anything.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();

            }});

        // Save checks in order for an empty quantity, then a quantity that parses to 0 such as
        // "0.00", then a rate that is empty or a lone dot. The first failure shows a toast and
        // keeps the dialog open.
        edit_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                String quantity = dialoguequantityfield.getText().toString().trim();
                String loosequantity = editText_loose.getText().toString();
                String newRate =  editTextRate.getText().toString().trim();
                String newExp =  editText_exp.getText().toString().trim();
                // An empty loose field is saved as "0" so that reopening can parse it.
                if(loosequantity == null || loosequantity.length() == 0){
                    loosequantity = "0";
                }
                if (TextUtils.isEmpty(quantity)) {
                    Toast.makeText(getActivity().getApplicationContext(), "Quantity is nil", Toast.LENGTH_SHORT).show();
                     }else if (Float.parseFloat(quantity) == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "Quantity is 0", Toast.LENGTH_SHORT).show();
                }else if (newRate.length() == 0 || newRate.equals(".")){
                    Toast.makeText(getActivity().getApplicationContext(), "Rate is empty", Toast.LENGTH_SHORT).show();
                }else{
                    ContentValues values = new ContentValues();
                    // The cart update uses the same product-code selection as the load.
                    if(carttype == 1) {
                        values.put("prod_rate", newRate);
                        // Writes prod_id back with the same code, so the row's key stays
                        // unchanged.
                        values.put("prod_id", procode);
                        String selection = "prod_id" + "=?";
                        String[] selectionArgs = new String[]{procode};
                        values.put("prod_quantity", quantity);
                        values.put("prod_loose_qty", loosequantity);
                        values.put("prod_expiry", newExp);
                        // Free items are saved as typed; an empty field as "0", which reopening parses.
                        String freeitems = freefield.getText().toString();
                        values.put("prod_freeitems", freeitems.isEmpty() ? "0" : freeitems);
                        if (dialoguereplacement_checkbox.isChecked()) {
                            values.put("prod_replacement", "1");
                        } else {
                            values.put("prod_replacement", "0");
                        }
                        // Refreshes the cart list after the write; the host has to be
                        // CartShowActivity for the cast to hold.
                        getActivity().getContentResolver().update(LocalDbProvider.CART_URI,values, selection, selectionArgs);
                        ((CartShowActivity) getActivity()).notifyDataSet();

                    }else{

                        Log.e("rrr",loosequantity);
                        // Order rows are updated by code and order id. The list is then refreshed
                        // and the order total is recomputed from all its rows, so the total
                        // reflects the new quantity and rate.
                        String selection = "prod_id" + "=? AND " + "order_id" + "=?";
                        String[] selectionArgs = new String[]{procode,orderid};
                        values.put("prod_quantity", quantity);
                        values.put("prod_loose", loosequantity);
                        values.put("prod_rate", newRate);
                        values.put("prod_expiry", newExp);

                        String freeitems = freefield.getText().toString();
                        values.put("prod_freeitems", freeitems.isEmpty() ? "0" : freeitems);
                        if (dialoguereplacement_checkbox.isChecked()) {
                            values.put("prod_replacement", "1");

                        } else {
                            values.put("prod_replacement", "0");

                        }
                        getActivity().getContentResolver().update(LocalDbProvider.ORDER_PRODUCT_URI,values, selection, selectionArgs);
                        ((OrderedProductShowActivity) getActivity()).notifyDataSet();
                        UpdateTotal(orderid);

                    }
                    // The dialog closes only after a write; a failed check returns before this
                    // point.
                    Toast.makeText(getActivity().getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();
                    dismiss();
                }



            }});
        // Remove deletes, without asking, the rows matching the same selection the load used. It
        // then refreshes the host list and, for orders, recomputes the total over the remaining
        // rows.
        remove_btn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                String selection;
                String   selectionArgs[];
                if(carttype == 1){
                    selection = "prod_id" + "=?";
                    selectionArgs = new String[]{procode};
                  getActivity().getContentResolver().delete(LocalDbProvider.CART_URI,selection, selectionArgs);
                    ((CartShowActivity) getActivity()).notifyDataSet();
                }else{
                    selection = "prod_id" + "=? AND " + "order_id" + "=?";
                    selectionArgs = new String[]{procode,orderid};
                  getActivity().getContentResolver().delete(LocalDbProvider.ORDER_PRODUCT_URI,selection, selectionArgs);
                    ((OrderedProductShowActivity) getActivity()).notifyDataSet();
                    UpdateTotal(orderid);
                }
                Toast.makeText(getActivity().getApplicationContext(), "Successfully Removed from cart", Toast.LENGTH_SHORT).show();
                dismiss();
            }

        });

        getDialog().setTitle("Edit Cart");
        return rootView;

    }

    /**
     * Sums rate × quantity plus a loose part of rate ÷ prod_unit × loose quantity over every
     * product row of the order. The sum is stored as order_amount on the ORDER_URI row whose _id
     * equals the order id. For example, rate 12, quantity 3, loose 4 and unit 10 give 36 + 4.8 =
     * 40.8.
     */
    public void UpdateTotal(String orderids) {
        float totalinrow = 0;
        Cursor c = getActivity().getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI,
                new String[] {
                        "prod_quantity",
                        "prod_rate",
                        "prod_loose",
                        "prod_unit",

                }, "order_id" + "=?" , new String[]{orderids}, null);
        // An order with no rows skips the loop and stores 0.
        if (c.moveToFirst()){
            do {
                float total_qtyamt, loosequantityinrow, amountinrow, quantityinrow, looseunit, totalloose_amt,total;
                String prodRate = c.getString(c.getColumnIndexOrThrow("prod_rate"));
                amountinrow = Float.parseFloat(prodRate);
                String prodQuantity = c.getString(c.getColumnIndexOrThrow("prod_quantity"));
                quantityinrow = Float.parseFloat(prodQuantity);
                String prod_loose = c.getString(c.getColumnIndexOrThrow("prod_loose"));
                loosequantityinrow = Float.parseFloat(prod_loose);
                String prod_unit = c.getString(c.getColumnIndexOrThrow("prod_unit"));
                looseunit = Float.parseFloat(prod_unit);
                total = amountinrow * quantityinrow;
                // A unit of 0 drops the loose part instead of dividing by zero.
                if (looseunit == 0) {
                    totalloose_amt = 0;
                } else {
                    totalloose_amt = (amountinrow / looseunit) * loosequantityinrow;
                }
                total_qtyamt = total + totalloose_amt;
                totalinrow = totalinrow + total_qtyamt;
            } while (c.moveToNext());
        }
        c.close();

        ContentValues values = new ContentValues();
        values.put("order_amount", totalinrow);
        getActivity().getContentResolver().update(LocalDbProvider.ORDER_URI, values, "_id" + "=?", new String[] {orderids});
    }

}
