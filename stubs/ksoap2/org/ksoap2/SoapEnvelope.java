/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members the app calls.
 * A SOAP envelope: what is sent (bodyOut) and what came back (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;
    public String encodingStyle;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
