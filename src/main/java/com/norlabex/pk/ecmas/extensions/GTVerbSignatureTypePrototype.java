/*
 * Exposes a VerbSignature to scripts as a process type object. Script calls first go to a private
 * lookup that answers getName from the stored name and returns null for anything else. A null
 * result passes the call on to the GTProcessTypePrototype handling. The signature and its name are
 * held only when the object is built through the VerbSignature constructor.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTVerbSignatureType;
import com.norlabex.common.bpd.base.VerbSignature;

/**
 * 
 * The ECMAScript representation of a VerbSignature
 * 
 */
public class GTVerbSignatureTypePrototype extends GTProcessTypePrototype {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the VerbSignature constructor; the other two constructors leave it null.
	 */
	private String name;
	
	private VerbSignature verbSignature = null;

	public GTVerbSignatureTypePrototype(GTVerbSignatureTypeConstructor constructor, ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		super(constructor, prototype, evaluator);
	}

	public GTVerbSignatureTypePrototype(GTVerbSignatureTypeConstructor constructor, ESObject prototype, Evaluator evaluator, VerbSignature verbSignature)
			throws EcmaScriptException {
		super(constructor, prototype, evaluator, verbSignature);
		this.name = verbSignature.getName();
		this.verbSignature = verbSignature;
	}

	public GTVerbSignatureTypePrototype(ESObject objProto, GtEvaluator evaluator) {
		super(objProto, evaluator);
	}

	@Override
	public RecordDefinitionPrototype getParameters() throws EcmaScriptException {
		// Returns a new list from the evaluator, cast to RecordDefinitionPrototype, so newGTList's
		// result must be of that type or a ClassCastException follows.
		return (RecordDefinitionPrototype) ((GtEvaluator) getEvaluator()).newGTList();
	}

	/**
	 * A null return means the name was not handled here; the public overload relies on that to
	 * fall back to the superclass.
	 */
	private ESValue callInstanceBuiltInMethod(final String functionName, int functionHash) {

		if (functionHash == GTVerbSignatureType.esIMgetNameHash && functionName.equals("getName")) {
			return new ESString(name);
		}
		return null;
	}

	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String functionName, int functionHash, ESValue[] args) throws EcmaScriptException {
		ESValue retval;

		retval = callInstanceBuiltInMethod(functionName, functionHash);

		if (retval == null) {
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, functionHash, args);
		}

		return retval;

	}
	
	@Override
	public int getJSONTypeOf(){
		return 4;
	}
	
	/**
	 * Null when the object was built without a VerbSignature.
	 */
	public VerbSignature getVerbSignature(){
		return this.verbSignature;
	}
	
	@Override
	protected ESString getReflectionType() {
		return GTReflectionObject.VERB_SIGNATURE_TYPE_STRING;
	}
}
