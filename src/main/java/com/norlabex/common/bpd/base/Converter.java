package com.norlabex.common.bpd.base;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Turns the elements of a definition document into definition objects. The element name is the
 * class name, found by the class finder. A class with a constructor taking the node and the
 * converter builds itself; any other class is made with its no-argument constructor and filled
 * field by field:
 * <ul>
 * <li>an attribute sets the field of the same name (strings, numbers, booleans);</li>
 * <li>a child element becomes an object that goes into the field of its name, else into a field,
 * array or list that can hold it; an element that names a class nested in the parent's class (for
 * example <code>InstanceFields</code>) becomes an instance of that nested class;</li>
 * <li>the first element <code>Name_loc</code> becomes the parent's nested <code>Locale</code>, held
 * by each of the parent's locale fields that can hold it; further locale variants are left out;</li>
 * <li>the text of an element goes into its <code>text</code> field;</li>
 * <li>a part that has an empty <code>scopingObject</code>, <code>containingObject</code>,
 * <code>owner</code>, <code>containingEntry</code> or <code>scopingType</code> field gets the nearest enclosing object that
 * the field can hold.</li>
 * </ul>
 */
public class Converter
{
	private static final String LOCALE_SUFFIX = "_loc";
	private static final String[] OWNER_FIELDS = {"scopingObject", "containingObject", "owner", "containingEntry", "scopingType"};

	private final BaseClassFinder classFinder;
	/** The objects being filled, innermost first: the owners a converted part may belong to. */
	private final java.util.Deque<Object> owners = new java.util.ArrayDeque<Object>();

	public Converter()
	{
		this(ClassFinder.getInstance());
	}

	/**
	 * @param classFinder finds the class of each element name
	 */
	public Converter(BaseClassFinder classFinder)
	{
		this.classFinder = classFinder;
	}

	/**
	 * @param elementName the element (and class) name
	 * @param node the element
	 * @return the object made of the element, or null when no class has the element's name
	 */
	public Object elementToObject(String elementName, Node node)
	{
		Class type = classFinder.findClass(elementName);
		if (type == null || Modifier.isAbstract(type.getModifiers()) || type.isInterface())
		{
			return null;
		}
		return construct(type, null, node);
	}

	/**
	 * Converts an element that names a class nested in another, given as <code>Outer$Inner</code>.
	 * @param parent the object the nested one belongs to
	 * @param outerClass the class the name is looked up in, with its superclasses
	 * @param nestedName the name of the nested class, after the last <code>$</code>
	 * @param node the element
	 * @return the nested object, or null when there is no such nested class
	 */
	public Object elementToNestedObject(Object parent, Class outerClass, String nestedName, Node node)
	{
		String simpleName = nestedName.substring(nestedName.lastIndexOf('$') + 1);
		Class nested = findNestedClass(outerClass, simpleName);
		return nested == null ? null : construct(nested, parent, node);
	}

	/**
	 * Fills an object from the attributes, child elements and text of its element.
	 */
	public void populate(Object target, Node node)
	{
		owners.push(target);
		try
		{
			fill(target, node);
		}
		finally
		{
			owners.pop();
		}
	}

	private void fill(Object target, Node node)
	{
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null)
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				Node attribute = attributes.item(i);
				setAttribute(target, attribute.getNodeName(), attribute.getNodeValue());
			}
		}
		Map<Field, List<Object>> collected = new LinkedHashMap<Field, List<Object>>();
		StringBuilder text = new StringBuilder();
		boolean localeRead = false;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
				continue;
			}
			if (child.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			String name = child.getNodeName();
			Object value;
			if (name.endsWith(LOCALE_SUFFIX))
			{
				if (localeRead)
				{
					// a definition keeps one locale variant: the first, the one for the default locale
					continue;
				}
				value = elementToNestedObject(target, target.getClass(), "Locale", child);
				localeRead = value != null;
			}
			else
			{
				Class nested = findNestedClass(target.getClass(), name);
				value = nested != null ? construct(nested, target, child) : elementToObject(name, child);
			}
			if (value != null)
			{
				assign(target, name, value, collected);
				linkOwner(value);
			}
			if (value != null && name.endsWith(LOCALE_SUFFIX))
			{
				// the one locale variant is what each of the parent's locale fields gives
				for (Field f : XMLWriter.persistentFields(target.getClass()))
				{
					if (f.getName().toLowerCase().endsWith("locale") && f.getType().isInstance(value) && get(f, target) == null)
					{
						set(f, target, value);
					}
				}
			}
		}
		for (Map.Entry<Field, List<Object>> entry : collected.entrySet())
		{
			Field field = entry.getKey();
			if (field.getType().isArray())
			{
				Object array = Array.newInstance(field.getType().getComponentType(), entry.getValue().size());
				for (int i = 0; i < entry.getValue().size(); i++)
				{
					Array.set(array, i, entry.getValue().get(i));
				}
				set(field, target, array);
			}
			else
			{
				set(field, target, new ArrayList<Object>(entry.getValue()));
			}
		}
		String content = text.toString();
		if (content.trim().length() > 0)
		{
			Field textField = findField(target.getClass(), "text");
			if (textField != null && textField.getType() == String.class)
			{
				set(textField, target, content);
			}
		}
	}

	private Object construct(Class type, Object outer, Node node)
	{
		try
		{
			boolean inner = type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers());
			if (!inner)
			{
				try
				{
					Constructor own = type.getConstructor(Node.class, Converter.class);
					if (own.getDeclaringClass() == type)
					{
						return own.newInstance(node, this);
					}
				}
				catch (NoSuchMethodException e)
				{
					// filled field by field below
				}
			}
			Object object;
			if (inner)
			{
				Constructor constructor = type.getDeclaredConstructor(type.getEnclosingClass());
				constructor.setAccessible(true);
				object = constructor.newInstance(outer);
			}
			else
			{
				Constructor constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				object = constructor.newInstance();
			}
			populate(object, node);
			return object;
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalArgumentException("Cannot convert element " + node.getNodeName() + ": " + e.getTargetException(), e.getTargetException());
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot convert element " + node.getNodeName() + " to " + type.getName(), e);
		}
	}

	private static Class findNestedClass(Class type, String simpleName)
	{
		for (Class c = type; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Class nested : c.getDeclaredClasses())
			{
				if (nested.getSimpleName().equals(simpleName))
				{
					return nested;
				}
			}
		}
		return null;
	}

	private static Field findField(Class type, String name)
	{
		for (Field f : XMLWriter.persistentFields(type))
		{
			if (f.getName().equals(name))
			{
				return f;
			}
		}
		return null;
	}

	private void setAttribute(Object target, String name, String value)
	{
		Field field = findField(target.getClass(), name);
		if (field == null)
		{
			return;
		}
		Object converted = convert(field.getType(), value);
		if (converted != null)
		{
			set(field, target, converted);
		}
		if ("name".equals(name) && target instanceof Referenceable)
		{
			((Referenceable) target).setName(value);
		}
	}

	private static Object convert(Class type, String value)
	{
		try
		{
			if (type == String.class || type == Object.class) return value;
			if (type == int.class || type == Integer.class) return Integer.valueOf(value.trim());
			if (type == long.class || type == Long.class) return Long.valueOf(value.trim());
			if (type == short.class || type == Short.class) return Short.valueOf(value.trim());
			if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value.trim());
			if (type == double.class || type == Double.class) return Double.valueOf(value.trim());
			if (type == float.class || type == Float.class) return Float.valueOf(value.trim());
			if (type == BigDecimal.class) return new BigDecimal(value.trim());
			if (type == char.class || type == Character.class) return value.length() == 0 ? null : Character.valueOf(value.charAt(0));
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Bad value \"" + value + "\" for a " + type.getSimpleName(), e);
		}
		return null;
	}

	/**
	 * Puts a converted child into the parent: into the field, array or list named like the element,
	 * else into the empty field or the array whose type is nearest to the child's class (the first
	 * of equals, a field before an array; a field of type Object only by its name).
	 */
	private void assign(Object target, String elementName, Object value, Map<Field, List<Object>> collected)
	{
		List<Field> fields = XMLWriter.persistentFields(target.getClass());
		String fieldName = decapitalise(elementName);
		Field single = null;
		Field many = null;
		for (Field f : fields)
		{
			Class type = f.getType();
			boolean named = isNamed(f, fieldName);
			if (type.isArray() && type.getComponentType().isInstance(value) || List.class.isAssignableFrom(type) && named)
			{
				if (named || many == null || !isNamed(many, fieldName) && distance(value, type.getComponentType()) < distance(value, many.getType().getComponentType()))
				{
					many = f;
				}
			}
			else if (!type.isPrimitive() && type.isInstance(value) && !f.getName().startsWith("this$") && (named || type != Object.class))
			{
				if (named || !isNamed(single, fieldName) && get(f, target) == null && (single == null || distance(value, type) < distance(value, single.getType())))
				{
					single = f;
				}
			}
		}
		boolean manyNamed = isNamed(many, fieldName);
		// a field named like the element, else the one whose type is nearest, a single field before an array of the same
		if (single != null && !manyNamed && (isNamed(single, fieldName) || many == null
			|| distance(value, single.getType()) <= distance(value, many.getType().getComponentType())))
		{
			set(single, target, value);
		}
		else if (many != null)
		{
			List<Object> list = collected.get(many);
			if (list == null)
			{
				list = new ArrayList<Object>();
				collected.put(many, list);
			}
			list.add(value);
		}
	}

	private static boolean isNamed(Field field, String fieldName)
	{
		return field != null && (field.getName().equals(fieldName) || field.getName().equals(fieldName + "s"));
	}

	/**
	 * @return how many steps up the value's class hierarchy the type stands; an interface counts as
	 *         further than any class
	 */
	private static int distance(Object value, Class type)
	{
		int steps = 0;
		for (Class c = value.getClass(); c != null; c = c.getSuperclass(), steps++)
		{
			if (c == type)
			{
				return steps;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Gives a converted part its owner: the nearest enclosing object that the first fitting one of
	 * the part's owner fields can hold, if that field is still empty.
	 */
	private void linkOwner(Object part)
	{
		for (String name : OWNER_FIELDS)
		{
			Field field = ownerField(part.getClass(), name);
			if (field == null || get(field, part) != null)
			{
				continue;
			}
			for (Object owner : owners)
			{
				if (owner != part && field.getType().isInstance(owner))
				{
					set(field, part, owner);
					return;
				}
			}
		}
	}

	private static Field ownerField(Class type, String name)
	{
		for (Class c = type; c != null && c != Object.class; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		return null;
	}

	private static String decapitalise(String name)
	{
		if (name.length() > 1 && Character.isUpperCase(name.charAt(1)))
		{
			return name;
		}
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	private static void set(Field field, Object target, Object value)
	{
		try
		{
			field.set(target, value);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Field field, Object target)
	{
		try
		{
			return field.get(target);
		}
		catch (IllegalAccessException e)
		{
			return null;
		}
	}
}
