/*
 * Collects one product's box quantity, loose quantity, free quantity and rate in a dialog and
 * writes the line as a Billing row. newInstance packs every input into the arguments Bundle, and
 * onCreateView reads them back, shows the stock, fills the fields when edit is 1 and attaches
 * three text watchers. The watchers keep box and loose entry apart and cut off any keystroke that
 * goes over stock. On add, it sums the product's other Billing rows with prod_stat '0' in loose
 * units, adds the new line, and inserts or updates only if the total fits within stock times unit.
 * The listener must be set before the dialog is shown, since it is called with "1" once add passes
 * the quantity and rate checks.
 */
package com.projects.kluster.liveordercnc.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Dialog for entering box quantity, loose quantity, free quantity and rate for one product, and
 * saving the line to the Billing table through BILLING_URI. Loose units per box come from
 * "unit".
 */
public class AddBillingCartFragment extends DialogFragment {

	private EditText dialoguequantityfield,dialogufreefield,dialoguerate,dialoguelooseQty;
	private TextView textviewProduct, stockAvailability;
	private SharedPreferences preferences;
	private DecimalFormat decimal;
	/**
	 * Set only through setOnClickListener and not kept in the arguments, so a recreated dialog has
	 * none.
	 */
	OnClickListener mListener;
	/**
	 * stockcurrent is stock in boxes; looseStockCurrent is the same stock in loose units, for
	 * example stock 5 with unit 12 gives 60.
	 */
	float stockcurrent,looseStockCurrent;
	LinearLayout linfree;

	/**
	 * stock and unit must parse as floats and productRate as a double, because onCreateView parses
	 * them without checks. edit 1 with rowid selects the existing Billing row to update; any other
	 * edit value adds a new row.
	 */
	public static AddBillingCartFragment newInstance(String productName, String productCode,String productRate,String productDiscount,int edit,String prodQty,String prodFree,String looseQty,String stockStr,String unit,String barcode,int rowid) {
		AddBillingCartFragment fragment = new AddBillingCartFragment();

		Bundle args = new Bundle();
		args.putString("productCode", productCode);
		args.putString("productName", productName);
        args.putString("productRate", productRate);
        args.putString("productDiscount", productDiscount);
        args.putString("productQty", prodQty);
        args.putString("productFree", prodFree);
        args.putString("productLooseQty", looseQty);
		args.putString("stock", stockStr);
		args.putString("unit",unit);
		args.putString("barcode",barcode);
        args.putInt("edit", edit);
        args.putInt("rowid", rowid);

		fragment.setArguments(args);
		return fragment;
	}

	public interface OnClickListener{
		void onClickListener(String value);
	}

	public void setOnClickListener(OnClickListener listener){
		this.mListener = listener;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Made again by the system (a rotation), the dialog has no listener: it closes.
		if (mListener == null) {
			dismiss();
			return null;
		}
		final View rootView = inflater.inflate(R.layout.billing_add_qty, container, false);

		preferences = getActivity().getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
		// Locale.US keeps '.' as the decimal separator on any device, and "0.00" gives two places,
		// so 12.5 shows as "12.50".
		decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

		final String proCode = getArguments().getString("productCode");
        final String proName = getArguments().getString("productName");
        final String proRate = getArguments().getString("productRate");
        final String proDiscount = getArguments().getString("productDiscount");
        final String proQuantity = getArguments().getString("productQty");
        final String proFree = getArguments().getString("productFree");
        final String proLooseQty = getArguments().getString("productLooseQty");
		final String currentStock = getArguments().getString("stock");
		final String itemUnit = getArguments().getString("unit");
		final String itemBarcode = getArguments().getString("barcode");
        final int edit = getArguments().getInt("edit");
        final int rowid = getArguments().getInt("rowid");


		dialoguequantityfield 	= (EditText) rootView.findViewById(R.id.dialoguequantityfield);
		stockAvailability 	= (TextView) rootView.findViewById(R.id.addto_product_stock);
		dialogufreefield 	= (EditText) rootView.findViewById(R.id.dialogufreefield);
		dialoguelooseQty	= (EditText) rootView.findViewById(R.id.dialogulooseqty);
		dialoguerate 		= (EditText) rootView.findViewById(R.id.dialogueratefield);
		dialoguerate.setText(decimal.format(Double.parseDouble(proRate)));


		textviewProduct = (TextView) rootView.findViewById(R.id.addto_product_name);

		dialoguequantityfield.requestFocus();
		textviewProduct.setText(proName);



		stockcurrent         = Float.parseFloat(currentStock);
		// Total stock in loose units, used for loose-quantity checks and for the final stock check
		// on add.
		looseStockCurrent    = Float.parseFloat(currentStock) * Float.parseFloat(itemUnit);

		if (stockcurrent == 0) {
			stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_red));
			stockAvailability.setText("Stock : 0");
		} else {
			stockAvailability.setTextColor(getActivity().getResources().getColor(R.color.cluster_green));
			stockAvailability.setText("Stock : " + stockcurrent);
		}

        // The watchers are attached only after these fields are filled. Otherwise the quantity
        // watcher would reset free and loose to "0" while the fields are being filled.
        if(edit == 1){
            dialoguequantityfield.setText(proQuantity);
            dialoguelooseQty.setText(proLooseQty);
            dialogufreefield.setText(proFree);
        }

		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		linfree = (LinearLayout) rootView.findViewById(R.id.linfree);

		// The free quantity row is shown only when the "item_billingfree" preference is true;
		// hidden, the field still holds text and is still read on add.
		if(preferences.getBoolean("item_billingfree",false))
			linfree.setVisibility(View.VISIBLE);
		else
			linfree.setVisibility(View.GONE);

		// The rate can be edited only when "EditRateSetting" is "1"; otherwise the passed rate is
		// kept.
		if(preferences.getString("EditRateSetting","0").equals("1"))
			dialoguerate.setEnabled(true);
		else
			dialoguerate.setEnabled(false);

		// Caps free quantity by what is already entered. With no box or loose quantity, free alone
		// is compared with box stock. With loose only, free plus loose is compared with loose
		// stock. With box only, free plus box is compared with box stock. When box and loose are
		// both positive, no branch checks free.
		dialogufreefield.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String freeqty_ = dialogufreefield.getText().toString();
				String qty_ = dialoguequantityfield.getText().toString();
				String loose_ = dialoguelooseQty.getText().toString();

				if(loose_.length()==0)
					loose_ = "0";

				if(qty_.length()==0)
					qty_ = "0";

				if(freeqty_.length() > 0) {
					if(Float.parseFloat(qty_)==0 && Float.parseFloat(loose_)==0) {// both qty and looseQty is zero
						if(Float.parseFloat(freeqty_) > stockcurrent) {
							Toast.makeText(getActivity(), "Current stock is "+stockcurrent, Toast.LENGTH_SHORT).show();
							// Drops the last typed character and writes the rest back with setText
							// then append, which re-runs this watcher on the shorter text. For
							// example, with stock 5 and no quantity, typing "25" leaves "2".
							freeqty_ = freeqty_.substring(0, freeqty_.length() - 1);
							dialogufreefield.setText("");
							dialogufreefield.append(freeqty_);
						}
					}
					else if(Float.parseFloat(qty_)==0 && Float.parseFloat(loose_)>0) {// if qty is zero and looseQty available
						if(Float.parseFloat(freeqty_)+Float.parseFloat(loose_) > looseStockCurrent) {
							Toast.makeText(getActivity(), "Current stock is "+stockcurrent, Toast.LENGTH_SHORT).show();
							freeqty_ = freeqty_.substring(0, freeqty_.length() - 1);
							dialogufreefield.setText("");
							dialogufreefield.append(freeqty_);
						}
					}
					else if(Float.parseFloat(qty_)>0 && Float.parseFloat(loose_)==0) { // if qty is available and looseQty is zero
						if(Float.parseFloat(freeqty_)+Float.parseFloat(qty_) > stockcurrent) {
							Toast.makeText(getActivity(), "Current stock is "+stockcurrent, Toast.LENGTH_SHORT).show();
							freeqty_ = freeqty_.substring(0, freeqty_.length() - 1);
							dialogufreefield.setText("");
							dialogufreefield.append(freeqty_);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Any positive box quantity disables loose entry and sets free and loose to "0". Clearing
		// it to zero only resets free. Either way any change here wipes free, so free must be
		// typed after the quantity.
		dialoguequantityfield.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String qty = dialoguequantityfield.getText().toString();

				if(qty.length()==0)
					qty = "0";

				if(Float.parseFloat(qty) > 0) {
					dialoguelooseQty.setEnabled(false);
					dialogufreefield.setText("0");
					dialoguelooseQty.setText("0");
                    // Box quantity over box stock loses its last character, so with stock 5,
                    // typing "12" becomes "1".
                    if(Float.parseFloat(qty) > stockcurrent) {
                        Toast.makeText(getActivity(), "Current stock is "+stockcurrent, Toast.LENGTH_SHORT).show();
                        qty = qty.substring(0, qty.length() - 1);
                        dialoguequantityfield.setText("");
                        dialoguequantityfield.append(qty);
                    }
				}
				else {
					dialogufreefield.setText("0");
					dialoguelooseQty.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});


		// Mirrors the quantity watcher for loose units. A positive loose quantity forces box
		// quantity to "0" and disables it, and zero re-enables it. The cap is looseStockCurrent,
		// although the message shows box stock.
		dialoguelooseQty.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String qty = dialoguelooseQty.getText().toString();

				if(qty.length()==0)
					qty = "0";

				if(Float.parseFloat(qty) > 0) {
					dialogufreefield.setText("0");
					// Writing "0" here fires the quantity watcher's zero branch. That keeps the
					// box field non-empty, which add requires even for loose-only lines.
					dialoguequantityfield.setText("0");
					dialoguequantityfield.setEnabled(false);
					if(Float.parseFloat(qty) > looseStockCurrent) {
						Toast.makeText(getActivity(), "Current stock is "+stockcurrent, Toast.LENGTH_SHORT).show();
						qty = qty.substring(0, qty.length() - 1);
						dialoguelooseQty.setText("");
						dialoguelooseQty.append(qty);
					}
				}
				else{
                    dialogufreefield.setText("0");
                    dialoguequantityfield.setEnabled(true);
                }
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		Button addtoCart 		= (Button) rootView.findViewById(R.id.cart_addtocart_btn);
		Button button_cancel 	= (Button) rootView.findViewById(R.id.cart_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes without calling the listener, so no Billing row changes.
				getDialog().dismiss();
			}
		});

		addtoCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String quantity = dialoguequantityfield.getText().toString().trim();
				String loosequantity = dialoguelooseQty.getText().toString().trim();
				String free = dialogufreefield.getText().toString().trim();
				String rates = dialoguerate.getText().toString().trim();
				if (free.length() == 0) {
					free = "0";
				}

				if (loosequantity.length() == 0) {
					loosequantity = "0";
				}

				// Only box quantity has no "0" default, so an empty box field blocks add. Rate "."
				// is rejected because it does not parse as a number.
				if(quantity.length() == 0){

					Toast.makeText(getContext(), "Quantity is empty", Toast.LENGTH_SHORT).show();

				}else if(rates.length()== 0 || rates.equals(".")){

                    Toast.makeText(getContext(), "Rate is empty", Toast.LENGTH_SHORT).show();

				}else if((Integer.parseInt(loosequantity)+Integer.parseInt(free)+Integer.parseInt(quantity)) == 0){

					Toast.makeText(getContext(), "Enter quantity you required", Toast.LENGTH_SHORT).show();

				}else {

					// The rate is stored with two decimals, for example "7.5" becomes "7.50".
					rates = decimal.format(Double.parseDouble(rates));

					ContentValues cv 	= new ContentValues();
					cv.put("prod_id", proCode);
					cv.put("prod_rate", rates);
					cv.put("prod_disc", proDiscount);
					cv.put("prod_name", proName);
					cv.put("prod_freeitems", free);
					// prod_stat "0" marks the rows that the stock query counts and that the update
					// selection matches. prod_orderid starts empty.
					cv.put("prod_stat", "0");
					cv.put("prod_orderid", "");
					cv.put("prod_unit", itemUnit);
					cv.put("prod_barcode", itemBarcode);

					String[] columns = new String[]{
							"prod_id",
							"prod_quantity",
							"prod_lqty",
							"prod_freeitems"
					};

					// An update changes only the row with this rowid, and only while it still has
					// this product and prod_stat "0".
					String selection = "prod_id=?" + " AND " + "prod_stat=?" +" AND " + "_id=?";
					String[] selectionArgs = {proCode, "0", Integer.toString(rowid)};




					SQLiteConnector dbhandlr = new SQLiteConnector(getActivity());
					SQLiteDatabase db = dbhandlr.getWritableDatabase();

					String query = "";
					// In edit mode the row being edited is left out of the sum, so its old values
					// are not counted alongside the new ones.
					if(edit == 1){
                        query = "SELECT * FROM Billing WHERE prod_id=? AND _id<>"+rowid+ " AND prod_stat='0'";
                    }else{
                        query = "SELECT * FROM Billing WHERE prod_id=? AND prod_stat='0'";
                    }

					Cursor cursor = db.rawQuery(query, new String[]{proCode});
					int count = cursor.getCount();

					double totalqty 		= 0;
					double totalLooseQty 	= 0;
					double totalFreeqty 	= 0;

					if (cursor != null && count != 0) {
						cursor.moveToFirst();

						do {

							// Reads columns by position from SELECT *, so indexes 3, 5 and 9
							// follow the Billing table's column order. Column 3 is taken as boxes
							// and multiplied by unit into loose units.
							double boxtolooseQty = Double.parseDouble(cursor.getString(3)) * Float.parseFloat(itemUnit);// converting box to loose_qty
							totalqty        += boxtolooseQty;
							totalLooseQty   += Double.parseDouble(cursor.getString(9));


							// Free counts as loose units on rows with a loose quantity, and as
							// boxes times unit otherwise. For example, with unit 12, a row of 2
							// boxes, 0 loose and 1 free adds 24 + 0 + 12 = 36.
							if(Double.parseDouble(cursor.getString(9)) >0) { // if loose is greater than zero then no changes will occur in freeqty

								totalFreeqty += (Double.parseDouble(cursor.getString(5)));

							}else{ // free is counted in boxes

								double boxtolooseFree = Double.parseDouble(cursor.getString(5)) * Float.parseFloat(itemUnit); // converting boxtoloose_qty
								totalFreeqty    += boxtolooseFree;
							}

						} while (cursor.moveToNext());
					}
					cursor.close();
					dbhandlr.close();

					// The new line is converted the same way. With the row above and unit 12,
					// adding 1 box gives 36 + 12 = 48, within a stock of 60, while adding 3 boxes
					// gives 72 and is refused.
					double currentqtyInLoose = Double.parseDouble(quantity) * Float.parseFloat(itemUnit);// converting currentqty in loose_qty

					totalqty += currentqtyInLoose;
					totalLooseQty += Float.parseFloat(loosequantity);

					if(Float.parseFloat(loosequantity) > 0) { // if loose is available than no changes will occur in freeqty
						totalFreeqty += (Float.parseFloat(free));
					}else{
						double boxtolooseFree = Double.parseDouble(free) * Float.parseFloat(itemUnit);// converting current_free in loose_qty
						totalFreeqty    += boxtolooseFree;
					}

					cv.put("prod_quantity", quantity);
					cv.put("prod_lqty", loosequantity);

					// Over stock, only the message is shown and nothing is written, but the
					// listener is still called and the dialog still closes.
					if((totalqty+totalLooseQty+totalFreeqty)>looseStockCurrent) {

						Toast.makeText(getActivity(), "Product already exist. Total quantity is greater than current stock ", Toast.LENGTH_LONG).show();

					} else {

						// edit 1 updates the row matched by the selection; otherwise a new row is
						// inserted through the same URI.
						if(edit == 1) {

							getActivity().getContentResolver().update(LocalDbProvider.BILLING_URI, cv, selection, selectionArgs);

						} else {

							getActivity().getContentResolver().insert(LocalDbProvider.BILLING_URI, cv);

						}
					}
					// The dialog closes once past the quantity and rate checks; their messages leave it open.
					mListener.onClickListener("1");
					dismiss();
				}


			}
		});


		// The title is set on each view creation, after the dialog exists.
		getDialog().setTitle("Quantity");
		return rootView;
	}

}
