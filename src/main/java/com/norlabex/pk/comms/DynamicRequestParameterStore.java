package com.norlabex.pk.comms;

import com.norlabex.common.util.dynamicResource.DynamicRequestParameters;
import com.norlabex.common.util.dynamicResource.IDynamicRequestParameterStore;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * DynamicRequestParameterStore allows parameters relating to a specific
 * resource request to be utilised in a Session Context.  This class
 * encapsulates a mechanism whereby specific parameters are stored and
 * retrieved using integer-based IDs. 
 * </p>
 *
 */
public class DynamicRequestParameterStore implements IDynamicRequestParameterStore
{

	/**
     * Variable storing serializable ID 
	 */
	private static final long serialVersionUID = -1028483547720836328L;
	
	/**
	 * Stores the next request ID number.
	 */
	private int nextId = 1;
	
	/**
	 * Stores the map containing all IDs and their parameters.
	 */
	private final Map dynamicURLMap = new HashMap();
	
	/**
	 * Constructor.
	 */
	public DynamicRequestParameterStore()
	{
		
	}
	
	/**
	 * Stores new parameters keyed on a calculated integer value.
	 * 
	 * @param parameters the parameters to be stored
	 * @return integer the ID created in order to key 
	 * 			the parameters
	 */
	public int addDynamicRequestParameters(DynamicRequestParameters parameters)
	{
		// IDs start at 1 and rise by one per call. Entries are never removed or reused. After
		// Integer.MAX_VALUE the post-increment wraps to Integer.MIN_VALUE.
		Integer newId = Integer.valueOf(nextId++);
		dynamicURLMap.put(newId,parameters);
		return newId.intValue();
	}
	
	/**
	 * Returns dynamic request parameters matching the specified
	 * ID value.
	 * 
	 * @param id the ID to use to retrieve the parameters
	 * @return DynamicRequestParameters the resulting parameters
	 */
	@Override
	public DynamicRequestParameters getDynamicRequestParameters(int id)
	{
		// Returns null for an ID never issued, and also for an ID stored with null parameters.
		return (DynamicRequestParameters) dynamicURLMap.get(Integer.valueOf(id));
	}
}
