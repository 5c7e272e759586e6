package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Pattern;
import com.norlabex.common.bpd.base.PatternSubtypeDefinition;
import com.norlabex.common.bpd.base.PrimitiveSubtypeDefinition;
import com.norlabex.common.util.subtypes.RangeSubtypeUtil;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Pattern subtype. A value is valid when its string form fully matches any one of the defined
 * regular expressions.
 */
public class GTPatternSubtype extends GTPrimitiveSubtype
{
	private static final long serialVersionUID = 4337622040909016906L;
	private final List patternMatchers;

	/**
	 * Creates a new GTPatternSubtype object.
	 * 
	 * @param subtype the Subtype Definition instance that is used to define this
	 *            subtype prototype
	 */
	public GTPatternSubtype(ESObject functionPrototype,
							Evaluator evaluator,
							ESObject userp,
							PrimitiveSubtypeDefinition subtype)
	{
		super(functionPrototype, evaluator, userp, subtype);
		// All patterns are compiled here, so a malformed expression throws PatternSyntaxException
		// at construction.
		patternMatchers = createMatchers();
	}

	/**
	 * Builds the type definition of the constructor. This should be called when
	 * creating the global constructor functions to add to the properties table
	 * of the global object.
	 */
	public static TypeDefinitionConstructor initializeConstructor(PatternSubtypeDefinition objdef,
			Evaluator evaluator)
	{
		final FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		return new GTPatternSubtype(fp, evaluator, null, objdef);
	}

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException
	{
		throw new EcmaScriptException("Programming Error: Cannot construct an instance of a pattern subtype.");
	}

	protected List createMatchers()
	{
		PatternSubtypeDefinition subtype = getPatternSubtypeDefinition();
		Pattern[] patterns = subtype.getPatterns();
		List matchers = new LinkedList();
		// With no patterns defined, the list is empty and only special values pass isValid.
		if (patterns != null)
		{
			for (int i = 0; i < patterns.length; i++)
			{
				java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(patterns[i].getValue());
				// Each matcher starts bound to an empty input and is rebound with reset() in
				// matches().
				matchers.add(pattern.matcher(""));
			}
		}
		return matchers;
	}

	/**
	 * Provides direct access to the pattern subtype definition for this subtype
	 * prototype
	 */
	public PatternSubtypeDefinition getPatternSubtypeDefinition()
	{
		return (PatternSubtypeDefinition) getSubtypeDefinition();
	}

	/**
	 * Checks if this value is within the pattern of this pattern subtype.
	 */
	public boolean isValid(ESValue value) throws EcmaScriptException
	{
		if (value != null)
		{
			if (checkSpecial(value))
			{
				// special values are always accepted
				return true;
			}
			// The raw value's string is tried first, then the string of the value converted to the
			// base type.
			String stringVal = getStringRepresentation(value);
			if (matches(stringVal))
			{
				return true;
			}
			// also try the value converted to the subtype's base type
			stringVal = getStringRepresentation(convertToBaseType(value));
			if (matches(stringVal))
			{
				return true;
			}
		}
		return false;
	}

	protected String getStringRepresentation(ESValue value)
	{
		// Dates are checked in the form produced by RangeSubtypeUtil.formatDate. A date holding
		// null gives null, which never matches.
		if (value instanceof DatePrototype)
		{
			Date date = (Date) ((DatePrototype) value).toJavaObject();
			if (date != null)
			{
				return RangeSubtypeUtil.formatDate(date);
			}
			else
			{
				return null;
			}
		}
		else
		{
			// ESNull maps to null, which never matches.
			return value instanceof ESNull ? null : value.toString();
		}
	}

	/**
	 * <p>
	 * Checks to see if the given string of the ESbase value is matched against
	 * this pattern subtype. This uses java.util.regex Matcher.matches.
	 * </p>
	 * <p>
	 * <strong>Note:</strong> The regex Pattern matcher is _not_ thread safe.
	 * </p>
	 */
	protected boolean matches(String stringValue)
	{
		if (stringValue == null)
		{
			return false;
		}
		Matcher matcher;
		for (Iterator it = patternMatchers.iterator(); it.hasNext();)
		{
			matcher = (Matcher) it.next();
			matcher.reset(stringValue);
			// matches() requires the whole string to match, not a substring: the pattern "a+"
			// rejects "ba".
			if (matcher.matches())
			{
				return true;
			}

		}
		return false;
	}

	protected String getViolationMessage(ESValue value)
	{
		return "The value '" + value + "' did not match any patterns defined by subtype '" + getName() + "'";
	}

	/**
	 * Pattern subtypes support none of the rounding strategies; all three of these methods throw.
	 */
	protected ESValue round(ESValue value)
	{
		throw new UnsupportedOperationException("Programming Error: Pattern Subtypes cannot "
				+ "handle violations by rounding.\nTry either 'value', 'exception', 'event' "
				+ "or 'call procedure'");
	}

	protected ESValue roundToFirst() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("Programming Error: Pattern Subtypes cannot "
				+ "handle violations by rounding to first value.\nTry either 'value', "
				+ "'exception', 'event' or 'call procedure'");
	}

	protected ESValue roundToLast() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("Programming Error: Pattern Subtypes cannot "
				+ "handle violations by rounding to last value.\nTry either 'value', "
				+ "'exception', 'event' or 'call procedure'");
	}
}
