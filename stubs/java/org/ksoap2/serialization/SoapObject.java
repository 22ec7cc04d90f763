// Stand-in of ksoap2-android's SOAP client: a request (namespace + method name + ordered parameters)
// or a parsed reply element with child elements (name "anyType"; an empty element has no properties).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public SoapObject addProperty(PropertyInfo info) {
        return addProperty(info.name, info.value);
    }

    public Object getProperty(int index) {
        if (index < 0 || index >= values.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values.get(index);
    }

    /** The first property with this name. */
    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(i);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    public String getPropertySafelyAsString(String name) {
        int i = names.indexOf(name);
        // A property whose value is null gives the text "null" here, where ksoap2 gives an empty
        // string.
        return i < 0 ? "" : String.valueOf(values.get(i));
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            s.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return s.append('}').toString();
    }
}
