/*
 * Shows a dialog that adds one product to the sales-return table, or changes a row already there,
 * and writes the result through the content resolver. newInstance hands over the product and an
 * edit flag. onCreateView fills in the name, code and rate, makes the quantity and loose-quantity
 * fields exclude each other, and wires the confirm button. On confirm the inputs are defaulted and
 * checked in turn, with the expiry going through isValidExpiry, and then inserted or updated at
 * RETURN_SALES_URI. The caller learns of a saved row through its OnClickListener, which receives
 * "1" just before the dialog closes.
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

public class AddSalesReturnCartFragment extends DialogFragment {

    private EditText dialoguequantityfield;
    private EditText dialoguerate;
    private EditText dialogufreefield;
    private EditText editTextExpiry;
    private EditText editTextLooseQty;
    private TextView textViewTitle, textView_Code, textviewProduct;
    /**
     * Called with "1" after a row is written; it must be set before confirm is pressed because the
     * click handler calls it without a null check.
     */
    OnClickListener mListener;
    ProductModel model;
    private DecimalFormat decimal;
    /**
     * 1 prefills the fields from the model and updates the matching open row; any other value
     * inserts a new row.
     */
    int edit = 0;
    private SharedPreferences preferences;
    LinearLayout linearLayout, linfree;

    public void setModel(ProductModel prModel) {
        this.model = prModel;

    }

    /**
     * Sets the fields directly rather than through a Bundle, so the values exist only on this
     * instance; pass 1 as editdata to update the product's existing return row.
     */
    public static AddSalesReturnCartFragment newInstance(ProductModel model_, int editdata) {
        AddSalesReturnCartFragment fragment = new AddSalesReturnCartFragment();
        fragment.setModel(model_);
        fragment.edit = editdata;
        return fragment;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public AddSalesReturnCartFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has neither model nor listener: it closes.
        if (model == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.view_add_to_cart_billing, container, false);
        preferences=getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        // US symbols keep the decimal separator a dot, so text written with this format reads back
        // through Double.parseDouble on confirm; for example a rate of "12.5" shows as "12.50".
        decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        linearLayout = (LinearLayout)rootView.findViewById(R.id.lin37);
        linearLayout.setVisibility(View.VISIBLE);
        // Get field from view
        dialoguequantityfield = (EditText) rootView.findViewById(R.id.dialoguequantityfield);
        dialogufreefield = (EditText) rootView.findViewById(R.id.dialoguefreefield);
        dialoguerate = (EditText) rootView.findViewById(R.id.dialogueratefield);
        editTextExpiry = (EditText) rootView.findViewById(R.id.dialogueexpiry);
        editTextLooseQty = (EditText) rootView.findViewById(R.id.dialogueloose);
        // The model's rate must be a parseable number, because it is converted here before any
        // field is checked.
        dialoguerate.setText(decimal.format(Double.parseDouble(model.getITEM_RATE())));
        textView_Code = (TextView) rootView.findViewById(R.id.addto_product_code);
        textviewProduct =  (TextView) rootView.findViewById(R.id.addto_product_name);
        textViewTitle = (TextView) rootView.findViewById(R.id.label1);
        dialoguequantityfield.requestFocus();
        textviewProduct.setText(model.getITEM_NAME());
        textView_Code.setText(model.getITEM_CODE());
        linfree=(LinearLayout)rootView.findViewById(R.id.linfree);
        // The free-quantity row is shown only when the item_billingfree preference is true; while
        // hidden, its field is still read on confirm.
        if (preferences.getBoolean("item_billingfree", false)) {
            linfree.setVisibility(View.VISIBLE);
        }
        else {
            linfree.setVisibility(View.GONE);

        }
        // get rate setting from preferences
        if (preferences.getString("EditRateSetting", "0").equals("1")) {
            dialoguerate.setEnabled(true);
        } else {
            dialoguerate.setEnabled(false);
        }
        // These values are set before the watchers below are attached, so the prefill neither
        // clears the other fields nor disables any of them.
        if (edit == 1) {
            editTextLooseQty.setText(model.getITEM_LQTY());
            dialoguequantityfield.setText(model.getITEM_QTY());
            dialogufreefield.setText(model.getITEM_SCHEME());
            editTextExpiry.setText(model.getITEM_EXPIRY());
        }


        // quantity text change watcher set to action edittext
        dialoguequantityfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A whole quantity empties and locks the loose field, so a row carries only one
                // kind of quantity; any edit here also clears free, which must therefore be
                // entered last.
                String qty_ = dialoguequantityfield.getText().toString();
                if (qty_.length() > 0) {
                    editTextLooseQty.setText("");
                    editTextLooseQty.setEnabled(false);
                    dialogufreefield.setText("");

                } else {
                    editTextLooseQty.setEnabled(true);
                    dialogufreefield.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // loose quantity text change watcher set to action edittext
        editTextLooseQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the quantity watcher: a loose quantity empties and disables the
                // whole-quantity field, and clearing it re-enables that field and again empties
                // free.
                String loose_ = editTextLooseQty.getText().toString();
                if (loose_.length() > 0) {
                    dialoguequantityfield.setText("");
                    dialoguequantityfield.setEnabled(false);
                    dialogufreefield.setText("");
                } else {
                    dialoguequantityfield.setEnabled(true);
                    dialogufreefield.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textViewTitle.setText("ADD TO SALES RETURN");
        // Opens the soft keyboard with the dialog so the focused quantity field can be typed into
        // at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button addtoCart = (Button) rootView.findViewById(R.id.cart_addtocart_btn);
        Button button_cancel = (Button) rootView.findViewById(R.id.cart_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        addtoCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = dialoguequantityfield.getText().toString().trim();
                String loose_quantity = editTextLooseQty.getText().toString().trim();
                String free = dialogufreefield.getText().toString().trim();
                String rates = dialoguerate.getText().toString().trim();
                String expiry = editTextExpiry.getText().toString().trim();
                // Blank counts default to "0" so the string tests and parseInt calls below always
                // receive text.
                if (quantity.length() == 0) {
                    quantity = "0";
                }
                if (free.length() == 0) {
                    free = "0";
                }
                if (loose_quantity.length() == 0) {
                    loose_quantity = "0";
                }
                // The checks run in order, and the first failure shows a toast and leaves the
                // dialog open with its input intact.
                if (quantity.equals("0") && free.equals("0") && loose_quantity.equals("0")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Quantity is nil", Toast.LENGTH_SHORT).show();
                }else if (rates.length() == 0 || rates.equals(".")){
                    Toast.makeText(getContext(),"Rate is empty",Toast.LENGTH_SHORT).show();
                }else if ((Integer.parseInt(loose_quantity) + (Integer.parseInt(free)) + Integer.parseInt(quantity))==0){
                    Toast.makeText(getContext(),"Enter quantity you required",Toast.LENGTH_SHORT).show();
                }else if (!isValidExpiry(expiry, model.getITEM_EXPMAND())){
                    Toast.makeText(getActivity().getApplicationContext(), "Invalied Expiry format", Toast.LENGTH_SHORT).show();
                }else {
                    // Normalises the rate to two decimals before storing, so "7" becomes "7.00".
                    rates = decimal.format(Double.parseDouble(rates));
                    ContentValues values = new ContentValues();
                    values.put("prod_id", model.getITEM_CODE());
                    values.put("prod_rate", rates);
                    values.put("prod_disc", model.getITEM_DIS());
                    // prod_name packs the name, code, barcode and expiry flag into one
                    // pipe-separated string.
                    values.put("prod_name", model.getITEM_NAME() + " | " + model.getITEM_CODE() + " | " +
                            model.getITEM_BARCODE() + " | " + model.getITEM_EXPMAND());
                    values.put("prod_freeitems", free);
                    // Status "0" marks a row as open, and the edit update below matches only rows
                    // in that state.
                    values.put("prod_stat", "0");
                    values.put("prod_orderid", "");
                    values.put("prod_expiry", expiry);
                    values.put("prod_store", model.getITEM_STORE());
                    values.put("prod_unit",model.getITEM_UNIT());
                    values.put("prod_barcode",model.getITEM_BARCODE());
                    String[] projection = {"prod_id"
                            , "prod_quantity", "prod_lqty"};
                    // An edit targets one row: the same product code, still open, and the model's
                    // ITEM_ID as the row's _id.
                    String selection = "prod_id" + "=? AND " + "prod_stat" +
                            "=? and "+"_id"+"=?";
                    String[] selectionArgs = {model.getITEM_CODE(), "0" ,model.getITEM_ID()};
                    if (edit == 1) {
                        values.put("prod_quantity", (quantity));
                        values.put("prod_lqty", loose_quantity);
                        getActivity().getContentResolver().update(LocalDbProvider.RETURN_SALES_URI,
                                values, selection, selectionArgs);
                    } else {
                        values.put("prod_quantity", (quantity));
                        values.put("prod_lqty", loose_quantity);
                        getActivity().getContentResolver().insert(LocalDbProvider.RETURN_SALES_URI, values);
                    }
                    // Tells the caller that a row was written, then closes the dialog.
                    mListener.onClickListener("1");
                    dismiss();
                }
            }
        });
        getDialog().setTitle("Quantity");

        return rootView;
    }

    public interface OnClickListener {
        void onClickListener(String value);
    }
    /**
     * Accepts MMYY expiry text: exactly four characters, a month from 01 to 12 and a two-digit
     * year. When expmand is "1" an empty expiry fails; otherwise an empty expiry passes and only
     * non-empty text is checked.
     */
    public boolean isValidExpiry ( String expiry, String expmand){
        if (expmand.equals("1")) {

            // Check for null or empty expiry
            if (expiry == null || expiry.length() == 0) {
                return false;
            }
            // Check for 4 digit expiry
            if (expiry.length() != 4) {
                return false;
            }
            // Example: "0325" gives month 3 and year 25 and is valid; "1325" fails on month 13;
            // "ab25" fails in parsing.
            String month = expiry.substring(0, 2);
            String year = expiry.substring(2, 4);
            int monthValue = 0;
            int yearValue = 0;
            try {
                monthValue = Integer.parseInt(month);
                yearValue = Integer.parseInt(year);
            } catch (NumberFormatException ex) {
                return false;
            }
            // Check for valid month (01 - 12)
            if ((monthValue < 1) || (monthValue > 12)) {
                return false;
            }
            // parseInt accepts a sign, so "12-1" parses the year as -1 and is rejected here.
            if ((yearValue < 0) || (yearValue > 99)) {
                return false;
            }
        } else {
            // Without the mandatory flag a blank expiry is accepted and saved as empty text.
            if (expiry == null || expiry.length() == 0) {
                return true;
            }
            if (expiry.length() != 4) {
                return false;
            }
            // Same MMYY parsing and range checks as the mandatory branch.
            String month = expiry.substring(0, 2);
            String year = expiry.substring(2, 4);
            int monthValue = 0;
            int yearValue = 0;
            try {
                monthValue = Integer.parseInt(month);
                yearValue = Integer.parseInt(year);
            } catch (NumberFormatException ex) {

                return false;
            }

            if ((monthValue < 1) || (monthValue > 12)) {
                return false;
            }
            if ((yearValue < 0) || (yearValue > 99)) {
                return false;
            }


        }
        return true;

    }
}
