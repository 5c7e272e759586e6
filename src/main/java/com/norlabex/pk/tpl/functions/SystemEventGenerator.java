package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Passes system events to the Ecmascript process that called
 * the running stylesheet.
 */
public class SystemEventGenerator {

	private static String[] s_nullStringArray = new String[0];

	/*****************************************************************
	 * Generates a system event with a single attribute-value pair.
	 * The values will be handled in the Ecmascript process calling
	 * the stylesheet that executes this method.
	 *<BR>
	 * @param attributeName - Name to identify the attribute value being passed
	 * @param attributeValue - The value to be passed
	 */
	public static void generate(
		ITplContext context,
		String eventName,
		String attributeName,
		String attributeValue)
		throws TplException {

		String[] attributeNames = newArrayWithValue(attributeName);
		String[] attributeValues = newArrayWithValue(attributeValue);
		
		generateMultipleAttributes(context, eventName, attributeNames, attributeValues);
	}
	/*****************************************************************
	 * Generates a system event with multiple attribute value pairs.
	 * The values will be handled in the Ecmascript process calling
	 * the stylesheet that executes this method.
	 *<BR>
	 * @param attributeNames - Names to identify the attribute values being passed
	 * @param attributeValues - The values to be passed
	 */
	public static void generateMultipleAttributes(
		ITplContext context,
		String eventName,
		String[] attributeNames,
		String[] attributeValues)
		throws TplException {
			
		IEcmascriptProcess process = getCallingProcess(context);
		try {
			process.handleSystemEvent(eventName, attributeNames, attributeValues);
		} catch (EcmaScriptException e) {
			throw new TplException("Handling " + eventName + " failed", e);
		}
	}
	/********************************************************************
	 * Creates a new array of strings with a single element: value.
	 * If value is null, simply returns an empty array. 
	 */
	private static String[] newArrayWithValue(String value) {
		if (value == null)
			return s_nullStringArray;
		else
			return new String[] { value };
	}
	/**
	 * Gets the IEcmascriptProcess that called the function running with the given context.
	 * 
	 * @param context ITplContext
	 */
	private static IEcmascriptProcess getCallingProcess(ITplContext context) {
		IEcmascriptInterpreter evaluator = context.getEvaluator();
		return evaluator.getCallingEcmaProcess();
	}
}
