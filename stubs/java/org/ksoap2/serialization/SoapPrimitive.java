// Stand-in of ksoap2-android's SOAP client: a reply element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String text;

    public SoapPrimitive(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
