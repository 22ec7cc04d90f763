package com.projects.kluster.liveordercnc.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.BillingActivity;

import java.io.ByteArrayOutputStream;

/**
 * Non-cancellable dialog that takes the customer's signature and a remark before a bill is saved or uploaded; they
 * reach the caller through signatureText (the drawing as Base64 PNG) and remarkText. BillingActivity.buttonFlag 0
 * (save) delivers at once, any other value (upload) after a confirmation.
 */
public class BillingSignatureFragment extends DialogFragment {
    OnClickListener mListener;

    public static String signatureText = "";
    public static String remarkText = "";

    SignaturePad signaturePad;
    EditText remark_edittext;
    Button saveButton, clearButton, cancelButton;

    public interface OnClickListener {
        void onClickListener(String resourceId);
    }

    public static BillingSignatureFragment newInstance() {
        return new BillingSignatureFragment();
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.billing_signature, container, false);
        setCancelable(false);

        signaturePad = (SignaturePad) rootView.findViewById(R.id.signaturePad);
        remark_edittext = (EditText) rootView.findViewById(R.id.dialogueremark);
        saveButton = (Button) rootView.findViewById(R.id.saveButton);
        clearButton = (Button) rootView.findViewById(R.id.clearButton);
        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);

        // Save and Clear stay disabled until something is drawn.
        saveButton.setEnabled(false);
        clearButton.setEnabled(false);

        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                saveButton.setEnabled(true);
                clearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                saveButton.setEnabled(false);
                clearButton.setEnabled(false);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureText = encodeTobase64(signaturePad.getSignatureBitmap());
                remarkText = remark_edittext.getText().toString();
                if (BillingActivity.buttonFlag == 0) {
                    mListener.onClickListener("ddd");
                    dismiss();
                } else uploadAlert();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });

        return rootView;
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /** Confirmation before an upload; only "Yes" delivers the result and closes the signature dialog. */
    public void uploadAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Upload")
                .setMessage("Are you sure you want to upload this bill?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onClickListener("ddd");
                        dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
