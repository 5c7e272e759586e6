package com.norlabex.pk.comms;

import com.norlabex.common.util.StyleManager;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IIdGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Encapsulate a pool of form instances of various types.  This allows them to be re-cycled rather
 * than reconstructed.
 * </p>
 *
 */
public class FormInstancePool implements Serializable
{
	/**
     * Constant for the serialVersion 
	 */
	private static final long serialVersionUID = 6627042011542709083L;

	/**
	 * This is a two level map, with the first level using form types for the key and the
	 * second level using LocalisedPoolKey for the key.
	 */
	private final Map pool;
	
	/**
	 * This is set by setLastUpdateTypeId to ensure that we don't lose a race between notifying that
	 * a change has been made and adding a form into the cache.  This value here is a 'global' 
	 * variable and is used to ensure that we are never adding a form into the cache that was 
	 * updated prior to the last change of type.
	 */
	private static int typeIdAtLastUpdate = 0;
	
	/**
	 * This is used to ensure that we are invalidating the cache when a type change has been made though we
	 * haven't clear it yet.
	 */
	private int typeIdWhenLastCleared = 0;
	
	/**
	 * This is used to determine which forms we are entitled to cache.  A form whose form ID is less than or
	 * equal to this value will not be cached, as it may have been active when we cleared the cache, or after
	 * we cleared it and before we noticed that we should be clearing it.
	 */
	private int minFormId = 0;
	
	/**
	 * The FormInstancePool has its own formIdGenerator so that we can ensure that the form ID's increase
	 * in time order.
	 */
	private final IIdGenerator formIdGenerator;

	
	/**
	 * Constructor.
	 * @param formIdGenerator The idgenerator to ue to generate new form ID's.
	 */
	public FormInstancePool(IIdGenerator formIdGenerator)
	{
		this.pool = new HashMap();
		this.formIdGenerator = formIdGenerator;
	}

	/**
	 * This method is used to get a form matching the requested details.  As form types are only reloaded
	 * at the start of a process, it is safe for the caller to expect the form type to match the type
	 * it is interested in, no need to validate.
	 * @param formType The desired type of the form.
	 * @param localeId The desired localeId.
	 * @param styleManager The desired style manager.  This should equal the styleManager set on any form that has
	 * previously been added into the management pool.
	 * @return An instance of a form which is has the type equal to formType, and the localeId matches the
	 * localeId parameter, or null if no such form is available.
	 */
	public IClientFormInstance get(IClientFormType formType, int localeId, StyleManager styleManager)
	{
		// Before we look up a form, make sure that our cache is up to date with the current form type id.
		boolean clearCacheRequired = false;
		// The class monitor is the same lock taken by the static synchronized setLastUpdateTypeId,
		// so the static type id is read consistently here.
		synchronized (FormInstancePool.class)
		{
			if (typeIdWhenLastCleared != typeIdAtLastUpdate)
			{
				clearCacheRequired = true;
				typeIdWhenLastCleared = typeIdAtLastUpdate;
				// Every form with an ID at or below this value predates the clear and is later
				// refused by addForm. Example: the type id moves from 3 to 4 and getNextId returns
				// 57. Forms 1 to 57 are then refused, and form 58 is accepted.
				minFormId = formIdGenerator.getNextId();
			}
		}
		if (clearCacheRequired)
		{
			// After a clear the pool is empty, so returning null directly sends the caller to
			// build a new form.
			clear();
			return null;
		}
		
		Map localisedPool = (Map) pool.get(formType);
		if (localisedPool == null)
		{
			return null;
		}
		
		LocalisedPoolKey localeIdKey = new LocalisedPoolKey(localeId,styleManager);
		List list = (List) localisedPool.get(localeIdKey);
		if ((list != null) && (list.size() > 0))
		{
			// Forms are handed out oldest first and removed. A form must be given back through
			// addForm to be reused, and emptied lists stay in the map.
			return (IClientFormInstance) list.remove(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * This method is used to add the supplied form into the managed pool.  The form must not be a
	 * form which has an id less than or equal to the minFormId, as such an id will correspond to
	 * a type that may have been thrown away and recreated.  If such a form does get added then
	 * this will be an error when that form is re-used as all the form controls will be of the
	 * wrong classes.
	 * @param form The form to manage in the pool.
	 * @param localeId The localeId that the form is in.
	 * @param styleManager The styleManager used by this form.
	 * @return Whether the form was added to the cache.
	 */
	public boolean addForm(IClientFormInstance form, int localeId, StyleManager styleManager)
	{
		// Check that the form isn't managed by the cache we would have cleared during a previous call to get.
		if (form.getFormID() <= minFormId)
		{
			return false;
		}
		
		// Forms that are not cacheable are not pooled.
		if (!form.getFormCacheable())
		{
			return false;
		}

		// Keyed by the form's own type. get finds it only if the formType passed there equals this
		// object.
		Map localisedPool = (Map) pool.get(form.getType());
		if (localisedPool == null)
		{
			localisedPool = new HashMap();
			pool.put(form.getType(),localisedPool);
		}

		LocalisedPoolKey localeIdKey = new LocalisedPoolKey(localeId,styleManager);
		List list = (List) localisedPool.get(localeIdKey);
		if (list == null)
		{
			list = new ArrayList();
			localisedPool.put(localeIdKey,list);
		}
		
		list.add(form);
		
		return true;
	}
	
	/**
	 * This is used to clear out all the forms in the pool.  This can be as a result of an
	 * acquire type request or a type updated change.
	 */
	public void clear()
	{
		pool.clear();
	}
	
	/**
	 * @return The collection of form types that we have cached forms for.
	 */
	public Collection getFormTypes()
	{
		// This is the live key set; it changes as forms are added or the pool is cleared.
		return pool.keySet();
	}
	
	/**
	 * Records the type id of the latest type change, so that pools clear themselves on their next get.
	 * @param newTypeId The new type id.
	 */
	public static synchronized void setLastUpdateTypeId(int newTypeId)
	{
		// Static, so one update makes every pool clear itself on its next get.
		typeIdAtLastUpdate = newTypeId;
	}
	
	
	/**
	 * Only to be used by unit tests to allow the update typeID to be reset.
	 */
	static void reset()
	{
		// Existing pools keep their typeIdWhenLastCleared. A pool holding a non-zero value will
		// therefore clear on its next get.
		typeIdAtLastUpdate = 0;
	}

}
