/*
 * Shows a dialog for adding one product to the open billing list, with fields for box quantity,
 * loose quantity, free quantity and a rate that is editable only when a preference allows it. The
 * product must be supplied through newInstance before the view is built. Three text watchers keep
 * the box and loose entries exclusive of each other, reset the free entry and cut the last typed
 * character off any entry that goes over stock. On Add, the inputs are checked and the rate is
 * formatted, then a row is inserted through the content provider. When open rows for the same item
 * code already exist, the row is inserted only if its total, summed with theirs in loose units,
 * stays within the loose stock.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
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
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AddToCartFragmentBilling extends DialogFragment {
    ProductModel model;
    private EditText dialoguequantityfield, editlooseqty, editTextRate;
    private CheckBox dialoguereplacement_checkbox;
    private TextView productnameview, productpmbox, productschemes, productcomp, textViewFreeHeader;
    private TextView textView_Code, stockAvailability;
    private EditText freefield;
    private String productName;
    private String productBarcode;
    private String productDiscount;
    private String productUnit;
    private SharedPreferences preferences;
    private String orderid;
    /**
     * Stock held in boxes and in loose units; looseStockCurrent is stock times the unit size, so a
     * stock of "5" with a unit of "12" gives 60.
     */
    float stockcurrent, looseStockCurrent;
    float zeroValue = 0;

    LinearLayout linfree;

    /**
     * Must be called before the view is created, because onCreateView reads every product detail
     * from this model.
     */
    public void setModel(ProductModel prModel) {
        this.model = prModel;
    }

    private DecimalFormat decimal;

    /**
     * Only the model is stored, and it goes into a plain field rather than the arguments bundle,
     * so a dialog rebuilt by the system starts without it.
     */
    public static AddToCartFragmentBilling newInstance(String ordid, final ProductModel mModel) {
        AddToCartFragmentBilling fragment = new AddToCartFragmentBilling();
        fragment.setModel(mModel);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has no model: it closes.
        if (model == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.activity_billing_fragment, container, false);
        // The preference file supplies two switches read below: whether the free section is shown
        // and whether the rate may be edited.
        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);

        dialoguequantityfield = (EditText) rootView.findViewById(R.id.dialoguequantityfield);
        // US symbols keep the decimal separator a point whatever the device locale, so the
        // formatted rate can be parsed back with Double.parseDouble.
        decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        dialoguequantityfield.requestFocus();
        // Focus goes to the box quantity field and the keyboard opens with the dialog, so the user
        // can type at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        productnameview = (TextView) rootView.findViewById(R.id.addto_product_name);
        textView_Code = (TextView) rootView.findViewById(R.id.addto_product_code);
        stockAvailability = (TextView) rootView.findViewById(R.id.addto_product_stock);

        freefield = (EditText) rootView.findViewById(R.id.dialoguefreefield);
        productschemes = (TextView) rootView.findViewById(R.id.dialogueschemedisplay);
        productcomp = (TextView) rootView.findViewById(R.id.cartcompny);
        textViewFreeHeader = (TextView) rootView.findViewById(R.id.free_header);
        editTextRate = (EditText) rootView.findViewById(R.id.dialogueratefield);


        editlooseqty = (EditText) rootView.findViewById(R.id.dialogulooseqty);

        linfree = (LinearLayout) rootView.findViewById(R.id.linfree);

        if (preferences.getBoolean("item_billingfree", false)) {
            linfree.setVisibility(View.VISIBLE);
        } else {
            linfree.setVisibility(View.GONE);
        }

        // The rate is editable only when the stored setting is exactly "1"; a missing setting
        // counts as "0" and locks the field.
        if(preferences.getString("EditRateSetting","0").equals("1")){
            editTextRate.setEnabled(true);

        }else {
            editTextRate.setEnabled(false);
        }

        productnameview.setText(model.getITEM_NAME());
        productName = model.getITEM_NAME();
        productBarcode = model.getITEM_BARCODE();
        productDiscount = model.getITEM_DIS();
        productUnit = model.getITEM_UNIT();

        // The model's rate is shown with two decimals, so "40" appears as "40.00".
        editTextRate.setText(decimal.format(Double.parseDouble(model.getITEM_RATE())));

        textView_Code.setText("CODE : " + model.getITEM_CODE());
        stockcurrent = Float.parseFloat(model.getITEM_STOCK());
        // Both values are parsed from the model's strings, so a stock or unit that is not numeric
        // throws here before the dialog is shown.
        looseStockCurrent = stockcurrent * Float.parseFloat(productUnit);

        // Zero stock is shown in red as "Stock : 0"; any other value is shown in green as the
        // float, so a stock of 5 reads "Stock : 5.0".
        if(stockcurrent == zeroValue){
            stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_red));
            stockAvailability.setText("Stock : 0");
        }else {
            stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_green));
            stockAvailability.setText("Stock : " + stockcurrent);
        }

        freefield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty box and loose fields count as "0" so they parse; the free field itself is
                // checked only when it holds text.
                String freeqty_ = freefield.getText().toString();
                String qty_ = dialoguequantityfield.getText().toString();
                String loose_ = editlooseqty.getText().toString();

                if (loose_.length() == 0) {
                    loose_ = "0";
                }
                if (qty_.length() == 0) {
                    qty_ = "0";
                }

                if (freeqty_.length() > 0) {
                    // With no box or loose amount, free items are limited by the box stock alone.
                    if (Float.parseFloat(qty_) == 0 && Float.parseFloat(loose_) == 0) {
                        if (Float.parseFloat(freeqty_) > stockcurrent) {
                            Toast.makeText(getActivity(), "Current stock is " + stockcurrent, Toast.LENGTH_SHORT).show();
                            // Dropping the last character undoes the keystroke that went over
                            // stock; clearing the field and then appending leaves the cursor at
                            // the end.
                            freeqty_ = freeqty_.substring(0, freeqty_.length() - 1);
                            freefield.setText("");
                            freefield.append(freeqty_);
                        }
                    } else if (Float.parseFloat(qty_) == 0 && Float.parseFloat(loose_) > 0) {
                        if ((Float.parseFloat(freeqty_) + Float.parseFloat(loose_)) > looseStockCurrent) {
                            Toast.makeText(getActivity(), "Current stock is " + stockcurrent, Toast.LENGTH_SHORT).show();
                            freeqty_ = freeqty_.substring(0, freeqty_.length() - 1);
                            freefield.setText("");
                            freefield.append(freeqty_);
                        }
                    } else if (Float.parseFloat(qty_) > 0 && Float.parseFloat(loose_) == 0) {
                        if ((Float.parseFloat(freeqty_) + Float.parseFloat(qty_)) > stockcurrent) {
                            Toast.makeText(getActivity(), "Current stock is " + stockcurrent, Toast.LENGTH_SHORT).show();
                            freeqty_ = freeqty_.substring(0, freeqty_.length() - 1);
                            freefield.setText("");
                            freefield.append(freeqty_);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dialoguequantityfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = dialoguequantityfield.getText().toString();
                if (text.length() == 0) {
                    text = "0";
                }
                // A box amount above zero locks the loose field and zeroes it; free is reset on
                // every edit, so free items must be typed after the quantity.
                if (Float.parseFloat(text) > 0) {
                    editlooseqty.setEnabled(false);
                    editlooseqty.setText("0");
                    freefield.setText("0");
                    // The trimmed text is appended back into the field, which fires this watcher
                    // again, so pasting "100" against a stock of 5 is cut to "10" and then to "1".
                    if (Float.parseFloat(text) > stockcurrent) {
                        text = text.substring(0, text.length() - 1);
                        dialoguequantityfield.setText("");
                        dialoguequantityfield.append(text);
                        Toast.makeText(getActivity(), "Current stock is " + stockcurrent, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Clearing the quantity or setting it to zero unlocks the loose field again.
                    // The empty text set while trimming also passes through here for a moment.
                    editlooseqty.setEnabled(true);
                    freefield.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editlooseqty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = editlooseqty.getText().toString();

                if (text.length() == 0) {
                    text = "0";
                }
                // A loose amount takes the place of the box amount: the box field is set to "0"
                // and locked, and free is reset as in the box watcher.
                if (Float.parseFloat(text) > 0) {
                    freefield.setText("0");
                    // Setting the box field to "0" runs its watcher, which re-enables the loose
                    // field and resets free again.
                    dialoguequantityfield.setText("0");
                    dialoguequantityfield.setEnabled(false);

                    // Loose entries are limited by the loose stock, and the last keystroke is
                    // removed in the same way as in the box field.
                    if (Float.parseFloat(text) > looseStockCurrent) {
                        Toast.makeText(getActivity(), "Current stock is " + stockcurrent, Toast.LENGTH_SHORT).show();
                        text = text.substring(0, text.length() - 1);
                        editlooseqty.setText("");
                        editlooseqty.append(text);
                    }

                } else {
                    freefield.setText("0");
                    dialoguequantityfield.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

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
                String loosequantity = editlooseqty.getText().toString().trim();
                String freeitems = freefield.getText().toString().trim();

                String rates = editTextRate.getText().toString().trim();

                if (freeitems.length() == 0) {
                    freeitems = "0";
                }

                if (loosequantity.length() == 0) {
                    loosequantity = "0";
                }

                // Only an empty box quantity is rejected here; empty loose and free fields were
                // turned into "0" above.
                if (TextUtils.isEmpty(quantity)) {
                    Toast.makeText(getActivity().getApplicationContext(), "Quantity is nil", Toast.LENGTH_SHORT).show();
                } else if(rates.length() == 0 || rates.equals(".")) {

                    Toast.makeText(getActivity().getApplicationContext(), "Rate is nil", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(loosequantity) + Integer.parseInt(freeitems) + Integer.parseInt(quantity) == 0) {
                    Toast.makeText(getContext(), "Enter quantity you required", Toast.LENGTH_SHORT).show();
                } else {


                    // The rate is reformatted to two decimals, so "12.5" is stored as "12.50".
                    rates = decimal.format(Double.parseDouble(rates));

                    ContentValues values = new ContentValues();
                    values.put("prod_id", model.getITEM_CODE());
                    values.put("prod_rate", rates);
                    values.put("prod_disc", productDiscount);
                    // The stored name joins the product name, code and barcode with " | "
                    // separators.
                    values.put("prod_name", productName + " | " + model.getITEM_CODE() + " | " + productBarcode);
                    values.put("prod_freeitems", freeitems);
                    values.put("prod_stat", "0");
                    values.put("prod_orderid", "");
                    values.put("prod_unit", productUnit);
                    values.put("prod_barcode", productBarcode);


                    String[] projection = {"prod_id", "prod_quantity", "prod_lqty", "prod_freeitems"};
                    String selection = "prod_id=? AND prod_stat=?";
                    String[] args = {model.getITEM_CODE(), "0"};


                    // This provider query only decides whether an open row (status "0") already
                    // exists for this item code; the totals are read through a direct query below.
                    Cursor updator = getActivity().getContentResolver().query(LocalDbProvider.BILLING_URI, projection, selection, args, null);
                    updator.moveToFirst();
                    // With no open row the entry is inserted straight away, without a combined
                    // stock check.
                    if (updator.isAfterLast()) {
                        values.put("prod_quantity", quantity);
                        values.put("prod_lqty", loosequantity);
                        getActivity().getContentResolver().insert(LocalDbProvider.BILLING_URI, values);
                    }
                    else {
                        SQLiteConnector dbhandlr = new SQLiteConnector(getActivity());
                        SQLiteDatabase db = dbhandlr.getWritableDatabase();
                        String query = "SELECT * FROM Billing WHERE prod_id=? AND prod_stat='0'";
                        // The direct query on the Billing table returns every open row for the
                        // item, and the loop below reads those rows by column position.
                        Cursor cursor = db.rawQuery(query, new String[]{model.getITEM_CODE()});
                        int count = cursor.getCount();


                        // Totals are kept in loose units to compare against the loose stock
                        double totalqty = 0, totalLooseQty = 0, totalFreeqty = 0;


                        if (!(cursor == null || count == 0)) {

                            cursor.moveToFirst();
                            do {

                                // Column 3 of each row is read as a box count and converted to
                                // loose units by multiplying by the unit size.
                                double boxtolooseQty = (Double.parseDouble(cursor.getString(3)) * Float.parseFloat(productUnit));
                                totalqty += boxtolooseQty;

                                totalLooseQty += Double.parseDouble(cursor.getString(9));

                                // The free count in column 5 is taken as loose units when the
                                // row's loose amount in column 9 is positive, and as boxes
                                // otherwise.
                                if (Double.parseDouble(cursor.getString(9)) > 0) {
                                    totalFreeqty += Double.parseDouble(cursor.getString(5));
                                } else {
                                    double boxtolooseFree = (Double.parseDouble(cursor.getString(5)) * Float.parseFloat(productUnit));
                                    totalFreeqty += boxtolooseFree;
                                }
                            }
                            while (cursor.moveToNext());

                        }
                        cursor.close();
                        dbhandlr.close();

                        // The new entry is converted in the same way as the stored rows, so all
                        // three totals share the loose unit.
                        double currentqtyInLoose = Double.parseDouble(quantity) * Float.parseFloat(productUnit);

                        totalqty += currentqtyInLoose;
                        totalLooseQty += Float.parseFloat(loosequantity);

                        // As with stored rows, free items go with the loose amount when one is
                        // given and are otherwise counted in boxes.
                        if (Float.parseFloat(loosequantity) > 0) {
                            totalFreeqty += Float.parseFloat(freeitems);
                        } else {
                            double boxtolooseFree = (Double.parseDouble(freeitems) * Float.parseFloat(productUnit));
                            totalFreeqty += boxtolooseFree;
                        }

                        values.put("prod_quantity", quantity);
                        values.put("prod_lqty", loosequantity);

                        // The sum of all rows, including the new entry, must not exceed the loose
                        // stock; if it does, nothing is inserted and only a message is shown.
                        if (totalqty + totalLooseQty + totalFreeqty > looseStockCurrent) {
                            Toast.makeText(getActivity(), "Product already exist. Total quantity is greater than current stock ", Toast.LENGTH_LONG).show();

                        } else {
                            getActivity().getContentResolver().insert(LocalDbProvider.BILLING_URI, values);
                        }

                    }
                    // The provider cursor is closed here, after the branch, because both paths
                    // leave it open.
                    updator.close();
                    // The dialog closes once past the quantity and rate checks; their messages leave it open.
                    dismiss();
                }
            }
        });

        getDialog().setTitle("Add To Billing");

        return rootView;

    }

}
