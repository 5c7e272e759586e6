package com.norlabex.pk.nav;

import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.IFormInstance;

import java.util.HashSet;
import java.util.Iterator;

public class FormSet extends HashSet{
	private static final long serialVersionUID = -5361244461200546821L;
	

	/**
	 * Iterate through the Forms in the FormSet and 
	 * find the component with matching bound field name.
	 */
	public GTFormControl findControllerNameFromFieldName(String boundFieldName) {
		GTFormControl out = null;
		Iterator i = iterator();
		while (i.hasNext() && out == null) { 
			IFormInstance f = (IFormInstance) i.next();
			out = f.findComponentBoundToName(boundFieldName);
		}
		return out;
	}

}
