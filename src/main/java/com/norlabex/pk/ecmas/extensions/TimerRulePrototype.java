/*
 * Exposes a timer rule to scripts by matching the built-in calls setTimer and getTimer, reads of
 * "escalation" and "timer", and writes of "escalation", "name" and "timer" against the TimerRule
 * held as the type definition; anything unmatched goes to RulePrototype. A write to "timer" runs
 * the same setTimer path as the script method. That path wraps the string as script text inside a
 * duration Time. A read of the timer gives that text back, or "-1" when none is set.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EscalateAction;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.Time;
import com.norlabex.common.bpd.base.TimerRule;
import com.norlabex.common.util.logging.ShipsLog;

public class TimerRulePrototype extends RulePrototype
{

    private static final long serialVersionUID = -2460826812221100720L;

    public TimerRulePrototype (Evaluator evaluator)
    {
        super(evaluator);
    }

    public TimerRulePrototype(RuleConstructor protoFunction, ESObject proto,
        Evaluator evaluator)
    {
        super(protoFunction, proto, evaluator);
    }

    public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
        ESObject thisObject, String functionName, int hashCode,
        ESValue[] arguments) throws EcmaScriptException
    {

        // Both the precomputed hash and the exact name must match, so a different name that
        // happens to share the hash still falls through to the superclass.
        if (hashCode == TimerRule.esIMsetTimerHash && functionName.equals("setTimer")) {
            return setTimer(arguments);
        } else if (hashCode == TimerRule.esIMgetTimerHash && functionName.equals("getTimer")) {
            return getTimer();
        }

        return super.callInstanceBuiltInMethod(evaluator, thisObject, functionName,
            hashCode, arguments);
    }


    public ESValue getPropertyIfAvailable(String property, int intern)
        throws EcmaScriptException {

        if (intern == TimerRule.esIFescalationHash && property.equals("escalation")) {
            return getEscalation();
        } else if (intern == TimerRule.esIFtimerHash && property.equals("timer")) {
            return getTimer();
        }
        return super.getPropertyIfAvailable(property, intern);
    }

    public void putProperty(String propertyName, ESValue propertyValue,
        int intern) throws EcmaScriptException {

        if (propertyName.equals("escalation")) {
            setEscalation(propertyValue);
        } else if (propertyName.equals("name")) {
            setName(propertyValue);
        } else if (propertyName.equals("timer")) {
            // The value is wrapped in a one-element array so the property write reuses setTimer's
            // checks; assigning a non-string therefore throws EcmaScriptException just as the
            // method call does.
            ESValue arguments[] = new ESValue[1];
            arguments[0] = propertyValue;

            this.setTimer(arguments);
        } else {
            super.putProperty(propertyName, propertyValue, intern);
        }
    }


    private void setEscalation (ESValue value) {
        // Only an EscalationPrototype is accepted; any other value is logged as an error and the
        // rule's escalation is left as it was.
        if (value instanceof EscalationPrototype) {
            TimerRule tr = (TimerRule) getTypeDefinition();
            EscalationPrototype escP = (EscalationPrototype) value;
            tr.setEscalation((EscalateAction)escP.getTypeDefinition());
        } else {
            ShipsLog.out.asError("setEscalation() in class TimerRule " +
                "expects one argument of type EscalateAction");
        }
    }


    private ESValue getEscalation() {
        return null;
    }


    // Returns the timer's text, or "-1" when no timer text is set.
    private ESValue getTimer() {
        String unsetValue = "-1";
        String retVal = unsetValue;
        TimerRule trule = (TimerRule) getTypeDefinition();
        Time time = trule.getTimer();
        // Text is returned only when both the Time and its value exist; otherwise, or when the
        // text is empty, the caller sees "-1".
        if ((time != null) && (time.getValue() != null)) {
            retVal = time.getValue().getText();
            if (retVal.length() == 0) {
                retVal = unsetValue;
            }
        }
        return new ESString(retVal);
    }


    private void setName(ESValue value) {
        // Only ESString values rename the rule; anything else is logged and the name stays
        // unchanged.
        if (value instanceof ESString) {
            TimerRule tr = (TimerRule) getTypeDefinition();
            tr.setName(value.toString());
        } else {
            ShipsLog.out.asError("Error setName() in class TimerRule expects one argument of type String");
        }
    }


    private ESValue setTimer(ESValue[] arguments) throws EcmaScriptException {
        TimerRule trule = (TimerRule) getTypeDefinition();

        String argErrorMsg = "Method setTimer expects 1 arg of type ESString";

        // A null or empty argument array fails with the same message as a non-string first
        // argument, and any arguments after the first are ignored.
        if (arguments == null || arguments.length <= 0) {
            throw new EcmaScriptException(argErrorMsg);
        }

        if (arguments[0] instanceof ESString) {
            Time timeObj = new Time();
            // TODO: determine whether timer is absolute or relative
            timeObj.setIsDuration(true);
            JavascriptFunction jsf = new JavascriptFunction();
            jsf.setText(((ESString) arguments[0]).toString());
            timeObj.setValue(jsf);
            trule.setTimer(timeObj);
        } else {
            throw new EcmaScriptException(argErrorMsg);
        }

        // The call's script result is always the number 0.
        return ESNumber.valueOf(0L);
    }
}
