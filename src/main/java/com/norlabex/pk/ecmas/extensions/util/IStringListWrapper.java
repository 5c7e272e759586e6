/*
 * Lets a caller add strings to a list and get back the underlying ESObject.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptException;

public interface IStringListWrapper {

    void addString(String key) throws EcmaScriptException;
    
    ESObject getRealList();
        
}
