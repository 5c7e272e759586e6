/*
 * Form command statement named CLEAR_FORM, passing 67 for both numeric constructor arguments.
 */
package com.norlabex.pk.tpl.functions;

public class ClearForm extends FormCommandStatement {

    public ClearForm() {
        super("CLEAR_FORM", 67, 67);
    }

}
