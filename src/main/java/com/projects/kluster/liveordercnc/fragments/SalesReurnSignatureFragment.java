package com.projects.kluster.liveordercnc.fragments;

import android.view.View;
import android.widget.RadioGroup;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.SalesReturnActivity;

/**
 * The sales return's signature dialog: signature, remark and cash or credit reach the caller through signatureText
 * (the signature as Base64 of a PNG), remarkText and selectedRadio ("0" cash, "1" credit).
 * SalesReturnActivity.buttonFlag 0 (save) delivers at once, any other value (upload) after a confirmation.
 */
public class SalesReurnSignatureFragment extends SignatureDialogFragment {

    public static String signatureText = "";
    public static String remarkText = "";
    public static String selectedRadio = "";

    public static SalesReurnSignatureFragment newInstance() {
        return new SalesReurnSignatureFragment();
    }

    @Override
    int layout() {
        return R.layout.salesreturn_signature;
    }

    @Override
    void keep(View rootView) {
        int checkedId = ((RadioGroup) rootView.findViewById(R.id.id_radio_grp)).getCheckedRadioButtonId();
        selectedRadio = checkedId == R.id.id_radio_cash ? "0" : "1";
        signatureText = signature();
        remarkText = remark_edittext.getText().toString();
    }

    @Override
    boolean uploading() {
        return SalesReturnActivity.buttonFlag != 0;
    }

    @Override
    String what() {
        return "sales return";
    }
}
