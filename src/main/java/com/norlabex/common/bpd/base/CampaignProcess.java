package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CampaignProcess</code> of the business process model.
 */
public class CampaignProcess extends ProcessDefinition
{
	public static final int esCMcreateListHash = "createList".hashCode();
	public static final int esCMcreateStringListHash = "createStringList".hashCode();
}
