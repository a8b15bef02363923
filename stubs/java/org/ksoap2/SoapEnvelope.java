// Stand-in for ksoap2's SoapEnvelope (org.ksoap2): writes a SOAP 1.1 request for bodyOut and reads the reply into bodyIn.
package org.ksoap2;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Properties of the method element are qualified by its namespace (.NET style) or not. */
	protected boolean qualifiedProperties() {
		return false;
	}

	/** The request document for bodyOut (a SoapObject). */
	public byte[] createRequest() throws IOException {
		SoapObject call = (SoapObject) bodyOut;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer s = Xml.newSerializer();
		s.setOutput(out, "UTF-8");
		s.startDocument("UTF-8", null);
		s.setPrefix("i", XSI);
		s.setPrefix("d", XSD);
		s.setPrefix("v", ENV);
		s.startTag(ENV, "Envelope");
		s.startTag(ENV, "Header").endTag(ENV, "Header");
		s.startTag(ENV, "Body");
		boolean qualified = qualifiedProperties();
		s.setPrefix(qualified ? "" : "n0", call.getNamespace());
		s.startTag(call.getNamespace(), call.getName());
		String propNs = qualified ? call.getNamespace() : "";
		for (int i = 0; i < call.getPropertyCount(); i++) {
			Object value = call.getProperty(i);
			s.startTag(propNs, call.getPropertyName(i));
			if (value == null) {
				s.attribute(XSI, "nil", "true");
			} else {
				if (value instanceof String) {
					s.attribute(XSI, "type", "d:string");
				}
				s.text(value.toString());
			}
			s.endTag(propNs, call.getPropertyName(i));
		}
		s.endTag(call.getNamespace(), call.getName());
		s.endTag(ENV, "Body");
		s.endTag(ENV, "Envelope");
		s.endDocument();
		return out.toByteArray();
	}

	/** Reads a reply envelope: bodyIn becomes the first element of its Body (a Fault too). */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		int ev;
		while ((ev = p.next()) != XmlPullParser.END_DOCUMENT) {
			if (ev == XmlPullParser.START_TAG && p.getName().equals("Body")) {
				while ((ev = p.next()) != XmlPullParser.START_TAG) {
					if (ev == XmlPullParser.END_TAG || ev == XmlPullParser.END_DOCUMENT) {
						throw new XmlPullParserException("empty SOAP Body");
					}
				}
				SoapObject body = new SoapObject(p.getNamespace(), p.getName());
				readChildren(p, body);
				bodyIn = body;
				return;
			}
		}
		throw new XmlPullParserException("no SOAP Body in the reply");
	}

	/** Adds each child element of the current one to obj: text, or a SoapObject when it has elements. */
	private static String readChildren(XmlPullParser p, SoapObject obj) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
				String name = p.getName();
				SoapObject child = new SoapObject(p.getNamespace(), name);
				String childText = readChildren(p, child);
				obj.addProperty(name, nil ? null : child.getPropertyCount() > 0 ? child : childText);
			} else if (ev == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (ev == XmlPullParser.END_TAG) {
				return text.toString();
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the SOAP reply");
			}
		}
	}
}
