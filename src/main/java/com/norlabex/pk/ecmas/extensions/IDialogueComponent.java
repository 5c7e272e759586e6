/*
 * Declares the single operation that sends control parameters to a dialogue component by name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

/**
 * Behaviour for Dialogue components
 *
 */
public interface IDialogueComponent {
    
    void sendControl(String componentName, String controlParams) throws EcmaScriptException;
}
