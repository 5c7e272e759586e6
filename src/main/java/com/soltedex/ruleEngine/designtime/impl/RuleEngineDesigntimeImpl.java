/*
 * Works over rule sets that RuleSetModel parses. getFactList derives the facts a rule set needs.
 * generateRules then checks every rule's conditions, operators, action types and entity-bearing
 * arguments against a fact list, such as the one getFactList returns, and returns the rules as
 * JSON. Each call parses the JSON text again, so no parsed state is kept between calls.
 */
package com.soltedex.ruleEngine.designtime.impl;

import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;
import com.soltedex.ruleEngine.runtime.impl.RuleSetModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;

/**
 * Reads rule sets written as JSON (see {@link RuleSetModel}): lists the
 * facts they need (those the rule set declares, or else one fact per entity
 * type its conditions and arguments name) and checks the rules against them.
 */
public class RuleEngineDesigntimeImpl implements IRuleEngineDesigntime
{
	/**
	 * A concurrent map, so factories can be registered from several threads. A second registration
	 * for the same type replaces the first, and a null type or factory throws
	 * NullPointerException.
	 */
	private final Map<ActionType, IActionFactory> factories = new ConcurrentHashMap<ActionType, IActionFactory>();

	public void registerActionFactory(ActionType type, IActionFactory factory)
	{
		factories.put(type, factory);
	}

	/**
	 * IOException means the text is not JSON; an IllegalArgumentException from RuleSetModel
	 * becomes a plain DesignTimeException with the same message.
	 */
	private static RuleSetModel parse(String ruleSetJson) throws DesignTimeException
	{
		try
		{
			return RuleSetModel.parse(ruleSetJson);
		}
		catch (IOException e)
		{
			throw new DesignTimeJsonParserException("The rule set is not JSON: " + e.getMessage(), e);
		}
		catch (IllegalArgumentException e)
		{
			throw new DesignTimeException(e.getMessage(), e);
		}
	}

	public List<IRuleFact> getFactList(String ruleSetJson) throws DesignTimeException
	{
		RuleSetModel model = parse(ruleSetJson);
		List<IRuleFact> facts = new ArrayList<IRuleFact>();
		// When the rule set has a facts section, its declared facts are used as they stand and
		// nothing is inferred from the rules.
		if (model.getFacts() != null)
		{
			for (JsonNode node : RuleSetModel.list(model.getRoot(), "facts"))
			{
				RuleFact fact = new RuleFact(RuleSetModel.text(node, "entityType"), RuleSetModel.text(node, "factType"),
					RuleSetModel.text(node, "runtimePath"));
				for (JsonNode field : RuleSetModel.list(node, "fields"))
				{
					// isKey is optional, and a missing one gives false; field values stay null at
					// design time.
					JsonNode key = field.get("isKey");
					fact.addField(new RuleFactField(RuleSetModel.text(field, "fieldName"), null,
						RuleSetModel.text(field, "fieldType"), key != null && key.getBooleanValue()));
				}
				facts.add(fact);
			}
			return facts;
		}
		// Otherwise one INPUT fact is built per entity type the rules reference, keyed in
		// first-seen order so the result is stable; the entity type also serves as the runtime
		// path.
		Map<String, RuleFact> byEntity = new LinkedHashMap<String, RuleFact>();
		for (JsonNode rule : RuleSetModel.list(model.getRoot(), "rules"))
		{
			// Copied into a new list so that adding the action arguments leaves the list
			// RuleSetModel returned untouched; conditions come first.
			List<JsonNode> references = new ArrayList<JsonNode>(RuleSetModel.list(rule, "conditions"));
			for (JsonNode action : RuleSetModel.list(rule, "actions"))
			{
				references.addAll(RuleSetModel.list(action, "arguments"));
			}
			for (JsonNode reference : references)
			{
				String entity = RuleSetModel.text(reference, "entityType");
				String fieldName = RuleSetModel.text(reference, "fieldName");
				// References without an entity type add no fact.
				if (entity == null)
				{
					continue;
				}
				RuleFact fact = byEntity.get(entity);
				if (fact == null)
				{
					fact = new RuleFact(entity, "INPUT", entity);
					byEntity.put(entity, fact);
				}
				// A field is added only the first time its name appears for that entity, so its
				// type comes from the first reference: amount with value 5 and then 5.5 stays
				// Long.
				if (fieldName != null && fact.getField(fieldName) == null)
				{
					fact.addField(new RuleFactField(fieldName, null, fieldType(reference.get("value")), false));
				}
			}
		}
		facts.addAll(byEntity.values());
		return facts;
	}

	/**
	 * Integral numbers are tested before numbers in general, because an integer also counts as a
	 * number: 2 gives Long and 2.5 gives Double. A missing value, text or anything else gives
	 * String.
	 */
	private static String fieldType(JsonNode value)
	{
		if (value != null && value.isIntegralNumber()) return "Long";
		if (value != null && value.isNumber()) return "Double";
		if (value != null && value.isBoolean()) return "Boolean";
		return "String";
	}

	public String generateRules(String ruleSetJson, List<IRuleFact> factList) throws DesignTimeException
	{
		RuleSetModel model = parse(ruleSetJson);
		// Stops at the first problem and throws, so the caller gets one message naming the rule.
		for (JsonNode rule : RuleSetModel.list(model.getRoot(), "rules"))
		{
			String ruleName = RuleSetModel.text(rule, "name");
			for (JsonNode condition : RuleSetModel.list(rule, "conditions"))
			{
				// The reference is checked before the operator, so a condition with both an
				// unknown fact and an unknown operator reports the fact.
				checkReference(condition, factList, ruleName);
				String operator = RuleSetModel.text(condition, "operator");
				if (!RuleSetModel.isOperator(operator))
				{
					throw new DesignTimeException("Rule " + ruleName + ": unknown operator " + operator);
				}
			}
			for (JsonNode action : RuleSetModel.list(rule, "actions"))
			{
				ActionType type;
				try
				{
					// actionType reports an unreadable type by IllegalArgumentException, which is
					// rethrown here with the rule's name.
					type = RuleSetModel.actionType(action);
				}
				catch (IllegalArgumentException e)
				{
					throw new DesignTimeException("Rule " + ruleName + ": " + e.getMessage());
				}
				// Only EXTERNAL_PROCEDURE actions need an object; the other types pass without
				// one.
				if (type == ActionType.EXTERNAL_PROCEDURE && RuleSetModel.text(action, "object") == null)
				{
					throw new DesignTimeException("Rule " + ruleName + ": an EXTERNAL_PROCEDURE action names no object");
				}
				for (JsonNode argument : RuleSetModel.list(action, "arguments"))
				{
					// Arguments without an entityType are skipped, whereas conditions are always
					// checked.
					if (RuleSetModel.text(argument, "entityType") != null)
					{
						checkReference(argument, factList, ruleName);
					}
				}
			}
		}
		try
		{
			// Reached only after every rule has passed.
			return model.rulesJson();
		}
		catch (IOException e)
		{
			throw new DesignTimeException(e.getMessage(), e);
		}
	}

	/**
	 * Finds the first fact whose entity type equals the reference's; a null entity matches nothing
	 * and ends in the final throw. A fact with no fields accepts any field name, as does a
	 * reference without one. For example, fact Order with field id accepts fieldName id or none,
	 * but rejects total.
	 */
	private static void checkReference(JsonNode reference, List<IRuleFact> factList, String ruleName)
		throws DesignTimeFactAnalyserException
	{
		String entity = RuleSetModel.text(reference, "entityType");
		String fieldName = RuleSetModel.text(reference, "fieldName");
		for (IRuleFact fact : factList)
		{
			if (fact.getEntityType() != null && fact.getEntityType().equals(entity))
			{
				if (fieldName == null || fact.getFields().isEmpty() || fact.getField(fieldName) != null)
				{
					return;
				}
				throw new DesignTimeFactAnalyserException("Rule " + ruleName + ": fact " + entity + " has no field " + fieldName);
			}
		}
		throw new DesignTimeFactAnalyserException("Rule " + ruleName + ": no fact of type " + entity);
	}
}
