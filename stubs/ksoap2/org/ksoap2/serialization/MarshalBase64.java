// Stand-in for ksoap2's org.ksoap2.serialization.MarshalBase64: registered on an envelope, it has
// HttpTransportSE read base64Binary values of the answer as byte[]; unregistered, they stay text.
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64Binary = true;
	}
}
