package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.j2ee.comms.mux.IIDMap;

import java.lang.reflect.Field;

/**
 * Translator for non-command transportables. It finds the form ID by reflection in a public int
 * field named FormID, and falls back to ParentID.
 */
public class DefaultTransTranslator extends TransTranslator
{

	private static final String TRANSPORTABLE_FORMID_FIELD_NAME = "FormID";
	private static final String TRANSPORTABLE_PARENTID_FIELD_NAME = "ParentID"; 
	
	/**
	 * @param formMapper
	 * @param transportable
	 */
	public DefaultTransTranslator(IIDMap formMapper, Transportable transportable)
	{
		super(formMapper, transportable);
	}

	public int getFormID(Transportable t)
	{
		int formID = -1;
		formID = getFormID(t,TRANSPORTABLE_FORMID_FIELD_NAME);
		// -1 means either no readable FormID field or a FormID that holds -1; in both cases
		// ParentID is tried next.
		if(-1 == formID)
		{
			formID = getFormID(t,TRANSPORTABLE_PARENTID_FIELD_NAME);
		}
		return formID;
	}
	
	public boolean setFormID(Transportable t, int translatedID)
	{
		boolean set = false;
		// FormID takes precedence; ParentID is written only when no FormID field could be set.
		set = setFormID(t,translatedID, TRANSPORTABLE_FORMID_FIELD_NAME);
		if(!set)
		{
			set = setFormID(t,translatedID,TRANSPORTABLE_PARENTID_FIELD_NAME);
		}
		return set;
	}

	/**
	 * Attempt to write the form ID into the named field on the given transportable.
	 * 
	 * @param t transportable for which the form ID value will be set
	 * @param formID the form ID value to set
	 * @param fieldName the name of the field that hosts the form ID value
	 * 
	 * @return true if the value was set, false if the given transportable does not
	 * have a writable field with name fieldName 
	 * 
	 */
	private boolean setFormID(Transportable t, int formID, String fieldName)
	{
		boolean set = false;
		try
		{
			Class c = t.getClass();
			// getField sees only public fields, inherited ones included.
			Field f = c.getField(fieldName);
			// setInt throws IllegalArgumentException when the field cannot take an int, and false
			// is then returned.
			f.setInt(t, formID);
			set = true;
		}
		catch (SecurityException e)
		{
			// do nothing, as we will eventually return false
		}
		catch (NoSuchFieldException e)
		{
			// do nothing, as we will eventually return false
		}
		catch (IllegalAccessException e)
		{
			// do nothing, as we will eventually return false
		}
		catch (IllegalArgumentException e)
		{
			// do nothing, as we will eventually return false
		}
		catch (NullPointerException e)
		{
			// do nothing, as we will eventually return false
		}
		catch (ExceptionInInitializerError e)
		{
			// do nothing, as we will eventually return false
		}
		return set;
	}

	/**
	 * Attempt to read the formID field on the given transportable and return that
	 * to the requester.
	 * 
	 * @param t transportable for which the form ID value will be taken from
	 * @param fieldName the name of the field that hosts the form ID value
	 * 
	 * @return the formID value pointed to be fieldName in the given transportable,
	 * or -1 if the given transportable does not have a field with name fieldName 
	 * 
	 */
	private int getFormID(Transportable t, String fieldName)
	{
		int formID = -1;
		// A null transportable gives -1 without any reflection.
		if(t != null)
		{
			try
			{
				Class c = t.getClass();
				Field f = c.getField(fieldName);
				formID = f.getInt(t);
			}
			catch (SecurityException e)
			{
				// do nothing, as we will eventually return -1
			}
			catch (NoSuchFieldException e)
			{
				// do nothing, as we will eventually return -1
			}
			catch (IllegalAccessException e)
			{
				// do nothing, as we will eventually return -1
			}
			catch (IllegalArgumentException e)
			{
				// do nothing, as we will eventually return -1
			}
			catch (NullPointerException e)
			{
				// do nothing, as we will eventually return -1
			}
			catch (ExceptionInInitializerError e)
			{
				// do nothing, as we will eventually return -1
			}
		}
		return formID;
	}
}
