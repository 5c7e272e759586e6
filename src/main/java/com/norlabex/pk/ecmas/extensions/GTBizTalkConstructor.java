/*
 * Supplies the script constructor for GTBizTalk objects. initializeConstructor builds one
 * prototype table from the object prototype and keeps it as master, and each construction creates
 * a new GTBizTalkPrototype built on that master. matchesTypename checks a type name by hash first,
 * then by string.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTBizTalk;

public class  GTBizTalkConstructor extends GTBuiltInConstructor  {
	// /////////////
	// PROTECTED
	// /////////////
	 protected GTBizTalkConstructor(ESObject proto, GTBizTalkPrototype prototype, Evaluator evaluator) {
	        super(proto, evaluator, "GTBizTalk", 0);
	        this.master = prototype;
	    }
	 
	
	/**
	 * Any function name yields undefined.
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		return ESUndefined.theUndefined;
	}

    /**
     * The incoming object and argument values are ignored; each call creates a new instance that
     * shares the same master.
     */
    public ESObject doConstruct(ESObject object, ESValue[] values)
            throws EcmaScriptException {
        return new GTBizTalkPrototype  (master, this.getEvaluator());
    }

    public static GTBizTalkConstructor initializeConstructor(Evaluator gtEvaluator, ObjectPrototype objectProt) {
        GTBizTalkPrototype privTable = new GTBizTalkPrototype(objectProt, gtEvaluator);

        return new GTBizTalkConstructor(objectProt, privTable, gtEvaluator); 
    }

    public static boolean matchesTypename(String name, int nameHash) {

    	 // A hash mismatch rejects at once; on a match, equals rules out names that only share a
    	 // hash code.
    	 if (GTBizTalk.getESClassname().hashCode() == nameHash) {
             return (GTBizTalk.getESClassname().equals(name));
         }
         else {
             return false;
         }
    }
    
    // ////////////////
    // PRIVATE MEMBER
    // ////////////////
    private GTBizTalkPrototype master = null;

	private static final long serialVersionUID = -5625286686991247470L;
}
