/*
 * Script constructor for GTHttpResponse objects. It keeps one shared prototype instance and gives
 * it to every object it constructs with no arguments.
 */
package com.norlabex.pk.ecmas.extensions.http;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTHttpResponse;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;

public class GTHttpResponseConstructor extends GTBuiltInConstructor
{
	private static final long serialVersionUID = -634265177084488301L;
    /**
     * The prototype that every object built by doConstruct inherits from.
     */
    private GTHttpResponsePrototype master = null; 

    /** 
     * Creates the GTHttpResponse constructor for the given evaluator.
     * @param functionPrototype
     * @param prototype
     * @param evaluator
     */
     protected GTHttpResponseConstructor(ESObject functionPrototype, GTHttpResponsePrototype prototype, Evaluator evaluator)
     {
         super(functionPrototype, evaluator, "GTHttpResponse", 0);
         this.master = prototype; 
     }
     
    public ESObject doConstruct( ESObject thisObj, ESValue[] args ) throws EcmaScriptException {
        // The arguments are passed on, and the three-argument response constructor rejects any
        // that are present.
        return new GTHttpResponsePrototype(this.master, this.getEvaluator(), args); 
    } 

    
    
    public static GTHttpResponseConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
    {
        // The shared prototype and the constructor both hang off the Object prototype.
        GTHttpResponsePrototype apr = new GTHttpResponsePrototype(op, evaluator);
        return new GTHttpResponseConstructor(op, apr, evaluator);
    }

	public static boolean matchesTypename(String name, int nameHash) {
		// The hash is checked first and the exact class name confirms the match.
		return (GTHttpResponse.getESClassname().hashCode() == nameHash && GTHttpResponse.getESClassname().equals(name));
	}

} // GTHttpResponseConstructor
