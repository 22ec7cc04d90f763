// Stand-in of ksoap2-android's SOAP client: writes the output SoapObject as a SOAP 1.1 request and parses the
// reply body into SoapObject / SoapPrimitive trees (element with children -> SoapObject "anyType",
// text -> SoapPrimitive, empty -> SoapObject "anyType{}"); attributes are ignored.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Set by callers; the request is always written the .NET way. */
    public boolean dotNet;

    private Object bodyOut;
    private SoapObject bodyIn; // the parsed <XxxResponse> element

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The single child of the response element, or null if it has none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null || bodyIn.getPropertyCount() == 0) {
            return null;
        }
        // With several children only the first is returned, where ksoap2 returns all of them
        // together.
        return bodyIn.getProperty(0);
    }

    @Override
    public String writeRequest() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV)
                .append("\"><soap:Body>");
        SoapObject out = (SoapObject) bodyOut;
        if (out != null) {
            x.append('<').append(out.name).append(" xmlns=\"").append(escape(out.namespace)).append("\">");
            for (int i = 0; i < out.names.size(); i++) {
                String n = out.names.get(i);
                Object v = out.values.get(i);
                x.append('<').append(n).append('>');
                if (v != null) {
                    x.append(escape(String.valueOf(v)));
                }
                x.append("</").append(n).append('>');
            }
            x.append("</").append(out.name).append('>');
        }
        return x.append("</soap:Body></soap:Envelope>").toString();
    }

    @Override
    public void readResponse(InputStream in) throws IOException, XmlPullParserException {
        bodyIn = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        // skip to soap:Body
        int ev = p.next();
        while (!(ev == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace()))) {
            if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
            ev = p.next();
        }
        // first element inside the Body
        do {
            ev = p.next();
        } while (ev != XmlPullParser.START_TAG && ev != XmlPullParser.END_TAG && ev != XmlPullParser.END_DOCUMENT);
        if (ev != XmlPullParser.START_TAG) {
            return; // empty Body: no response
        }
        boolean fault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
        Object element = readElement(p);
        SoapObject obj = element instanceof SoapObject ? (SoapObject) element : new SoapObject("", "anyType");
        // A Fault is thrown here, while the reply is read, where ksoap2 keeps it as the body and
        // throws it from getResponse(), which in this stub never throws.
        if (fault) {
            throw new SoapFault(obj.getPropertySafelyAsString("faultstring"));
        }
        bodyIn = obj;
    }

    /** Reads the element at the current START_TAG up to its END_TAG. */
    private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject obj = new SoapObject("", "anyType");
        StringBuilder text = new StringBuilder();
        while (true) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) {
                String name = p.getName();
                obj.addProperty(name, readElement(p));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                break;
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the reply");
            }
        }
        if (obj.getPropertyCount() == 0 && text.toString().trim().length() > 0) {
            return new SoapPrimitive(text.toString());
        }
        return obj;
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
