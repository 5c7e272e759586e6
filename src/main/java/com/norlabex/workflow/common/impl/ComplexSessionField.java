/*
 * Holds named child fields in insertion order and writes them as nested XML. A complex child
 * becomes an element of its own fields, and a simple child an element of its escaped text, with
 * xsi:type or xsi:nil when types are asked for. Lookups by name return a child directly, and
 * SessionFieldFactory reads this XML back.
 */
package com.norlabex.workflow.common.impl;

import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.SessionField;

import FESI.Data.ESValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A session field of named session fields, in the order they were added.
 */
public class ComplexSessionField extends SessionField implements IComplexSessionField
{
	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps the order of addition, and a repeated name replaces the earlier field
	 * but keeps its first position.
	 */
	private final Map<String, SessionField> fields = new LinkedHashMap<String, SessionField>();

	public void addSessionField(String name, SessionField field)
	{
		fields.put(name, field);
	}

	public ESValue getPropertyIfAvailable(String name, int hash)
	{
		// The hash argument is not used; an unknown name gives null.
		return fields.get(name);
	}

	public Map<String, SessionField> getSessionFields()
	{
		// Returns the live map, so changes made through it alter this field; toJavaObject returns
		// the same map.
		return fields;
	}

	public Object toJavaObject()
	{
		return fields;
	}

	public String toXML(String name, boolean withTypes, String sessionId)
	{
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(name);
		if (withTypes)
		{
			// The namespaces are declared only on the outer element; nested elements rely on them
			// for their xsi attributes.
			xml.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
		}
		if (sessionId != null)
		{
			// Escaped like field values, so quotes and ampersands in the id keep the attribute
			// well-formed.
			xml.append(" sessionId=\"").append(escape(sessionId)).append('"');
		}
		xml.append('>');
		appendFields(xml, withTypes);
		xml.append("</").append(name).append('>');
		return xml.toString();
	}

	private void appendFields(StringBuilder xml, boolean withTypes)
	{
		for (Map.Entry<String, SessionField> entry : fields.entrySet())
		{
			SessionField field = entry.getValue();
			xml.append('<').append(entry.getKey());
			// A complex child is written without attributes, so in typed XML an empty one is
			// recognised on reading by having neither xsi:type nor xsi:nil.
			if (field instanceof ComplexSessionField)
			{
				xml.append('>');
				((ComplexSessionField) field).appendFields(xml, withTypes);
			}
			else
			{
				SimpleSessionField simple = (SimpleSessionField) field;
				if (simple.getValue() == null)
				{
					// A null value becomes a self-closing element and skips the closing tag below;
					// without types, it reads back as an empty string.
					xml.append(withTypes ? " xsi:nil=\"true\"/>" : "/>");
					continue;
				}
				if (withTypes)
				{
					xml.append(" xsi:type=\"").append(simple.getXsiType()).append('"');
				}
				xml.append('>').append(escape(simple.getValue().toString()));
			}
			xml.append("</").append(entry.getKey()).append('>');
		}
	}

	private static String escape(String text)
	{
		// The ampersand is replaced first so that the entities made after it are not escaped
		// again: a<b & c becomes a&lt;b &amp; c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString()
	{
		// Untyped XML under a work element, with no sessionId attribute.
		return toXML("work", false, null);
	}
}
