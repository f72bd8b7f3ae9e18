/*
 * Stand-in for the ksoap2 library: writes the request SoapObject as a SOAP 1.1 envelope and reads
 * the reply's body back into a SoapObject (or a SoapFault).
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Never read in this stub, whereas ksoap2 uses dotNet when it writes and reads the body.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header/><v:Body>")
                .append('<').append(body.getName()).append(" xmlns=\"").append(body.getNamespace()).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            Object value = body.getProperty(i);
            String name = body.getPropertyName(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\"/>");
            } else {
                // Only an Integer is typed d:int here; a Long or Boolean goes out as d:string,
                // where ksoap2 marks it d:long or d:boolean.
                String type = value instanceof Integer ? "d:int" : "d:string";
                sb.append('<').append(name).append(" i:type=\"").append(type).append("\">")
                        .append(escape(String.valueOf(value))).append("</").append(name).append('>');
            }
        }
        return sb.append("</").append(body.getName()).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
                parser.nextTag();
                Object body = readValue(parser);
                if (parser.getName().equals("Fault"))
                    bodyIn = new SoapFault(String.valueOf(((SoapObject) body).getProperty("faultstring")));
                else
                    bodyIn = body;
                return;
            }
        }
    }

    /**
     * Reads the element the parser stands on: its text, a SoapObject of its child elements, or
     * an empty "anyType" SoapObject. Leaves the parser on its end tag.
     */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        String namespace = parser.getNamespace();
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, name);
                String child = parser.getName();
                object.addProperty(child, readValue(parser));
            }
        }
        if (object != null)
            return object;
        // Element text comes back as a plain String, where ksoap2 gives a SoapPrimitive for such a
        // value.
        return text.length() == 0 ? new SoapObject(namespace, "anyType") : text.toString();
    }
}
