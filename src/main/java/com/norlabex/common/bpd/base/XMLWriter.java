package com.norlabex.common.bpd.base;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of everything that is written as an XML element of a definition. The element name is
 * {@link #getTypeName()}. A class that writes its own attributes and child elements overrides
 * {@link #addAttributes(StringBuffer)} and {@link #addElements(StringBuffer, boolean)}; for all
 * others the fields are written as they are read by {@link Converter}: simple values as attributes,
 * definitions, arrays and lists of them as child elements, a nested <code>Locale</code> as the
 * element <code>Name_loc</code> and the field <code>text</code> as the text of the element; false
 * flags and zero numbers are left out.
 */
public abstract class XMLWriter
{
	/** The field whose value is the text of the element, such as the script of a procedure. */
	static final String TEXT = "text";
	/** Fields that point back to an enclosing definition; they are neither written nor read. */
	static final java.util.Set<String> OWNER_LINKS = new java.util.HashSet<String>(java.util.Arrays.asList(
			"scopingObject", "containingObject", "containingEntry", "owner", "kernelPackage", "parentPackage", "scopingType"));

	/**
	 * @return the element name of this definition, its class name unless a subclass says otherwise
	 */
	public String getTypeName()
	{
		return getClass().getSimpleName();
	}

	/**
	 * @return this definition as an XML element
	 */
	public String toXMLString()
	{
		StringBuffer buffer = new StringBuffer();
		String typeName = getTypeName();
		buffer.append('<').append(typeName);
		StringBuffer elements = new StringBuffer();
		if (writesItself())
		{
			addAttributes(buffer);
			addElements(elements, false);
		}
		else
		{
			writeFields(this, buffer, elements);
		}
		if (elements.length() == 0)
		{
			buffer.append("/>");
		}
		else
		{
			buffer.append('>').append(elements).append("</").append(typeName).append('>');
		}
		return buffer.toString();
	}

	/**
	 * Adds the attributes of this element. Subclasses that write themselves call this first.
	 */
	protected void addAttributes(StringBuffer buffer)
	{
	}

	/**
	 * Adds the child elements of this element. Subclasses that write themselves call this first.
	 */
	protected void addElements(StringBuffer buffer, boolean localeWritten)
	{
	}

	/**
	 * Adds <code>name="value"</code>; a null value is left out.
	 */
	protected void addAttribute(StringBuffer buffer, String name, String value)
	{
		if (value != null)
		{
			buffer.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	protected void addAttribute(StringBuffer buffer, String name, boolean value)
	{
		addAttribute(buffer, name, String.valueOf(value));
	}

	protected void addAttribute(StringBuffer buffer, String name, int value)
	{
		addAttribute(buffer, name, String.valueOf(value));
	}

	/**
	 * Adds the element of a child; a null child is left out.
	 */
	protected void addElement(StringBuffer buffer, XMLWriter child)
	{
		if (child != null)
		{
			buffer.append(child.toXMLString());
		}
	}

	protected void addArrayOfElements(StringBuffer buffer, XMLWriter[] children)
	{
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				addElement(buffer, children[i]);
			}
		}
	}

	/**
	 * @return this definition as a DOM element of the given document
	 */
	public Node getElementNode(Document document)
	{
		Element element = document.createElement(getTypeName());
		if (writesItself())
		{
			getElementContents(document, element);
		}
		else
		{
			writeFields(this, document, element);
		}
		return element;
	}

	/**
	 * Fills the element made by {@link #getElementNode(Document)} in classes that write themselves.
	 */
	protected void getElementContents(Document document, Element element)
	{
		try
		{
			Document parsed = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(toXMLString())));
			Element source = parsed.getDocumentElement();
			for (int i = 0; i < source.getAttributes().getLength(); i++)
			{
				Node attribute = source.getAttributes().item(i);
				element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
			}
			for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling())
			{
				element.appendChild(document.importNode(child, true));
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot write " + getTypeName(), e);
		}
	}

	private boolean writesItself()
	{
		for (Class<?> c = getClass(); c != XMLWriter.class; c = c.getSuperclass())
		{
			for (java.lang.reflect.Method m : c.getDeclaredMethods())
			{
				if (m.getName().equals("addAttributes") || m.getName().equals("addElements"))
				{
					return true;
				}
			}
		}
		return false;
	}

	static String escape(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the fields of a definition that are read and written, outermost class first
	 */
	static List<Field> persistentFields(Class<?> type)
	{
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class && c != XMLWriter.class; c = c.getSuperclass())
		{
			chain.add(0, c);
		}
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c : chain)
		{
			for (Field f : c.getDeclaredFields())
			{
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || OWNER_LINKS.contains(f.getName()))
				{
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	static boolean isSimple(Class<?> type)
	{
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class || type == BigDecimal.class;
	}

	static String elementName(Object value)
	{
		if (value instanceof XMLWriter)
		{
			return ((XMLWriter) value).getTypeName();
		}
		Class<?> type = value.getClass();
		if ("Locale".equals(type.getSimpleName()) && type.getEnclosingClass() != null)
		{
			Object owner = outer(value);
			return (owner instanceof XMLWriter ? ((XMLWriter) owner).getTypeName() : type.getEnclosingClass().getSimpleName()) + "_loc";
		}
		return type.getSimpleName();
	}

	/**
	 * @return the object a nested value belongs to, or null for a value that is not nested
	 */
	private static Object outer(Object value)
	{
		for (Class<?> c = value.getClass(); c != null; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (f.getName().startsWith("this$"))
				{
					f.setAccessible(true);
					return get(f, value);
				}
			}
		}
		return null;
	}

	/**
	 * @return true for values that are not written: a false flag and a zero number
	 */
	private static boolean isDefault(Object value)
	{
		return Boolean.FALSE.equals(value) || value instanceof Number && !(value instanceof BigDecimal) && ((Number) value).doubleValue() == 0;
	}

	private static List<Object> children(Object value)
	{
		List<Object> result = new ArrayList<Object>();
		if (value == null)
		{
			return result;
		}
		if (value.getClass().isArray())
		{
			for (int i = 0; i < Array.getLength(value); i++)
			{
				Object item = Array.get(value, i);
				if (item != null)
				{
					result.add(item);
				}
			}
		}
		else if (value instanceof Collection)
		{
			for (Object item : (Collection<?>) value)
			{
				if (item != null)
				{
					result.add(item);
				}
			}
		}
		else
		{
			result.add(value);
		}
		return result;
	}

	private static boolean isElementValue(Object value)
	{
		return value instanceof XMLWriter || value.getClass().getEnclosingClass() != null
				&& value.getClass().getName().startsWith(XMLWriter.class.getPackage().getName());
	}

	private static void writeFields(Object target, StringBuffer attributes, StringBuffer elements)
	{
		for (Field f : persistentFields(target.getClass()))
		{
			Object value = get(f, target);
			if (value == null || f.getName().startsWith("this$"))
			{
				continue;
			}
			if (isSimple(value.getClass()))
			{
				if (TEXT.equals(f.getName()) && value instanceof String)
				{
					elements.append(escape((String) value));
				}
				else if (!isDefault(value))
				{
					attributes.append(' ').append(f.getName()).append("=\"").append(escape(String.valueOf(value))).append('"');
				}
				continue;
			}
			for (Object child : children(value))
			{
				if (child instanceof XMLWriter)
				{
					elements.append(((XMLWriter) child).toXMLString());
				}
				else if (isElementValue(child))
				{
					String name = elementName(child);
					StringBuffer a = new StringBuffer();
					StringBuffer e = new StringBuffer();
					writeFields(child, a, e);
					elements.append('<').append(name).append(a);
					elements.append(e.length() == 0 ? "/>" : ">" + e + "</" + name + ">");
				}
			}
		}
	}

	private static void writeFields(Object target, Document document, Element element)
	{
		for (Field f : persistentFields(target.getClass()))
		{
			Object value = get(f, target);
			if (value == null || f.getName().startsWith("this$"))
			{
				continue;
			}
			if (isSimple(value.getClass()))
			{
				if (TEXT.equals(f.getName()) && value instanceof String)
				{
					element.appendChild(document.createTextNode((String) value));
				}
				else if (!isDefault(value))
				{
					element.setAttribute(f.getName(), String.valueOf(value));
				}
				continue;
			}
			for (Object child : children(value))
			{
				if (child instanceof XMLWriter)
				{
					element.appendChild(((XMLWriter) child).getElementNode(document));
				}
				else if (isElementValue(child))
				{
					Element childElement = document.createElement(elementName(child));
					writeFields(child, document, childElement);
					element.appendChild(childElement);
				}
			}
		}
	}

	private static Object get(Field f, Object target)
	{
		try
		{
			return f.get(target);
		}
		catch (IllegalAccessException e)
		{
			return null;
		}
	}
}
