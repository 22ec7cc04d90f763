package com.projects.kluster.liveordercnc.fragments;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.RadioGroup;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.SalesReturnActivity;

import java.io.ByteArrayOutputStream;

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
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        signatureText = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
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
