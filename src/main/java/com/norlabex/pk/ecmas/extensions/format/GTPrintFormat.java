/*
 * Gives FESI scripts a single printf-style "format" function. The constructor registers it; each
 * call runs format(ESValue[]), which checks three arguments, converts the value to its Java form
 * and resolves the locale, using the JVM default for null. It then builds a new PrintfFormat from
 * that locale and the pattern and returns its sprintf output. Instances come only from
 * makeGTPrintFormat, which turns constructor errors into ProgrammingError.
 */
package com.norlabex.pk.ecmas.extensions.format;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GTLocaleObject;

import java.util.Locale;

public class GTPrintFormat extends GTFormat {
	
    private static final long serialVersionUID = -687918060304384681L;
	private static final String esClassname = ("GTPrintFormat").intern();
	private static final int esClassnameHash = esClassname.hashCode();

	private GTPrintFormat(ESObject prototype,
						 Evaluator evaluator,
						 FunctionPrototype functionPrototype) throws EcmaScriptException
	{
        super(prototype, evaluator, functionPrototype);
        BuiltinFunctionObject bifo = new BuiltinFunctionObject(functionPrototype, evaluator, "format", 3)
        {
            private static final long serialVersionUID = 1L;

            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                // The qualifier selects this enclosing object's format method rather than a member
                // of the anonymous function object.
                return new ESString(GTPrintFormat.this.format(arguments));
            }

        };
        putHiddenProperty(bifo.getFunctionName(), bifo);
	}


	protected String format(ESValue[] arguments) throws EcmaScriptException {
		checkFor3Args(arguments);
		// The Java form of the value, a String or a number, is what sprintf receives and matches
		// against the pattern's conversion.
		Object value = arguments[0].toJavaObject();
		String pattern = arguments[1].toString();
 		Locale locale = getLocale(arguments[2]);
 		// A new formatter is built on every call, so the pattern and locale never carry over
 		// between calls.
 		PrintfFormat formatter = new PrintfFormat(locale, pattern);
		return formatter.sprintf(value);
	}

	private Locale getLocale(ESValue argument) {
		Locale locale;
		if(argument != ESNull.theNull)
			locale = GTLocaleObject.createLocaleObj(argument.toString());
		else
			locale = Locale.getDefault();
		return locale;
	}
	
	public String getESClassName()
	{
	    return esClassname;
	}
	
	public static boolean matchesTypename(String name, int hash)
	{
	    return hash == esClassnameHash && esClassname.equals(name);
	}
	
	public static String getTypename()
	{
	    return esClassname;
	}


	public static ESObject makeGTPrintFormat(Evaluator evaluator, ESObject prototype, ESObject functionPrototype)
	{
	    try
	    {
	        return new GTPrintFormat((ObjectPrototype) prototype, evaluator, (FunctionPrototype) functionPrototype);
	    }
	    catch(EcmaScriptException e)
	    {
	        throw new ProgrammingError(e.getMessage());
	    }
	}

	private void checkFor3Args(ESValue[] args) throws EcmaScriptException {
		if(args.length != 3)
			throw new EcmaScriptException("Wrong number of arguments.");
    	// The value must be a string or number and not null, the pattern must be a non-null
    	// string, and the locale may be a string or null.
    	if(!(args[0].isStringValue() || args[0].isNumberValue()) || args[0] == ESNull.theNull)
    		throw new EcmaScriptException("Value is not a string or number");
    	if(!(args[1].isStringValue()) || args[1] == ESNull.theNull)
    		throw new EcmaScriptException("Pattern argument is not of type String");
    	if(!(args[2].isStringValue()) && args[2] != ESNull.theNull)
    		throw new EcmaScriptException("Locale argument is not of type String");
	}
}
