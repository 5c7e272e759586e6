package com.norlabex.pk.tpl.parser;

import com.norlabex.pk.tpl.dictionary.IDictionaryNameContext;

public class TplNameMangler
{

private TplNameMangler()
{
}

/**
 * Prefixes the list name with the current scope name; dotted names are
 * upper-cased with dots turned into underscores, and a leading dot is
 * replaced by the upper-cased scope name.
 */
public static String mangleCreateListName( String listName, IDictionaryNameContext nameContext)
{
	// A null scope or list name throws NullPointerException. An empty list name has no dot, so it
	// yields the scope followed by '_'.
	String scopeName = nameContext.getScopeName();
	
	// Sized for the longest result, the leading-dot case: scope, '_', scope, '_', then the name
	// without its dot.
	StringBuffer newBufer = new StringBuffer( listName.length() + scopeName.length() * 2 + 1);

	newBufer.append( scopeName);

	if ( listName.indexOf('.') >= 0)
	{
		newBufer.append( '_');
		
		// Scope "ab" turns ".c" into "ab_AB_C", "x.y" into "ab_X_Y", and undotted "x" into "ab_x"
		// with its case kept.
		if ( listName.charAt( 0) == '.')
		{		
			newBufer
				.append( scopeName.toUpperCase())
				.append( '_')
				.append( listName.substring( 1).replace( '.', '_').toUpperCase());
		} else
		{
			newBufer.append( listName.replace( '.', '_').toUpperCase());
		}
	} else
	{
		newBufer
			.append( "_")
			.append( listName);
	}

	return newBufer.toString();
}

}
