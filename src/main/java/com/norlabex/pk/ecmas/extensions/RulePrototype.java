/*
 * Exposes a script-side Rule object's built-in methods by mapping each script call onto the Rule
 * held as this prototype's type definition. callInstanceBuiltInMethod picks a handler by method
 * hash and name, and each handler reads or writes the Rule, converting values between script
 * objects and Java objects. Event and assign actions cross as their own prototype wrappers, assign
 * action collections as interpreter lists, and names and conditions as script strings. Any other
 * method name goes to the superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.AssignAction;
import com.norlabex.common.bpd.base.EventAction;
import com.norlabex.common.bpd.base.Rule;
import com.norlabex.common.bpd.base.RuleBookCondition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.List;

public class RulePrototype extends TypeDefinitionPrototype {

	private static final long serialVersionUID = -9123997610927979327L;

	public RulePrototype(Evaluator evaluator) {
		super(evaluator);
	}

	public RulePrototype(RuleConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
			ESValue[] arguments) throws EcmaScriptException {
		ESValue retVal = null;
		// The hash comparison is a cheap integer filter, but the name comparison still decides the
		// match, so two methods sharing a hash cannot be confused. Setter branches leave retVal
		// null.
		if (hash == Rule.esIMgetAssignActionsHash && functionName.equals("getAssignActions")) {
			retVal = getAssignActions();
		} else if (hash == Rule.esIMsetAssignActionsHash && functionName.equals("setAssignActions")) {
			setAssignActions(arguments);
		} else if (hash == Rule.esIMaddAssignActionHash && functionName.equals("addAssignAction")) {
			addAssignAction(arguments);
		} else if (hash == Rule.esIMgetEventActionHash && functionName.equals("getEventAction")) {
			retVal = getEventAction();
		} else if (hash == Rule.esIMsetEventActionHash && functionName.equals("setEventAction")) {
			setEventAction(arguments);
		} else if (hash == Rule.esIMgetRuleBookConditionHash && functionName.equals("getRuleBookCondition")) {
			retVal = getCondition();
		} else if (hash == Rule.esIMsetRuleBookConditionHash && functionName.equals("setRuleBookCondition")) {
			// Arguments are checked here because setCondition casts the first argument to ESString
			// without testing it.
			if (arguments.length == 0 || !(arguments[0] instanceof ESString)) {
				throw new EcmaScriptException("Rule method setRuleBookCondition expects one argument of type String");
			}
			retVal = setCondition(arguments);
		} else if (hash == Rule.esIMgetNameHash && functionName.equals("getName")) {
			retVal = getName();
		} else if (hash == Rule.esIMsetNameHash && functionName.equals("setName")) {
			setName(arguments);
		} else { // did not find the method.
			// Names not matched above fall back to the inherited type definition methods, whose
			// result is returned as is.
			retVal = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		return retVal;
	}

	private void setName(ESValue[] arguments) throws EcmaScriptException {
		Rule rule = (Rule) getTypeDefinition();
		// A call with no arguments or a non-string first argument throws rather than clearing the
		// name.
		if (arguments.length > 0 && arguments[0] instanceof ESString) {
			rule.setName(arguments[0].toString());
		} else {
			throw new EcmaScriptException("Rule method setName expects one argument of type String");
		}
	}

	private ESValue getName() {
		Rule rule = (Rule) getTypeDefinition();
		return new ESString(rule.getName());
	}

	private void setEventAction(ESValue[] arguments) throws EcmaScriptException {
		Rule rule = (Rule) getTypeDefinition();
		// Only an EventActionPrototype argument is accepted, and its wrapped EventAction is stored
		// on the rule; any other value throws.
		if (arguments[0] != null && arguments[0] instanceof EventActionPrototype) {
			EventActionPrototype arg = (EventActionPrototype) arguments[0];
			rule.setEventAction(arg.getTypeDefinition());
		} else {
			throw new EcmaScriptException("setEventAction() expects one argument of type GTEventAction");
		}
	}

	private ESValue getEventAction() {
		ESValue retVal = null;
		Rule rule = (Rule) getTypeDefinition();
		EventAction ea = rule.getEventAction();
		// When the rule has no event action, the script receives null instead of a wrapper.
		if (ea != null) {
			retVal = new EventActionPrototype(getEvaluator(), ea);
		}
		return retVal;
	}

	private void addAssignAction(ESValue[] arguments) {
		// An argument that is not an AssignActionPrototype leaves the rule unchanged and raises no
		// error.
		if (arguments[0] instanceof AssignActionPrototype) {
			AssignActionPrototype aa = (AssignActionPrototype) arguments[0];
			Rule rule = (Rule) getTypeDefinition();
			rule.addAssignAction(aa.getTypeDefinition());
		}
	}

	private ESValue getAssignActions() throws EcmaScriptException {
		Rule rule = (Rule) getTypeDefinition();
		AssignAction[] aa = rule.getAssignActions();
		IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
		// A new list and new wrappers are built on every call, so a rule with three assign actions
		// gives three fresh AssignActionPrototype entries. Adding or removing list entries does
		// not change the rule until the list is passed back to setAssignActions.
		ListDefinitionPrototype list = (ListDefinitionPrototype) gtEvaluator.newGTList();
		for (int i = 0; i < aa.length; i++) {
			list.add(new AssignActionPrototype(getEvaluator(), aa[i]));
		}
		return list;
	}

	private void setAssignActions(ESValue[] args) throws EcmaScriptException {
		Rule rule = (Rule) getTypeDefinition();
		// A null first argument clears the rule to an empty array rather than keeping the previous
		// actions.
		if (args[0] == null) {
			rule.setAssignActions(new AssignAction[] {});
		} else if (args[0] instanceof ListDefinitionPrototype) {
			// Each list element must be an AssignActionPrototype, since it is cast without a
			// check; the array keeps the list order.
			List jlist = (List) ((ListDefinitionPrototype) args[0]).toJavaObject();
			AssignAction[] actions = new AssignAction[jlist.size()];
			for (int i = 0; i < jlist.size(); i++) {
				AssignActionPrototype aap = (AssignActionPrototype) jlist.get(i);
				actions[i] = aap.getTypeDefinition();
			}
			rule.setAssignActions(actions);
		} else {
			throw new EcmaScriptException("GTRule method setAssignAction expects one argument of type GTList");
		}
	}

	private ESValue setCondition(ESValue[] arguments) {
		ESString condition = (ESString) arguments[0];
		Rule rule = (Rule) getTypeDefinition();
		// Each call replaces the rule's condition with a new RuleBookCondition holding only the
		// given text.
		RuleBookCondition rbCondition = new RuleBookCondition();
		rbCondition.setText(condition.toString());
		rule.setRuleBookCondition(rbCondition);
		return null;
	}

	private ESValue getCondition() {
		Rule rule = (Rule) getTypeDefinition();
		// Expects the rule to already hold a condition, because its text is read directly.
		RuleBookCondition rbCondition = rule.getRuleBookCondition();
		return new ESString(rbCondition.getText());
	}

}
