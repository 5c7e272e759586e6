/*
 * Holds one mutable channel-type string, read and replaced through the getter and setter. It also
 * builds a GTConnectionDataPrototype around this instance for a script evaluator. It is
 * serializable, with the type as its only field.
 */
package com.norlabex.interactionManager;

import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype;

import java.io.Serializable;

/**
 * ConnectionData class defines the type of channel
 */
public class ConnectionData implements IConnectionData, Serializable {
    private static final long serialVersionUID = -4446390081351117173L;

    private String type;

    public ConnectionData(String myType) {
        type = myType;
    }

    public String getType() {
        return type;
    }

    /**
     * Creates the script prototype wrapping this connection data.
     */
    public GTConnectionDataPrototype makePrototype(Evaluator ev) {
        return new GTConnectionDataPrototype(ev, this);
    }

    public void setType(String myType) {
        type = myType;
    }

}
