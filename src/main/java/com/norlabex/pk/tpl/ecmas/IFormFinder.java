package com.norlabex.pk.tpl.ecmas;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.util.Set;

/**
 * Interface describing a service that provides the script compiler with access
 * to the IFormInstances of the IEcmascriptInterpreter class. It also supports
 * the verification required when closing or opening a form.
 */
public interface IFormFinder
{	
	/**
	 * Of all the forms that are descoped by the passed in old process, result 
	 * in a set of the instances of these forms.
	 * Only forms that are not descoped by the new process are returned.
	 */
    public Set getDescopedForms(IEcmascriptProcess oldProcess, IEcmascriptProcess newProcess, IEcmascriptInterpreter interpreter) throws EcmaScriptException;

    /**
     * Looks up a form by its qualified name, resolved against the given context.
     */
    public IFormLocation findForm(String qualifiedName, ITplContext context) throws EcmaScriptException;

    /**
     * Looks up a form by its qualified type name rather than by form name.
     */
    public IFormLocation findFormOfType(String qualifiedTypeName, ITplContext context) throws EcmaScriptException;

    /**
     * Returns a numeric id and, unlike the lookups above, declares no checked exception.
     */
    public int getFormId(String qualifiedName, ITplContext context);
}
