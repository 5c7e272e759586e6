/*
 * Creates script-side verb signature type objects: doConstruct builds a
 * GTVerbSignatureTypePrototype, either empty or from a given VerbSignature, passing it this
 * constructor, the master prototype and the evaluator. The static helpers let the evaluator
 * recognise the type name and install the constructor.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTRecordType;
import com.norlabex.common.bpd.base.GTVerbSignatureType;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.VerbSignature;

public class GTVerbSignatureTypeConstructor extends GTProcessTypeConstructor {

	private static final long serialVersionUID = 1L;

	public GTVerbSignatureTypeConstructor(final ESObject prototype, final Evaluator evaluator, final ESObject masterPrototype, final ObjectDefinition objDefinition) {
		super(prototype, evaluator, masterPrototype, objDefinition);
	}

	/**
	 * verbSignature must not be null, since the prototype constructor calls getName on it to fill
	 * in the name.
	 */
	public GTVerbSignatureTypePrototype doConstruct(final VerbSignature verbSignature) throws EcmaScriptException {
		return new GTVerbSignatureTypePrototype(this, getMasterPrototype(), getEvaluator(), verbSignature);
	}

	@Override
	public GTVerbSignatureTypePrototype doConstruct() throws EcmaScriptException {
		return new GTVerbSignatureTypePrototype(this, getMasterPrototype(), getEvaluator());
	}

	public static boolean matchesTypename(String propertyName, int hash) {
		// The hash is compared first and equals() then rules out a collision; the check is against
		// GTVerbSignatureType's classname.
		return GTVerbSignatureType.getESClassname().hashCode() == hash && GTVerbSignatureType.getESClassname().equals(propertyName);
	}

	public static ESValue initializeConstructor(GtEvaluator evaluator, ESObject objProto) {
		// The constructor sits on the evaluator's function prototype, with a fresh prototype bound
		// to objProto as its master and a new GTVerbSignatureType as its object definition.
		return new GTVerbSignatureTypeConstructor(evaluator.getFunctionPrototype(), evaluator, new GTVerbSignatureTypePrototype(objProto, evaluator), new GTVerbSignatureType());
	}

	public static GTVerbSignatureTypeConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype objProto) {
		// Not used
		return null;
	}

}
