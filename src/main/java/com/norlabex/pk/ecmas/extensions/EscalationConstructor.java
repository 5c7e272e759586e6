package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EscalateAction;
import com.norlabex.common.bpd.base.TargetSet;
import com.norlabex.common.bpd.base.Time;
import com.norlabex.common.bpd.base.TypeDefinition;

public class EscalationConstructor extends TypeDefinitionConstructor 
{
    private static final long serialVersionUID = 3896236078954455635L;

	/**
	 * Creates a new EscalationConstructor
	 *
	 *  @param funproto Function prototype
	 *  @param evaluator Extended evaluator
	 *  @param userp Prototype
	 *  @param odef Definition
	 */
	public EscalationConstructor(ESObject funproto, Evaluator evaluator, ESObject userp, TypeDefinition odef) 
	{
        super(funproto, evaluator, userp, odef);
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException 
    {
        // Arguments are ignored; every escalation starts from this constructor's definition with
        // thisObject as its prototype.
        return new EscalationPrototype(this, thisObject, getEvaluator());
    }

    /**
     * Initializes the constructor so that new EscalateAction objects can be created.
     * 
     * @param evaluator - the evaluator
	 * @return A TypeDefinitionConstructor for the EscalateAction class.
     */
    public static TypeDefinitionConstructor initializeConstructor(Evaluator evaluator) 
    {
        // The template gets an empty target set and a secondary timeout so instances begin with
        // both parts present.
        EscalateAction ea = new EscalateAction();
        ea.setTargetSet(new TargetSet());
        ea.setSecondaryTimeout(new Time());
        // No function prototype or user prototype is supplied for escalations.
        return new EscalationConstructor(null, evaluator, null, ea);
    }
}
