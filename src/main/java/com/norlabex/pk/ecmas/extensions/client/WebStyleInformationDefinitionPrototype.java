/*
 * Script-side prototype for web style information that reaches its WebStyleInformationDefinition
 * through the constructor it was created by.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.WebStyleInformationDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class WebStyleInformationDefinitionPrototype extends TypeDefinitionPrototype 
{

	private static final long serialVersionUID = -4491484307491838780L;

	public WebStyleInformationDefinitionPrototype(WebStyleInformationDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	/**
	 * Used for the template prototype built before any constructor exists; it passes a null
	 * constructor to the base class.
	 */
	public WebStyleInformationDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
		super(null, prototype, evaluator);
	}
	
	public WebStyleInformationDefinition getStyle ()
	{
		return (WebStyleInformationDefinition) getConstructor().getTypeDefinition();
	}

}
