/*
 * Stores ESValues in a SynchronizedMapCache under string keys, in an encoded form of type T that
 * the subclass chooses. put runs the subclass's encode once and stores the result, lookup fetches
 * the stored form and runs decode on it, and the invalidate calls go straight to the backing map.
 * The interpreter field is kept only for subclasses to use.
 */
package com.norlabex.pk.ecmas.extensions.cache.impl;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.cache.ICache;

import java.util.List;

public abstract class AbstractCache<T> implements ICache
{
    protected SynchronizedMapCache<T> backingCache;
    protected IEcmascriptInterpreter evaluator;

    public AbstractCache(SynchronizedMapCache<T> backingCache, IEcmascriptInterpreter evaluator)
    {
        this.backingCache = backingCache;
        this.evaluator = evaluator;
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#invalidateAll()
     */
    public void invalidateAll()
    {
        backingCache.invalidateAll();
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#invalidate(java.lang.String)
     */
    public void invalidate(String key)
    {
        backingCache.invalidate(key);
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#invalidateSessionValues()
     */
    public void invalidateSessionValues()
    {
        // Do nothing.
    }
    
    protected abstract T encode(ESValue value) throws EcmaScriptException;
    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#put(java.lang.String, FESI.Data.ESValue)
     */
    public void put(String key, ESValue value) throws EcmaScriptException
    {
        T encodedValue = encode(value);
        backingCache.put(key, encodedValue );
    }

    /**
     * Encodes the value only once and stores that same encoded instance under every key in the
     * list; an empty list stores nothing but still runs encode.
     */
    public void put(List<String> keys, ESValue value) throws EcmaScriptException
    {
        T encodedValue = encode(value);
        
        int size = keys.size();
        for ( int i = 0 ; i < size ; i++ )
        {
            backingCache.put(keys.get(i),encodedValue);
        }
    }
    
    protected abstract ESValue decode(T encodedValue);
    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#lookup(java.lang.String)
     */
    public ESValue lookup(String key)
    {
        ESValue value = null;
        T encodedValue = backingCache.lookup(key);
        // A null from the backing cache skips decode and is returned as null; a decode that itself
        // returns null gives the same result.
        if (encodedValue!=null)
        {
            value = decode(encodedValue);
        }
        return value;
    }
    
}
