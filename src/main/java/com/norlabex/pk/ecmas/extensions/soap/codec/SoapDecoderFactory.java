/*
 * Chooses the decoder for a SOAP process. The backwards-compatibility setting takes precedence and
 * yields GTSoapParserDecoder; otherwise SOAP style 0 gets the document/literal decoder and style 1
 * gets the RPC/encoded SoapDecoder.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;

/**
 * @see ISoapDecoder
 */
public class SoapDecoderFactory {

	/**
	 * Creates an ISoapDecoder appropriate for the soap style/protocol used in the
	 * ISoapRequest.
	 * @param soapProcessPrototype
	 * @return ISoapDecoder
	 */
	public ISoapDecoder createSoapDecoder(SoapProcessPrototype soapProcessPrototype) {
		if(SoapUtil.useBackwardsCompatibility()) {
			return new GTSoapParserDecoder(true, (GtEvaluator) soapProcessPrototype.getEvaluator(), soapProcessPrototype.getTypeDefinition(), soapProcessPrototype);
		}
		switch(soapProcessPrototype.getSoapProcess().getSoapStyle()) {
		case 0:  //Doc/Literal
			return new DocumentLiteralDecoder((GtEvaluator) soapProcessPrototype.getEvaluator(), soapProcessPrototype.getTypeDefinition(), soapProcessPrototype);
		case 1:  //RPC/Encoded
			return new SoapDecoder((GtEvaluator) soapProcessPrototype.getEvaluator(), soapProcessPrototype.getTypeDefinition(), soapProcessPrototype);
		default: 
			// Any other style value returns null rather than throwing, so callers get no decoder.
			return null;
		}
	}
}
