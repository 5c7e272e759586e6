package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.common.bizrules.Function;
import com.norlabex.common.bizrules.util.Librarian;
import com.norlabex.common.util.logging.ShipsLog;

import java.lang.reflect.Array;
import java.util.List;

/**
 * This Condition calls a function through the librarian.
 */
public class FunctionCondition extends Condition {

    private Librarian librarian;

	/**
	 * This is the name of the function to call. 
	 */
    private String name;

    public void setLibrarian(Librarian librarian) {
        this.librarian = librarian;
    }

    public void setFunctionName(String name) {
        this.name = name;
    }

    public void update() {
        evaluate();
    }

    /**
     * The result is only set when every stage succeeds. A missing librarian, unknown name,
     * rejected parameters, null return or unconvertible return all leave the previous result in
     * place. Exceptions are logged and never rethrown.
     */
    public void evaluate() {
        try {
            if (librarian == null) {
                // No librarian, just return
                return;
            } else {
                // We need the fields of the requested function to call it,
                // because they will specify the parameter types of the call.
                Function function = librarian.getFunction(name);
                if (function == null) {
                    // Invalid function name
                    return;
                }
                // Here we convert the elements of this condition into the 
                // parameter array needed to call the function.
                // If there is a problem of any kind, this will return null.
                Object[] parameters = getParameters(function);
                if (parameters == null) {
                    // Incorrect parameters
                    return;
                }
                // Now we can try to call the function
                Object returnedObject = librarian.invoke(name, parameters);
                // The function has returned an Object instance which needs
                // to be converted to an ESValue for rule book usage
                if (returnedObject != null) {
                    ESValue esResult = convertResult(returnedObject);
                    if (esResult != null) {
                        result.set(esResult);
                    }
                }
            }
        } catch (Exception e) {
            ShipsLog.out.asError(e);
        }
    }

    /**
     * Numbers of any kind become doubles, so a Long loses precision beyond 2^53. Types other than
     * ESValue, String, Number and Boolean give null, and the caller keeps the old result.
     */
    private ESValue convertResult(Object returnedObject) {
        ESValue esResult = null;
        if (returnedObject instanceof ESValue) {
            esResult = (ESValue) returnedObject;
        } else if (returnedObject instanceof String) {
            esResult = new ESString((String) returnedObject);
        } else if (returnedObject instanceof Number) {
            esResult = ESNumber.valueOf(((Number)returnedObject).doubleValue()); 
        } else if (returnedObject instanceof Boolean) {
            esResult = ESBoolean.makeBoolean((Boolean) returnedObject);
        }
        return esResult;
    }

    /**
     * A helper method to check if the parameters to this Condition can be
     * turned into a correct Object[] of parameters for the function call.
     * If it can be turned into a correct Object[] of parameters, the array
     * is returned, properly populated.
     * If it cannot be turned into a correct Object[] of parameters, 
     * null is returned.
     */
    protected Object[] getParameters(Function function) {
        // Null parameter types mean the function is called with no arguments, even if elements
        // were supplied.
        Class[] expectedClasses = function.getParameterTypes();
        // No parameters, so we don't need to check.
        if (expectedClasses == null) {
            return new Object[0];
        }
        // Preliminary check to make sure the correct number of parameters
        // are passed in before going any further
        if (expectedClasses.length != elements.size()) {
            return null;
        }
        // Now the real work begins
        Object[] parameters = new Object[expectedClasses.length];
        // This cast relies on the constructor creating elements as an ArrayList; positions must
        // match the parameter types.
        List elementList = (List) elements;
        for (int i = 0; i < expectedClasses.length; i++) {
            // An element holder that is still empty holds undefined, whose Java object is null,
            // so the call is not made.
            Object givenObject = ((IESValueHolder)elementList.get(i)).get().toJavaObject();
            // We cannot pass in null values
            if (givenObject == null) {
                return null;
            }
            Class givenClass = givenObject.getClass();
            Class expectedClass = expectedClasses[i];
            parameters = addParameterIfValid(parameters, i, givenObject, givenClass, expectedClass);
            if (parameters == null) {
                return null;
            }
        }
        return parameters;
    }

    private Object[] addParameterIfValid(Object[] passedParameters, int i, Object givenObject,
            Class givenClass, Class expectedClass) {
        Object[] parameters = passedParameters;
        // The array case is checked first so lists can be copied into arrays. Direct assignability
        // comes next, and numeric conversion is the last resort.
        if (expectedClass.isArray()) {
            parameters = addArrayParameter(parameters, i, givenObject, givenClass, 
                expectedClass);
        } else if (expectedClass.isAssignableFrom(givenClass)) {
            parameters[i] = givenObject;
        } else {
            parameters = addNumericParameter(parameters, i, givenObject, givenClass, 
                expectedClass);
        }
        return parameters;
    }

    protected Object[] addNumericParameter(Object[] passedParameters, int i, Object givenObject,
            Class givenClass, Class expectedClass) {
        Object[] parameters = passedParameters;
        // Only parameters whose expected class extends Number are considered
        Class superClass = expectedClass.getSuperclass();
        // Only expected classes whose direct superclass is Number qualify, and only a given Number
        // is accepted. It is passed as an Integer or Long when one of those was expected, and as
        // a Double otherwise, so Byte 7 becomes Double 7.0.
        if (superClass != null && superClass == Number.class) {
            // A given Number is converted to the expected type
            if (givenObject instanceof Number) {
                try {
                    Number givenNumber = (Number) givenObject;
                    if (expectedClass == Integer.class) {
                        parameters[i] = Integer.valueOf(givenNumber.intValue());
                    } else if (expectedClass == Long.class) {
                        parameters[i] = Long.valueOf(givenNumber.longValue());
                    } else {
                        parameters[i] = new Double(givenNumber.doubleValue());
                    }
                } catch (Exception e) {
                    parameters = null;  // Incorrect parameter
                }
            } else {
                parameters = null;  // Incorrect parameter
            }
        } else {
            // Not a numeric parameter, so this is not a correct parameter.
            parameters = null;          
        }
        return parameters;
    }

    private Object[] addArrayParameter(Object[] passedParameters, int i, Object givenObject,
            Class givenClass, Class expectedClass) {
        Object[] parameters = passedParameters;
        Class expectedComponentClass = expectedClass.getComponentType();
        // A given array is passed through as is, provided its component type is assignable to the
        // expected one.
        if (givenClass.isArray()) {
            // We can make sure that any array that is declared to hold an element class 
            // does hold that element class.
            if (expectedComponentClass.isAssignableFrom(givenClass.getComponentType())) {
                parameters[i] = givenObject;
            } else {
                parameters = null;  // Incorrect parameter
            }
        } else if (givenObject instanceof List) {
            parameters = addListParameter(parameters, i, givenObject, 
                expectedComponentClass);
        } else {
            parameters = null;  // Incorrect parameter
        }
        return parameters;
    }

    private Object[] addListParameter(Object[] passedParameters, int i, Object givenObject,
            Class expectedComponentClass) {
        Object[] parameters = passedParameters;
        List givenObjectAsList = (List) givenObject;
        Object newArray = 
            Array.newInstance(expectedComponentClass, givenObjectAsList.size());
        for (int j = 0; j < givenObjectAsList.size(); j++) {
            Object givenObjectAsListItem = givenObjectAsList.get(j);
            // A null list item throws NullPointerException here, which evaluate() catches and
            // logs.
            Class givenObjectAsListItemClass = givenObjectAsListItem.getClass();
            if (expectedComponentClass.isAssignableFrom(givenObjectAsListItemClass)) {                    
                Array.set(newArray, j, givenObjectAsListItem);
            } else {
                // The loop continues after a mismatch, but the null result already rejects the
                // whole call.
                parameters = null;  // Incorrect parameter
            }
        }
        if (parameters != null) {
            parameters[i] = newArray;
        }
        return parameters;
    }
}
