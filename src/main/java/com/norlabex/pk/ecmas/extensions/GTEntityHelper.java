package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for validating arguments passed to GTEntity* objects
 */
public class GTEntityHelper 
{
    /**
     * Page sizes below 10 are rejected by validPagedArguments.
     */
    private static final int MINIMUM_PAGE_SIZE = 10;
    private static final List VALID_ORDER_BY_DIRECTIONS = 
    	Collections.unmodifiableList(Arrays.asList(new String[] {"ASC", "DESC"}));
    
    /**
     * Check that a correct number of arguments are passed to a function on a GTEntity* object
     * @param arguments
     * @param requiredNumber
     * @param objectName
     * @param functionName
     */
    public static void validArguments(ESValue[] arguments, int requiredNumber, String objectName, String functionName)
    {
		if(arguments.length != requiredNumber)
		{
			String reason = "";
			if (arguments.length < requiredNumber)
			{
				reason = "Too few arguments passed to "+objectName+"."+functionName+"()";
			}
			else if (arguments.length > requiredNumber)
			{
				reason = "Too many arguments passed to "+objectName+"."+functionName+"()";
			}
			
			ShipsLog.out.asError(reason);
			// Logged, then thrown as an unchecked IllegalArgumentException rather than an
			// EcmaScriptException.
			throw new IllegalArgumentException(reason);
		}
    }
    
    /**
     * Check that a correct number of arguments are passed to a function on a GTEntity*
     * object, that also uses paging
     * 
     * @param arguments
     * @param requiredNumber
     * @param validOrderByColumns
     * @param objectName
     * @param functionName
     * @throws EcmaScriptException 
     */
    public static void validPagedArguments(ESValue[] arguments, int requiredNumber, 
    		List validOrderByColumns, String objectName, String functionName) throws EcmaScriptException
    {
    	validArguments (arguments, requiredNumber, objectName, functionName);
    	
		// Arguments are expected in the order page, page size, order-by. Page numbers start at 1.
		int page = arguments[0].toInt32();
		if (page < 1)
		{
			throw new IllegalArgumentException
    		("Invalid page number parameter passed to "+objectName+"."+functionName+"()");			
		}
		
		int pageSize = arguments[1].toInt32();
		if (pageSize < MINIMUM_PAGE_SIZE)
		{
			throw new IllegalArgumentException
			("Invalid page size parameter passed to "+objectName+"."+functionName+"()");				
		}

		//split up input parameter on one or more spaces
		String[] orderByParameters = arguments[2].toString().split(" +");
		
		//test column name
		if (!validOrderByColumns.contains(orderByParameters[0].toUpperCase()))
		{
			throw new IllegalArgumentException
			("Invalid orderBy column passed to "+objectName+"."+functionName);				
		}
		
		//test order direction
		if (orderByParameters.length > 1 && 
				!VALID_ORDER_BY_DIRECTIONS.contains(orderByParameters[1].toUpperCase()))
		{
			throw new IllegalArgumentException
			("Invalid orderBy direction passed to "+objectName+"."+functionName);				
		}
    }
}
