package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.actions.ActionType;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A rule set read from JSON:
 * <pre>
 * {"facts": [{"entityType": "Customer", "factType": "INPUT", "runtimePath": "Customer",
 *             "fields": [{"fieldName": "age", "fieldType": "Integer", "isKey": false}]}],
 *  "rules": [{"name": "adult",
 *             "conditions": [{"entityType": "Customer", "fieldName": "age", "operator": "&gt;=", "value": 18}],
 *             "actions": [{"type": "PUBLISH_EVENT", "name": "n", "payload": {...}},
 *                         {"type": "EXTERNAL_PROCEDURE", "name": "n", "object": "Pkg.Obj", "procedure": "proc",
 *                          "outputType": "String",
 *                          "arguments": [{"name": "a", "entityType": "Customer", "fieldName": "age"},
 *                                        {"name": "b", "value": "text"}]},
 *                         {"type": "LOG", "level": "INFO", "message": "..."},
 *                         {"type": "ACTION_PROCESSOR", "name": "n", "json": {...}}]}]}
 * </pre>
 * "facts" is optional. An EXTERNAL_PROCEDURE action without "procedure" runs
 * the process named by "object". Operators: ==, !=, &gt;, &gt;=, &lt;, &lt;=,
 * contains, exists; values are compared as numbers when both are numbers.
 */
public class RuleSetModel
{
	public static final String[] OPERATORS = {"==", "!=", ">", ">=", "<", "<=", "contains", "exists"};

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final JsonNode root;

	private RuleSetModel(JsonNode root)
	{
		this.root = root;
	}

	/**
	 * @throws IOException if the text is not JSON
	 * @throws IllegalArgumentException if it is not a rule set
	 */
	public static RuleSetModel parse(String json) throws IOException
	{
		if (json == null)
		{
			throw new IllegalArgumentException("No rule set");
		}
		JsonNode root = MAPPER.readTree(json);
		if (root == null || !root.isObject() || root.get("rules") == null || !root.get("rules").isArray())
		{
			throw new IllegalArgumentException("A rule set is an object with an array \"rules\"");
		}
		return new RuleSetModel(root);
	}

	public JsonNode getRoot()
	{
		return root;
	}

	public JsonNode getFacts()
	{
		return root.get("facts");
	}

	public JsonNode getRules()
	{
		return root.get("rules");
	}

	/**
	 * @return the rules alone, as the runtime registers them
	 */
	public String rulesJson() throws IOException
	{
		return "{\"rules\":" + MAPPER.writeValueAsString(getRules()) + "}";
	}

	public static String text(JsonNode node, String name)
	{
		JsonNode value = node.get(name);
		return (value == null || value.isNull()) ? null : (value.isValueNode() ? value.getValueAsText() : value.toString());
	}

	public static List<JsonNode> list(JsonNode node, String name)
	{
		List<JsonNode> result = new ArrayList<JsonNode>();
		JsonNode array = (node == null) ? null : node.get(name);
		if (array != null && array.isArray())
		{
			for (Iterator<JsonNode> it = array.getElements(); it.hasNext();)
			{
				result.add(it.next());
			}
		}
		return result;
	}

	public static ActionType actionType(JsonNode action)
	{
		String type = text(action, "type");
		try
		{
			return ActionType.valueOf(type);
		}
		catch (RuntimeException e)
		{
			throw new IllegalArgumentException("Unknown action type " + type);
		}
	}

	public static boolean isOperator(String operator)
	{
		for (String known : OPERATORS)
		{
			if (known.equals(operator))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the condition holds for the fact
	 */
	public static boolean matches(JsonNode condition, IRuleFact fact)
	{
		if (!text(condition, "entityType").equals(fact.getEntityType()))
		{
			return false;
		}
		IRuleFactField field = fact.getField(text(condition, "fieldName"));
		String operator = text(condition, "operator");
		if ("exists".equals(operator))
		{
			return field != null && field.getFieldValue() != null;
		}
		if (field == null)
		{
			return false;
		}
		Object actual = field.getFieldValue();
		JsonNode expectedNode = condition.get("value");
		String expected = (expectedNode == null || expectedNode.isNull()) ? null : expectedNode.getValueAsText();
		if (actual == null || expected == null)
		{
			boolean equal = (actual == null && expected == null);
			return "==".equals(operator) ? equal : ("!=".equals(operator) && !equal);
		}
		if ("contains".equals(operator))
		{
			return actual.toString().contains(expected);
		}
		int comparison;
		BigDecimal a = number(actual);
		BigDecimal b = number(expected);
		if (a != null && b != null)
		{
			comparison = a.compareTo(b);
		}
		else
		{
			comparison = actual.toString().compareTo(expected);
		}
		if ("==".equals(operator)) return comparison == 0;
		if ("!=".equals(operator)) return comparison != 0;
		if (">".equals(operator)) return comparison > 0;
		if (">=".equals(operator)) return comparison >= 0;
		if ("<".equals(operator)) return comparison < 0;
		if ("<=".equals(operator)) return comparison <= 0;
		throw new IllegalArgumentException("Unknown operator " + operator);
	}

	private static BigDecimal number(Object value)
	{
		if (value instanceof Boolean)
		{
			return null;
		}
		try
		{
			return new BigDecimal(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
