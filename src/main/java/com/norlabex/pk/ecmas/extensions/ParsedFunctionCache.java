package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptParseException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The parsing of a function is fairly expensive, so functions are parsed once and reused.
 *
 * This class is a simple cache of previously parsed functions, shared by all instances.
 */
public class ParsedFunctionCache
{
    /**
     * Consists of a string-based key and a corresponding value which is the ParsedFunction generated from the parsing
     * of the input string.
     */
    private static final Map<String, ParsedFunction> parsedFunctionCache =
        Collections.synchronizedMap(new HashMap<String, ParsedFunction>());

    /**
     * On a miss the function is parsed outside the lock. If two threads race, the first put wins
     * and both get the stored instance. A parse error propagates and nothing is cached.
     */
    public ESObject get(GtEvaluator evaluator, String jsText, String[] parameters,
            String functionClassName) throws EcmaScriptParseException
    {
        String key = (functionClassName == null ? "-" : functionClassName.length() + ":" + functionClassName)
            + buildKey(jsText, parameters);
        ParsedFunction function = parsedFunctionCache.get(key);
        if (function == null)
        {
            ParsedFunction newFunction = createFunction(jsText, parameters, functionClassName);
            synchronized (parsedFunctionCache)
            {
                function = parsedFunctionCache.get(key);
                if (function == null)
                {
                    parsedFunctionCache.put(key, newFunction);
                    function = newFunction;
                }
            }
        }
        return function.makeSessionFunction(evaluator);
    }

    private ParsedFunction createFunction(String jsText, String[] parameters,
            String functionClassName) throws EcmaScriptParseException
    {
        // Cached functions get a null name, no exception handlers and strategy 0.
        return new ParsedFunction(null, parameters, jsText, functionClassName, null, 0);
    }

    /**
     * Builds the cache key from the script text followed by each parameter name prefixed with its length.
     */
    private String buildKey(String jsText, String[] parameters)
    {
        if (parameters == null)
        {
            return jsText;
        }
        // The initial capacity allows about 8 characters per parameter name. It only sizes the
        // buffer.
        StringBuilder key = new StringBuilder(jsText.length() + parameters.length * 8);
        key.append(jsText);
        for (String parameter : parameters)
        {
            key.append(parameter.length()).append(':').append(parameter);
        }
        return key.toString();
    }
}
