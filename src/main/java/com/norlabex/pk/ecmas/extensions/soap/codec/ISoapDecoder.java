/*
 * Decodes an incoming SOAP event in two steps: parseRequest builds the request, then
 * parseArguments turns that request into script argument values.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.pk.ecmas.common.ISoapEvent;

public interface ISoapDecoder
{
	public ISoapRequest parseRequest(SOAPProcess soapProcess,
			ISoapEvent soapEvent) throws SoapCodecException;

	public ESValue[] parseArguments(ISoapRequest request)
			throws EcmaScriptException, SoapCodecException;

}
