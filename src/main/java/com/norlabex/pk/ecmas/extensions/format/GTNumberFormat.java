/*
 * Gives FESI scripts locale-aware number formatting and parsing. The constructor registers four
 * script functions on the object: formatToCurrency, formatToDecimal, formatToPercent and
 * parseToDecimal. The three format functions, and format(ESValue[]), check for exactly three
 * arguments: number, pattern and locale string or null. They then choose a locale, falling back to
 * the JVM default, get a NumberFormat of the matching kind and pass it to the private format
 * helper. parseToDecimal reads text with the locale's NumberFormat and yields 0 when the text
 * cannot be parsed. Instances come only from makeGTNumberFormat.
 */
package com.norlabex.pk.ecmas.extensions.format;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GTLocaleObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class GTNumberFormat extends GTFormat
{
    private static final long serialVersionUID = 1807358420169025358L;

    private GTNumberFormat(ESObject prototype, Evaluator evaluator, FunctionPrototype functionPrototype) throws EcmaScriptException
    {
        super(prototype, evaluator, functionPrototype);
        BuiltinFunctionObject bifo;

        bifo = new BuiltinFunctionObject(functionPrototype, evaluator, "formatToCurrency", 2)
        {
            private static final long serialVersionUID = 1L;

            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                return new ESString(formatToCurrency(arguments));
            }

        };
        // Registers the function under its own name, so scripts call it as a method of this
        // object; the same pattern repeats for each function below.
        putHiddenProperty(bifo.getFunctionName(), bifo);
        
        bifo = new BuiltinFunctionObject(functionPrototype, evaluator, "formatToDecimal", 3)
        {
            private static final long serialVersionUID = 1L;

            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                return new ESString(formatToDecimal(arguments));
            }

        };
        putHiddenProperty(bifo.getFunctionName(), bifo);

        bifo = new BuiltinFunctionObject(functionPrototype, evaluator, "formatToPercent", 2)
        {
            private static final long serialVersionUID = 1L;

            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                return new ESString(formatToPercent(arguments));
            }

        };
        putHiddenProperty(bifo.getFunctionName(), bifo);

        bifo = new BuiltinFunctionObject(functionPrototype, evaluator, "parseToDecimal", 2)
        {
            private static final long serialVersionUID = 1L;

            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                // NumberFormat.parse may return a Long or a Double, so the result is widened to
                // double before it becomes a script number.
                return ESNumber.valueOf(parseToDecimal(arguments).doubleValue());
            }

        };
        putHiddenProperty(bifo.getFunctionName(), bifo);

    }

	String formatToCurrency(ESValue[] arguments) throws EcmaScriptException {
		checkFor3Args(arguments);
		double number = arguments[0].doubleValue();
		String pattern = arguments[1].toString();
		Locale locale;
		// ESNull.theNull is a singleton, so identity comparison detects a script null locale,
		// which selects the JVM default locale.
		if(arguments[2] != ESNull.theNull)
			locale = GTLocaleObject.createLocaleObj(arguments[2].toString());
		else
			locale = Locale.getDefault();
		// The currency instance supplies the locale's currency symbol and fraction digits; a
		// non-empty pattern replaces that layout in the helper below.
		NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
		return format(number, formatter, pattern);
	}
	
	String formatToDecimal(ESValue[] arguments) throws EcmaScriptException {
		checkFor3Args(arguments);
		double number = arguments[0].doubleValue();
		String pattern = arguments[1].toString();
		Locale locale;
		if(arguments[2] != ESNull.theNull)
			locale = GTLocaleObject.createLocaleObj(arguments[2].toString());
		else
			locale = Locale.getDefault();
		NumberFormat formatter = NumberFormat.getInstance(locale);
		return format(number, formatter, pattern);
	}
	

	/**
	 * Skips checkFor3Args, so it reads only the first two arguments: the text to parse and a
	 * locale string or null.
	 */
	Number parseToDecimal(ESValue[] arguments){
		Locale locale;
		if(arguments[1] != ESNull.theNull)
			locale = GTLocaleObject.createLocaleObj(arguments[1].toString());
		else
			locale = Locale.getDefault();
		NumberFormat formatter = NumberFormat.getInstance(locale);
		try {
			// parse(String) reads from the start and stops at the first character it cannot use,
			// so in a US locale "12abc" yields 12.
			return formatter.parse(arguments[0].toString());
		}
		catch (ParseException pe){
			// Text with no parsable prefix gives 0 instead of a script error, so callers cannot
			// tell a failed parse from a real zero.
			return new Double(0);
		}
	}
	String formatToPercent(ESValue[] arguments) throws EcmaScriptException {
		checkFor3Args(arguments);
		double number = arguments[0].doubleValue();
		String pattern = arguments[1].toString();
		Locale locale;
		if(arguments[2] != ESNull.theNull)
			locale = GTLocaleObject.createLocaleObj(arguments[2].toString());
		else
			locale = Locale.getDefault();
		NumberFormat formatter = NumberFormat.getPercentInstance(locale);
		return format(number, formatter, pattern);
	}

    protected String format(ESValue[] arguments) throws EcmaScriptException
    {
    	checkFor3Args(arguments);
    	double number = arguments[0].doubleValue();
     	String pattern = arguments[1].toString();
        Locale locale;
        if(arguments[2] != ESNull.theNull)
        	locale = GTLocaleObject.createLocaleObj(arguments[2].toString());
        else
        	locale = Locale.getDefault();
		// Unlike the three named methods, this path uses the locale's general number instance.
		NumberFormat formatter = NumberFormat.getNumberInstance(locale);
		return format(number, formatter, pattern);
    }
	
	private String format(double number, NumberFormat formatter, String pattern)
	{
        // A null or empty pattern keeps the locale's default layout, and only a DecimalFormat can
        // take a pattern. applyLocalizedPattern reads the pattern with the locale's symbols: for a
        // German locale, "#.##0,00" turns 1234.5 into "1.234,50". The formatter is built fresh on
        // each call, so changing it here affects nothing else.
        if((pattern != null && !(pattern.equals(""))) && (formatter instanceof DecimalFormat))
        {
            DecimalFormat dFormatter = (DecimalFormat) formatter;
            dFormatter.applyLocalizedPattern(pattern);
            return dFormatter.format(number);
        }
        return formatter.format(number);
	}

    /**
     * Casts the arguments to ObjectPrototype and FunctionPrototype and turns a constructor
     * EcmaScriptException into an unchecked ProgrammingError.
     */
    public static ESObject makeGTNumberFormat(Evaluator evaluator, ESObject prototype, ESObject functionPrototype)
    {
        try
        {
            return new GTNumberFormat((ObjectPrototype) prototype, evaluator, (FunctionPrototype) functionPrototype);
        }
        catch(EcmaScriptException e)
        {
            throw new ProgrammingError(e.getMessage());
        }
    }

	/**
	 * Requires exactly three arguments: a number, a string pattern, and a string or null locale;
	 * any other locale value, undefined included, is rejected.
	 */
	private void checkFor3Args(ESValue[] args) throws EcmaScriptException {
		if(args.length != 3)
			throw new EcmaScriptException("Wrong number of arguments.");
    	if(!(args[0].isNumberValue()))
    		throw new EcmaScriptException("Value is not a number");
    	if(!(args[1].isStringValue()))
    		throw new EcmaScriptException("Pattern argument is not of type String");
    	if(args[2] != ESNull.theNull  && !(args[2].isStringValue()))
    		throw new EcmaScriptException("Locale argument is not of type String");
	}

    // Static members.
	 private static final String esClassname = ("GTNumberFormat").intern();
	 /**
	  * The hash is computed once so matchesTypename can reject most names with an int comparison
	  * before running equals.
	  */
	 private static final int esClassnameHash = esClassname.hashCode();

	 public String getESClassName()
	 {
	        return esClassname;
	 }

	public static boolean matchesTypename(String name, int hash) {
		 return hash == esClassnameHash && esClassname.equals(name);
	}
	        
	public static String getTypename() {
		return esClassname;
	}
}
