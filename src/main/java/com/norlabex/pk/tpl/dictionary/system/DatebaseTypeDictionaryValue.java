/*
 * Supplies its internal value by reading the "tpl.databasetype" system property on each call to
 * getInternalValue.
 */
package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.systemProperties.SystemProperties;

/**
 * Dictionary value that returns the configured database type.
 */

@SuppressWarnings("serial")
public class DatebaseTypeDictionaryValue extends StringDictionaryValue
{
	protected String getInternalValue()
	{
		return SystemProperties.getInstance().getValue("tpl.databasetype");
	}

}
