/*
 * Base for n-ary operations that observe their operand holders and can themselves be observed.
 * addElement records an operand and registers this condition as that operand's observer, so a
 * change in the operand calls the subclass's update, which re-evaluates and writes the result
 * holder. Observers of the condition are kept in insertion order and are called by
 * notifyObservers.
 */
package com.norlabex.bizrules.engine.conditions;

import com.norlabex.bizrules.engine.interfaces.IObserver;
import com.norlabex.bizrules.engine.interfaces.ISubject;
import com.norlabex.bizrules.engine.rules.attributes.ESValueHolder;
import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a n-ary operation on fields that is the subclass of 
 * this method. 
 */
public abstract class Condition implements ISubject, IObserver {

    /**
     * Operand holders in insertion order; subclasses depend on this order to pair operators with
     * operands.
     */
    protected Collection elements;

    /**
     * Created once per condition and returned by getResult, so a parent that added it as an
     * element keeps the same holder across re-evaluations.
     */
    protected IESValueHolder result;

    private List observers = new ArrayList();

    public Condition() {
        elements = new ArrayList();
        result = new ESValueHolder();
    }

    public abstract void evaluate();

    public void addElement(IESValueHolder attribute) {
        elements.add(attribute);
        attribute.addObserver(this);
    }

    public IESValueHolder getResult() {
        return result;
    }

    public void addObserver(IObserver observer) {
        observers.add(observer);
    }

    /**
     * ArrayList.remove drops only the first match, so an observer added twice is still called
     * once.
     */
    public void removeObserver(IObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers() {
        Iterator i = observers.iterator();
        while (i.hasNext()) {
            ((IObserver)i.next()).update();
        }
    }
}
