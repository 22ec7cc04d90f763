/*
 * Shows a dialog with a bill number and a mobile number, both prefilled from newInstance, and
 * offers two ways to confirm. Print needs only the bill number; share needs both. Results pass
 * through static fields rather than the callback: newbill, mobile_no and flg, where flg is 1 after
 * share and 0 after print. The listener always gets "1". The caller must set the listener before
 * the view is created, then read those fields inside or after the callback to tell the two actions
 * apart.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;

public class PrintSalesReturnForShare extends DialogFragment {

    OnClickListener mListener;
    public static String newbill = "";
    /**
     * Written only by the share path. Print leaves the previous number in place, so this field
     * only matches the latest confirm when flg is 1.
     */
    public static String mobile_no = "";
    /**
     * Shared by all instances and kept between dialogs: 1 after the last confirm was share, 0
     * after it was print.
     */
    public static int flg = 0;
    private EditText editText_billno, editText_phone;
    private SharedPreferences preferences;

    public interface OnClickListener {
        void onClickListener(String selectedText);
    }

    public PrintSalesReturnForShare() {
    }

    /**
     * Both values go into the arguments under "bill_no" and "mob", the keys onCreateView reads
     * back.
     */
    public static PrintSalesReturnForShare newInstance(String billno, String cusmob) {
        PrintSalesReturnForShare fragment = new PrintSalesReturnForShare();

        Bundle args = new Bundle();
        args.putString("bill_no", billno);
        args.putString("mob", cusmob);
        fragment.setArguments(args);

        return fragment;
    }

    public void setOnClickListener(OnClickListener listener){
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has no listener: it closes.
        if (mListener == null) {
            dismiss();
            return null;
        }

        View rootView = inflater.inflate(R.layout.printbillingfragment, container, false);

        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);

        final String bill = getArguments().getString("bill_no");
        final String mobile = getArguments().getString("mob");

        editText_billno = (EditText) rootView.findViewById(R.id.id_print_billno);
        editText_phone = (EditText) rootView.findViewById(R.id.id_share_cusno);

        editText_billno.setText(bill);
        editText_phone.setText(mobile);

        // Focus goes to the bill field, not the phone field, and the keyboard opens with it.
        editText_billno.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button button_getbill = (Button) rootView.findViewById(R.id.print_done);
        Button button_cancel = (Button) rootView.findViewById(R.id.print_cancel);
        Button button_share = (Button) rootView.findViewById(R.id.share_done);

        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String edittext_bill = editText_billno.getText().toString().trim();
                String edittext_mob = editText_phone.getText().toString().trim();

                // The bill number is checked first, so with both fields empty only the bill toast
                // shows. Example: bill "12" with mobile "   " trims the mobile to empty and gives
                // the mobile toast instead.
                if(edittext_bill.length() == 0){
                    Toast.makeText(getContext(), "Bill no required", Toast.LENGTH_SHORT).show();
                } else {
                    // newbill is stored as soon as the bill number is present, before the mobile
                    // check. A share rejected for an empty mobile still changes newbill, but
                    // leaves flg alone and does not call the listener.
                    newbill = edittext_bill;
                    if(edittext_mob.length() == 0){
                        Toast.makeText(getContext(), "Mobile number required", Toast.LENGTH_SHORT).show();
                    } else {
                        // flg and mobile_no are set before the callback so the listener sees the
                        // share values when it runs.
                        flg = 1;
                        mobile_no = edittext_mob;
                        mListener.onClickListener("1");
                        dismiss();
                    }
                }

            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener or changing any static field.
                getDialog().dismiss();
            }
        });

        button_getbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String edittext_data = editText_billno.getText().toString().trim();

                if(edittext_data.length() == 0){
                    Toast.makeText(getContext(), "Bill no required", Toast.LENGTH_SHORT).show();
                } else {
                    // Resetting flg to 0 lets a listener tell print from an earlier share.
                    // mobile_no still holds the number from the last share.
                    flg = 0;
                    newbill = edittext_data;
                    mListener.onClickListener("1");
                    dismiss();
                }

            }
        });

        getDialog().setTitle("Quantity");
        return rootView;
    }
}
