/*
 * Collects a drawn signature, a remark and a radio choice in a dialog that back and outside taps
 * cannot close, and returns them through static fields. onCreateView clears signatureText, asks
 * for portrait on the host activity, and enables save and clear only while the pad holds a stroke.
 * Save encodes the pad bitmap as Base64 PNG text and records the radio choice and remark. It then
 * either calls the listener at once or, when CartShowActivity.buttonFlag is not 0, first asks for
 * confirmation through uploadAlert. The listener gets the fixed string "ddd"; the data itself
 * lives in signatureText, remarkText and selectedRadio.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.activirty.CartShowActivity;

import java.io.ByteArrayOutputStream;

public class SignatureFragment extends DialogFragment {
    OnClickListener mListener;

    TextView textView_BillNo, textView_BillDate, textView_BillAmt;

  /**
   * Emptied each time the view is created. A non-empty value means save was pressed in this
   * showing, even if the upload prompt was then declined.
   */
  public static String signatureText = "";
  /**
   * Unlike signatureText, not reset in onCreateView, so it keeps the remark from the last save
   * until the next one.
   */
  public static String remarkText = "";
  /**
   * "0" when the button with id id_radio_cash is checked; "1" for any other state, including no
   * selection, where getCheckedRadioButtonId returns -1.
   */
  public static String selectedRadio = "";

  SignaturePad signaturePad;
  EditText remark_edittext;
  RadioGroup radioGroup;
  Button saveButton, clearButton, cancelButton;

  public interface OnClickListener {
      void onClickListener(String selectedText);
  }

    public static SignatureFragment newInstance() {
        SignatureFragment fragment = new SignatureFragment();
        return fragment;
    }

    public void setOnClickListener(OnClickListener listener){
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system (a rotation), the dialog has no listener: it closes.
        if (mListener == null) {
            dismiss();
            return null;
        }

      View rootView = inflater.inflate(R.layout.activitysignature, container, false);
        // With cancelable off, back presses and outside touches do not close the dialog. Only the
        // cancel button or a completed save closes it.
        setCancelable(false);
        signatureText = "";

      signaturePad = (SignaturePad) rootView.findViewById(R.id.signaturePad);
      remark_edittext = (EditText) rootView.findViewById(R.id.dialogueremark);
      saveButton = (Button) rootView.findViewById(R.id.saveButton);
      clearButton = (Button) rootView.findViewById(R.id.clearButton);
      cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
      radioGroup = (RadioGroup) rootView.findViewById(R.id.id_radio_grp);

      // Both buttons start disabled so an empty pad cannot be saved; onSigned and onClear below
      // turn them on and off.
      saveButton.setEnabled(false);
      clearButton.setEnabled(false);

      // The request applies to the host activity, not just this dialog, and stays in force after
      // the dialog closes.
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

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
          Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if(checkedId == R.id.id_radio_cash) selectedRadio = "0";
            else selectedRadio = "1";
          signatureText = encodeTobase64(signatureBitmap);
          remarkText = remark_edittext.getText().toString();
          // buttonFlag is a static on CartShowActivity. A value of 0 sends the result at once; any
          // other value goes through the Yes/No prompt first.
          if (CartShowActivity.buttonFlag == 0) {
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
          // Clearing the pad fires onClear, which disables save and clear again.
          signaturePad.clear();
        }
      });

        return rootView;
    }

  /**
   * PNG is lossless, so the quality of 100 does not change the bytes. Base64.DEFAULT inserts line
   * breaks into the output, so the string spans several lines.
   */
  public static String encodeTobase64(Bitmap image) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.PNG, 100, baos);
    byte[] b = baos.toByteArray();
    return Base64.encodeToString(b, Base64.DEFAULT);
  }

    /**
     * Called from save only when buttonFlag is not 0. Yes calls the listener and dismisses the
     * signature dialog. No closes only the alert, leaving the signature dialog open with the
     * static fields already filled by save.
     */
    public void uploadAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Upload");
        alert.setIcon(R.drawable.ic_file_upload_black_24dp);
        alert.setMessage("Are you sure you want to upload this order?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onClickListener("ddd");
                dismiss();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

}
