// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: holds the outgoing
// SoapObject and the dotNet flag (children written in the body element's namespace).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	/** Set by MarshalBase64.register. */
	public boolean base64Binary;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
