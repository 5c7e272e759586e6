/*
 * Wraps a java.math.BigDecimal as a script object and implements the GTDecimal method set by name.
 * Script calls arrive in doIndirectCall, which matches each name by a precomputed hash and the
 * exact string and unwraps GTDecimal arguments through getGTDecimalForArgs. abs, add, subtract,
 * multiply, divide, negate, movePoint and setScale each return a new GTDecimalPrototype that
 * shares this object's prototype. The master instance built by the single-evaluator constructor
 * holds no BigDecimal, so calls on it return script null and numeric conversions treat it as 0.
 * getDefaultValue, isNumberValue and getJSONTypeOf let the interpreter and JSON code treat a
 * decimal as a number.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.pk.ecmas.common.IJSONCompatible;

import java.math.BigDecimal;

/*
 * Represents a JavaScript object of type GTDecimal.  This is used as the prototype object
 * to all GTDecimal instances, as well as to construct any new decimals.
 */
public class GTDecimalPrototype extends GTBuiltInPrototype implements IJSONCompatible{
	private static final long serialVersionUID = 2294735719864915836L;
	
	/**
	 * Null on the master instance, and the null checks in the methods below are there for that
	 * case.
	 */
	private BigDecimal javaValue = null;
	
	/*
	 * Construct an empty prototype for the primary GTDecimalPrototype.  
	 * No corresponding BigDecimal instance will be created (this is not a usable GTDecimal object)
	 */
	public GTDecimalPrototype(Evaluator evaluator) {
		// The new object's parent is the evaluator's object prototype.
		super(evaluator.getObjectPrototype(), evaluator);
	}
	
	/*
	 * Constructs an instance of GTDecimalPrototype using arguments supplied from script code.
	 * The string argument represents a BigDecimal number and is used to initialize the 
	 * underlying BigDecimal javaValue field 
	 */
	public GTDecimalPrototype(ESObject prototype, Evaluator evaluator, ESValue[] argv) throws EcmaScriptException {
		super(prototype, evaluator);
		int argc = argv == null ? 0 : argv.length;
		if (argc > 0)
		{
			// Only argv[0] is read, and it must be a string value, so scripts write new
			// GTDecimal("1.10") rather than new GTDecimal(1.1). The written scale is kept: "1.10"
			// has scale 2.
			if (argv[0].isStringValue())
			{
				try{
					javaValue = new BigDecimal(argv[0].toString());					
				}catch (NumberFormatException nfe)
				{
					// Text such as "1,5" fails BigDecimal parsing and becomes a script exception.
					throw new EcmaScriptException("Number Format Exception");
				}
			}
			else
				throw new EcmaScriptException("Argument not of type String");
		}
		else
			throw new EcmaScriptException("Wrong number of arguments supplied");
	}
	
	/*
	 * Constructs an instance of GTDecimalPrototype using an already constructed BigDecimal instance.  
	 * This is used directly by Java code to create a GTDecimal JavaScript object.
	 */
	public GTDecimalPrototype(ESObject prototype, Evaluator evaluator, BigDecimal javaValue)
	{
		super(prototype, evaluator);
		this.javaValue = javaValue;
	}
	
	/**
	 * Only argv[0] is inspected. A GTDecimal is returned as is;
	 * any other value, including script null or a plain Number, throws.
	 */
	private GTDecimalPrototype getGTDecimalForArgs(int argc, ESValue[] argv) throws EcmaScriptException
	{
		if (argc > 0)
		{
			if (argv[0] instanceof GTDecimalPrototype)
				return (GTDecimalPrototype) argv[0];
			else if (argv[0] == ESNull.theNull)
				throw new EcmaScriptException("Argument is null");
			else
				throw new EcmaScriptException("Argument not of type GTDecimal");
		}
		else
			throw new EcmaScriptException("Wrong number of arguments supplied");
	}
	
	/*
	 * Returns the string representation of the underlying BigDecimal value
	 */
	public String toString()
	{
		return javaValue.toString();
	}
	
	/*
	 * javaValue may be null for the primary prototype
	 */
	@Override
	public Object toJavaObject() {
		return javaValue;
	}
	
	public BigDecimal toBigDecimal()
	{
		return javaValue;
	}
	
	public void setValue(BigDecimal javaValue)
	{
		this.javaValue = javaValue;
	}
	
	@Override
	public double doubleValue() {
		if (javaValue != null)
			return javaValue.doubleValue();
		
		return 0;
	}

	/*
	 * Handles toString directly; all other calls are passed to the superclass.
	 */
	@Override
	public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain scopeChain,
			ESObject thisObject, String functionName, int functionHash,
			ESValue[] argv) throws EcmaScriptException {
		// Answered here, ahead of the inherited lookup, and gives script null when no value is
		// held.
		if ((functionHash == DecimalField.esIMtoStringHash) && functionName.equals("toString"))
		{
			return javaValue == null ? ESNull.theNull : new ESString(javaValue.toString());
		}
		return super.doIndirectCallInScope(evaluator, scopeChain, thisObject, functionName, functionHash, argv);
	}
	
	/*
	 * Execute script functions based on function name and hash.
	 * Returns null when there is no underlying value.
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject,
			String functionName, ESValue[] argv) throws EcmaScriptException, NoSuchMethodException {
		// This guard comes before the name dispatch, so on a valueless object even unknown names
		// return null instead of reaching the superclass.
		if (javaValue == null)
			return ESNull.theNull;
		
		ESValue retval = ESUndefined.theUndefined;
		int argc = argv == null ? 0 : argv.length;
		// The hash is a cheap first filter in each branch; equals then confirms the name.
		int functionHash = functionName.hashCode();
		
		if ((functionHash == DecimalField.esIMabsHash) && functionName.equals("abs"))
		{
			retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.abs());
		}
		else if ((functionHash == DecimalField.esIMaddHash) && functionName.equals("add"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.add(val.toBigDecimal()));
		}
		else if ((functionHash == DecimalField.esIMcompareToHash) && functionName.equals("compareTo"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			// compareTo ignores scale: 2.0 against 2.00 gives 0, and the result is always -1, 0 or
			// 1.
			retval = ESNumber.valueOf(javaValue.compareTo(val.toBigDecimal()));
		}
		else if ((functionHash == DecimalField.esIMdivideHash) && functionName.equals("divide"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			// With three or more arguments the result is rounded to the given scale, e.g. 10
			// divided by 3 with scale 2 and ROUND_HALF_UP gives 3.33. With two arguments the
			// result keeps this value's scale, so 10 divided by 3 gives 3. A zero divisor raises
			// BigDecimal's ArithmeticException rather than an EcmaScriptException.
			if (argc > 2)
			{
				if (argv[1].isNumberValue() && argv[2].isNumberValue())
				{
					int scale = argv[1].toInt32();
					int roundingMode = argv[2].toInt32();
					retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.divide(val.toBigDecimal(), scale, roundingMode));
				}
				else
					throw new EcmaScriptException("Argument not of type number");				
			}
			else if (argc > 1)
			{
				if (argv[1].isNumberValue())
				{
					int roundingMode = argv[1].toInt32();
					retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.divide(val.toBigDecimal(), roundingMode));
				}
				else
					throw new EcmaScriptException("Argument not of type number");
					
			}
			else	
				throw new EcmaScriptException("Wrong number of arguments supplied");
		}
		else if ((functionHash == DecimalField.esIMdoubleValueHash) && functionName.equals("doubleValue"))
		{
			 retval = ESNumber.valueOf(javaValue.doubleValue());
		}
		else if ((functionHash == DecimalField.esIMequalsHash) && functionName.equals("equals"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			// BigDecimal.equals also compares scale, so 2.0 and 2.00 are not equal here even
			// though compareTo gives 0.
			retval = ESBoolean.makeBoolean(javaValue.equals(val.toBigDecimal()));
		}
		else if ((functionHash == DecimalField.esIMintValueHash) && functionName.equals("intValue"))
		{
			// The fraction is discarded, e.g. 7.9 gives 7.
			retval = ESNumber.valueOf(javaValue.intValue());
		}
		else if ((functionHash == DecimalField.esIMmaxHash) && functionName.equals("max"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			BigDecimal max = javaValue.max(val.toBigDecimal());
			// BigDecimal.max returns the receiver itself when it is larger or the two compare
			// equal, so the reference test picks this object. On a tie such as 2.0 against 2.00,
			// this object is returned; otherwise the argument object itself is returned.
			if (max == javaValue)
				retval = this;
			else
				retval = val;
		}
		else if ((functionHash == DecimalField.esIMminHash) && functionName.equals("min"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			BigDecimal min = javaValue.min(val.toBigDecimal());
			// As with max, the reference test picks this object on a tie and the argument object
			// otherwise.
			if (min == javaValue)
				retval = this;
			else
				retval = val;
		}
		else if ((functionHash == DecimalField.esIMmovePointLeftHash) && functionName.equals("movePointLeft"))
		{	
			if (argc == 0)
			{
				throw new EcmaScriptException("Wrong number of argument supplied");				
			}
			else if (argv[0].isNumberValue())
			{
				// movePointLeft(2) on 123.45 gives 1.2345; a negative n moves the point right.
				int n = argv[0].toInt32();
				retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.movePointLeft(n)); 
			}
			else
			{
				throw new EcmaScriptException("Argument is not of type number");				
			}
		}
		else if ((functionHash == DecimalField.esIMmovePointRightHash) && functionName.equals("movePointRight"))
		{
			if (argc == 0)
			{
				throw new EcmaScriptException("Wrong number of argument supplied");				
			}
			else if (argv[0].isNumberValue())
			{
				int n = argv[0].toInt32();
				retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.movePointRight(n));
			}
			else
			{
				throw new EcmaScriptException("Argument is not of type number");
			}
		}
		else if ((functionHash == DecimalField.esIMmultiplyHash) && functionName.equals("multiply"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.multiply(val.toBigDecimal()));
		}
		else if ((functionHash == DecimalField.esIMnegateHash) && functionName.equals("negate"))
		{
			retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.negate());
		}
		else if ((functionHash == DecimalField.esIMscaleHash) && functionName.equals("scale"))
		{			
			retval = ESNumber.valueOf(javaValue.scale());
		}
		else if ((functionHash == DecimalField.esIMsetScaleHash) && functionName.equals("setScale"))
		{
			if (argc == 0)
				throw new EcmaScriptException("Wrong Number of arguments supplied");
			if (argv[0].isNumberValue())
			{
				int scale = argv[0].toInt32();
				
				if (argc > 1)
				{
					if (argv[1].isNumberValue())
					{
						int roundingMode = argv[1].toInt32();
						retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.setScale(scale, roundingMode));
					}
					else
					{
						throw new EcmaScriptException("Argument is not of type number");
					}
				}
				else
				{
						// Without a rounding mode, BigDecimal throws ArithmeticException if digits
						// would be lost: 1.25 setScale(1) fails, while setScale(3) gives 1.250.
						retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.setScale(scale));					
				}
			}
			else
			{
				throw new EcmaScriptException("Argument is not of type number");				
			}
		}
		else if ((functionHash == DecimalField.esIMsignumHash) && functionName.equals("signum"))
		{
			// Gives -1, 0 or 1 by the sign of the value.
			retval = ESNumber.valueOf(javaValue.signum());
		}
		else if ((functionHash == DecimalField.esIMsubtractHash) && functionName.equals("subtract"))
		{
			GTDecimalPrototype val = getGTDecimalForArgs(argc, argv);
			retval = new GTDecimalPrototype(getPrototype(), evaluator, javaValue.subtract(val.toBigDecimal()));
		}
		else if ((functionHash == DecimalField.esIMtoStringHash) && functionName.equals("toString"))
		{
			retval = new ESString(javaValue.toString());
		}
		else
		{
			// Unmatched names go to the superclass with the original arguments.
			return super.doIndirectCall(evaluator, thisObject, functionName, argv);
		}
		
		return retval;
	}
		
	@Override
	public ESValue getDefaultValue(int hint) throws EcmaScriptException {
		// hint 4 requests a number
		if (hint == ESValue.EStypeNumber)
		{
			// The number hint goes through doubleValue, so the master instance converts to 0 and
			// other values to the nearest double.
			return ESNumber.valueOf(this.doubleValue());
		}
		return toESString();
	}
	
	@Override
	public int hashCode() {	
		// Uses BigDecimal's scale-sensitive hash, which stays consistent with the scale-sensitive
		// equals used by the script method.
		return javaValue != null ? javaValue.hashCode() : 0;
	}

	@Override
	public int getJSONTypeOf() {
		// JSON number type
		return 2;
	}

	@Override
	public boolean isNumberValue() {
		// Counts as a number only while it holds a value.
		if (javaValue != null)
			return true;
		
		return false;
	}
}
