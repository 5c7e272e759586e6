package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTProcessType;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;

/**
 * Constructor for GTProcessType script objects. New objects are either empty or filled from a
 * ProcessDefinition.
 */
public class GTProcessTypeConstructor extends GTObjectTypeConstructor
{
	private static final long serialVersionUID = 1L;

	
	/**
     * Constructor that associates the Template object with which it is created.
     */
    public GTProcessTypeConstructor(ESObject functionPrototype, Evaluator evaluator, 
    		ESObject userp, ObjectDefinition odef)  {
    	super(functionPrototype, evaluator, userp, odef);
    }


    /**
     * Factory method used to create new GTProcessType objects.  This
     * method is called whenever a GTProcessType object needs to be constructed.
     */
    public ESObject doConstruct()
            throws EcmaScriptException {
        return new GTProcessTypePrototype(this, getMasterPrototype(), getEvaluator());
    }
    
    public GTProcessTypePrototype doConstruct(ProcessDefinition processDefinition)
			throws EcmaScriptException
	{
		// Unlike doConstruct(), the new object is populated from the given process definition.
		return new GTProcessTypePrototype(this, getMasterPrototype(), getEvaluator(), processDefinition);
	}
    

    /**
     * The hash is checked first and equals decides. The class name is fetched from GTProcessType
     * on each call.
     */
    public static boolean matchesTypename(String propertyName, int hash) {
		return (((GTProcessType.getESClassname()).hashCode() ==
			 hash) &&
		((GTProcessType.getESClassname()).equals(propertyName))); }


	/**
	 * Creates the GTProcessType constructor object together with its prototype.
	 * 
	 * @param evaluator
	 */
	public static ESValue initializeConstructor(GtEvaluator evaluator) {
		// A blank GTProcessType serves as the object definition. The master prototype is chained
		// to the evaluator's object prototype, and the constructor to its function prototype.
		GTProcessType objdef = new GTProcessType();
		ESObject objectPrototype = evaluator.getObjectPrototype();
		ESObject functionPrototype = evaluator.getFunctionPrototype();
		GTProcessTypePrototype userp = new GTProcessTypePrototype(objectPrototype, evaluator);
		return new GTProcessTypeConstructor(functionPrototype, 
											(Evaluator)evaluator, userp, objdef);
		
	}
	
	  public static GTProcessTypeConstructor initializeConstructor(
	            GtEvaluator evaluator,
	            ObjectPrototype objectPrototype)
	    {
	        return null;
	    }

}
