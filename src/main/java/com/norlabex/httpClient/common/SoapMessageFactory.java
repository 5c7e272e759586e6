/*
 * Builds a SOAP message from an HTTP request by pairing the SOAPAction header value with the
 * request body read as text. The body is read in full and decoded with the request's declared
 * character encoding, or with UTF-8 when none is declared. Read failures surface as an unchecked
 * exception.
 */
package com.norlabex.httpClient.common;

import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.SoapMessage;
import com.norlabex.common.util.IOUtils;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;

public class SoapMessageFactory {

    public static final String SOAP_ACTION_HEADER = "SOAPAction";

    public ISoapMessage extractSoapMessage(HttpServletRequest request)
    {
        // If the SOAPAction header is absent, getHeader returns null and the message gets a null
        // action.
        String soapAction = extractSoapAction(request);
        String soapEnvelope = extractSoapEnvelope(request);

        return new SoapMessage(soapAction, soapEnvelope);
    }

    private String extractSoapEnvelope(HttpServletRequest request)
    {
        try
        {
            // This consumes the request input stream, so later reads of the body find it already
            // drained.
            byte[] responseBytes = IOUtils.readEntireStream(request.getInputStream());
            String charset = request.getCharacterEncoding();
            // A null encoding and an empty encoding both take the UTF-8 fallback.
            if (null == charset || charset.isEmpty())
            {
                System.out.println("character Encoding not provided in request, using default charset of UTF-8");
                return new String(responseBytes, "UTF-8");
            }
            return new String(responseBytes, charset);
        } catch (IOException ioe)
        {
            // An unknown charset name raises UnsupportedEncodingException, an IOException, so it
            // also ends here. The failure is then passed on to the caller.
            System.err.println("!!! Error while reading server response !!!");
            throw new UncheckedIOException("Error while reading SOAP request body", ioe);
        }
    }

    private String extractSoapAction(HttpServletRequest request)
    {
        return request.getHeader(SOAP_ACTION_HEADER);
    }

}
