/*
 * Keeps the disabled rules of a session as one set of string keys built from grammar and rule
 * name. Each method synchronizes on the instance, so threads can disable, enable and test rules at
 * the same time.
 */
package com.norlabex.common.channel.dialogue;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules of the speech recognition grammars that a session has disabled.
 */
public class DisabledGrammarRulesManager implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Set<String> disabled = new HashSet<String>();

	/**
	 * For example, grammar "main" and rule "yes" give "main#yes". A null name becomes "null" in
	 * the key.
	 */
	private static String key(String grammarName, String ruleName)
	{
		return grammarName + "#" + ruleName;
	}

	public synchronized void disableRule(String grammarName, String ruleName)
	{
		disabled.add(key(grammarName, ruleName));
	}

	public synchronized void enableRule(String grammarName, String ruleName)
	{
		disabled.remove(key(grammarName, ruleName));
	}

	public synchronized boolean isRuleDisabled(String grammarName, String ruleName)
	{
		return disabled.contains(key(grammarName, ruleName));
	}
}
