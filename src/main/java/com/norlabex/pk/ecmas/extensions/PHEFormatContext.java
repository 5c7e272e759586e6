package com.norlabex.pk.ecmas.extensions;

import com.norlabex.pk.ecmas.common.IFormatContext;

/**
 * 
 * Class used to get implementation info. for exceptions thrown in ecmascript
 * placehold expander.
 */
class PHEFormatContext implements IFormatContext {
	
	/**
	 * Labels errors from the placeholder expander in script exceptions.
	 */
	@Override
	public String getContext() {
		return "Placehold expander";
	}
}
