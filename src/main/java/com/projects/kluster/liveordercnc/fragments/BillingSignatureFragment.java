package com.projects.kluster.liveordercnc.fragments;

import android.view.View;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.BillingActivity;

/**
 * The bill's signature dialog: signature and remark reach the caller through signatureText (the signature as Base64
 * of a PNG) and remarkText. BillingActivity.buttonFlag 0 (save)
 * delivers at once, any other value (upload) after a confirmation.
 */
public class BillingSignatureFragment extends SignatureDialogFragment {

    public static String signatureText = "";
    public static String remarkText = "";

    public static BillingSignatureFragment newInstance() {
        return new BillingSignatureFragment();
    }

    @Override
    int layout() {
        return R.layout.billing_signature;
    }

    @Override
    void keep(View rootView) {
        signatureText = signature();
        remarkText = remark_edittext.getText().toString();
    }

    @Override
    boolean uploading() {
        return BillingActivity.buttonFlag != 0;
    }

    @Override
    String what() {
        return "bill";
    }
}
