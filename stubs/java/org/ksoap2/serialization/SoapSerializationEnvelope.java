// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2): the envelope with the .NET switch and getResponse().
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected boolean qualifiedProperties() {
		return dotNet;
	}

	/** The first property of the reply element, or null; a SOAP Fault reply is thrown as an IOException. */
	public Object getResponse() throws IOException {
		SoapObject body = (SoapObject) bodyIn;
		if (body == null) {
			return null;
		}
		if ("Fault".equals(body.getName())) {
			String msg = body.getPropertyCount() > 0 ? body.toString() : "SOAP Fault";
			for (int i = 0; i < body.getPropertyCount(); i++) {
				if ("faultstring".equals(body.getPropertyName(i))) {
					msg = String.valueOf(body.getProperty(i));
				}
			}
			throw new IOException("SOAP Fault: " + msg);
		}
		return body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}
}
