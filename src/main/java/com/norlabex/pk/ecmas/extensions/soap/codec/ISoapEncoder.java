/*
 * Builds SOAP responses from script values, either for a whole process with its result array or
 * for a single handled request, and builds faults that carry a fault code and a fault string.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.pk.ecmas.extensions.soap.SoapResult;

public interface ISoapEncoder
{
	public SoapResult createSOAPResult(ProcessDefinition process,
			ESValue[] results, String namespaceURI, String faultCode)
			throws EcmaScriptException, SoapCodecException;

	public SoapResult createSOAPResult(ISoapRequest request, ESValue result,
			String faultCode) throws EcmaScriptException, SoapCodecException;

	public SoapResult createSOAPFault(ProcessDefinition process,
			ESValue[] results, String faultCode, String faultString)
			throws EcmaScriptException, SoapCodecException;

}
