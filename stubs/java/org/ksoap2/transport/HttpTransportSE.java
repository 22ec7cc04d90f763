// Stand-in of ksoap2-android's SOAP client: POSTs the envelope's SOAP 1.1 request over HttpURLConnection
// and hands the reply (also the Fault of an HTTP 500) back to the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private static final int DEFAULT_TIMEOUT = 20000;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    /** timeout in ms for connect and read; 0 = none. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
            int code = c.getResponseCode();
            // Any status below 400 is read as a reply, and a failing status other than 500 gives a
            // plain IOException; ksoap2-android reads only 200, 202 and a 500 Fault, and throws
            // HttpResponseException.
            InputStream in = code == 500 ? c.getErrorStream() : code < 400 ? c.getInputStream() : null;
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + code);
            }
            try (InputStream reply = in) {
                envelope.readResponse(reply);
            }
        } finally {
            c.disconnect();
        }
    }
}
