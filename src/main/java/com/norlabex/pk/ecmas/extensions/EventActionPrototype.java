/*
 * Wraps an EventAction for scripts and exposes only its name property. Reads of any other property
 * yield null, writes to other properties are dropped, and every indirect call returns null. The
 * wrapped action starts as a fresh EventAction, and the two-argument constructor replaces it with
 * the one supplied.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EventAction;
import com.norlabex.common.bpd.base.Reference;

/**
* Represents an EventAction in Javascript.
* 
*/
public class EventActionPrototype extends ESObject
{
	private static final long serialVersionUID = -8637776719712807955L;

	/**
	 * The fresh default means that objects from doConstruct and initializeConstructor wrap an
	 * empty action.
	 */
	EventAction event = new EventAction();

	public EventActionPrototype(Evaluator evaluator, EventAction event) 
	{
		this(evaluator);
		this.setType(event);
	}
	
	private void setType(EventAction event)
	{
		this.event = event;
	}
	
	private EventAction getType()
	{
		return event;
	}
	
	/**
	* Creates a new EventActionPrototype.
	* 
	* @param evaluator  The extended interpreter
	*/
	public EventActionPrototype(Evaluator evaluator)
	{
		super(null, evaluator);
	}
	
	@Override
	public ESObject doConstruct(ESObject target, ESValue[] esargs) throws EcmaScriptException
	{
		// The arguments are ignored; each construction wraps a new, empty action.
		return new EventActionPrototype(getEvaluator());
	}
	
	/**
	* Initializes the constructor for this class.
	* 
	* @param evaluator  The evaluator.
	* @return The constructor for a new EventAction object.
	*/
	public static ESObject initializeConstructor(Evaluator evaluator)
	{
		return new EventActionPrototype(evaluator);
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] values) throws EcmaScriptException, NoSuchMethodException
	{
		return ESNull.theNull;
	}
	
	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
	{
		// Null is the default, so unknown names read as script null rather than falling back to
		// the superclass.
		ESValue retVal = ESNull.theNull;	
		
		if (hash == Reference.esIFnameHash)
		{
			if (propertyName.equals("name"))
			{
		    	retVal = new ESString(event.getName());
			}
		}
		
		return retVal;
	}
	
	@Override
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException
	{
		EventAction event = this.getType();
		
    	if (hash == Reference.esIFnameHash)
    	{
    		if (propertyName.equals("name"))
    		{
    			// The value must be an ESString for the cast to succeed; its text becomes the
    			// action's name.
    			event.setName(((ESString)propertyValue).toString());
    		}
  		}
	}
	
	public EventAction getTypeDefinition()
	{
		return this.event;
	}
}
