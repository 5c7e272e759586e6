/*
 * Joins the items of an iterator with ", ", formatting each one through createStringToAppend; two
 * items that format as a and b give "a, b".
 */
package com.norlabex.pk.tpl.util;

import java.util.Iterator;

public abstract class CommaSeparatedString
{
	public abstract String createStringToAppend(Object name);
	
	public String createString(Iterator iter)
	{
		StringBuffer str = new StringBuffer(32);
		// next is called without a hasNext check, so an empty iterator throws here.
		Object name = iter.next();
		str.append(createStringToAppend(name));
		while (iter.hasNext())
		{
			str.append(", ");
			name = iter.next();
			str.append(createStringToAppend(name));
		}
		return str.toString();
	}
}
