/*
 * Keeps a static cache of custom component types, found by name in a component table, and answers
 * whether a function or property name is defined by a cached type. cacheCustomComponentType must
 * run for a type before the query methods can return true for it; until then they report false.
 * The table is located on first use and then kept. invalidateCache empties only the type cache.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.ComponentTable;
import com.norlabex.common.bpd.base.CustomComponentFunctionDefinition;
import com.norlabex.common.bpd.base.CustomComponentPropertyDefinition;
import com.norlabex.common.bpd.base.CustomComponentType;
import com.norlabex.common.bpd.base.Locator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomComponentDefinitionUtil
{

	private static final String SET = "set";

	/**
	 * Shared by all callers; maps a type name to its definition and holds only types that were
	 * found in the table.
	 */
	private static HashMap<String, CustomComponentType> customComponentTypes = new HashMap<String, CustomComponentType>();

	public static ComponentTable componentTable;
	
    /**
     * Loads the component table through the Locator if none is set yet. It then scans the custom
     * types for an exact, case-sensitive name match and caches the first one. A name with no match
     * caches nothing, so each later call scans again.
     */
    public static void cacheCustomComponentType(String componentType){
        CustomComponentType customType;
        //get all the custom function definitions for the componentType if not there
        if(componentTable == null)
        	setComponentTable((ComponentTable)(Object)Locator.getInstance().findQualifiedTypeDefinition("Resources.Client.ComponentTable"));
        
        if(customComponentTypes.get(componentType) == null){
            List<CustomComponentType> customTypeList = Arrays.asList(componentTable.getCustomTypes());
            Iterator<CustomComponentType> it = customTypeList.iterator();
            boolean found = false;
            while(it.hasNext() && !found){
                customType = it.next();
                if(customType.getName().equals(componentType)){
                    customComponentTypes.put(componentType, customType);
                    found = true;
                }
            }
        }
    }
	
	public static boolean isUserDefinedFunction(String functionName, String componentType)
	{
		CustomComponentType customType;
		
		customType = customComponentTypes.get(componentType);
		
		if(customType != null){
 		    List<CustomComponentFunctionDefinition> functionList = Arrays.asList(customType.getFunctionDefinitions());
 		    Iterator<CustomComponentFunctionDefinition> it = functionList.iterator();
 		    
 		    while(it.hasNext()){
 		    	CustomComponentFunctionDefinition function = it.next();
 		        // Function names match case-sensitively, unlike property names below.
 		        if(function.getName().equals(functionName))
 		        	return true;
 		    }
 		    
 			
 		}
		
		return false;
	}
	
	public static boolean isUserDefinedProperty(String propertyName, String componentType)
	{
		CustomComponentType customType;
		
		customType = customComponentTypes.get(componentType);

		
		if(customType != null){
		    CustomComponentPropertyDefinition[] propertyDefinitions = customType.getPropertyDefinitions();
		    if(propertyDefinitions != null){
 		        List<CustomComponentPropertyDefinition> propertyList = Arrays.asList(propertyDefinitions);
 		        Iterator<CustomComponentPropertyDefinition> it = propertyList.iterator();
 		        
 		        while(it.hasNext()){
 		        	CustomComponentPropertyDefinition propertyDefinition = it.next();
 		           // Property names match ignoring case, so "Colour" and "colour" both count.
 		           if(propertyDefinition.getName().equalsIgnoreCase(propertyName))
 		        	   return true;
 		        }
 		    }
		}
		
		return false;
	}

	static void setComponentTable(ComponentTable componentTable)
	{
		CustomComponentDefinitionUtil.componentTable = componentTable;
	}
	
    public static boolean isSetterFunction(String functionName, String componentType)
    {
        if(!functionName.startsWith(SET)) return false;

        // Drops the three-letter prefix, so "setColour" checks property "Colour" without regard to
        // case; the prefix test is case-sensitive, so "SetColour" returns false.
        String propertyToSet = functionName.substring(3);
        
        if(isUserDefinedProperty(propertyToSet, componentType)) return true;
        return false;
    }
    
    public static void invalidateCache()
    {
    	customComponentTypes = new HashMap<String, CustomComponentType>();
    }
}
