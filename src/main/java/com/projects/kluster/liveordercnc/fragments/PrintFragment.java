/*
 * Shows a dialog that asks for a bill number, prefilled from the value given to newInstance, and
 * reports a confirmed entry to a listener. The caller builds it with newInstance, calls
 * setOnClickListener before the view is created, and then shows it. onCreateView inflates the
 * layout, fills the field, and wires a cancel button and a confirm button. On confirm, the trimmed
 * text goes into the static newbill field and the listener receives the fixed string "1", so the
 * caller reads the number from PrintFragment.newbill rather than from the callback argument.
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

public class PrintFragment extends DialogFragment {

    /**
     * Set only through setOnClickListener and not saved in the arguments, so a fragment rebuilt by
     * the system has it null.
     */
    OnClickListener mListener;
    /**
     * Shared by all instances and kept after the dialog closes; it holds the last confirmed bill
     * number until another confirm overwrites it.
     */
    public static String newbill = "";
    private EditText editText_billno;
    private SharedPreferences preferences;

    public interface OnClickListener {
        void onClickListener(String selectedText);
    }

    public PrintFragment() {
    }

    /**
     * Stores the bill number under the key "bill_no", which onCreateView reads back to prefill the
     * field.
     */
    public static PrintFragment newInstance(String billno) {
        PrintFragment fragment = new PrintFragment();

        Bundle args = new Bundle();
        args.putString("bill_no", billno);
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

        View rootView = inflater.inflate(R.layout.getbillfragment, container, false);

        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);

        // getArguments() is only non-null when the fragment was built through newInstance.
        final String bill = getArguments().getString("bill_no");

        editText_billno = (EditText) rootView.findViewById(R.id.id_print_billno);
        editText_billno.setText(bill);
        // Requesting focus and setting SOFT_INPUT_STATE_VISIBLE opens the keyboard on the bill
        // field as soon as the dialog shows.
        editText_billno.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button button_getbill = (Button) rootView.findViewById(R.id.print_done);
        Button button_cancel = (Button) rootView.findViewById(R.id.print_cancel);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so newbill keeps whatever an earlier
                // confirm stored.
                getDialog().dismiss();
            }
        });

        button_getbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes an entry of only spaces count as empty: "  " gives length 0, the
                // toast shows, and the dialog stays open.
                String edittext_data = editText_billno.getText().toString().trim();

                if(edittext_data.length() == 0){
                    Toast.makeText(getContext(), "Bill no required", Toast.LENGTH_SHORT).show();
                } else {
                    // newbill is set before the callback so the listener can read it inside
                    // onClickListener; dismiss comes after, once the caller has handled it.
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
