/*
 * Named view that maps a row value of any type to an IViewElement and may throw
 * EcmaScriptException.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Exceptions.EcmaScriptException;

public interface IViewProcessor
{
    public abstract String getViewName();

    public abstract IViewElement applyView(Object rowValue) throws EcmaScriptException;
}
