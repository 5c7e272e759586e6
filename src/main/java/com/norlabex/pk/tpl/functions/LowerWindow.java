/*
 * Defines the LOWER_WINDOW statement by giving its superclass two fixed numeric codes.
 */
package com.norlabex.pk.tpl.functions;

/**
 * LOWER_WINDOW call statement.
 *
 */

public class LowerWindow extends FormCommandStatement {

	//Constructor

    public LowerWindow() {
        super("LOWER_WINDOW", 483, 482);
    }
}
