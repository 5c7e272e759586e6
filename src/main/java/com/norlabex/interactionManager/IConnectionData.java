package com.norlabex.interactionManager;

import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype;

/**
 * ConnectionData interface defines the type of channel
 */
public interface IConnectionData {
    /**
     * The channel type this data describes.
     */
    public String getType();

    /**
     * Creates the script prototype wrapping this connection data.
     */
    public GTConnectionDataPrototype makePrototype(Evaluator ev);

    /**
     * Replaces the channel type that getType returns.
     */
    public void setType(String myType);

}
