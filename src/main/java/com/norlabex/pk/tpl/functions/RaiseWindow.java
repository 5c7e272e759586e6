/*
 * Defines RAISE_WINDOW as a FormCommandStatement with the fixed codes 481 and 480; all behaviour
 * is inherited.
 */
package com.norlabex.pk.tpl.functions;

public class RaiseWindow extends FormCommandStatement 
{
    public RaiseWindow() 
    {
        super("RAISE_WINDOW", 481, 480);
    }
}
