// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (the library is not served anywhere reachable):
// the version constant and the two body slots that HttpTransportSE fills and reads.
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.0/1.1 envelope namespace, the only version this stand-in speaks. */
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The answer's body element, set by the transport. */
	public Object bodyIn;
	/** The request's body element. */
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
