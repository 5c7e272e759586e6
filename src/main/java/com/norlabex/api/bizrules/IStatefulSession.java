package com.norlabex.api.bizrules;

import FESI.Data.ESValue;

import java.util.List;

import javax.rules.StatefulRuleSession;

/**
 * A stateful rule session whose working memory holds the rule book's declared fields by name.
 */
public interface IStatefulSession extends IRuleSession, StatefulRuleSession
{
	/**
	 * Sets a declared field; an undeclared name throws IllegalArgumentException.
	 */
	public void addObjectAs(String name, ESValue value);

	/**
	 * Reads a declared field; an undeclared name throws IllegalArgumentException.
	 */
	public ESValue getObjectAs(String name);

	/**
	 * @return the names of the rules that have fired
	 */
	public List getFired();

	/**
	 * @return the names of the rules that have not fired and can fire
	 */
	public List getAbleToFire();

	/**
	 * @return the names of the rules that have not fired and cannot fire
	 */
	public List getUnableToFire();
}
