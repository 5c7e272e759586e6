package com.norlabex.pk.tpl.ecmas;

import com.norlabex.common.bpd.base.FormField;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;

/**
 * A wrapper for all information about a form required by the Ecmascript
 * compiler. 
 */
public interface IFormLocation extends IFindable 
{
	/**
	 * A location bundles the form's field definition, its scoping context and its instance.
	 */
	public FormField getFormField();
	
	public ITplScopingContext getScopingContext();
	
	public IFormInstance getFormInstance();
}
