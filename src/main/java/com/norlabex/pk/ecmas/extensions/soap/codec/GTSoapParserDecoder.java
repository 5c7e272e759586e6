package com.norlabex.pk.ecmas.extensions.soap.codec;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.GtSOAPParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Object-typed arguments are decoded with GtSOAPParser. The reset flag lets the first object of a
 * request start fresh while later ones share multi-reference state.
 */
public class GTSoapParserDecoder extends SoapDecoder
{

	private final GtSOAPParser gtSoapParser;
	private boolean reset;

	/**
	 * Constructor
	 * 
	 * @param eval
	 *            The GT-Object evaluator
	 * @param typeDef
	 *            The type Definition
	 * @param soapPrototype
	 *            The required SoapPrototype, containing ProcessPrototype etc
	 */
	public GTSoapParserDecoder(boolean reset, GtEvaluator eval,
			TypeDefinition typeDef, IEventTranslator soapPrototype)
	{
		super(eval, typeDef, soapPrototype);
		gtSoapParser = new GtSOAPParser(eval);
		this.reset = reset;
	}

	public ESValue[] parseArguments(ISoapRequest request)
			throws EcmaScriptException, SoapCodecException
	{
		// for parsing multiple references
		reset = true;
		return super.parseArguments(request);
	}

	protected ESValue getObjectFieldValue(ISoapRequest request,
			FieldDefinition param, Node n) throws EcmaScriptException
	{
		String typeName = ((ObjectField) param).getTypeDefinition().getName();
		Element el = (Element) n;
		Element parent = (Element) n.getParentNode();
		ESValue res = ESNull.theNull;
		try
		{
			// Any failure is reported to the caller as an EcmaScriptException.
			res = gtSoapParser.fromSoap(typeName, el, parent, soapPrototype,
					reset);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new EcmaScriptException("Cannot decode argument of type "
					+ typeName + ": " + e);
		}
		// Cleared after the first object, so later object fields of the same request reuse the
		// parser's reference state.
		reset = false;
		return res;
	}
}
