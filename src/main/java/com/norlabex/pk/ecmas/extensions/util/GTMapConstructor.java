/*
 * Script constructor for the map type: it builds one master prototype when created, and each
 * construct call returns a new GTMapPrototype using it, ignoring any arguments.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTMap;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;

public class GTMapConstructor extends GTBuiltInConstructor {

	private static final long serialVersionUID = 708816249003406591L;

	public static GTMapConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype objectPrototype) {
		return new GTMapConstructor(objectPrototype, evaluator);
	}

    public static boolean matchesTypename(String propertyName, int hash)
    {
        // Checks the int hash before the full name, so most other names are rejected without a
        // string comparison.
        return hash == GTMap.getESClassname().hashCode() && GTMap.getESClassname().equals(propertyName);
    }
    
    private GTMapConstructor(ObjectPrototype objectPrototype, Evaluator evaluator)
    {
        super(objectPrototype, evaluator, GTMap.getESClassname(), 0);
        try {
        	// If creating the master prototype fails, the error is only logged and masterPrototype
        	// stays null, which doConstruct then passes on as the prototype.
        	this.masterPrototype = GTMapPrototype.createMasterPrototype(evaluator);
        }
        catch (EcmaScriptException e) {
        	ShipsLog.out.asError(e);
        }
    }

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        return new GTMapPrototype(this.masterPrototype, this.getEvaluator());
	}
    
    /**
     * Shared by every map this constructor creates.
     */
    private GTMapPrototype masterPrototype;
}
