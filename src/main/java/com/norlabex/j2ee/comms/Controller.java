package com.norlabex.j2ee.comms;

import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.io.Serializable;

/**
 * Controller
 * 
 */
public class Controller implements Serializable, IController {
    /**
     * Keep this value fixed so that serialized controllers stay compatible.
     */
    static final long serialVersionUID = 5546450584363477247L;

    /**
     * The StatefulSession Bean 
     */
    private final GTProcessEngine processEngineEJB;

    /**
     * Constructor for the Controller
     */
    public Controller(final GTProcessEngine processEngineEJB) {
        // The engine reference is final and is set only here. Subclasses reach it through
        // getProcessEngine.
        this.processEngineEJB = processEngineEJB;
    }

    /**
     * Returns the interface to the process engine
     * 
     * @return the process engine interface
     */
    public GTProcessEngine getProcessEngine() {
        return this.processEngineEJB;
    }
}
