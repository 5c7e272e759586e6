package com.norlabex.common.bpd.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Node;

import com.norlabex.common.bpd.base.analysers.IAnalyserFactory;
import com.norlabex.common.bpd.base.analysers.IReference;
import com.norlabex.common.bpd.base.analysers.ISearchCriterion;

/**
 * An element of a definition document. Definitions are built from their DOM nodes by
 * {@link Converter}, which keeps one object per node: {@link #getConverted(Node)} and
 * {@link #putConverted(Node, Object)} give access to that record while a document is converted.
 */
public class Definition extends Referenceable
{
	private static final Map<Node, Object> converted = Collections.synchronizedMap(new WeakHashMap<Node, Object>());

	public Definition()
	{
	}

	/**
	 * Builds this definition from its element.
	 * @param node the element
	 * @param converter converts the nested elements
	 */
	public Definition(Node node, Converter converter)
	{
		converter.populate(this, node);
	}

	/**
	 * @return the object that the node was converted into, or null
	 */
	protected Object getConverted(Node node)
	{
		return converted.get(node);
	}

	protected void putConverted(Node node, Object object)
	{
		if (object != null)
		{
			converted.put(node, object);
		}
	}

	/**
	 * @return a new definition of the same class whose fields share this one's values
	 */
	protected Definition copyShallow()
	{
		try
		{
			java.lang.reflect.Constructor<? extends Definition> constructor = getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			Definition copy = constructor.newInstance();
			copy.copyFrom(this);
			return copy;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot copy " + getTypeName(), e);
		}
	}

	/**
	 * Copies the value of every field that the target's class also has.
	 */
	static void copyFields(Object source, Object target)
	{
		if (source == null)
		{
			return;
		}
		for (java.lang.reflect.Field field : XMLWriter.persistentFields(target.getClass()))
		{
			if (field.getName().startsWith("this$") || !field.getDeclaringClass().isInstance(source))
			{
				continue;
			}
			try
			{
				field.set(target, field.get(source));
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Looks for references to what the criterion names inside this definition. A definition holds
	 * no reference of its own; subclasses add those of their parts.
	 */
	public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory factory, String location, String path)
	{
		return new ArrayList<IReference>();
	}

	/**
	 * Adds the references found inside a part of this definition.
	 */
	protected void addToResults(ISearchCriterion criterion, IAnalyserFactory factory, List<IReference> results, Definition part, String location, String path)
	{
		if (part != null)
		{
			results.addAll(part.findReferences(criterion, factory, location, path));
		}
	}
}
