package com.norlabex.common.client.soap;

/**
 * The reply to a SOAP request: an envelope holding the body contents, or a fault holding the error
 * and the fault actor.
 */
public class SoapMessageResponse extends SapMessageResponse
{
	private static final long serialVersionUID = 1L;

	private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soapenv:Body>\n";

	private static final String ENVELOPE_END = "\n</soapenv:Body>\n</soapenv:Envelope>\n";

	public String getResult()
	{
		return ENVELOPE_START + bodyContents + ENVELOPE_END;
	}

	public String getErrorString()
	{
		if (errorString == null)
		{
			return null;
		}
		return ENVELOPE_START + "<soapenv:Fault>\n<faultcode>soapenv:" + ("CLIENT".equalsIgnoreCase(faultActor) ? "Client" : "Server")
			+ "</faultcode>\n<faultstring>" + escape(errorString) + "</faultstring>\n<faultactor>" + escape(faultActor == null ? "" : faultActor)
			+ "</faultactor>\n</soapenv:Fault>" + ENVELOPE_END;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
