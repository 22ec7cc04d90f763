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

import java.io.ByteArrayOutputStream;

/**
 * What the signature dialogs share: a non-cancellable dialog (billing_signature's views) that takes the customer's
 * signature and a remark before a document is saved or uploaded. Save, enabled once something is drawn, keeps the
 * result where the caller reads it, then delivers at once for a save, or for an upload after a confirmation.
 */
public abstract class SignatureDialogFragment extends DialogFragment {
    OnClickListener mListener;

    SignaturePad signaturePad;
    EditText remark_edittext;
    Button saveButton, clearButton, cancelButton;

    public interface OnClickListener {
        void onClickListener(String value);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /** The dialog's layout, holding billing_signature's views. */
    abstract int layout();

    /** Keeps the result (the remark, and what else the dialog takes) in the statics the caller reads. */
    abstract void keep(View rootView);

    /** Whether the caller uploads (its buttonFlag is not 0). */
    abstract boolean uploading();

    /** What is uploaded, as the confirmation names it. */
    abstract String what();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has no listener: it closes.
        if (mListener == null) {
            dismiss();
            return null;
        }
        final View rootView = inflater.inflate(layout(), container, false);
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
                keep(rootView);
                if (!uploading()) {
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

    /** The drawing as Base64 of a PNG. */
    String signature() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    /** Confirmation before an upload; only "Yes" delivers the result and closes the signature dialog. */
    public void uploadAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Upload")
                .setMessage("Are you sure you want to upload this " + what() + "?")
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
