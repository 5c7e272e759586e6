/*
 * Script-side view of a TopBottomDecoration that gives the leading and trailing markup through
 * ITopBottomDecoration and can pack both into one string. The decoration is always looked up
 * through the owning constructor, so both markup getters reflect that constructor's type
 * definition.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TopBottomDecoration;
import com.norlabex.common.channel.configuration.ITopBottomDecoration;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class TopBottomDecorationPrototype extends TypeDefinitionPrototype implements ITopBottomDecoration
{

	private static final long serialVersionUID = -1279184821674216749L;

	public TopBottomDecorationPrototype(TopBottomDecorationConstructor constructor, ESObject prototype, Evaluator evaluator) 
	{
		super(constructor, prototype, evaluator);
	}

	public TopBottomDecoration getDecoration ()
	{
		return (TopBottomDecoration) getConstructor().getTypeDefinition();
	}
	
	@Override
	public String getLeadingMarkupBit ()
	{
		return getDecoration().getLeadingMarkup();
	}

	@Override
	public String getTrailingMarkupBit ()
	{
		return getDecoration().getTrailingMarkup();
	}

	@Override
	public String serializeToString ()
	{
		String leadingToBeSerialized = getLeadingMarkupBit();
		String trailingToBeSerialized = getTrailingMarkupBit();
				
	    // Make sure neither string has a null.
	    if (leadingToBeSerialized == null) leadingToBeSerialized = "";
	 
	    if (trailingToBeSerialized == null) trailingToBeSerialized = "";
	    
		// Prefix with length of leading markup
		return Integer.toString(leadingToBeSerialized.length()) + ':' + leadingToBeSerialized + trailingToBeSerialized;
	}
	
}
