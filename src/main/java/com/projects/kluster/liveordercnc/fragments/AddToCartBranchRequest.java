/*
 * Shows a quantity dialog that places one product in the branch-request cart at
 * SAVED_CARTBRREQ_URI. newInstance supplies the product, an edit flag and the quantity to prefill.
 * On confirm the click handler looks up the product's open row (prod_stat "0") by code and inserts
 * a row when none exists. If a row exists, it either replaces the stored quantity in edit mode or
 * adds the new quantity to it. The caller is then told through OnClickListener with "1" and the
 * dialog closes.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.text.DecimalFormat;

public class AddToCartBranchRequest extends DialogFragment {
    private EditText dialoguequantityfield;
    private TextView productnameview;
    ProductModel model;
    float amount = 0;
    private DecimalFormat decimal;
    private SharedPreferences preferences;

    public void setModel(ProductModel prModel) {
        this.model = prModel;
    }
    /**
     * 1 means the dialog edits an existing cart line: edit_qty is shown in the field and replaces
     * the stored quantity instead of being added to it.
     */
    int edit_data=0;
    String edit_qty="";
    public static AddToCartBranchRequest newInstance(ProductModel prModel,int edit_data,String _qty) {
        AddToCartBranchRequest fragment = new AddToCartBranchRequest();
        fragment.setModel(prModel);
        fragment.edit_data=edit_data;
        fragment.edit_qty=_qty;
        return fragment;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }
    /**
     * Invoked after every save without a null check, so it must be set before confirm is pressed.
     */
    OnClickListener mListener;

    /**
     * Public no-argument constructor required by the framework to recreate the fragment.
     */
    public AddToCartBranchRequest() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has neither model nor listener: it closes.
        if (model == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_branchreq_qty, container, false);
        preferences=getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        dialoguequantityfield = (EditText) rootView.findViewById(R.id.dialoguequantityfield);
        decimal=new DecimalFormat("0.00");
        dialoguequantityfield.requestFocus();
        // Shows the keyboard at once so the focused quantity field can be typed into.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        productnameview = (TextView) rootView.findViewById(R.id.label2);
        productnameview.setText(model.getITEM_NAME());
        if (edit_data==1) {
            dialoguequantityfield.setText(edit_qty);
        }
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
                // Only emptiness and a lone decimal point are checked; "0" is stored as-is when no
                // open row exists.
                if (TextUtils.isEmpty(quantity) || quantity.equals(".")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Quantity is nil", Toast.LENGTH_SHORT).show();
                } else {
                    ContentValues values = new ContentValues();
                    values.put("prod_code", model.getITEM_CODE());
                    values.put("prod_name", model.getITEM_NAME());
                    values.put("prod_quantity", quantity);
                    values.put("prod_barcode", model.getITEM_BARCODE());
                    values.put("prod_stat", "0");
                    values.put("prod_orderid", "");

                    String[] projection = {"prod_code"
                            , "prod_quantity"};
                    // Open lines are keyed by product code alone, so both the query and the update
                    // act on every open row with that code.
                    String selection = "prod_code" + "=? AND " + "prod_stat" + "=?";
                    String[] selectionArgs = {model.getITEM_CODE(), "0"};
                    Cursor updator = getActivity().getContentResolver().query(LocalDbProvider.SAVED_CARTBRREQ_URI, projection, selection, selectionArgs, null);
                    // On an empty cursor moveToFirst fails and the position sits past the end, so
                    // isAfterLast reports that no open row exists.
                    updator.moveToFirst();
                    if (updator.isAfterLast()) {
                        Log.e("insert", "insert...........................");
                        values.put("prod_quantity", quantity);
                        getActivity().getContentResolver().insert(LocalDbProvider.SAVED_CARTBRREQ_URI, values);
                    } else {
                        Log.e("update", "update...........................");
                        String existquantity = updator.getString(updator.getColumnIndexOrThrow("prod_quantity"));
                        // Summed as floats, so a stored "2" plus an entered "3.5" gives 5.5. The
                        // sum is computed before the edit check, so the stored value must parse
                        // even when it is about to be replaced.
                        Float totalqty = Float.parseFloat(existquantity) + Float.parseFloat(quantity);
                        if (edit_data==1) {
                            values.put("prod_quantity", quantity);
                            getActivity().getContentResolver().update(LocalDbProvider.SAVED_CARTBRREQ_URI, values, selection, selectionArgs);
                        }else {
                            // Adding rather than replacing lets repeated additions of one product
                            // build up on a single line; the value is stored as a Float, for
                            // example 5.0 for 2 + 3.
                            values.put("prod_quantity", totalqty);
                            getActivity().getContentResolver().update(LocalDbProvider.SAVED_CARTBRREQ_URI, values, selection, selectionArgs);
                        }
                    }
                    // The cursor is closed after either branch and before the listener runs.
                    updator.close();
                    mListener.onClickListener("1");
                    dismiss();
                }
            }

        });
        getDialog().setTitle("Add To Branch Request");

        return rootView;
    }

    public interface OnClickListener {
        void onClickListener(String value);
    }

}
