/*
 * Fetches the current customer's outstanding bills from a SOAP service and lists them with a
 * total. onCreate reads the host and connection strings from shared preferences, formats today as
 * yyyy-MM-dd and starts GetOutstanding. That task shows a blocking progress dialog and calls the
 * service on a worker thread. It then parses the XML reply on the UI thread into OutstandingModel
 * rows, and calculateDaysBetween gives each row its age in days. The customer code is read from
 * BillingActivity's static cuscodePass, so it must be set before this screen opens.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.basegrid;
import com.projects.kluster.liveordercnc.model.OutstandingModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OutStandingsActivity extends AppCompatActivity {

    private static String  SOAP_ACTION   ="http://tempuri.org/GetCusOutStanding",
                           METHOD_NAME  ="GetCusOutStanding",NAMESPACE ="http://tempuri.org/",
                           URL;
    private ListView out_list_view;
    private TextView outstandTotalView;
    private SharedPreferences preference;
    /**
     * execode and repcodepass both hold the registered executive code. connStrAccounts is the one
     * sent to the service. currentDt is today as yyyy-MM-dd; it is both the query's end date and
     * the end point of every bill's age.
     */
    String execode,repcodepass,store_id, connStr,connStrAccounts,currentDt;
    private double totalamt=0.0;
    /**
     * Filled one row per bill in onPostExecute and then handed to the list adapter.
     */
    ArrayList<OutstandingModel> bills = new ArrayList<OutstandingModel>();
    ProgressDialog pDialog;
    /**
     * Each element with this tag in the reply is one outstanding bill.
     */
    static final String KEY_ITEM = "Table"; // parent node
    static final String KEY_NAME = "ITEM_NAME";
    String ktpass,ktuser;
    /**
     * Always two decimals, e.g. 1234.5 becomes "1234.50" and 7 becomes "7.00".
     */
    private DecimalFormat decimal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_standings);
        getSupportActionBar().setTitle("Outstandings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        out_list_view =  (ListView) findViewById(R.id.outstandinglist_view);
        outstandTotalView =(TextView) findViewById(R.id.totalViewText);
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        store_id = (preference.getString("exe_store", ""));
        URL = "https://"+preference.getString("URL","");
        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("LIVE_CONN_STR_", "");
        connStrAccounts = preference.getString("MONTH_CONN_STR_", "");
        execode = preference.getString("registerd_executive", "0");

        LocalDate currentDate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        currentDt = currentDate.format(formatter);
        bills = new ArrayList<OutstandingModel>();

        ktuser = "YOUR_SERVICE_USER";
        ktpass = "YOUR_SERVICE_PASSWORD";

        decimal = new DecimalFormat("0.00");
        // The task reads every field set above, so it must be started last.
        new GetOutstanding().execute();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes this screen instead of navigating to a declared parent.
        if (id == android.R.id.home)
        {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Parses both yyyy-MM-dd strings in the default time zone and converts the millisecond
     * difference to whole days, truncating. For example, a start ten days before the end gives
     * "10", and a later start gives a negative count. If either string fails to parse, the error
     * is printed and "0" is returned.
     */
    public String calculateDaysBetween(String dateFrom, String dateTo) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long daysBetween=0;

        Log.e("dates",dateFrom+" "+dateTo);
        try {
            Date startDate = sdf.parse(dateFrom);
            Date endDate = sdf.parse(dateTo);

            Log.e("dates",startDate.toString()+" "+endDate.toString());
            long diff = endDate.getTime() - startDate.getTime();
            daysBetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        return String.valueOf(daysBetween);
    }


    /**
     * Runs the service call once: onPreExecute and onPostExecute on the UI thread, doInBackground
     * on a worker.
     */
    private class GetOutstanding extends AsyncTask<Void,Void,String> {
        String result="";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OutStandingsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            // Not cancelable, so the screen is blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }
        @Override
        protected String doInBackground(Void... voids) {
            System.out.println("In DoIn Background...outs");

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("dateTo", currentDt );
                request.addProperty("brCode", "");
                request.addProperty("cusCode", BillingActivity.cuscodePass);
                request.addProperty("sConnStr", connStrAccounts);
                request.addProperty("WUsr", ktuser);
                request.addProperty("Wpwd", ktpass);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                // Makes ksoap2 namespace-qualify the parameters in the way ASP.NET services
                // expect.
                envelope.dotNet = true;
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The response text is an XML document string. When the service returns nothing it
                // is "anyType{}".
                result = envelope.getResponse().toString();
                Log.e("result", "a" + result);
            } catch (Exception e) {
                // Any transport, SOAP or null failure collapses to "", which onPostExecute reports
                // as no data.
                result="";
            }


            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            try
            {
                // "anyType{}" is how ksoap2 renders an empty result, so it is treated like "".
                if(!result.equals("") && !result.equals("anyType{}"))
                {
                    XMLparser parser = new XMLparser();
                    Document doc = parser.getDomElement(result); // getting DOM element
                    NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                    double outTotal=0;

                    if(nl.getLength()>0){

                        for (int i = 0; i < nl.getLength(); i++)
                        {
                            OutstandingModel model = new OutstandingModel();
                            Element e = (Element) nl.item(i);
                            model.setBillno(parser.getValue(e, "BillNo"));
                            // BDate carries a time after "T". Only the date part is kept, so it
                            // matches currentDt's yyyy-MM-dd format for the day count.
                            model.setBillDate(parser.getValue(e, "BDate").split("T")[0]);

                            String days= calculateDaysBetween(parser.getValue(e, "BDate").split("T")[0],currentDt);

                            model.setDays(days);
                            // LE_AMT is shown as the bill amount and Amount as the balance. Only
                            // Amount goes into the total.
                            model.setAmount(decimal.format(Double.parseDouble(parser.getValue(e, "LE_AMT"))));
                            model.setBalance(decimal.format(Double.parseDouble(parser.getValue(e, "Amount"))));

                            bills.add(model);

                            // Sums the unrounded Amount values, so the total is formatted once
                            // rather than built from rounded rows.
                            outTotal=outTotal+Double.parseDouble(parser.getValue(e, "Amount"));
                        }
                        outstandTotalView.setText(decimal.format(outTotal));
                        out_list_view.setAdapter(new basegrid(OutStandingsActivity.this,bills));
                    }
                    else
                    {
                        Toast.makeText(OutStandingsActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                }
                else
                {
                    Toast.makeText(OutStandingsActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception e)
            {
                // A missing tag or non-numeric amount in the reply also lands here, and is
                // reported as a network error.
                Toast.makeText(OutStandingsActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, including after the catch.
            pDialog.dismiss();
        }
    }
}
