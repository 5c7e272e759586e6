/*
 * Holds a nullable Double for scripts. setValue turns any value other than Java null, script null
 * or undefined into a Double by parsing its string form. The number and string conversions return
 * script null while the holder is empty.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public class GTFloatHolderPrototype extends GTHolderObject {

	private static final long serialVersionUID = 8609214026571600946L;

	public GTFloatHolderPrototype(Evaluator evaluator, Double value) throws EcmaScriptException
	{
		super(evaluator,value);
	
	}
	
	public GTFloatHolderPrototype(ESObject prototype, Evaluator evaluator)
	{
		super(prototype,evaluator);
	}
	
	public GTFloatHolderPrototype(ESObject prototype, Evaluator evaluator, ESValue [] args) throws EcmaScriptException
	{
		super(prototype,evaluator, args);
	}

	
	
	@Override
	public void setValue(Object value) throws EcmaScriptException
	{
		Double newValue = null;
		
		// Java null, script null and undefined all clear the holder by storing null.
		if((value != null && value != ESNull.theNull) &&
           value != ESUndefined.theUndefined)
		{
			try
    		{
				// The string form is parsed, so "2.5" stores 2.5, while "abc" fails and is
				// reported as an EcmaScriptException.
				newValue = new Double(value.toString());
    		}
    		catch (NumberFormatException nfe)
    		{
    			throw new EcmaScriptException("value does not represent a double");
    		}
		}
		
		super.setValue(newValue);
	}
	
	@Override
	public ESValue getESValue()
	{
		// The holder's script value is its number form, or script null when empty.
		return this.toESNumber();
	}
	
	@Override
    public ESValue toESString() {
       if (this.value == null)
       {
    	   return ESNull.theNull;
       }
      
       return new ESString(toString());
    }
	
	@Override
    public ESValue toESNumber()
    {      	
	   if (this.value == null)
       {
    	   return ESNull.theNull;
       }
	  
	   return ESNumber.valueOf(((Double)value).doubleValue());
    }
	
	
	
	
	
}
