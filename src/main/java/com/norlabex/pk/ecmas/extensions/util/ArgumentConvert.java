package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;
import com.norlabex.pk.ecmas.extensions.GTFormControl;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Used to convert arguments to more specific types, throwing exceptions when the conversions are not possible. Also has
 * related utility methods like checking the number of arguments.
 *
 */
public class ArgumentConvert {

	/**
	 * Holds static helpers only.
	 */
	private ArgumentConvert() {
	}

	/**
	 * Check the number of arguments is within the limits and throw an exception if it is not.
	 *
	 * @param numberOfArguments number of arguments to check.
	 * @param lowerLimit lower limit for acceptable number or arguments.
	 * @param upperLimit upper limit for acceptable number of arguments.
	 * @throws EcmaScriptException
	 */
	public static void checkNumberOfArguments(int numberOfArguments, int lowerLimit, int upperLimit)
			throws EcmaScriptException {
		// Both limits are inclusive. With limits 1 and 3, one to three arguments pass, while zero
		// or four throw.
		if (numberOfArguments < lowerLimit || numberOfArguments > upperLimit) {
			throw new EcmaScriptException("Invalid number of arguments.");
		}
	}

	/**
	 * Check the number of arguments is within the limits and throw an exception if it is not.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param lowerLimit lower limit for acceptable number or arguments.
	 * @param upperLimit upper limit for acceptable number of arguments.
	 * @throws EcmaScriptException
	 */
	public static void checkNumberOfArguments(ESValue[] arguments, int lowerLimit, int upperLimit)
			throws EcmaScriptException {
		checkNumberOfArguments(arguments.length, lowerLimit, upperLimit);
	}

	/**
	 * Private method used to check the argument index is within the bounds of the arguments.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 */
	private static void checkIndexWithinBounds(ESValue[] arguments, int index) throws EcmaScriptException {
		// Index 2 needs at least three arguments.
		if (arguments.length <= index) {
			throw new EcmaScriptException("Argument index out of bounds.");
		}
	}

	/**
	 * CheckIsList of Strings will check the list only contains strings.
	 *
	 * @param listDefinition
	 * @throws EcmaScriptException if there is any object other than a string in the list
	 */
	public static void checkIsListOfStrings(ListDefinitionPrototype listDefinition) throws EcmaScriptException {
		// An empty list passes. The check stops at the first entry that is not a string.
		for (ESValue esValue : listDefinition) {
			if (!esValue.isStringValue()) {
				throw new EcmaScriptException("Entry on list is not a String: " + esValue.toDetailString());
			}
		}
	}

	/**
     * Converts the argument to boolean.
     *
     * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException when the Ecmascript value is not a boolean.
     * @return if the object is of the corresponding type then it will retrieve its value as a primitive type, otherwise
     * it will throw an error.
     */
    public static boolean getArgumentAsBoolean(ESValue[] arguments, int index) throws EcmaScriptException {
        // The index is checked before the array is read, so a missing argument raises
        // EcmaScriptException instead of an array exception.
        checkIndexWithinBounds(arguments, index);
		ESValue esValue = arguments[index];
		// There is no coercion: a number or string is rejected, not converted to boolean.
		if (!esValue.isBooleanValue()) {
			throw new EcmaScriptException("Argument [" + index + "] is not a Boolean: " + esValue.toDetailString());
		}
		return esValue.booleanValue();
    }

	/**
	 * Retrieve a generic ESValue argument, use only when you are not performing validation checks.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 * @return ESValue Ecmas value.
	 */
	public static ESValue getArgumentAsESValue(ESValue[] arguments, int index) throws EcmaScriptException {
		checkIndexWithinBounds(arguments, index);
		return arguments[index];
	}

	/**
	 * Converts the argument to a FormPrototypeReference.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 * @return FormPrototypeReference
	 */
	public static FormPrototypeReference getArgumentAsFormPrototypeReference(ESValue[] arguments, int index) throws EcmaScriptException {
		checkIndexWithinBounds(arguments, index);
		ESValue esValue = arguments[index];
		if (!(esValue instanceof FormPrototypeReference)) {
			throw new EcmaScriptException("Argument [" + index + "] is not a List: " + esValue.toDetailString());
		}
		return (FormPrototypeReference) esValue;
	}

	/**
	 * Converts the argument to a GTFormControl.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 * @return GTFormControl
	 */
	public static GTFormControl getArgumentAsGTFormControl(ESValue[] arguments, int index) throws EcmaScriptException {
		checkIndexWithinBounds(arguments, index);
		ESValue esValue = arguments[index];
		if (!(esValue instanceof GTFormControl)) {
			throw new EcmaScriptException("Argument [" + index + "] is not a List: " + esValue.toDetailString());
		}
		return (GTFormControl) esValue;
	}

	/**
	 * Converts the argument to integer.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException when the Ecmascript value is not an integer.
	 * @return int Java.
	 */
	public static int getArgumentAsInt(ESValue[] arguments, int index) throws EcmaScriptException {
		checkIndexWithinBounds(arguments, index);
		ESValue esValue = arguments[index];
		// Only values that report themselves as integers reach toInt32.
		if (!esValue.isIntegerValue()) {
			throw new EcmaScriptException("Argument [" + index + "] is not an Integer: " + esValue.toDetailString());
		}
		return esValue.toInt32();
	}

	/**
	 * Converts the argument to a ListDefinitionPrototype.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 * @return ListDefinitionPrototype
	 */
	public static ListDefinitionPrototype getArgumentAsListDefinitionPrototype(ESValue[] arguments, int index) throws EcmaScriptException {
		checkIndexWithinBounds(arguments, index);
		ESValue esValue = arguments[index];
		if (!(esValue instanceof ListDefinitionPrototype)) {
			throw new EcmaScriptException("Argument [" + index + "] is not a List: " + esValue.toDetailString());
		}
		return (ListDefinitionPrototype) esValue;
	}

	/**
	 * Converts the Argument into Properties.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 * @return Properties Java
	 */
	public static Properties getArgumentAsProperties(ESValue[] arguments, int index) throws EcmaScriptException {
		// Every list entry must be a name-value pair, otherwise EcmaScriptException is thrown.
		return convertListDefinitionToProperties(getArgumentAsListDefinitionPrototype(arguments, index));
	}

	/**
	 * Retrieves an argument from an array of arguments as a String
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 * @return String Java string.
	 */
	public static String getArgumentAsString(ESValue[] arguments, int index) throws EcmaScriptException {
		checkIndexWithinBounds(arguments, index);
		ESValue esValue = arguments[index];
		if (!esValue.isStringValue()) {
			throw new EcmaScriptException("Argument [" + index + "] is not a String: " + esValue.toDetailString());
		}
		// This cast depends on the isStringValue check above.
		return (String) esValue.toJavaObject();
	}

	/**
	 * Converts a ListDefinition to an ArrayList.
	 *
	 * @param listDefinition
	 * @return ArrayList
	 */
	public static ArrayList convertListDefinitionToArrayList(ListDefinitionPrototype listDefinition) {
		return (ArrayList) listDefinition.toJavaObject();
	}

	/**
	 * Converts the ListDefinition on the arguments list to a properties object.
	 *
	 * @param listDefinition
	 * @return Properties
	 * @throws EcmaScriptException the ListDefinition has other than NameValuePairs
	 */
	public static Properties convertListDefinitionToProperties(ListDefinitionPrototype listDefinition) throws EcmaScriptException {
		// Properties is a Hashtable. A later pair with the same name replaces an earlier one, and
		// a null name or value throws NullPointerException.
		Properties properties = new Properties();
		/* Convert the argument to a properties object */
		for (ESValue value : listDefinition) {
			// One entry that is not a pair fails the whole conversion; no partial Properties is
			// returned.
			if (!(value instanceof GTNameValuePairPrototype)) {
				throw new EcmaScriptException("Entry on list is not a NameValuePair: " + value.toDetailString());
			}
			GTNameValuePairPrototype nvp = (GTNameValuePairPrototype) value;
			properties.put(nvp.name, nvp.value);
		}
		return properties;
	}

	/**
	 * Converts the argument to a GTMapPrototype.
	 *
	 * @param arguments Array of Ecmas arguments.
	 * @param index Position in the arguments to check or convert.
	 * @throws EcmaScriptException
	 * @return GTMapPrototype map.
	 */
	public static GTMapPrototype getArgumentAsGTMapPrototype(ESValue[] arguments, int index) throws EcmaScriptException {
		checkIndexWithinBounds(arguments, index);
		ESValue esValue = arguments[index];
		if (!(esValue instanceof GTMapPrototype)) {
			throw new EcmaScriptException("Argument [" + index + "] is not a map: " + esValue.toDetailString());
		}
		return (GTMapPrototype) esValue;
	}
}
