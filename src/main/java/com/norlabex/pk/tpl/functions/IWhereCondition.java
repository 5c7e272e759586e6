package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.interfaces.IParsedWhereCondition;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.util.Collection;

/**
 * Conditions used to build WHERE clauses for fetched lists.
 */
public interface IWhereCondition extends IParsedWhereCondition
{
	/**
	 * Returns the WHERE clause representation of this WHERE condition.
	 * @param context
	 * @return Condition
	 */
	public PlaceholderString toFetchCondition(ITplContext context) throws TplException;

	/**
	 * Returns the part of this WHERE condition that applies to
	 * the given tables.
	 * @param tables Set of relevant table names
	 * @param context The doer's context
	 * @return Embodied whereCondition
	 */
	public IWhereCondition getRelevantCondition(Collection tables, ITplContext context);

	/**
	 * Returns the name of the leftmost table in this condition.
	 * @return String
	 */
	public String getFirstTable();

	/**
	 * Returns a SimpleWhereCondition built from this condition.
	 * @param context
	 * @return SimpleWhereCondition
	 */
	public SimpleWhereCondition asSimpleWhereCondition(ITplContext context) throws TplException;
    
}
