/*
 * Callback for a client selection event that also receives an accept-clicked script value and may
 * throw EcmaScriptException.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

public interface SelectableControl
{
    void onSelectionEvent(IClientInterfaceEvent event, ESValue acceptClickedValue) throws EcmaScriptException;
}
