/*
 * Script-facing constructor for GTDecimal values. A `new GTDecimal(...)` call goes through
 * doConstruct, which hands the script arguments to the GTDecimalPrototype constructor that parses
 * a decimal string. A call to GTDecimal.valueOf(...) is routed through doIndirectCall and builds
 * the decimal from numbers instead. Property reads on the constructor expose BigDecimal's
 * rounding-mode constants, so scripts can pass them to divide and setScale on instances. Names not
 * handled here fall through to GTBuiltInConstructor.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DecimalField;

import java.math.BigDecimal;

/*
 * The constructor function for the GTDecimal built-in type.
 */
class GTDecimalConstructor extends GTBuiltInConstructor
{
	private static final long serialVersionUID = 3464498803914488379L;
	
	/* Primary prototype used to create GTDecimal instances */
	private GTDecimalPrototype masterPrototype = null;
	
	protected GTDecimalConstructor(ESObject functionPrototype, GTDecimalPrototype prototype, Evaluator evaluator)
	{
		super(functionPrototype, evaluator, "GTDecimal", 0);
		masterPrototype = prototype;
	}
	
	/*
	 * Construct a GTDecimal object instance using the primary prototype.
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] argv) throws EcmaScriptException
	{
		// Each call creates a fresh object whose prototype is masterPrototype. Argument checks
		// happen in that GTDecimalPrototype constructor: a missing first argument, a non-string
		// first argument or an unparsable string throws an EcmaScriptException from there.
		return new GTDecimalPrototype(masterPrototype, getEvaluator(), argv);
	}

	/*
	 * Construct the constructor (which is a component of the Evaluator); no primary prototype is created.
	 */
	public static GTDecimalConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) 
	{
		// The evaluator's object prototype becomes this function's prototype, and masterPrototype
		// is left null.
		return new GTDecimalConstructor(op, null, evaluator);
	}
	
	/*
	 * Generally used internally to identify when we are looking at the type's constructor.
	 */
	public static boolean matchesTypename(String name, int hash)
	{
		// The int hash comparison is a cheap first filter; equals then confirms the name, so a
		// hash collision cannot give a false match.
		return DecimalField.getESClassname().hashCode() == hash && DecimalField.getESClassname().equals(name);
	}
	
	@Override
	public ESValue getPropertyIfAvailable(String name, int nameHash) throws EcmaScriptException 
	{
		// Each constant is matched by a precomputed hash and then by its exact name. The value
		// returned is BigDecimal's int rounding constant as a script number, e.g.
		// GTDecimal.ROUND_HALF_UP gives 4, which GTDecimalPrototype's divide and setScale pass
		// straight back to BigDecimal.
		if ((nameHash == DecimalField.esCFROUND_CEILINGHash) && name.equals("ROUND_CEILING"))
			return ESNumber.valueOf(BigDecimal.ROUND_CEILING);
		
		if ((nameHash == DecimalField.esCFROUND_DOWNHash) && name.equals("ROUND_DOWN"))
			return ESNumber.valueOf(BigDecimal.ROUND_DOWN);
		
		if ((nameHash == DecimalField.esCFROUND_FLOORHash) && name.equals("ROUND_FLOOR"))
			return ESNumber.valueOf(BigDecimal.ROUND_FLOOR);
		
		if ((nameHash == DecimalField.esCFROUND_HALF_DOWNHash) && name.equals("ROUND_HALF_DOWN"))
			return ESNumber.valueOf(BigDecimal.ROUND_HALF_DOWN);
			
		if ((nameHash == DecimalField.esCFROUND_HALF_EVENHash) && name.equals("ROUND_HALF_EVEN"))
			return ESNumber.valueOf(BigDecimal.ROUND_HALF_EVEN);
		
		if ((nameHash == DecimalField.esCFROUND_HALF_UPHash) && name.equals("ROUND_HALF_UP"))
			return ESNumber.valueOf(BigDecimal.ROUND_HALF_UP);
		
		if ((nameHash == DecimalField.esCFROUND_UNNECESSARYHash) && name.equals("ROUND_UNNECESSARY"))
			return ESNumber.valueOf(BigDecimal.ROUND_UNNECESSARY);
		
		if ((nameHash == DecimalField.esCFROUND_UPHash) && name.equals("ROUND_UP"))
			return ESNumber.valueOf(BigDecimal.ROUND_UP);
		
		// Any other property name uses the inherited lookup.
		return super.getPropertyIfAvailable(name, nameHash);
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator,
			ESObject thisObject, String functionName, ESValue[] argv)
			throws EcmaScriptException, NoSuchMethodException {

		int nameHash = functionName.hashCode();
		// A null argument array counts as zero arguments, which reaches the default branch below
		// and throws.
		int argc = argv == null ? 0 : argv.length;
		ESValue retval = ESNull.theNull;
		if (nameHash == DecimalField.esCMvalueOfHash && functionName.equals("valueOf"))
		{
			switch (argc){
			case 1:
				if (argv[0] instanceof ESNumber)
				{
					// The cast truncates toward zero, so valueOf(2.9) yields 2 and valueOf(-2.9)
					// yields -2.
					long val = (long)(argv[0].doubleValue());
					BigDecimal bigDecimal = BigDecimal.valueOf(val);
					retval = new GTDecimalPrototype(getPrototype(), evaluator, bigDecimal);
				}
				else
					throw new EcmaScriptException("argument not of type Number");
				break;
			case 2:
				if ((argv[0] instanceof ESNumber) && (argv[1] instanceof ESNumber))
				{
					long unscaledVal = (long)(argv[0].doubleValue());
					int scale = argv[1].toInt32();
					// BigDecimal.valueOf(unscaled, scale) means unscaled × 10^-scale, e.g.
					// valueOf(12345, 2) gives 123.45, and a scale of -2 gives 1.2345E+6.
					BigDecimal bigDecimal = BigDecimal.valueOf(unscaledVal, scale);
					retval = new GTDecimalPrototype(getPrototype(), evaluator, bigDecimal);					
				}
				else
					throw new EcmaScriptException("argument not of type Number");
				break;
			// Any count other than one or two, including zero, is rejected.
			default:
				throw new EcmaScriptException("wrong number of arguments supplied");
			}
			
			return retval;
		}
		
		return super.doIndirectCall(evaluator, thisObject, functionName, argv);
	}
	
}
