/*
 * Solr DataImportHandler transformer that copies each row into a new map with upper-cased keys.
 * Oracle TIMESTAMP values are converted through a reflective toJdbc call, and byte arrays are
 * turned into Strings. Every other value, including null, passes through unchanged.
 */
package com.norlabex.pk.ecmas.extensions.indexing.impl;

import com.norlabex.common.util.logging.ShipsLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.solr.handler.dataimport.Context;
import org.apache.solr.handler.dataimport.Transformer;

/**
 * A data transformer for use with the DataImportHandler of Solr.
 */
public class SolrDataTransformer extends Transformer
{
    /**
     * Matched by canonical class name, so no Oracle driver class is needed at compile time.
     */
    private static final String ORACLE_SQL_TIMESTAMP = "oracle.sql.TIMESTAMP";
    private static final String TO_JDBC = "toJdbc";

    /**
     * Looked up from the first timestamp's class and then reused for every later row this instance
     * handles.
     */
    private Method toJdbcMethod;
    
	@Override
	public Object transformRow(Map<String, Object> rowMap, Context ctx)
	{
		Map<String, Object> transformed = new HashMap<String, Object>();
		
		Set<Map.Entry<String, Object>> entrySet = rowMap.entrySet();
		for (Map.Entry<String, Object> entry : entrySet)
		{
		    Object value = entry.getValue();
		    if (value != null)
		    {
		        if (isInstanceOf(value, ORACLE_SQL_TIMESTAMP))
		        {
		            value = transformOracleTimestamp(value);
		        }
		        else if (value instanceof byte[])
		        {
		            value = transformByteArray(value);
		        }
            }
		    // Keys that differ only in case, such as id and ID, land on one key, and the later
		    // entry overwrites the earlier one.
		    transformed.put(entry.getKey().toUpperCase(), value);
		}
		
	    return transformed;
	}

    private Object transformOracleTimestamp(Object value)
    {
        // If the lookup or the invoke fails, the error is logged and the original timestamp object
        // is returned.
        Object returnValue = value;
        try
        {
            returnValue = getToJdbcMethod(value).invoke(value);
        }
        catch(Exception e)
        {
            ShipsLog.out.asError("An error occurred trying to process an oracle timestamp");
            ShipsLog.out.asError(e);
        }
        
        return returnValue;
    }

    private Object transformByteArray(Object value)
    {
        byte[] byteArray = (byte[]) value;
        // Decodes the bytes with the platform default charset.
        return new String(byteArray);
    }

    private boolean isInstanceOf(Object value, String className)
    {
        // Exact class match only: a subclass of the named class is not recognised.
        return value.getClass().getCanonicalName().equals(className);
    }

    private Method getToJdbcMethod(Object value)
        throws NoSuchMethodException
    {
        if (toJdbcMethod == null)
        {
            toJdbcMethod = value.getClass().getMethod(TO_JDBC);
        }
        return toJdbcMethod;
    }
}
