/*
 * Holds the aspect instances for one procedure path and drives their callbacks: start in list
 * order, performAction once per aspect, end in reverse order. Any throwable from an aspect is
 * logged at debug level and swallowed, so the other aspects still run.
 */
package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of aspects instances, while instantiate them
 * as needed.
 *
 */
public class AspectList {

    private final List<Aspect> aspects = new ArrayList<Aspect>();

    public void add(Aspect aspect) {
        aspects.add(aspect);
    }
    
    /**
     * Shifts later aspects one index right; AspectManager uses this to keep exact-pattern matches
     * ahead of wildcard matches.
     */
    public void insert(int idx, Aspect aspect) {
        aspects.add(idx, aspect);
    }
    
    public void startAll(ESObject invokedObject, String functionName, 
            ESValue[] arguments) {
        for (Aspect aspect : aspects) {
            try {
                aspect.start(invokedObject, functionName, arguments);
            } catch (Throwable t) {
                ShipsLog.out.asDebug(t);
            }
        }
    }

    public void endAll(ESObject invokedObject, String functionName, ESValue[] arguments,
            List<ESValue> returnValues, Exception thrownException) {

        // Reverse order unwinds the aspects like nested calls, so the first started ends last.
        // With three aspects and a returnValues list of size 1, only index 0 gets a result, and
        // indexes 2 and 1 get null.
        for (int i = aspects.size() - 1; i >= 0; i--) {
            ESValue result;
            if (null != returnValues && returnValues.size() > i) {
                result = returnValues.get(i);
            } else {
                result = null;
            }

            try {
                aspects.get(i).end(invokedObject, functionName, arguments, result,
                        thrownException);
            } catch (Throwable t) {
                ShipsLog.out.asDebug(t);
            }
        }
    }
    
    /**
     * @return list of Aspect
     */
    public List<Aspect> getAspects(){
        return aspects;
    }
    
    public Aspect get(int index){
        return aspects.get(index);
    }
    
    public List<ESValue> performAction(Evaluator evaluator){
        List<ESValue> results = new ArrayList<ESValue>();
        for (Aspect aspect : aspects) {
            try {
                results.add(aspect.performAction(evaluator));
            } catch (Throwable t) {
                ShipsLog.out.asDebug(t);
                // A null placeholder keeps result indexes aligned with aspect indexes, which
                // endAll relies on.
                results.add(null);
            }
        }
        return results;
    }
    
    public int size(){
        return aspects.size();
    }


}
