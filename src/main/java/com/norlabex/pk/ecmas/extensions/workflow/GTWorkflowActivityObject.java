/*
 * Exposes a workflow Activity to scripts as an object whose methods are dispatched by name in
 * doIndirectCall. Scripts can read the activity's name and type code, and add, remove, clear and
 * list the names of its rules. The activity is supplied at construction or through setActivity.
 * While it is null, rule changes are skipped and the readers return null or an empty list. Objects
 * made through doConstruct or initializeConstructor start with no activity.
 */
package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Activity;
import com.norlabex.common.bpd.base.DoWorkActivity;
import com.norlabex.common.bpd.base.EmailActivity;
import com.norlabex.common.bpd.base.GTWorkflowMessage;
import com.norlabex.common.bpd.base.InteractiveProcessActivity;
import com.norlabex.common.bpd.base.JavaBeanActivity;
import com.norlabex.common.bpd.base.MessageEventActivity;
import com.norlabex.common.bpd.base.RuleRef;
import com.norlabex.common.bpd.base.ServiceObjectActivity;
import com.norlabex.common.bpd.base.StartActivity;
import com.norlabex.common.bpd.base.StopActivity;
import com.norlabex.common.bpd.base.WorkflowActivity;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.Arrays;

public class GTWorkflowActivityObject extends ESObject
{

    private static final long serialVersionUID = 7955261154131892196L;
    /**
     * Null for objects created without an activity; every method below checks for this before
     * touching it.
     */
    private Activity activity;

    public GTWorkflowActivityObject(Evaluator evaluator, Activity activity)
    {
        this(evaluator);
        this.activity = activity;
    }

    public GTWorkflowActivityObject(Evaluator evaluator)
    {
        super(null, evaluator);
    }

    public static boolean matchesTypename(String name, int hash)
    {
        // The hash is compared first as a cheap filter, and equals confirms the match. The name
        // compared is Activity's class name.
        return hash == Activity.getESClassname().hashCode() && Activity.getESClassname().equals(name);
    }

    /**
     * @see FESI.Data.ESObject#doConstruct(FESI.Data.ESObject, FESI.Data.ESValue[])
     */
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // Arguments are ignored, and the new object has no activity until setActivity is called.
        return new GTWorkflowActivityObject(getEvaluator());
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new GTWorkflowActivityObject(evaluator); 
    }

    /**
     * @see FESI.Data.ESObject#doIndirectCall(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, FESI.Data.ESValue[])
     */
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException,
    NoSuchMethodException
    {
        // Names matching none of the six methods fall through and return ESNull.theNull rather
        // than raising NoSuchMethodException. The rule-changing calls also return it.
        ESValue retVal = ESNull.theNull;
        // Each branch compares against a hash precomputed in Activity first, and equals then
        // confirms, so a hash collision cannot dispatch the wrong method.
        int hash = functionName.hashCode();

        if (hash == Activity.esIMgetNameHash && functionName.equals("getName"))
        {
            // getName and getType return Java null, not ESNull, when there is no activity.
            retVal = getName();
        }
        else if (hash == Activity.esIMgetTypeHash && functionName.equals("getType"))
        {
            retVal = getType();
        }
        else if (hash == Activity.esIMassignRuleHash && functionName.equals("assignRule"))
        {
            assignRule(arguments);
        }
        else if (hash == Activity.esIMunassignRuleHash && functionName.equals("unassignRule"))
        {
            unassignRule(arguments);
        }
        else if (hash == Activity.esIMclearAssignedRulesHash && functionName.equals("clearAssignedRules"))
        {
            clearRules();
        }
        else if (hash == Activity.esIMgetAssignedRulesHash && functionName.equals("getAssignedRules"))
        {
            retVal = getAssignedRules();
        }

        return retVal;
    }

    /**
     * @throws EcmaScriptException
     */
    private void assignRule(ESValue[] arguments) throws EcmaScriptException
    {
        // With no arguments nothing happens. A non-string first argument throws even when activity
        // is null, since the type check comes first. Extra arguments are ignored.
        if (arguments.length > 0)
        {
            if (!(arguments[0] instanceof ESString))
                throw new EcmaScriptException("assignRule expects one argument of type String");
            if (activity == null)
                return;
            RuleRef[] refs = activity.getRules();
            // A rule whose name is already assigned is left alone, so assigning "approve" twice
            // yields one reference; names compare case-sensitively.
            for (int i = 0; i < refs.length; i++)
            {
                RuleRef existingRef = refs[i];
                if (existingRef.getName().equals(((ESString) arguments[0]).toString()))
                    return;
            }
            ESString ruleRef = (ESString) arguments[0];
            RuleRef ref = new RuleRef();
            ref.setName(ruleRef.toString());
            activity.addRule(ref);
        }

    }

    private void unassignRule(ESValue[] arguments)
    {
        // Missing or non-string arguments are ignored without an error.
        if (arguments.length > 0 && arguments[0] instanceof ESString)
        {
            if (activity != null)
            {
                String ruleRef = ((ESString) arguments[0]).toString();
                RuleRef[] rules = activity.getRules();
                RuleRef[] newRules = new RuleRef[rules.length];
                int j = 0;
                // Every reference with the given name is dropped, not only the first. For rules
                // [a, b, a] and "a", newRules fills as [b, null, null], j ends at 1 and copyOf
                // stores [b].
                for (int i = 0; i < rules.length; i++)
                {
                    if (!rules[i].getName().equals(ruleRef))
                    {
                        newRules[j] = rules[i];
                        j++;
                    }
                }
                // Trimming to j keeps the unused null slots out of the activity's rule array; an
                // unknown name stores a copy with the same rules.
                activity.setRules(Arrays.copyOf(newRules, j));
            }
        }
    }

    private void clearRules()
    {
        if (activity != null)
        {
            // An empty array rather than null, so the getRules loops here see zero length.
            activity.setRules(new RuleRef[0]);
        }
    }

    /**
     * @throws EcmaScriptException
     */
    private ListDefinitionPrototype getAssignedRules() throws EcmaScriptException
    {
        // A list is always returned, empty when there is no activity, so scripts can iterate
        // without a null check. The cast assumes the evaluator is a GtEvaluator.
        ListDefinitionPrototype list = (ListDefinitionPrototype) ((GtEvaluator) getEvaluator()).newGTList();
        if (activity != null)
        {
            RuleRef[] rules = activity.getRules();
            for (int i = 0; i < rules.length; i++)
            {
                ESString entry = new ESString(rules[i].getName());
                list.add(entry);
            }

        }
        return list;
    }

    private ESValue getType()
    {
        ESString typeCode = null;
        if (activity != null)
        {
            // The first matching instanceof decides, so if one of these classes extends another,
            // the earlier check wins; any other Activity subclass reports "UNKNOWN".
            if (activity instanceof StartActivity)
            {
                typeCode = new ESString("START_ACTIVITY_TYPE");
            }
            else if (activity instanceof StopActivity)
            {
                typeCode = new ESString("STOP_ACTIVITY_TYPE");
            }
            else if (activity instanceof DoWorkActivity)
            {
                typeCode = new ESString("DO_WORK_ACTIVITY_TYPE");
            }
            else if (activity instanceof EmailActivity)
            {
                typeCode = new ESString("EMAIL_ACTIVITY");
            }
            else if (activity instanceof InteractiveProcessActivity)
            {
                typeCode = new ESString("INTERACTIVE_PROCESS_ACTIVITY");
            }
            else if (activity instanceof JavaBeanActivity)
            {
                typeCode = new ESString("JAVABEAN_ACTIVITY");
            }
            else if (activity instanceof MessageEventActivity)
            {
                typeCode = new ESString("MESSAGE_EVENT_ACTIVITY");
            }
            else if (activity instanceof ServiceObjectActivity)
            {
                typeCode = new ESString("SERVICE_OBJECT_ACTIVITY_TYPE");
            }
            else if (activity instanceof WorkflowActivity)
            {
                typeCode = new ESString("WORKFLOW_ACTIVITY_TYPE");
            }
            else
            {
                typeCode = new ESString("UNKNOWN");
            }
        }
        return typeCode;
    }

    private ESValue getName()
    {
        ESValue retVal = null;
        if (activity != null)
        {
            retVal = new ESString(activity.getName());
        }
        return retVal;
    }

    /**
     * Takes a WorkflowActivity, stores it in the Activity field and replaces any activity the
     * object had before.
     */
    public void setActivity(WorkflowActivity activity)
    {
        this.activity = activity;
    }

    public static String getTypename()
    {
        // The type name is Activity's class name, which is also the name matchesTypename
        // checks.
        return Activity.getESClassname();
    }

}
