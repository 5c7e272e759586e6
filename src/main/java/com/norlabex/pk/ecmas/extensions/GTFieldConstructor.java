/*
 * Builds GTField objects for scripts. initializeConstructor creates a master GTFieldPrototype
 * whose parent is the evaluator's object prototype and pairs it with a new GTField definition.
 * doConstruct then makes new field prototypes on that master, either empty or filled from a
 * FieldDefinition.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTField;
import com.norlabex.common.bpd.base.ObjectDefinition;

public class GTFieldConstructor extends ObjectDefinitionConstructor {
	private static final long serialVersionUID = 1L;

	public GTFieldConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp,
            ObjectDefinition odef) {
        super(functionPrototype, evaluator, userp, odef);
    }

    @Override
    public ESObject doConstruct() throws EcmaScriptException {
        return new GTFieldPrototype(this, getMasterPrototype(), getEvaluator());
    }

    /**
     * Compares the cheap hash first; the string check then rejects a different name whose hash
     * happens to match.
     */
    public static boolean matchesTypename(String propertyName, int hash) {
         return
             GTField.getESClassname().hashCode() == hash &&
             GTField.getESClassname().equals(propertyName);
    }

    public static ESValue initializeConstructor(GtEvaluator evaluator) {
        GTField objdef =
            new GTField();

        ESObject objectPrototype = evaluator.getObjectPrototype();
        ESObject functionPrototype = evaluator.getFunctionPrototype();

        // Create the GTField prototype
        GTFieldPrototype userp =
            new GTFieldPrototype(objectPrototype, evaluator);

        // Create the GTField constructor
        return new GTFieldConstructor(functionPrototype, evaluator, userp, objdef);
    }

	public static GTFieldConstructor initializeConstructor(GtEvaluator evaluator,
			ObjectPrototype objectPrototype)
	{
		return null;
	}

    /**
     * Copies the definition's name and type name into the new prototype, whereas the no-argument
     * doConstruct leaves both null.
     */
    public GTFieldPrototype doConstruct(FieldDefinition fieldDef)
            throws EcmaScriptException {
        return new GTFieldPrototype(this, getMasterPrototype(), getEvaluator(), fieldDef);
    }
}
