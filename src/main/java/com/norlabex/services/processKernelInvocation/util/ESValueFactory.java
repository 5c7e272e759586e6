/*
 * Converts a Java value into a script value by testing its runtime type in a fixed order. List
 * elements are converted by recursion, and anything unmatched goes to AutoBeanUtil for bean
 * wrapping.
 */
package com.norlabex.services.processKernelInvocation.util;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.Date;
import java.util.List;

public class ESValueFactory
{		
	public static ESValue createESValue(Object theValue, Evaluator evaluator) throws EcmaScriptException
	{
		// A null input skips every branch and yields the script null.
		ESValue returnValue = ESNull.theNull;
		
		if (theValue != null)
		{			
			if (theValue instanceof String)			
			{
				returnValue = ESString.valueOf((String)theValue);
			}
			else if (theValue instanceof Byte)
			{
				// Byte is widened to short here, and Integer to long below, before ESNumber
				// conversion.
				returnValue = ESNumber.valueOf((((Byte)theValue).shortValue()));
			}	
			else if (theValue instanceof Short)
			{
				returnValue = ESNumber.valueOf((((Short)theValue).shortValue()));
			}
			else if (theValue instanceof Integer)
			{
				returnValue = ESNumber.valueOf((((Integer)theValue).longValue()));
			}		
			else if (theValue instanceof Long)
			{
				returnValue = ESNumber.valueOf((((Long)theValue).longValue()));
			}
			else if (theValue instanceof Double)
			{
				returnValue = ESNumber.valueOf((((Double)theValue).doubleValue()));
			}
			else if (theValue instanceof Boolean)
			{
				returnValue = ESBoolean.makeBoolean(((Boolean)theValue));
			}			
			else if (theValue instanceof Date)
			{
				Date date = (Date)theValue;
				// Dates and lists are built on a new GtEvaluator rather than on the evaluator
				// argument.
				returnValue = new DatePrototype(new GtEvaluator(false), date);
			}
			else if (theValue instanceof List)
			{
				List listValue = (List)theValue;
				ListDefinitionPrototype listDefinitionPrototype = (ListDefinitionPrototype)new GtEvaluator(false).newGTList();
				
				// Each element goes through this same method, so a nested list becomes a nested
				// script list and a null element becomes script null.
				for (Object object : listValue)
				{
					ESValue esValue = createESValue(object, evaluator);
					listDefinitionPrototype.add(esValue);
				}
				
				returnValue = listDefinitionPrototype;
			}
			// any other object is wrapped as an auto bean
			else
			{	
				// Types not tested above, such as Float or Character, arrive here.
				returnValue = AutoBeanUtil.createAutoBeanObjectPrototype(theValue, evaluator);
			}			
		}
				
		return returnValue;
	}	
}
