package com.projects.kluster.liveordercnc.util;

import android.util.Log;

import com.projects.kluster.liveordercnc.model.CustomerModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CustomSoapRequest {

    /**
     * Read once at class load from a system property, with a fallback; it includes the scheme and
     * is used only by sendSignupRequest.
     */
    public static final String URL = System.getProperty("liveorder.soap.url", "https://203.0.113.10/MORDER/webservice.asmx");

    /**
     * The SOAP action for each call is this namespace followed by the method name.
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String GET_CUSTOMERS = "Get_CUSWTABDS";
    public static final String STOCK_REQUEST = "fvGetSTOCKREQUEST";
    public static final String STOCK_REQUESTS = "Get_PRODUCTSnew";
    public static final String UploadOrder = "UploadOrder";
    public static final String GET_OUTSTANDINGS = "Get_OUTWTABDS";
    public static final String REGISTER_EXECUTIVES = "Register_Executives";

    /**
     * Mode 1 sends Rep, Cs, Wusr and Wpwd and ignores store; any other mode sends Wusr, Wpwd, Cs
     * and Location and ignores exeid. Returns property 0 of the reply's property 1, or null on
     * failure.
     */
    public static SoapObject sentAsyncRequest(String store, String Reg_URL, String Method, int mode, String exeid, String connstr, String user,
                                              String pass) {
        SoapObject request = new SoapObject(NAMESPACE, Method);
        if (mode == 1) {
            request.addProperty("Rep", exeid);
            request.addProperty("Cs", connstr);
            request.addProperty("Wusr", user);
            request.addProperty("Wpwd", pass);
        } else {
            request.addProperty("Wusr", user);
            request.addProperty("Wpwd", pass);
            request.addProperty("Cs", connstr);
            request.addProperty("Location", store);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Makes ksoap2 encode the parameters the way .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://" + Reg_URL);
        try {
            androidHttpTransport.call(NAMESPACE + Method, envelope);
            // A reply of another shape makes these casts or getProperty calls throw runtime
            // exceptions, which the catch below turns into a null result.
            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject table = (SoapObject) response.getProperty(1);
            return (SoapObject) table.getProperty(0);
        } catch (IOException | XmlPullParserException | RuntimeException e1) {
            Log.e("exception ", e1.getMessage());
        }

        return null;
    }

    /**
     * Only mode 1 adds a parameter, a String-typed Rep; other modes send none. The reply must be a
     * primitive holding XML text, converted to JSON with org.json's XML class.
     */
    public static JSONObject sentPrimitiveRequest(String Reg_URL, String Method, int mode, String exeid) {
        SoapObject request = new SoapObject(NAMESPACE, Method);
        if (mode == 1) {
            PropertyInfo fromProp = new PropertyInfo();
            fromProp.setName("Rep");
            fromProp.setValue(exeid);
            fromProp.setType(String.class);
            request.addProperty(fromProp);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://" + Reg_URL);
        try {
            androidHttpTransport.call(NAMESPACE + Method, envelope);
            // A reply that is not a primitive throws ClassCastException, which is outside the
            // catch list and reaches the caller.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            String webResponse = response.toString();
            return XML.toJSONObject(webResponse);
        } catch (IOException | XmlPullParserException | JSONException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the code and store with credentials and returns the first row of the result table, or
     * null when the table is empty or the call fails.
     */
    public static SoapObject sentStockRequest(String Reg_URL, String Method, String code, String connStr, String user, String pass, String store) {
        SoapObject request = new SoapObject(NAMESPACE, Method);
        request.addProperty("sCode", code);
        request.addProperty("Wusr", user);
        request.addProperty("Wpwd", pass);
        request.addProperty("Cs", connStr);
        request.addProperty("Location", store);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://" + Reg_URL);
        try {
            androidHttpTransport.call(NAMESPACE + Method, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject table = (SoapObject) response.getProperty(1);
            // ksoap2 prints a SoapObject with no content as "anyType{}", so this detects an empty
            // result before getProperty(0) would fail.
            if (table.toString().equals("anyType{}"))
                return null;
            SoapObject product = (SoapObject) table.getProperty(0);
            product.toString();
            return product;
        } catch (IOException | XmlPullParserException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * Serializes the JSON object to XML text, sends it as Xmls with credentials and connection
     * string, and returns the reply text, or "" when a caught exception occurs.
     */
    public static String sendCustomRequest(String Reg_URL, String method, JSONObject json, String connStr, String user, String pass) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);
            String xml = XML.toString(json);
            request.addProperty("Xmls", xml);
            request.addProperty("Wusr", user);
            request.addProperty("Wpwd", pass);
            request.addProperty("Cs", connStr);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://" + Reg_URL);
            androidHttpTransport.call(NAMESPACE + method, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (JSONException | XmlPullParserException | IOException e1) {
            e1.printStackTrace();
        }

        return "";
    }

    /**
     * Reads each signup field from the JSON with getString, so a missing key throws JSONException
     * and the method returns null before any network call.
     */
    public static JSONObject sendSignupRequest(String method, JSONObject json) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);
            request.addProperty(AppConstants.SIGNUP_EXECUTIVES, json.getString(AppConstants.SIGNUP_EXECUTIVES));
            request.addProperty(AppConstants.SIGNUP_ADMIN, json.getString(AppConstants.SIGNUP_ADMIN));
            request.addProperty(AppConstants.SIGNUP_PWD, json.getString(AppConstants.SIGNUP_PWD));
            request.addProperty(AppConstants.SIGNUP_COMCOD, json.getString(AppConstants.SIGNUP_COMCOD));
            request.addProperty(AppConstants.SIGNUP_IMENO, json.getString(AppConstants.SIGNUP_IMENO));
            request.addProperty(AppConstants.SIGNUP_KTSUSER, json.getString(AppConstants.SIGNUP_KTSUSER));
            request.addProperty(AppConstants.SIGNUP_KTSPASS, json.getString(AppConstants.SIGNUP_KTSPASS));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Uses the fixed URL rather than an address from the caller.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(CustomSoapRequest.URL);
            androidHttpTransport.call(NAMESPACE + method, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            String webResponse = response.toString();
            return XML.toJSONObject(webResponse);
        } catch (JSONException | XmlPullParserException | IOException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * Walks pull-parser events: a Table start tag begins a new customer, child tags fill its
     * fields, and a Table end tag adds it to the list. Tag names are compared case-insensitively,
     * and parse or read errors stop the walk.
     */
    public static void parseXMLString(String xmlString) {
        ArrayList<CustomerModel> shopModel = new ArrayList<CustomerModel>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness, getName returns the local name without a prefix, so
            // prefixed tags still match.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();
            // Created before the loop so child tags that appear before any Table tag still have a
            // model to fill.
            CustomerModel mModel = new CustomerModel();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String startTag = xpp.getName();
                        if (startTag.equalsIgnoreCase("Table"))
                            mModel = new CustomerModel();
                        else if (startTag.equalsIgnoreCase("CUST_CODE"))
                            mModel.SHOP_CODE = xpp.nextText();
                        else if (startTag.equalsIgnoreCase("CUST_NAME"))
                            mModel.SHOP_NAME = xpp.nextText();
                        else if (startTag.equalsIgnoreCase("CUST_PLACE"))
                            mModel.SHOP_PLACE = xpp.nextText();
                        else if (startTag.equalsIgnoreCase("CUST_ADDRESS"))
                            mModel.SHOP_ADDRESS = xpp.nextText();
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xpp.getName();
                        // equalsIgnoreCase(null) returns false for any string, so this adds every
                        // Table whose SHOP_NAME was set; an unset name throws
                        // NullPointerException.
                        if (endTag.equalsIgnoreCase("Table")
                                && !mModel.SHOP_NAME.equalsIgnoreCase(null))
                            shopModel.add(mModel);
                        break;
                }
                // nextText leaves the parser on the child's end tag, so next() moves past it and
                // only Table end tags reach the END_TAG case.
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
}
