/*
 * Keeps parsed rule sets and action factories in concurrent maps and runs a rule set against a
 * data store's facts. execute walks the rules in array order: bind picks, for each entity type
 * named in a rule's conditions, the first fact that meets all of them, and run then handles each
 * action of a rule that fires, either calling an action made by a registered factory or queuing a
 * record for the caller in the returned list. Factories and rule sets must be registered before
 * execute uses them. Runtime exceptions from a rule or an action are appended to the caller's
 * errors list, and the run goes on.
 */
package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.runtime.IActionList;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;
import com.soltedex.ruleEngine.runtime.actions.IEventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.ILogAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ExternalProcedureActionParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;

/**
 * Runs rule sets (see {@link RuleSetModel}) over facts. The rules fire in
 * order; a rule fires when, for each entity type its conditions name, a fact
 * of that type meets all of them. Its immediate actions run through the
 * factories registered for their types, with arguments taken from the facts
 * that met the conditions; its ACTION_PROCESSOR actions are returned. The
 * events published are sent as one batch at the end of the run.
 */
public class RuleEngineRuntimeImpl implements IRuleEngineRuntime
{
	/**
	 * One factory per action type; a later registration for the same type replaces the earlier
	 * one, and create throws for a type that has none.
	 */
	private final Map<ActionType, IActionFactory> factories = new ConcurrentHashMap<ActionType, IActionFactory>();
	/**
	 * Parsed rule sets keyed by id; registering an id again swaps in the new model, and execute
	 * reads the map only once per run.
	 */
	private final Map<String, RuleSetModel> ruleSets = new ConcurrentHashMap<String, RuleSetModel>();

	public void registerActionFactory(ActionType type, IActionFactory factory)
	{
		factories.put(type, factory);
	}

	public void registerRuleSet(String ruleSetId, String rules)
	{
		try
		{
			// parse rejects null text, or a root without a "rules" array, with
			// IllegalArgumentException, which passes through unchanged; only JSON syntax errors
			// arrive here as IOException and are rewrapped.
			ruleSets.put(ruleSetId, RuleSetModel.parse(rules));
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Rule set " + ruleSetId + " is not JSON: " + e.getMessage(), e);
		}
	}

	public void unRegisterRuleSet(String ruleSetId)
	{
		ruleSets.remove(ruleSetId);
	}

	/**
	 * Reports problems by appending to errors rather than throwing, so errors must be a modifiable
	 * list; a result is returned in every case, possibly with an empty list.
	 */
	public IActionList execute(String ruleSetId, IDataStore dataStore, List<String> errors)
	{
		// The anonymous IActionList hands out this very list, so the records that run queues
		// during the loop are visible through the result.
		final List<IActionProcessorAction> returned = new ArrayList<IActionProcessorAction>();
		IActionList result = new IActionList()
		{
			public List<IActionProcessorAction> getActionProcessorActionList()
			{
				return returned;
			}
		};
		RuleSetModel model = ruleSets.get(ruleSetId);
		if (model == null)
		{
			errors.add("Rule set " + ruleSetId + " is not registered");
			return result;
		}
		// Only the last event action that succeeded is kept; its publishEvent("") call after the
		// loop sends the batch once, and that call is skipped when no event action succeeded.
		IEventPublishAction publisher = null;
		for (JsonNode rule : listOf(model.getRules()))
		{
			Map<String, IRuleFact> bound;
			try
			{
				// Facts are fetched again for each rule; a condition that throws, for example one
				// without "entityType", records an error and skips only this rule.
				bound = bind(rule, dataStore.getFactsList());
			}
			catch (RuntimeException e)
			{
				errors.add("Rule " + RuleSetModel.text(rule, "name") + ": " + e.getMessage());
				continue;
			}
			// null means some entity type had no fact meeting its conditions; a rule with no
			// conditions binds an empty map and therefore always fires.
			if (bound == null)
			{
				continue;
			}
			for (JsonNode action : RuleSetModel.list(rule, "actions"))
			{
				// Each action has its own try, so a failing action still lets the rule's later
				// actions and the later rules run.
				try
				{
					IEventPublishAction used = run(action, bound, dataStore, returned);
					if (used != null)
					{
						publisher = used;
					}
				}
				catch (RuntimeException e)
				{
					errors.add("Rule " + RuleSetModel.text(rule, "name") + ": " + e.getMessage());
				}
			}
		}
		if (publisher != null && !publisher.publishEvent(""))
		{
			errors.add("The events of rule set " + ruleSetId + " could not be published");
		}
		return result;
	}

	/**
	 * getRules is known to be an array because parse checked it, so no type test is needed here.
	 */
	private static List<JsonNode> listOf(JsonNode array)
	{
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (java.util.Iterator<JsonNode> it = array.getElements(); it.hasNext();)
		{
			list.add(it.next());
		}
		return list;
	}

	/**
	 * @return the fact of each entity type that meets the rule's conditions, or
	 *         null when the rule does not fire
	 */
	private static Map<String, IRuleFact> bind(JsonNode rule, List<IRuleFact> facts)
	{
		// Conditions are grouped by entityType in order of first appearance; for example two
		// Customer conditions and one Order condition make two groups, bound in that order.
		Map<String, List<JsonNode>> byEntity = new LinkedHashMap<String, List<JsonNode>>();
		for (JsonNode condition : RuleSetModel.list(rule, "conditions"))
		{
			String entity = RuleSetModel.text(condition, "entityType");
			if (!byEntity.containsKey(entity))
			{
				byEntity.put(entity, new ArrayList<JsonNode>());
			}
			byEntity.get(entity).add(condition);
		}
		Map<String, IRuleFact> bound = new LinkedHashMap<String, IRuleFact>();
		for (Map.Entry<String, List<JsonNode>> entry : byEntity.entrySet())
		{
			IRuleFact match = null;
			// The first fact in list order that meets every condition of the group wins; matches
			// returns false for facts of other entity types, so only facts of the group's type can
			// be picked.
			for (IRuleFact fact : facts)
			{
				boolean all = true;
				for (JsonNode condition : entry.getValue())
				{
					// Once a condition fails, the && skips matches for the remaining conditions of
					// that fact.
					all = all && RuleSetModel.matches(condition, fact);
				}
				if (all)
				{
					match = fact;
					break;
				}
			}
			// One group without a match stops the whole rule, even when other groups were already
			// bound.
			if (match == null)
			{
				return null;
			}
			bound.put(entry.getKey(), match);
		}
		return bound;
	}

	/**
	 * Throws IllegalStateException for a type with no registered factory, which execute records as
	 * an error for that action.
	 */
	private IAction create(ActionType type, String name, IDataStore dataStore)
	{
		IActionFactory factory = factories.get(type);
		if (factory == null)
		{
			throw new IllegalStateException("No action factory is registered for " + type);
		}
		return factory.createAction(name, dataStore);
	}

	private IEventPublishAction run(JsonNode action, Map<String, IRuleFact> bound, IDataStore dataStore,
		List<IActionProcessorAction> returned)
	{
		ActionType type = RuleSetModel.actionType(action);
		final String name = RuleSetModel.text(action, "name");
		switch (type)
		{
			case PUBLISH_EVENT:
				// The factory must return an IEventPublishAction for this type, or the cast throws
				// ClassCastException, recorded like any other action failure.
				IEventPublishAction publish = (IEventPublishAction) create(type, name, dataStore);
				// An object payload reaches publishEvent as its JSON text, because text serializes
				// non-value nodes; a false return becomes an error, and the action is then not
				// kept as publisher.
				if (!publish.publishEvent(RuleSetModel.text(action, "payload")))
				{
					throw new IllegalStateException("The event of action " + name + " was not accepted");
				}
				return publish;
			case EXTERNAL_PROCEDURE:
				IExternalProcedureAction external = (IExternalProcedureAction) create(type, name, dataStore);
				List<IExternalProcedureActionParameter> arguments = new ArrayList<IExternalProcedureActionParameter>();
				// Arguments keep their array order; an action without "arguments" passes an empty
				// array.
				for (JsonNode argument : RuleSetModel.list(action, "arguments"))
				{
					arguments.add(new ExternalProcedureActionParameter(RuleSetModel.text(argument, "name"),
						argumentValue(argument, bound)));
				}
				IExternalProcedureActionParameter[] args = arguments.toArray(new IExternalProcedureActionParameter[0]);
				String procedure = RuleSetModel.text(action, "procedure");
				// With "procedure" absent or null, the action runs the process named by "object"
				// instead of a procedure on it.
				if (procedure != null)
				{
					external.invokeProcedure(RuleSetModel.text(action, "object"), procedure,
						RuleSetModel.text(action, "outputType"), args);
				}
				else
				{
					external.invokeProcess(RuleSetModel.text(action, "object"), RuleSetModel.text(action, "outputType"), args);
				}
				return null;
			case LOG:
				ILogAction log = (ILogAction) create(type, name, dataStore);
				String message = RuleSetModel.text(action, "message");
				// String.valueOf turns a missing level into "null", so it and any unknown level
				// such as "warn" fall through to info; the upper-casing makes "error" match ERROR.
				String level = String.valueOf(RuleSetModel.text(action, "level")).toUpperCase();
				if (level.equals("DEBUG")) log.asDebug(message);
				else if (level.equals("TRACE")) log.asTrace(message);
				else if (level.equals("WARNING")) log.asWarning(message);
				else if (level.equals("ERROR")) log.asError(message);
				else if (level.equals("FATAL")) log.asFatal(message);
				else log.asInfo(message);
				return null;
			// Every type other than the three above is queued for the caller without a factory,
			// keeping the action's "json" member as text.
			default:
				final String json = RuleSetModel.text(action, "json");
				returned.add(new ProcessorAction(name, json, dataStore));
				return null;
		}
	}

	/**
	 * Resolves an argument as a literal from "value", or, when "entityType" is present, as a field
	 * of the fact the rule bound to that entity.
	 */
	private static Object argumentValue(JsonNode argument, Map<String, IRuleFact> bound)
	{
		String entity = RuleSetModel.text(argument, "entityType");
		if (entity == null)
		{
			JsonNode value = argument.get("value");
			if (value == null || value.isNull()) return null;
			// JSON 18 becomes Long 18, 2.5 becomes Double 2.5, true becomes Boolean.TRUE, and
			// other value nodes such as "text" come back as their text.
			if (value.isIntegralNumber()) return Long.valueOf(value.getLongValue());
			if (value.isNumber()) return Double.valueOf(value.getDoubleValue());
			if (value.isBoolean()) return Boolean.valueOf(value.getBooleanValue());
			return value.getValueAsText();
		}
		// Only entity types named in the rule's conditions have a bound fact; naming any other
		// type makes this action fail.
		IRuleFact fact = bound.get(entity);
		if (fact == null)
		{
			throw new IllegalArgumentException("Argument " + RuleSetModel.text(argument, "name")
				+ " names entity " + entity + ", which the rule's conditions do not");
		}
		IRuleFactField field = fact.getField(RuleSetModel.text(argument, "fieldName"));
		// A field missing from the fact gives a null argument rather than an error.
		return (field == null) ? null : field.getFieldValue();
	}

	/** An ACTION_PROCESSOR action handed back to the caller */
	private static class ProcessorAction implements IActionProcessorAction, IActionProcessorActionParameters
	{
		private final String name;
		private final String json;
		private final IDataStore dataStore;

		ProcessorAction(String name, String json, IDataStore dataStore)
		{
			this.name = name;
			this.json = json;
			this.dataStore = dataStore;
		}

		public ActionType getActionType() { return ActionType.ACTION_PROCESSOR; }
		public IDataStore getDataStore() { return dataStore; }
		/**
		 * The record is its own parameters object, so getJSON exposes the action's "json" text
		 * through getParameters.
		 */
		public IActionProcessorActionParameters getParameters() { return this; }
		public String getActionName() { return name; }
		public String getJSON() { return json; }
	}
}
