/*
 * Creates new string list wrappers, and creation may throw EcmaScriptException.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Exceptions.EcmaScriptException;

public interface IStringListWrapperFactory {

    public IStringListWrapper createStringList()
            throws EcmaScriptException;
    
}
