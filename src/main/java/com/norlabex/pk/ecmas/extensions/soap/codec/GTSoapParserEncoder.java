/*
 * Encodes process or procedure results into SOAP response bodies through a GtSOAPParser, which
 * turns object values into an inline part and a referenced part. Each createSOAPResult loads the
 * response message definition into the inherited responseSoapMessageDefn, encodes each non-null
 * result and builds the body with createResponseBody. Object values go through
 * getXSIForObjectField, which collects their referenced elements in a buffer. appendEncodedResults
 * then adds that buffer after the encoded results, so referenced elements follow the values that
 * point to them.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import FESI.Data.ESNull;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.GtSOAPParser;
import com.norlabex.pk.ecmas.extensions.soap.SoapResult;
import com.norlabex.pk.ecmas.extensions.soap.SoapSerialisedObject;

public class GTSoapParserEncoder extends SoapEncoder
{

	private final GtSOAPParser gtSoapParser;

	/**
	 * True only until the first object is serialised; every later object from this encoder passes
	 * false, so the parser keeps its reference state between objects.
	 */
	private boolean reset = true;

	/**
	 * Grows with every serialised object and is not cleared in this class, so it holds the
	 * references of all objects this encoder has encoded.
	 */
	private final StringBuffer referencedElements;

	/**
	 * @param eval
	 * @param eFD
	 */
	public GTSoapParserEncoder(GtEvaluator eval, int eFD)
	{
		super(eval, eFD);
		gtSoapParser = new GtSOAPParser(eval);
		referencedElements = new StringBuffer();
	}

	/**
	 * Encodes the non-null results of a process into a response body
	 * named after the process.
	 */
	public SoapResult createSOAPResult(ProcessDefinition process,
			ESValue[] results, String namespaceURI) throws SoapCodecException
	{
		SoapResult sr = new SoapResult();
		responseSoapMessageDefn = SoapUtil.getWebServiceResponseMessage(
				evaluator, process.getName());
		FieldDefinition[] fields = responseSoapMessageDefn
				.getInstanceFields().getFields();
		StringBuffer encodedResults = new StringBuffer();
		if (fields != null && results != null)
		{
			// Loops over the response message fields, so results needs at least as many entries as
			// there are fields; field i takes process result i, whose index picks the example
			// value among the process fields.
			for (int i = 0; i < fields.length; i++)
			{
				FieldDefinition exampleValue = process.getInstanceFields()
						.getField(process.getResult(i).getIndex());
				ESValue result = results[i];
				// Null and ESNull results add no element to the body.
				if (result != null && result != ESNull.theNull)
				{
					encodedResults
							.append(getXSIForValue(exampleValue, result));
				}
			}
		}
		sr
				.setSoapResult(createResponseBody(process.getName(),
						encodedResults.toString(), namespaceURI));
		return sr;

	}

	/**
	 * Encodes the result of the procedure handling the request.
	 */
	public SoapResult createSOAPResult(ISoapRequest request, ESValue result)
			throws SoapCodecException
	{
		Procedure procedure = (Procedure) request.getHandler();
		responseSoapMessageDefn = SoapUtil.getWebServiceResponseMessage(
				evaluator, request.getOperationName());
		SoapResult sr = new SoapResult();
		// Stays null when the procedure has no result type or the result is null, and is passed to
		// createResponseBody as null.
		String encodedResult = null;
		if (procedure.getResultType() != null && result != ESNull.theNull
				&& result != null)
		{
			FieldDefinition exampleValue = procedure.getResultType()
					.getExampleValue();
			encodedResult = getXSIForValue(exampleValue, result);
		}

		String operationName = getResponseElementName(request
				.getOperationName());
		sr.setSoapResult(createResponseBody(operationName, encodedResult,
				request.getNamespaceURI()));
		return sr;
	}

	/**
	 * Serialises the object and collects its referenced elements, which are
	 * appended after the encoded results.
	 */
	protected String getXSIForObjectField(FieldDefinition exampleValue,
			ESValue result) throws Exception
	{
		SoapSerialisedObject sso = gtSoapParser.toSoap(result, exampleValue
				.getName(), reset);
		reset = false;
		referencedElements.append(sso.getHref());
		return sso.getObject();
	}

	/**
	 * @param buffer
	 * @param encodedResults
	 */
	protected void appendEncodedResults(StringBuffer buffer,
			String encodedResults)
	{
		super.appendEncodedResults(buffer, encodedResults);
		buffer.append(referencedElements);
	}

}
