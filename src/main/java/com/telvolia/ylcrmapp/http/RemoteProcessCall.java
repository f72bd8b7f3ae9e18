/*
 * Describes one SOAP call: its endpoint URL, operation name and named arguments.
 */
package com.telvolia.ylcrmapp.http;

import java.util.Map;

public class RemoteProcessCall {
    public String REMOTE;
    public String Method;
    public Map<String, Object> Params;
}
