/*
 * A dialog that asks for a bill number, prefilled from its "bill_no" argument. On Done, a
 * non-blank trimmed entry is stored in the static newbill, the host is notified with "1", and the
 * dialog closes. Cancel only closes it. Create it with newInstance and call setOnClickListener
 * before it is shown, because Done calls mListener directly.
 */
package com.projects.kluster.liveordercnc.activirty;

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

public class PrintFragmentSalesReturn extends DialogFragment {

    OnClickListener mListener;
    private EditText editText_billno;
    private SharedPreferences preferences;
    /**
     * Static, so the entered number outlives the dialog and can be read by whoever handles the
     * callback.
     */
    public static String newbill="";


    //This is for go the callback from fragment to activity
    public interface OnClickListener {
        /**
         * Always receives "1"; the bill number itself is in newbill.
         */
        public void onClickListener(String value);
    }

    /**
     * Passing the number through arguments lets it survive a recreation of the fragment.
     */
    public static PrintFragmentSalesReturn newInstance(String billno)
    {
        PrintFragmentSalesReturn fragment = new PrintFragmentSalesReturn();
        Bundle args = new Bundle();
        args.putString("bill_no", billno);

        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickListener(OnClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.getbillfragment, container, false);
        preferences =getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        String bill = getArguments().getString("bill_no");
        editText_billno= (EditText) rootView.findViewById(R.id.id_print_billno);
        editText_billno.setText(bill);

        // Show soft keyboard automatically and request focus to field
        editText_billno.requestFocus();
        // getDialog is only non-null because this fragment is shown as a dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button button_getbill= (Button) rootView.findViewById(R.id.print_done);
        Button button_cancel= (Button) rootView.findViewById(R.id.print_cancel);




        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getDialog().dismiss(); // Close dialog
            }
        });


        button_getbill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String edittext_data = editText_billno.getText().toString().trim();
                // The check is made after trimming, so spaces alone also count as empty.
                if(edittext_data.length() ==0)
                {
                    Toast.makeText(getContext(), "Bill no required", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Set before the callback so the listener can read the new value.
                    newbill = edittext_data;
                    // Close dialog
                    mListener.onClickListener("1");
                    dismiss();

                }
            }
        });



        getDialog().setTitle("Quantity");

        return rootView;
    }


}
