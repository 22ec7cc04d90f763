// Stand-in of ksoap2-android's SOAP client: base of the envelope that HttpTransportSE sends and fills in.
// writeRequest/readResponse are this stand-in's own link between envelope and transport.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    /** Set by callers; this client does not write it. */
    public String encodingStyle;

    /** version: VER11; only SOAP 1.1 is spoken. */
    public SoapEnvelope(int version) {
    }

    /** The request as a SOAP 1.1 envelope document. */
    public abstract String writeRequest();

    /** Reads a reply envelope; throws SoapFault if it carries a Fault. */
    public abstract void readResponse(InputStream in) throws IOException, XmlPullParserException;
}
