/*
 * Collects one sales-return line for a single product (whole or loose quantity, free quantity,
 * rate, expiry) and inserts it as a row through the content resolver at
 * LocalDbProvider.RETURN_SALES_URI. The product must be supplied through newInstance or setModel
 * before onCreateView runs. onCreateView fills the labels from the model, sets the free row's
 * visibility and whether the rate can be edited from two SharedPreferences values, and wires up
 * the text watchers and buttons. The add button checks the quantities, then the rate, then the
 * expiry through isValidExpiry, shows a toast for the first check that fails, and writes the row
 * and closes only when all of them pass.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AddToCartSalesReturn extends DialogFragment {
    private TextView productnameview, productcomp,textViewTitle,textViewFreeHeader;
    ProductModel model;
    LinearLayout linearLayout,linfree;
    private EditText dialoguequantityfield, freefield,editTextRate,editTextLooseQty;
    private TextView freefieldLabel;
    private TextView productpmbox;
    private EditText editTextExpiry;
    private CheckBox dialoguereplacement_checkbox;
    String orderid;
    float amount=0;
    private SharedPreferences preferences;
    private TextView textView_Code;
    float stockcurrent;
    private TextView productschemes,stockAvailability;
    private DecimalFormat decimal;


    public void setModel(ProductModel prModel) {
        model = prModel;
    }
    /**
     * The model and order id are set directly on the fragment and not placed in arguments, so
     * after the fragment is recreated by the system model is null and the dialog closes.
     */
    public static AddToCartSalesReturn newInstance(String orderid_,ProductModel model_){
        AddToCartSalesReturn fragment = new AddToCartSalesReturn();
        fragment.setModel(model_);
        fragment.orderid = orderid_;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no product there is nothing to show or save, so the dialog closes and no view is
        // inflated.
        if (model == null) {
            dismiss();
            return null;
        }

        final View rootView = inflater.inflate(R.layout.view_add_to_cart_billing, container, false);
        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        linearLayout=(LinearLayout)rootView.findViewById(R.id.lin37);
        linearLayout.setVisibility(View.VISIBLE);
        dialoguequantityfield = (EditText) rootView.findViewById(R.id.dialoguequantityfield);
        editTextExpiry=(EditText)rootView.findViewById(R.id.dialogueexpiry);
        editTextLooseQty=(EditText)rootView.findViewById(R.id.dialogueloose);
        // Two decimals with US symbols keep "." as the separator whatever the device locale, e.g.
        // 12.5 is shown as "12.50".
        decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Focus goes to the whole-quantity field and the soft keyboard is asked to show when the
        // window opens, so typing can start at once.
        dialoguequantityfield.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        productnameview = (TextView) rootView.findViewById(R.id.addto_product_name);
        textView_Code=(TextView)rootView.findViewById(R.id.addto_product_code);
        freefield=(EditText)rootView.findViewById(R.id.dialoguefreefield);
        freefieldLabel=(TextView)rootView.findViewById(R.id.free_header);
        productschemes =(TextView) rootView.findViewById(R.id.dialogueschemedisplay);
        productcomp = (TextView) rootView.findViewById(R.id.cartcompny);
        textViewFreeHeader=(TextView)rootView.findViewById(R.id.free_header);
        textViewTitle=(TextView)rootView.findViewById(R.id.label1);
        editTextRate=(EditText)rootView.findViewById(R.id.dialogueratefield);

        textViewTitle.setText("ADD TO SALES RETURN");
        productnameview.setText(model.getITEM_NAME());
        // The model's rate string is parsed and shown with two decimals, e.g. "45.5" becomes
        // "45.50".
        editTextRate.setText(decimal.format(Double.parseDouble(model.getITEM_RATE())));


        textView_Code.setText("CODE : " + model.getITEM_CODE());

        final Button addtoCart = (Button) rootView.findViewById(R.id.cart_addtocart_btn);
        final Button button_cancel = (Button) rootView.findViewById(R.id.cart_cancel);
        linfree=(LinearLayout)rootView.findViewById(R.id.linfree);

        // The free-quantity row shows only when the boolean preference item_billingfree is true.
        // It is hidden by default.
        if(preferences.getBoolean("item_billingfree",false)) {
            linfree.setVisibility(View.VISIBLE);
        }else {
            linfree.setVisibility(View.GONE);
        }
        // The rate can be edited only when the EditRateSetting string is exactly "1". Otherwise
        // the model's rate is saved unchanged.
        if((preferences.getString("EditRateSetting","0")).equals("1")){
            editTextRate.setEnabled(true  );
        }else{
            editTextRate.setEnabled(false);
        }

        // Whole and loose quantity are mutually exclusive: typing in one clears and locks the other.
        dialoguequantityfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the loose field can fire the loose watcher, which only re-enables this
                // field, so the lock set afterwards on the loose field holds.
                String qty_=dialoguequantityfield.getText().toString();
                if(qty_.length()>0){
                    editTextLooseQty.setText("");
                    editTextLooseQty.setEnabled(false);
                    // Free quantity is reset on every quantity edit, so a free count must be
                    // entered after the quantity.
                    freefield.setText("");
                }else{
                        editTextLooseQty.setEnabled(true);
                        freefield.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextLooseQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This mirrors the whole-quantity watcher: a non-empty loose value clears and
                // disables whole quantity, and an empty one re-enables it. The free field is
                // cleared in both cases.
                String loose_=editTextLooseQty.getText().toString();
                if(loose_.length()>0){
                    dialoguequantityfield.setText("");
                    dialoguequantityfield.setEnabled(false);
                    freefield.setText("");
                }else{
                    dialoguequantityfield.setEnabled(true);
                    freefield.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without writing anything.
                getDialog().dismiss();
            }
        });
        addtoCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = dialoguequantityfield.getText().toString().trim();
                String loose_quantity = editTextLooseQty.getText().toString().trim();
                String freeitems = freefield.getText().toString().trim();
                String rates = editTextRate.getText().toString().trim();
                String expiry=editTextExpiry.getText().toString().trim();
                // Empty fields become "0" so the nil check and the stored values share one form.
                // Only an empty field or the literal "0" counts as nil, so "00" passes.
                if (quantity.length() == 0) {
                    quantity = "0";
                }
                if (freeitems.length() == 0) {
                    freeitems = "0";
                }
                if (loose_quantity.length() == 0) {
                    loose_quantity = "0";
                }
                // The line is rejected only when all three are nil. For example, an empty quantity
                // with free "2" is saved with prod_quantity "0".
                if (quantity.equals("0") && freeitems.equals("0") && loose_quantity.equals("0")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Quantity is nil", Toast.LENGTH_SHORT).show();
                } else {
                    // An empty rate or a lone "." is turned away here, before Double.parseDouble
                    // reformats the rate below.
                    if (rates.length() == 0 || rates.equals(".")) {
                        Toast.makeText(getActivity().getApplicationContext(), "Rate is nil", Toast.LENGTH_SHORT).show();
                    }else{
                        // Whether an empty expiry is allowed depends on the product's ITEM_EXPMAND
                        // flag.
                        if(!isValidExpiry(expiry,model.getITEM_EXPMAND())){
                            Toast.makeText(getActivity().getApplicationContext(), "Invalied Expiry format", Toast.LENGTH_SHORT).show();
                        } else{
                            // Rate is re-parsed on save because the field may be editable.
                            rates = decimal.format(Double.parseDouble(rates));
                            ContentValues values = new ContentValues();
                            values.put("prod_id", model.getITEM_CODE());
                            values.put("prod_rate", rates);
                            values.put("prod_disc", model.getITEM_DIS());
                            // The name column packs name, code, barcode and the expiry-mandatory
                            // flag into one string, separated by " | ".
                            values.put("prod_name", model.getITEM_NAME() + " | "
                                    + model.getITEM_CODE() + " | "
                                    + model.getITEM_BARCODE() + " | "
                                    + model.getITEM_EXPMAND());
                            values.put("prod_freeitems", freeitems);
                            // Return rows are stored with status "0" and an empty order id.
                            // Quantities are stored as the text typed, or as "0".
                            values.put("prod_stat", "0");
                            values.put("prod_orderid", "");
                            values.put("prod_expiry",expiry);
                            values.put("prod_store",model.getITEM_STORE());
                            values.put("prod_quantity", quantity);
                            values.put("prod_lqty",loose_quantity);
                            values.put("prod_unit",model.getITEM_UNIT());
                            values.put("prod_barcode",model.getITEM_BARCODE());
                            // The dialog closes only after the insert call has returned.
                            getActivity().getContentResolver().insert(LocalDbProvider.RETURN_SALES_URI, values);
                            dismiss();

                        }
                    }
                }
            }
        });
        getDialog().setTitle("Add To Billing");
        return rootView;
    }

    // Expiry is MMYY; it may be left empty unless expMand is "1".
    public boolean isValidExpiry(String expiry, String expMand) {

        // Both branches run the same format checks. They differ only in whether an empty expiry is
        // rejected ("1") or accepted (any other value).
        if(expMand.equals("1")){
            if (expiry == null || expiry.length() == 0) {
                return false;
            }
            if (expiry.length() != 4) {
                return false;
        }
            // The first two characters are the month and the last two are the year, e.g. "0726"
            // gives month 7 and year 26, which is valid, while "1326" fails the month check.
            String monthStr=expiry.substring(0,2);
            String yearStr = expiry.substring(2, 4);
            int month, year;
            try {
                month = Integer.parseInt(monthStr);
                year = Integer.parseInt(yearStr);
            } catch (NumberFormatException nfe) {
                return false;
            }
            if (month < 1 || month > 12) {
                return false;
            }
            // Two characters parse to at most 99. A negative value such as "12-5" gives year -5,
            // which this check rejects.
            if ((year < 0 || year > 99) ) {
                return false;
            }
        } else {

            // An optional expiry left empty is accepted and saved as an empty string.
            if (expiry == null || expiry.length() == 0) {
                return true;
            }
            // Any non-empty expiry must still be four characters, e.g. "726" is rejected even when
            // expiry is optional.
            if (expiry.length() != 4) {
                return false;
                }
            String monthStr=expiry.substring(0,2);
            String yearStr = expiry.substring(2, 4);
            int month, year;
            try {
                month = Integer.parseInt(monthStr);
                year = Integer.parseInt(yearStr);
            } catch (NumberFormatException nfe) {
                return false;
            }
            if (month < 1 || month > 12) {
                return false;
            }
            if ((year < 0 || year > 99) ) {
                return false;
            }
        }
        // Reached only when the length, numeric parse, month and year checks of the chosen branch
        // have all passed.
        return true;
    }
}
