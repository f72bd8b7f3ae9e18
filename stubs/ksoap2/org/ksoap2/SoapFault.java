/*
 * Stand-in for the ksoap2 library: a soap:Fault reply, with its faultstring as the message.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    /**
     * The faultstring is kept only as the exception message, while ksoap2's SoapFault also holds
     * it in a public faultstring field.
     */
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
