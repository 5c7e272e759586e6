/*
 * Converts blocks of transportables to and from JSON through Jackson's tree model. toJSON builds
 * the wrapper and turns each transportable into an object through toNode and put, walking the
 * name-ordered public fields from Transportable.fields. fromJSON parses the wrapper and has
 * TransportableFactory make each element, then fills it through fromNode and value. Each element's
 * own "code" picks its class, and top-level elements without one take the block's code.
 */
package com.norlabex.common.client.json;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Writes transportables as JSON for AJAX clients and reads them back:
 * <code>{"code":14,"pageToken":"..","pushToken":"..","lastPacket":true,"transportables":[{"CommandID":300,..}]}</code>.
 * Each transportable is an object of its public fields; an array of nested transportables is an
 * array of such objects, each with its "code".
 */
public class JSONUtil
{
	private static final JSONUtil INSTANCE = new JSONUtil();

	/**
	 * Off by default; it is read and set only through the static accessors below.
	 */
	private static boolean verboseLoggingEnabledIncoming = false;

	/**
	 * Used by fromJSON to parse and by toJSON(Map) to serialise; transportables are built as node
	 * trees without it.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	public static JSONUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return whether the JSON text received is logged in full
	 */
	public static boolean isVerboseLoggingEnabledIncoming()
	{
		return verboseLoggingEnabledIncoming;
	}

	public static void setVerboseLoggingEnabledIncoming(boolean enabled)
	{
		verboseLoggingEnabledIncoming = enabled;
	}

	/**
	 * @return the body of the request as text
	 */
	public String extractBody(HttpServletRequest request) throws IOException
	{
		// Reads the request's character reader in chunks of 4096 until read returns -1, so the
		// text is decoded in the request's character encoding.
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = request.getReader();
		char[] buffer = new char[4096];
		for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer))
		{
			sb.append(buffer, 0, n);
		}
		return sb.toString();
	}

	public String toJSON(JSONArray jsonArray)
	{
		ObjectNode node = JsonNodeFactory.instance.objectNode();
		node.put("code", jsonArray.getCode());
		node.put("pageToken", jsonArray.getPageToken());
		node.put("pushToken", jsonArray.getPushToken());
		node.put("lastPacket", jsonArray.getLastPacket());
		ArrayNode list = node.putArray("transportables");
		Transportable[] transportables = jsonArray.getTransportables();
		// When getTransportables returns null, this yields an empty "transportables" array.
		for (int i = 0; transportables != null && i < transportables.length; i++)
		{
			list.add(toNode(transportables[i]));
		}
		return node.toString();
	}

	/**
	 * @return the map as a JSON object
	 */
	public String toJSON(Map map)
	{
		try
		{
			return mapper.writeValueAsString(map);
		}
		catch (IOException e)
		{
			// Jackson reports a map it cannot serialise as an IOException, which surfaces here as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e.toString());
		}
	}

	private ObjectNode toNode(Transportable t)
	{
		// Each object starts with its own code, so a SPELL_CHECK_WORD whose Suggestion is "colour"
		// gives {"code":224,"Suggestion":"colour"}.
		ObjectNode node = JsonNodeFactory.instance.objectNode();
		node.put("code", t.code());
		Field[] fields = t.fields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				put(node, fields[i].getName(), fields[i].get(t));
			}
			catch (IllegalAccessException e)
			{
				// public fields are always readable
			}
		}
		return node;
	}

	/**
	 * Transportables are checked before arrays, and byte[] is excluded from the array branch, so
	 * bytes go out as base64 text through node.put(byte[]); chars and strings fall through to
	 * toString.
	 */
	private void put(ObjectNode node, String name, Object value)
	{
		if (value == null)
		{
			node.putNull(name);
		}
		else if (value instanceof Integer || value instanceof Short || value instanceof Byte)
		{
			node.put(name, ((Number) value).intValue());
		}
		else if (value instanceof Long)
		{
			node.put(name, ((Long) value).longValue());
		}
		else if (value instanceof Boolean)
		{
			node.put(name, ((Boolean) value).booleanValue());
		}
		else if (value instanceof Transportable)
		{
			node.put(name, toNode((Transportable) value));
		}
		else if (value.getClass().isArray() && !(value instanceof byte[]))
		{
			ArrayNode array = node.putArray(name);
			for (int i = 0; i < Array.getLength(value); i++)
			{
				Object element = Array.get(value, i);
				if (element instanceof Transportable)
				{
					array.add(toNode((Transportable) element));
				}
				else
				{
					// Other elements become strings, so an int[] of {1,2} gives ["1","2"] and a
					// null element gives "null".
					array.add(String.valueOf(element));
				}
			}
		}
		else if (value instanceof List)
		{
			// A list becomes an Object[] and takes the array branch above.
			put(node, name, ((List) value).toArray());
		}
		else if (value instanceof byte[])
		{
			node.put(name, (byte[]) value);
		}
		else
		{
			node.put(name, value.toString());
		}
	}

	/**
	 * @return the block the JSON text holds, or null when the text holds none
	 */
	public JSONArray fromJSON(String text)
	{
		try
		{
			// Any parse or conversion failure is caught below and yields null.
			JsonNode node = mapper.readTree(text);
			if (node == null || !node.isObject() || node.get("code") == null)
			{
				return null;
			}
			JSONArray jsonArray = new JSONArray();
			int code = node.get("code").getIntValue();
			jsonArray.setCode(code);
			jsonArray.setPageToken(text(node.get("pageToken")));
			jsonArray.setPushToken(text(node.get("pushToken")));
			// lastPacket is false when it is missing.
			jsonArray.setLastPacket(node.get("lastPacket") != null && node.get("lastPacket").getBooleanValue());
			JsonNode list = node.get("transportables");
			int count = list == null ? 0 : list.size();
			// The runtime type of the array is the code's class, so an element naming a different
			// code throws ArrayStoreException and fromJSON returns null.
			Transportable[] transportables = TransportableFactory.newTransportableArray(code, count);
			for (int i = 0; i < count; i++)
			{
				transportables[i] = fromNode(list.get(i), code);
				// One element whose class cannot be made discards the whole block.
				if (transportables[i] == null)
				{
					return null;
				}
			}
			jsonArray.setTransportables(transportables);
			// setTransportables replaced the code with the first element's code(), so this line
			// puts the block's code back.
			jsonArray.setCode(code);
			return jsonArray;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static String text(JsonNode node)
	{
		// A missing node and a JSON null both give null; a number such as 42 gives "42".
		return node == null || node.isNull() ? null : node.getValueAsText();
	}

	private Transportable fromNode(JsonNode node, int code) throws IllegalAccessException
	{
		// Nested elements pass -1, so without their own "code" no class is found and null is
		// returned.
		if (node.get("code") != null)
		{
			code = node.get("code").getIntValue();
		}
		Transportable t = TransportableFactory.newTransportable(code);
		if (t == null)
		{
			return null;
		}
		Field[] fields = t.fields();
		for (int i = 0; i < fields.length; i++)
		{
			JsonNode value = node.get(fields[i].getName());
			// Fields that are absent or null in the JSON keep their defaults, such as 0 for an int
			// and null for a string.
			if (value != null && !value.isNull())
			{
				fields[i].set(t, value(value, fields[i].getType()));
			}
		}
		return t;
	}

	private Object value(JsonNode node, Class type) throws IllegalAccessException
	{
		if (type == int.class || type == Integer.class)
		{
			// getValueAsInt is lenient: "12" gives 12, and text that cannot be parsed gives 0.
			return Integer.valueOf(node.getValueAsInt());
		}
		if (type == long.class || type == Long.class)
		{
			return Long.valueOf(node.getValueAsLong());
		}
		if (type == short.class || type == Short.class)
		{
			// Narrowing by cast wraps, so 300 in a byte field becomes 44.
			return Short.valueOf((short) node.getValueAsInt());
		}
		if (type == byte.class || type == Byte.class)
		{
			return Byte.valueOf((byte) node.getValueAsInt());
		}
		if (type == byte[].class)
		{
			try
			{
				// Decodes the base64 text that put writes for byte[]; bad text ends as
				// IllegalArgumentException, and fromJSON turns that into null.
				return node.getBinaryValue();
			}
			catch (IOException e)
			{
				throw new IllegalArgumentException(e.toString());
			}
		}
		if (type == boolean.class || type == Boolean.class)
		{
			return Boolean.valueOf(node.getValueAsBoolean());
		}
		if (type.isArray() && Transportable.class.isAssignableFrom(type.getComponentType()))
		{
			Object array = Array.newInstance(type.getComponentType(), node.size());
			for (int i = 0; i < node.size(); i++)
			{
				// Each element needs its own "code"; otherwise fromNode stores null in the array.
				Array.set(array, i, fromNode(node.get(i), -1));
			}
			return array;
		}
		if (type.isArray() && node.isArray())
		{
			Object array = Array.newInstance(type.getComponentType(), node.size());
			for (int i = 0; i < node.size(); i++)
			{
				// Matches what put writes, so ["1","2"] fills an int[] with 1 and 2.
				Array.set(array, i, value(node.get(i), type.getComponentType()));
			}
			return array;
		}
		// Also catches fields declared as Object, List or Collection: object elements become
		// transportables through their code, and every other element becomes text.
		if (type.isAssignableFrom(ArrayList.class) && node.isArray())
		{
			List list = new ArrayList();
			for (int i = 0; i < node.size(); i++)
			{
				JsonNode element = node.get(i);
				list.add(element.isObject() ? fromNode(element, -1) : element.getValueAsText());
			}
			return list;
		}
		// Strings and any other type take the node's text form.
		return node.getValueAsText();
	}

}
