package com.norlabex.common.channel.dialogue;

public class DisabledGrammarRulesManager
{
	public void disableRule(String arg0, String arg1)
	{
	}

	public void enableRule(String arg0, String arg1)
	{
	}
}
