/*
 * Takes a bill number and customer mobile, prefilled from the newInstance arguments, and reports
 * one of three actions to a listener set through setOnClickListener before the dialog is shown.
 * Results travel through static fields rather than the callback: newbill holds the bill number,
 * mobile_no the number, and flg the action (0 print, 1 send, 2 share). The callback's channel is
 * "1" for both print and send and "2" for share, so a listener that must tell print from send has
 * to read flg.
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

public class PrintBillingFragment extends DialogFragment {
    private EditText editText_billno, editText_phone;

    /**
     * Static, so each value outlives the dialog and holds the last accepted action's data until
     * another action overwrites it.
     */
    public static String newbill = "";
    public static String mobile_no = "";
    public static int flg = 0;
    private SharedPreferences preferences;

    OnClickListener mListener;

    /**
     * Both values only prefill the fields; the user can change them before choosing an action.
     */
    public static PrintBillingFragment newInstance(String billno, String cusmob) {
        PrintBillingFragment myFragment = new PrintBillingFragment();

        Bundle args = new Bundle();
        args.putString("bill_no", billno);
        args.putString("mob", cusmob);

        myFragment.setArguments(args);

        return myFragment;

    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onClickListener(String channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has no listener: it closes.
        if (mListener == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.printbillingfragment, container, false);
        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        String bill = getArguments().getString("bill_no");
        String mobile = getArguments().getString("mob");
        editText_billno = (EditText) rootView.findViewById(R.id.id_print_billno);
        editText_phone = (EditText) rootView.findViewById(R.id.id_share_cusno);
        editText_billno.setText(bill);
        editText_phone.setText(mobile);
        editText_billno.requestFocus();
        // Focus goes to the bill field with the keyboard shown, so the number can be edited at
        // once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button button_getbill = (Button) rootView.findViewById(R.id.print_done);
        Button button_cancel = (Button) rootView.findViewById(R.id.print_cancel);
        Button button_share = (Button) rootView.findViewById(R.id.share_done);
        Button button_send = (Button) rootView.findViewById(R.id.send_done);

        //Dismiss once everything is OK.
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send needs both a bill number and a mobile number. newbill is stored as soon as
                // the bill check passes, so a send refused for a missing number still changes it.
                String edittext_bill = editText_billno.getText().toString().trim();
                String edittext_mob = editText_phone.getText().toString().trim();
                if (edittext_bill.length() == 0) {
                    Toast.makeText(getContext(), "Bill no required", Toast.LENGTH_SHORT).show();
                } else {
                    newbill = edittext_bill;

                    if (edittext_mob.length() == 0) {
                        Toast.makeText(getContext(), "Mobile number required", Toast.LENGTH_SHORT).show();
                    } else {
                        flg = 1;
                        mobile_no = edittext_mob;
                        mListener.onClickListener("1");
                        dismiss();

                    }
                }
            }
        });
        // Share needs only the bill number; the mobile number, even when empty, is copied into
        // mobile_no.
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String edittext_bill = editText_billno.getText().toString().trim();
                String edittext_mob = editText_phone.getText().toString().trim();
                if (edittext_bill.length() == 0) {
                    Toast.makeText(getContext(), "Bill no required", Toast.LENGTH_SHORT).show();
                }  else {
                    newbill = edittext_bill;
                    flg = 2;
                    mobile_no = edittext_mob;
                    mListener.onClickListener("2");
                    dismiss();

                }

            }
        });
        // Cancel closes without touching the static fields or calling the listener.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });//setting up button to cancel the process
        // Print needs only the bill number and leaves mobile_no as it was.
        button_getbill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String edittext_data = editText_billno.getText().toString().trim();
                if (edittext_data.length() == 0) {
                    Toast.makeText(getContext(), "Bill no required", Toast.LENGTH_SHORT).show();
                } else {
                    flg = 0;
                    newbill = edittext_data;
                    mListener.onClickListener("1");
                    dismiss();
                }
            }
        });//Dismiss once everything is OK.
        getDialog().setTitle("Quantity");
        return rootView;


    }
}
