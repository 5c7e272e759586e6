/*
 * TelephonyData for dialler calls. makePrototype supplies a GTDiallerDataPrototype for the given
 * evaluator, and the three predicates test the constructor's type string against fixed literals.
 */
package com.norlabex.interactionManager.diallerInteraction;

import FESI.Interpreter.Evaluator;

import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype;
import com.norlabex.pk.ecmas.extensions.interactions.GTDiallerDataPrototype;

public class DiallerData extends TelephonyData {

    private static final long serialVersionUID = 5936273252633393047L;

    public DiallerData(String type) {
        super(type);
    }
    
    @Override
    public GTConnectionDataPrototype makePrototype(Evaluator ev) {
        return new GTDiallerDataPrototype(ev, this);
    }

    /**
     * This is an exact, case-sensitive match, so a type of "inbound_dialler" is none of the three
     * kinds.
     */
    public boolean isInboundCall() {
        return this.getType().equals("INBOUND_DIALLER");
    }

    public boolean isOutboundCall() {
        return this.getType().equals("OUTBOUND_DIALLER");
    }

    public boolean isPreviewCall() {
        return this.getType().equals("PREVIEW_DIALLER");
    }

}
