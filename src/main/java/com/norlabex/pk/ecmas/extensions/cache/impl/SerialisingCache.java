/*
 * Stores script values in a string-keyed shared backing cache as JSON text. encode wraps the value
 * in a WrapperObject and serialises that wrapper. decode parses the text with the interpreter
 * given to the base class and unwraps the result again.
 */
package com.norlabex.pk.ecmas.extensions.cache.impl;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.json.ESToJSONConverter;
import com.norlabex.pk.ecmas.extensions.json.JSONToESConverter;
import com.norlabex.pk.ecmas.extensions.json.WrapperObject;

public class SerialisingCache
        extends AbstractCache<String>
{
    private String cacheName;

    /**
     * Constructor
     * @param cacheName the name of the cache
     * @param backingCache where cached values are stored
     * @param evaluator the value's evaluator
     */
    public SerialisingCache(String cacheName, SynchronizedMapCache<String> backingCache, IEcmascriptInterpreter evaluator)
    {
        super(backingCache, evaluator);
        this.cacheName = cacheName;
    }

    public String getName()
    {
        return cacheName;
    }

    protected ESValue decode(String encodedString)
    {
        ESValue value = null;
        // Convert from JSON
        JSONToESConverter fromJSON = new JSONToESConverter(evaluator);
        // Each call builds a fresh converter bound to the interpreter, so parsed values belong to
        // the interpreter of this cache instance.
        ESValue returnedValue = fromJSON.convertJSONEncodedString(encodedString);

        // If we get a Wrapper object, unwrap it and return the un-wrapped value
        if (returnedValue instanceof WrapperObject)
        {
            value = ((WrapperObject)returnedValue).getNestedValue();
        }
        return value;
    }

    protected String encode(ESValue value)
    {
        String encodedString = null;
        try
        {
            ESToJSONConverter toJSON = new ESToJSONConverter.Builder().build();
            encodedString = toJSON.convert(new WrapperObject(value));
        }
        catch (EcmaScriptException e)
        {
            ShipsLog.out.asError("Failed to serialise value [" + value.toDetailString() + "]");
            ShipsLog.out.asError(e);
        }
        return encodedString;
    }
}
