package com.norlabex.common.channel.builder;

public class DollarNotationBuilder
{
	public DollarNotationBuilder(String arg0)
	{
	}
}

