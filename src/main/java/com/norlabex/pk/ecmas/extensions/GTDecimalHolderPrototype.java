/*
 * Holds a decimal value for script code and turns whatever is assigned into a GTDecimal through
 * the evaluator's newDecimal factory. Readers get the value back as a GTDecimal, a string, a
 * number or a double. Each of these gives script null, or 0.0 for doubleValue, when nothing is
 * held.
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

import java.math.BigDecimal;

/*
 * Holder object wrapping a decimal value; assigned values are converted to GTDecimal.
 */
public class GTDecimalHolderPrototype extends GTHolderObject {

	private static final long serialVersionUID = -76623228298982823L;
	
	public GTDecimalHolderPrototype(Evaluator evaluator, BigDecimal value) throws EcmaScriptException 
	{
		super(evaluator, value);
	}

	public GTDecimalHolderPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}
	
	public GTDecimalHolderPrototype(ESObject prototype, Evaluator evaluator, ESValue[] args) throws EcmaScriptException
	{
		super(prototype, evaluator, args);
	}

	@Override
	public void setValue(Object value) throws EcmaScriptException {
		GTDecimalPrototype val = null;
		
		// Null, script null and undefined all clear the holder: val stays null and
		// super.setValue(null) is called.
		if (value != null && value != ESNull.theNull && value != ESUndefined.theUndefined)
		{
			if (value instanceof GTDecimalPrototype)
				val = (GTDecimalPrototype) value;
			else{
				try
				{
					// Any other value is parsed from its toString() text, so text "12.50" becomes
					// a GTDecimal 12.50 that keeps scale 2. Text BigDecimal cannot parse, e.g.
					// "abc", is turned into an EcmaScriptException.
					val = ((GTDecimalPrototype)((GtEvaluator)getEvaluator()).newDecimal(new BigDecimal(value.toString())));
				}catch (NumberFormatException nfe)
				{
					throw new EcmaScriptException("value does not represent a decimal");
				}
			}
		}
			
		super.setValue(val);	
	}

	@Override
	public ESValue getESValue() {
		if (value == null)
			return ESNull.theNull;
		
    	if (value instanceof BigDecimal)
    	{
    		// A held BigDecimal is wrapped in a new GTDecimal on each read, so two reads return
    		// distinct objects.
    		return ((GtEvaluator)getEvaluator()).newDecimal((BigDecimal)value);
    	}
	            	
		return toESNumber();
	}
	
	@Override
	public ESValue toESString() {
		if (value == null)
			return ESNull.theNull;
		
		return new ESString(this.toString());
	}

	@Override
	public ESValue toESNumber() {
		if (value == null)
			return ESNull.theNull;
			
		return ESNumber.valueOf(((BigDecimal)value).doubleValue());
	}
	
	@Override
	public double doubleValue() throws EcmaScriptException 
	{
		if (value == null)
			return 0.0;
		
		return ((BigDecimal)value).doubleValue();
	}

}
