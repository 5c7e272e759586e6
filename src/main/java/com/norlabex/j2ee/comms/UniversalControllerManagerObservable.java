package com.norlabex.j2ee.comms;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * 
 * Observable that additionally keeps its own list of the observers added to it,
 * so that the current observers can be retrieved.
 *
 */
public class UniversalControllerManagerObservable extends Observable
{
    // Keep track of observers added to us using 'this' class's 'add & delete'
    // -methods...
    protected Vector observers = new Vector();

    /**
     * Overridden addObserver Method
     */
    public synchronized void addObserver(Observer o)
    {
        // The superclass call comes first, so a null observer throws NullPointerException before
        // this list is changed.
        super.addObserver(o);
        observers.addElement(o);
    }

    /**
     * Overridden deleteObserver Method
     */
    public synchronized void deleteObserver(Observer o)
    {
        super.deleteObserver(o);
        observers.removeElement(o);
    }

    /**
     * Overridden deleteObservers Method
     */
    public synchronized void deleteObservers()
    {
        super.deleteObservers();
        observers.removeAllElements();
    }

    /**
     * Returns the observers added through this class.
     */
    public synchronized Vector getObservers() { return observers; }
}
