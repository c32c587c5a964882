/*
 * SOAP client built on ksoap2. A caller sets the operation name and the argument array, then calls
 * one of the two methods with the service URL. Each call wraps the arguments as arg0, arg1, … in
 * an object in targetNamespace, sends a SOAP 1.0 envelope with a 60 s timeout and the namespace
 * plus operation as the action, and returns the first property of the reply: as a string, or as a
 * byte array when the base64 marshaller is registered. Exceptions are printed and rethrown.
 */
package com.tellerio.yizhengtong.net;

import android.util.Log;

import java.net.MalformedURLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Web_Service访问工具类
 * 
 *
 */
public class WebService {
	/**
	 * Used both as the request object namespace and as the prefix of the SOAP action.
	 */
	public static final String targetNamespace = "192.168.2.33:8080/yzt/user/";
	private String oper_name = "";
	/**
	 * Defaults to an empty array, which means no arguments; a null set through setProperty also
	 * skips the loop.
	 */
	private Object[] property = new String[] {};

	/**
	 * 返回 String类型
	 * 
	 * @param serverURL
	 * @return
	 */
	public String towebs(String serverURL) throws MalformedURLException,
			Exception {

		SoapObject result = null;
		try {

			SoapObject rpc = new SoapObject(targetNamespace, oper_name);
			if (property != null) {

				for (int i = 0; i < property.length; i++) {
					// Arguments are named by position, so {"a","b"} becomes arg0="a" and arg1="b".
					rpc.addProperty("arg" + i, property[i]);
				}
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);

			envelope.bodyOut = rpc;
			// With dotNet true, ksoap2 writes the body in the form .NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			HttpTransportSE ht = new HttpTransportSE(serverURL, 60000);
			ht.debug = true;
			// call sends the envelope and fills envelope.bodyIn with the parsed reply.
			ht.call(targetNamespace+oper_name, envelope);
			Log.d("hujun", "url-->"+targetNamespace+oper_name);
			result = (SoapObject) envelope.bodyIn;

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;

		}
		// Returns the text of the reply's first property.
		return result.getProperty(0).toString();

	}

	/**
	 * 返回 bytes类型
	 * 
	 * @param serverURL
	 * @return
	 */
	public byte[] towebsImg(String serverURL) throws MalformedURLException,
			Exception {

		SoapObject result = null;

		try {

			SoapObject rpc = new SoapObject(targetNamespace, oper_name);
			if (property != null) {

				for (int i = 0; i < property.length; i++) {
					rpc.addProperty("arg" + i, property[i]);
				}

			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			// Registering MarshalBase64 lets a base64Binary reply decode to byte[], which the cast
			// on return relies on.
			new MarshalBase64().register(envelope);

			HttpTransportSE ht = new HttpTransportSE(serverURL, 60000);
			ht.debug = true;
			ht.call(targetNamespace + oper_name, envelope);

			result = (SoapObject) envelope.bodyIn;

		} catch (Exception ex) {

			ex.printStackTrace();
			throw ex;

		}

		return (byte[]) result.getProperty(0);

	}

	public String getOper_name() {
		return oper_name;
	}

	/**
	 * State is held on the instance, so every call uses the most recently set operation and
	 * arguments.
	 */
	public void setOper_name(String oper_name) {
		this.oper_name = oper_name;
	}

	public Object[] getProperty() {
		return property;
	}

	public void setProperty(Object[] property) {
		this.property = property;
	}

}
