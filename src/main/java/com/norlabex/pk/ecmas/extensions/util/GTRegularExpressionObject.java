package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RegularExpression;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * JavaScript class that implements an object that represents a Regular Expression.
 */
public class GTRegularExpressionObject extends ESObject
{
	private static final long serialVersionUID = 973146737984504120L;
	
	private static final String esClassname = RegularExpression.getESClassname();

	private Pattern pattern = null;
	
	/**
	 * Constructor, used to create a new object
	 */
	public GTRegularExpressionObject(Evaluator evaluator, Pattern p)
	{
		super(null, evaluator);
		pattern = p;
	}
	
	@Override
	public Object toJavaObject()
	{
		return pattern;
	}
	
	/**
	 * Simple inline method to determine if a typename
	 * matches the one represented by this Java class
	 * Typename is expected to have been computed by a call to typeof
	 * 
	 * @param  type a String with the type name
	 * @param  typeHashcode the hash code of the type name
	 * @return a boolean to indicate if the type name is the same as this object's type name
	 */
	public static boolean matchesTypename(String type, int typeHashcode)
	{
		// The hash comparison is a cheap early rejection; equals still decides, because different
		// strings can share a hash.
		if (typeHashcode != RegularExpression.getESClassname().hashCode())
			return false;
		return RegularExpression.getESClassname().equals(type);

	}
	
	/**
	 * Method that returns the constructor of this object.
	 * 
	 * @param evaluator the evaluator currently in use
	 */
	public static ESObject initializeConstructor(Evaluator evaluator)
	{
		return new GTRegularExpressionObject(evaluator, null);
	}

	/**
	 * Method that creates a new instance of this object.
	 * Initializes the object with the regular expression and optional flags.
	 * 
	 * @param thisObject the {@link GTRegularExpressionObject} object representing this RegEx
	 * @param arguments the arguments given to the constructor when new() is called.
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
	{
		// The second argument is checked only as a Number; makePattern uses it as compile flags.
		checkArgumentsForStringInt( arguments, "GTRegularExpression()");
		
		// The {@link Pattern} that is to be used by this object
		return new GTRegularExpressionObject(getEvaluator(), makePattern(arguments));
	}
	
	/**
	 * Method that creates a RegEx Pattern from the evaluated contents of the RegEx object.
	 * 
	 * @param arguments evaluated arguments list in JS
	 */
	private Pattern makePattern(ESValue[] arguments) throws EcmaScriptException
	{
		Pattern thePattern = null;
		
		try
		{
			// The optional second argument is a Pattern flags bitmask, such as the
			// CASE_INSENSITIVE property read from this object. The double is truncated to int by
			// the cast.
			if (arguments.length > 1)
				thePattern = Pattern.compile( arguments[0].toString(), (int)arguments[1].doubleValue());
			else
				thePattern = Pattern.compile( arguments[0].toString());
		}
		catch(PatternSyntaxException ree)
		{
			// A bad expression reaches the script as an EcmaScriptException that keeps the syntax
			// error as its cause.
			throw new EcmaScriptException("Cannot create RegularExpression",ree);
		}
		
		return thePattern;
	}
	
	/**
	 * Method that returns an GTList of the {@link GTRegularExpressionMatchObject} objects that result from
	 * performing "match" methods.
	 * 
	 * @param arguments native Java array of ESValue intstances
	 * @return GTList of match instances
	 * @throws EcmaScriptException
	 */
	protected ESValue getAllMatches(ESValue[] arguments) throws EcmaScriptException
	{
		ESValue list = null;
		
		// The argument count picks the overload: one argument searches from index 0, two add a
		// start index, and three add flags that recompile the pattern. Flags are always the last
		// argument, after the start index.
		if (arguments.length > 2)
			list = getAllMatches(((ESString)arguments[0]).toString(), (int)((ESNumber)arguments[1]).doubleValue(), (int)((ESNumber)arguments[2]).doubleValue());
		else if (arguments.length > 1)
			list = getAllMatches(pattern, ((ESString)arguments[0]).toString(), (int)((ESNumber)arguments[1]).doubleValue());
		else
			list = getAllMatches(pattern, ((ESString)arguments[0]).toString());
		
		return list;
	}
	
	private ESValue getAllMatches(Pattern patternToUse, String text) throws EcmaScriptException 
	{
		return getAllMatches(patternToUse, text, 0);
	}

	private ESValue getAllMatches(Pattern patternToUse, String text, int startIndex) throws EcmaScriptException 
	{
		ListDefinitionPrototype list = (ListDefinitionPrototype) ((GtEvaluator)getEvaluator()).newGTList();
		
		// The Matcher used in matching
		Matcher matcher = patternToUse.matcher(text);
		
		// find(int) resets the matcher and starts scanning at startIndex. It throws
		// IndexOutOfBoundsException when startIndex is negative or greater than text.length(). The
		// following find() calls continue after the previous match.
		boolean found = matcher.find(startIndex);
		
		while (found)
		{
			// Offsets are positions in the whole text, not relative to startIndex. For example,
			// "b" in "abcb" from index 2 gives start 3 and end 4.
			list.add(new GTRegularExpressionMatchObject(getEvaluator(), matcher.start(), matcher.end()));
			found = matcher.find();
		}
		
		return list;		
	}

	/**
	 * The given flags replace the flags this object was compiled with; they are not combined with
	 * them. The pattern is compiled again on every call.
	 */
	private ESValue getAllMatches(String text, int startIndex, int flags) throws EcmaScriptException 
	{
		// In order to run with optional flags, we need to create a new pattern
		Pattern patternWithFlags = Pattern.compile(pattern.pattern(), flags);		

		return getAllMatches(patternWithFlags, text, startIndex);
	}
	
	protected ESValue getMatch(ESValue[] arguments) throws EcmaScriptException
	{
		ESValue match = null;
		
		if (arguments.length > 2)
			match = getMatch((arguments[0]).toString(), (int)arguments[1].doubleValue(), (int)arguments[2].doubleValue());
		else if (arguments.length > 1)
			match = getMatch(pattern, (arguments[0]).toString(), (int)arguments[1].doubleValue());
		else
			match = getMatch((arguments[0]).toString());
		
		return match;	
	}

	private ESValue getMatch(String text)
	{
		return getMatch(pattern, text, 0);
	}

	private ESValue getMatch(Pattern patternToUse, String text, int startIndex)
	{
		// ESNull is returned when nothing matches at or after startIndex.
		ESValue retval = ESNull.theNull;
		
		// The Matcher used in matching
		Matcher matcher = patternToUse.matcher(text);
		
		boolean found = matcher.find(startIndex);
		
		// Use the entire input, rather than text starting at the startIndex, allowing the matcher
		// to have the real offsets within the text.
		if ( found)
		{
			retval = new GTRegularExpressionMatchObject(getEvaluator(), matcher.start(), matcher.end());
		}

		return retval;
	}

	private ESValue getMatch(String text, int startIndex, int flags)
	{
		// In order to run with optional flags, we need to create a new pattern
		Pattern patternWithFlags = Pattern.compile(pattern.pattern(), flags);		

		return getMatch(patternWithFlags, text, startIndex);
	}
	
	/**
	 * Method to determine if the given text matches the regular expression completely.
	 * 
	 * @param arguments native Java array of ESValue inetances
	 * @return a Boolean indicating if there is a match
	 * @throws EcmaScriptException
	 */
	protected ESValue isMatch(ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retval = ESNull.theNull;
		
		// With a start index, matches() tests only the text from that index to the end. For
		// example, "abc" with start 1 tests "bc", so ^ anchors at the start index. An index
		// outside the text tests "", which succeeds only if the pattern accepts empty input.
		if (arguments.length > 2)
		{
			String textEligibleToMatch = getSubstring((arguments[0]).toString(), (int)arguments[1].doubleValue());
			
			// Override the flags.
			Pattern patternWithFlags = Pattern.compile(pattern.pattern(), (int)arguments[2].doubleValue());
			retval = ESBoolean.makeBoolean(patternWithFlags.matcher(textEligibleToMatch).matches());
		}
		else if (arguments.length > 1)
		{
			String textEligibleToMatch = getSubstring((arguments[0]).toString(), (int)arguments[1].doubleValue());
			
			retval = ESBoolean.makeBoolean(pattern.matcher(textEligibleToMatch).matches());
		}
		else
			retval = ESBoolean.makeBoolean(pattern.matcher((arguments[0]).toString()).matches());
		
		return retval;
	}
	
	/**
	 * An index equal to the length also yields "", the same result substring would give. A
	 * negative index yields "" instead of throwing.
	 */
	private String getSubstring(String text, int startIndex)
	{
		// A start index outside the text yields an empty string.
		if (startIndex >= 0 && startIndex < text.length())
			return text.substring(startIndex);

		return "";
	}
	
	protected ESValue substitute(ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retval = ESNull.theNull;
		
		// With exactly two arguments, replaceFirst treats $ and \ in the replacement as group
		// references and escapes. With a start index, the replacement is inserted literally.
		if (arguments.length > 3)
		{
			// Override the flags.
			Pattern patternWithFlags = Pattern.compile(pattern.pattern(), (int)arguments[3].doubleValue());
			retval = substitute(arguments[0].toString(), arguments[1].toString(), patternWithFlags, (int)arguments[2].doubleValue());
		}
		else if (arguments.length > 2)
		{
			retval = substitute(arguments[0].toString(), arguments[1].toString(), pattern, (int)arguments[2].doubleValue());
		}
		else if (arguments.length > 1)
			retval = new ESString(pattern.matcher(arguments[0].toString()).replaceFirst(arguments[1].toString()));
		
		return retval;		
	}
	
	/**
	 * Only the first match at or after startIndex is replaced, and the text before startIndex is
	 * kept. For example, "a-b-c" with "-" replaced by "+" from index 2 gives "a-b+c". When nothing
	 * matches, the result is ESNull rather than the original text.
	 */
	private ESValue substitute(String text, String replacement, Pattern patternToMatch, int startIndex)
	{
		ESValue retval = ESNull.theNull;
		
        // The Matcher used in matching
		Matcher matcher = patternToMatch.matcher(text);

        boolean found = matcher.find(startIndex);
        
		// Use the entire input, rather than text starting at the startIndex, allowing the matcher
		// to have the real offsets within the text.
		if ( found)
        {
	        int start = matcher.start();
	        int end = matcher.end();
	        
	        StringBuffer newText = new StringBuffer();
	        
			// The text before the match and the text after it are copied unchanged around the
			// replacement.
			if (start > 0)
			{
				String preMatchText = text.substring(0, start);
				newText.append(preMatchText);
			}
			
			newText.append(replacement);
			
			if (end < text.length())
			{
				String postMatchText = text.substring(end);
				newText.append(postMatchText);
			}
			
			retval = new ESString(newText.toString());
        }
        
		return retval;
	}
	
	/**
	 * Every path uses replaceAll, so $ group references in the replacement are expanded here even
	 * when a start index is given.
	 */
	protected ESValue substituteAll(ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retval = null;
		
		if (arguments.length > 3)
		{
			// Override the flags.
			Pattern patternWithFlags = Pattern.compile( pattern.pattern(), (int)arguments[3].doubleValue());
			retval = substituteAll( patternWithFlags, arguments[0].toString(), arguments[1].toString(), (int)arguments[2].doubleValue());
		}
		else if (arguments.length > 2)
			retval = substituteAll( pattern, arguments[0].toString(), arguments[1].toString(), (int)arguments[2].doubleValue());
		else
			retval = new ESString( pattern.matcher(arguments[0].toString()).replaceAll(arguments[1].toString()));
		
		return retval;
	}

	/**
	 * The text is split at startIndex, the prefix is kept as is, and only the remainder is
	 * searched. Anchors and lookbehind therefore see the remainder as the whole input. For
	 * example, "aaa" with "a" replaced by "b" from index 1 gives "abb".
	 */
	private ESValue substituteAll(Pattern patternToUse, String text, String replacement, int startIndex)
	{
		String textStart = "";
		
		if (startIndex > 0)
			textStart = text.substring(0, startIndex);

		String textEligibleToReplace = getSubstring(text, Math.max(startIndex, 0));
		
		String updatedString = patternToUse.matcher(textEligibleToReplace).replaceAll(replacement);
		
		return new ESString(textStart + updatedString);
	}

	private ESString toStringMethod()
    {
        return new ESString(pattern.pattern());
    }

	/**
	 * Properties of the GTRegularExpression cannot be set; this always throws.
	 *
	 * @param propertyName name of property as a String
	 * @param propertyValue ESValue to be set as value for the property
	 * @param hash the hash of the property (when put into a hashtable)
	 * @exception EcmaScriptException always
	 */
	@Override
	public void putProperty(final String propertyName, final ESValue propertyValue, final int hash)
						throws EcmaScriptException 
	{
			// Every write is rejected, so neither the flag constants nor any other property can be
			// replaced from script.
			throw new EcmaScriptException("Cannot set the properties of the GTRegularExpression");
	}

	/**
	 * Method that gets a property by the property name. 
	 * Returns the values of the regular expression flag constants, otherwise
	 * falls back to the standard property lookup.
	 *
	 * @param propertyName name of the property as a String
	 * @param hash speedup for lookup. Compute by caller once for all calls
	 * @return ESValue of property (may be ESUndefined)
	 * @exception EcmaScriptException
	 */
	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
	{
		ESValue retval = null;
		// Each flag name is matched by its precomputed hash first and then by equals. The REG_
		// names are aliases, so REG_ICASE yields the same value as CASE_INSENSITIVE,
		// REG_DOT_NEWLINE the same as DOTALL, and REG_MULTILINE the same as MULTILINE. Values can
		// be OR-ed together in script and passed as the flags argument.
		if (hash == RegularExpression.esCFCANON_EQHash && propertyName.equals( "CANON_EQ"))
			retval = ESNumber.valueOf( Pattern.CANON_EQ);
		else if (hash == RegularExpression.esCFCASE_INSENSITIVEHash && propertyName.equals( "CASE_INSENSITIVE"))
			retval = ESNumber.valueOf( Pattern.CASE_INSENSITIVE);
		else if (hash == RegularExpression.esCFCOMMENTSHash && propertyName.equals( "COMMENTS"))
			retval = ESNumber.valueOf( Pattern.COMMENTS);
		else if (hash == RegularExpression.esCFDOTALLHash && propertyName.equals( "DOTALL"))
			retval = ESNumber.valueOf( Pattern.DOTALL);
		else if (hash == RegularExpression.esCFMULTILINEHash && propertyName.equals( "MULTILINE"))
			retval = ESNumber.valueOf( Pattern.MULTILINE);
		else if (hash == RegularExpression.esCFUNICODE_CASEHash && propertyName.equals( "UNICODE_CASE"))
			retval = ESNumber.valueOf( Pattern.UNICODE_CASE);
		else if (hash == RegularExpression.esCFUNIX_LINESHash && propertyName.equals( "UNIX_LINES"))
			retval = ESNumber.valueOf( Pattern.UNIX_LINES);
		else if (hash == RegularExpression.esCFREG_ICASEHash && propertyName.equals( "REG_ICASE"))
			retval = ESNumber.valueOf( Pattern.CASE_INSENSITIVE);
		else if (hash == RegularExpression.esCFREG_DOT_NEWLINEHash && propertyName.equals( "REG_DOT_NEWLINE"))
			retval = ESNumber.valueOf( Pattern.DOTALL);
		else if (hash == RegularExpression.esCFREG_MULTILINEHash && propertyName.equals( "REG_MULTILINE"))
			retval = ESNumber.valueOf( Pattern.MULTILINE);
		else
			retval = super.getPropertyIfAvailable( propertyName, hash);

		return retval;
	}

	/**
	 * Method that executes a function on the GTRegularExpressionObject given the
	 * requested name of the function. This is the indirect method of execution.
	 * 
	 * @param evaluator the current evaluator (should be a parent of <I>this</I>)
	 * @param thisObject the {@link GTRegularExpressionObject} that is the object of this call
	 * @param functionName name of the function to be executed
	 * @param arguments native Java array of ESValue instances
	 * @return an object of type ESValue representing the result of the call
	 * @exception EcmaScriptException
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments)
	          throws EcmaScriptException, NoSuchMethodException	
	{
		ESValue retval = ESNull.theNull;
		
		// The hash is computed once and compared with the precomputed method-name hashes before
		// the string comparison.
		int hash = functionName.hashCode();
		
		// A null pattern marks the constructor object made by initializeConstructor, so the regex
		// methods are only offered on instances built by doConstruct; the constructor object falls
		// through to the standard lookup.
		if (pattern == null)
			return super.doIndirectCall(evaluator, thisObject, functionName, arguments);

		if (hash == RegularExpression.esIMgetAllMatchesHash && functionName.equals( "getAllMatches"))
		{
			// The argument checks run before dispatch, so the helpers can cast arguments[0] to
			// ESString and the numeric arguments to ESNumber without checking again.
			checkArgumentsForStringIntInt( arguments, functionName);
			retval = getAllMatches(arguments);
		}
		else if (hash == RegularExpression.esIMgetMatchHash && functionName.equals( "getMatch"))
		{
			checkArgumentsForStringIntInt( arguments, functionName);
			retval = getMatch(arguments);
		}
		else if (hash == RegularExpression.esIMisMatchHash && functionName.equals( "isMatch"))
		{
			checkArgumentsForStringIntInt( arguments, functionName);
			retval = isMatch(arguments);
		}
		else if (hash == RegularExpression.esIMsubstituteHash && functionName.equals( "substitute"))
		{
			checkArgumentsForStringStringIntInt( arguments, functionName);
			retval = substitute(arguments);
		}
		else if (hash == RegularExpression.esIMsubstituteAllHash && functionName.equals( "substituteAll"))
		{
			checkArgumentsForStringStringIntInt( arguments, functionName);
			retval = substituteAll(arguments);
		}
		else if (hash == RegularExpression.esIMtoStringHash && functionName.equals( "toString"))
			retval = toStringMethod();
		else
			return super.doIndirectCall(evaluator, thisObject, functionName, arguments);
		
		return retval;
	}
	
	/**
	 * Method to check a String argument followed by optional int values.
	 * Throws an exception on error.
	 * 
	 * @param arguments the ESValue arguments to the method
	 * @param functionName function name to be used in error messages
	 */
	private void checkArgumentsForStringIntInt(ESValue[] arguments, String functionName) throws EcmaScriptException 
	{
		// Extra arguments beyond the ones checked here are not rejected; the helpers ignore them.
		if ((arguments == null) || (arguments.length < 1))
			throw new EcmaScriptException( functionName + " expects a parameter of type String");

		if ( !(arguments[0] instanceof ESString))
			throw new EcmaScriptException( "The first parameter 'input' of "+functionName+" must be String");

		if ((arguments.length > 1) && !(arguments[1] instanceof ESNumber))
			throw new EcmaScriptException( "The second parameter 'startIndex' of "+functionName+" must be a Number");

		if ((arguments.length > 2) && !(arguments[2] instanceof ESNumber))
			throw new EcmaScriptException( "The third parameter 'eflags' of "+functionName+" must be a Number");
	}
	
	/**
	 * Method to check two String arguments followed by optional int values.
	 * Throws an exception on error.
	 * 
	 * @param arguments the ESValue arguments to the method
	 * @param functionName function name to be used in error messages
	 */
	private void checkArgumentsForStringStringIntInt( ESValue[] arguments, String functionName) throws EcmaScriptException 
	{
		// Two strings are required, so the substitute helpers never run without a replacement.
		if ((arguments == null) || (arguments.length < 2))
			throw new EcmaScriptException( functionName + " expects two parameters of type String: 'input' and 'replace'");

		if ( !(arguments[0] instanceof ESString))
			throw new EcmaScriptException( "The first parameter 'input' of "+functionName+" must be String");

		if ( !(arguments[1] instanceof ESString))
			throw new EcmaScriptException( "The second parameter 'replace' of "+functionName+" must be String");

		if ((arguments.length > 2) && !(arguments[2] instanceof ESNumber))
			throw new EcmaScriptException( "The third parameter 'startIndex' of "+functionName+" must be a Number");
		
		if ((arguments.length > 3) && !(arguments[3] instanceof ESNumber))
			throw new EcmaScriptException( "The fourth parameter 'eflags' of "+functionName+" must be a Number");
	}
	
	private void checkArgumentsForStringInt( ESValue[] arguments, String functionName) throws EcmaScriptException 
	{
		if ((arguments == null) || (arguments.length < 1))
			throw new EcmaScriptException( functionName + " expects a parameter of type String");

		if ( !(arguments[0] instanceof ESString))
			throw new EcmaScriptException( "The first parameter 'input' of "+functionName+" must be String");

		if ((arguments.length > 1) && !(arguments[1] instanceof ESNumber))
			throw new EcmaScriptException( "The second parameter 'startIndex' of "+functionName+" must be a Number");
	}
	
	@Override
	public String getESClassName() 
	{
		return esClassname;
	}
	
	public static String getTypename() 
	{
		return esClassname;
	}

	@Override
	public void freeze() throws TypeError
	{
		// A regular expression object can never be frozen; this always throws.
		ExceptionService.throwCannotBeFrozen();
	}

}
