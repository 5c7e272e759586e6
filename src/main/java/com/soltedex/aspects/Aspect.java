package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import java.util.Stack;

/**
 * Contains state used to perform aspect invocation before and after
 * each JavaScript procedure execution.
 * 
 */
public abstract class Aspect {

    /**
     * Scratch stack owned by each instance: a subclass pushes in start and pops in the matching
     * end, so nested calls on the same instance pair up last-in, first-out. This only holds if
     * every start is followed by exactly one end.
     */
    protected final Stack resultsStack = new Stack();

    /**
     * Aspects are configured by calling this method.
     * 
     * @param parameters
     */
    public abstract void configure(String parameters);

    /**
     * This method is called before the procedure is executed.
     * 
     * @param invokedObject
     * @param functionName
     * @param arguments
     */
    public abstract void start(ESObject invokedObject, String functionName, ESValue[] arguments);

    /**
     * This method is called when the procedure as finished executing.
     * 
     * @param invokedObject
     * @param functionName
     * @param arguments
     * @param returnValue
     * @param thrownException
     */
    public abstract void end(ESObject invokedObject, String functionName, ESValue[] arguments,
            ESValue returnValue, Exception thrownException);

    /**
     * When an aspect could return an action to be performed. 
     * 
     * <i>In order for this <code>Aspect</code> to return 
     * what the action to take, the NorlaBex extended evaluator
     * needs to know <code>how</code>
     * to return side effects. </i>
     * 
     * @param evaluator this is the evaluator which will allow
     * the <code>Aspect</code> to return a side effect 
     *   
     * @return the value produced by the action, or null
     */
    public abstract ESValue performAction(Evaluator evaluator);

}
