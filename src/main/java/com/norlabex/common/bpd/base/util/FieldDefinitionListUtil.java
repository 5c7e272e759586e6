package com.norlabex.common.bpd.base.util;

import com.norlabex.common.bpd.base.FieldDefinition;

/**
 * Definition element <code>FieldDefinitionListUtil</code> of the business process model.
 */
public class FieldDefinitionListUtil
{

	/**
	 * @return the first field whose name equals the given one, ignoring case, or null
	 */
	public static FieldDefinition findFieldDefinitionIgnoreCase(FieldDefinition[] fields, String name)
	{
		int index = getFieldIndexIgnoreCase(fields, name);
		return index < 0 ? null : fields[index];
	}

	/**
	 * @return the index of the field of that name, or -1
	 */
	public static int getFieldIndex(FieldDefinition[] fields, String name)
	{
		if (fields != null)
		{
			for (int i = 0; i < fields.length; i++)
			{
				if (fields[i].referenceMatches(name))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * @return the index of the first field whose name equals the given one, ignoring case, or -1
	 */
	public static int getFieldIndexIgnoreCase(FieldDefinition[] fields, String name)
	{
		if (fields != null && name != null)
		{
			for (int i = 0; i < fields.length; i++)
			{
				if (name.equalsIgnoreCase(fields[i].getName()))
				{
					return i;
				}
			}
		}
		return -1;
	}
}
