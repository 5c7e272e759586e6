package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TimerRule;

/**
 * TimerRuleConstructor
 * 
 * Defines the timer rule constructor;
 * calling new on it returns a TimerRulePrototype
 */
public class TimerRuleConstructor extends RuleConstructor 
{
    private static final long serialVersionUID = 8207624898442631775L;
    
    /**
     * Create a new TimerRuleConstructor
     * @param functionPrototype
     * @param evaluator
     * @param userp
     * @param odef
     */
    public 
    TimerRuleConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, TimerRule odef) 
    {
        super(functionPrototype, evaluator, userp, odef);
    }


    /**
     * Called when newing a TimerRuleConstructor, a new
     * TimerRulePrototype is returned
     * @param thisObject - the object
     * @param arguments - arguments to construct with
     */
    @Override
    public ESObject 
    doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException 
    {
        // The arguments and prototype are ignored. Every new returns a fresh TimerRulePrototype
        // tied to this constructor.
        return new TimerRulePrototype(this, thisObject, getEvaluator());
    }

    /**
     *  Static method to initialize an instance of the TimerRuleConstructor
     */
    public static TypeDefinitionConstructor initializeConstructor(TimerRule objdef, Evaluator evaluator) 
    {
        // Built with no function prototype and no user prototype, only the evaluator and the timer
        // rule definition.
        return new TimerRuleConstructor(null, evaluator, null, objdef);
    }
}
