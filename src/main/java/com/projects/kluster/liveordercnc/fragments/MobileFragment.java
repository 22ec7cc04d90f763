/*
 * Asks for a mobile number and passes it, with an action name, to a listener set through
 * setOnClickListener. Share passes the trimmed text even when it is empty. Send refuses an empty
 * number with a toast and keeps the dialog open.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;

public class MobileFragment extends DialogFragment {
    private EditText editText_phone;

    /**
     * Action names passed to onAction so that the listener can tell the two buttons apart.
     */
    public static final String ACTION_SHARE = "SHARE";
    public static final String ACTION_SEND = "SEND";

    private OnClickListener mListener;

    /**
     * Last number sent; it is written only by Send and only when a listener is set, and being
     * static it outlives the dialog.
     */
    public static String mobile_no = "";

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onAction(String action, String mobile);
    }

    public static MobileFragment newInstance() {
        return new MobileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mobile_fragment, container, false);

        editText_phone = rootView.findViewById(R.id.id_share_cusno);
        Button button_share = rootView.findViewById(R.id.share_done);
        Button button_send = rootView.findViewById(R.id.send_done);
        Button button_cancel = rootView.findViewById(R.id.print_cancel);
        // With no listener set, Share and Send only close the dialog.
        button_share.setOnClickListener(v -> {
            String mobile = editText_phone.getText().toString().trim();
            if (mListener != null) {
                mListener.onAction(ACTION_SHARE, mobile);
            }
            dismiss();
        });
        button_send.setOnClickListener(v -> {
            String mobile = editText_phone.getText().toString().trim();
            if (mobile.isEmpty()) {
                Toast.makeText(getContext(), "Mobile number required", Toast.LENGTH_SHORT).show();
            } else {
                if (mListener != null) {
                    mobile_no = mobile;
                    mListener.onAction(ACTION_SEND, mobile);
                }
                dismiss();
            }
        });
        button_cancel.setOnClickListener(v -> {
            dismiss();
        });
        return rootView;
    }
}
