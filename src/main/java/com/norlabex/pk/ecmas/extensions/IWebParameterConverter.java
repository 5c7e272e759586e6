package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.FieldDefinition;

/**
 * Converts a web parameter string into the ES value of an event field.
 */
public interface IWebParameterConverter {
	/**
	 * No checked exceptions are declared, so conversion cannot report failure as
	 * EcmaScriptException.
	 */
	ESValue convertParameter(String stringValue, EventDefinitionPrototype event, FieldDefinition field) ;
}
