/*
 * Shows a dialog that asks for a bill number and a phone number, both prefilled from the values
 * passed to newInstance. On share, both trimmed fields must be non-empty. The values are then
 * stored in the static newbill and mobile_no fields, the listener is called with "1", and the
 * dialog closes. The caller reads the numbers from those static fields inside its callback, so
 * they are shared by all instances and keep the last confirmed values.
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

public class FragmentViewBranchReqProduct extends DialogFragment {


    OnClickListener mListener;
    private EditText editText_billno;
    private EditText editText_phone;
    public static String newbill = "";
    public static String mobile_no = "";
    public static int flg = 0;

    private SharedPreferences preferences;

    /**
     * The values travel in the arguments Bundle, so the framework can restore them when it
     * recreates the fragment through the empty public constructor.
     */
    public static FragmentViewBranchReqProduct newInstance(String billno, String cusmob) {

        FragmentViewBranchReqProduct fragment = new FragmentViewBranchReqProduct();

        Bundle args = new Bundle();
        args.putString("bill_no", billno);
        args.putString("mob", cusmob);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentViewBranchReqProduct() {

    }

    public interface OnClickListener {
        void onClickListener(String data);
    }

    /**
     * Must be set before the share button is tapped, because the share handler calls mListener
     * directly.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragmentview_branchrequest, container, false);

        preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        String bill = getArguments().getString("bill_no");
        String mobile = getArguments().getString("mob");
        editText_billno = (EditText) rootView.findViewById(R.id.id_print_billno);
        editText_phone = (EditText) rootView.findViewById(R.id.id_share_cusno);
        editText_billno.setText(bill);
        editText_phone.setText(mobile);
        // Focus goes to the bill field, and SOFT_INPUT_STATE_VISIBLE shows the keyboard when the
        // dialog opens.
        editText_billno.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button button_cancel = (Button) rootView.findViewById(R.id.print_cancel);
        final Button button_share = (Button) rootView.findViewById(R.id.share_done);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String billNo = editText_billno.getText().toString().trim();
                String mobileNo = editText_phone.getText().toString().trim();
                // Whitespace-only input counts as empty: "  " trims to length 0, shows the bill
                // toast, and leaves the dialog open.
                if (billNo.length()==0)
                    Toast.makeText(getContext(),"Bill no required",Toast.LENGTH_SHORT).show();
                else if (mobileNo.length()==0)
                    Toast.makeText(getContext(),"Whatsapp number required",Toast.LENGTH_SHORT).show();
                else {
                    // The statics are written before the callback, so the listener already sees
                    // the new values.
                    newbill =billNo ;
                    mobile_no=mobileNo;
                    mListener.onClickListener("1");
                    dismiss();
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching newbill, mobile_no or the listener, so the values from
                // the last confirmed share stay.
                getDialog().dismiss();
            }
        });

        getDialog().setTitle("Quantity");
        return rootView;


    }
}
