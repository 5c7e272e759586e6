/*
 * A Page subtype with no state of its own: every method calls the Page version or returns this
 * class's own name. Parsing, copying and serialisation act only on the inherited uri.
 * getElementNode names the element NoCookiePage, so the subtype is kept when the object is written
 * out.
 */
package com.norlabex.httpClient.security.config;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.analysers.IAnalyserFactory;
import com.norlabex.common.bpd.base.analysers.IReference;
import com.norlabex.common.bpd.base.analysers.ISearchCriterion;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NoCookiePage extends Page
{
	public NoCookiePage()
	{
		super();
	}

	public NoCookiePage(Node element_node, Converter converter)
	{
		super(element_node,converter);
	}

	public String getTypeName()
	{
		return "NoCookiePage";
	}

	/**
	 * Copies attributes and elements from the supplied object
	 */
	public void copyFrom(Object object)
	{
		super.copyFrom(object);
	}

	public NoCookiePage cloneShallow()
	{
		// Page.copyFrom does the copying, so only uri is carried over to the new instance.
		NoCookiePage result = new NoCookiePage();
		result.copyFrom(this);
		return result;
	}


	protected void addAttributes(StringBuffer buffer)
	{
		super.addAttributes(buffer);
	}

	protected void addElements(StringBuffer buffer, boolean flag)
	{
		super.addElements(buffer, false);
	}

	/**
	* Creates a new DOM node for this definition bean.
	*/
	public Node getElementNode(Document document)
	{
		// For uri "/nocookie" this yields a NoCookiePage element with the attribute
		// uri="/nocookie", the attribute being set by Page.getElementContents.
		Element element = document.createElement("NoCookiePage");
		getElementContents(document, element);
		return element;
	}

	protected void getElementContents(Document document, Element element_node)
	{
		super.getElementContents(document, element_node);
	}

	/**
	 * Finds all references in this object to the given criterion, each
	 * identified by its location path.
	 */
	public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory _factory, String path_ancestors, String path_actions)
	{
		List<IReference> _results = new ArrayList<IReference>();

		_results.addAll(super.findReferences(criterion, _factory, path_ancestors, path_actions ));

		return _results;
	}

	public boolean equals(Object object)
	{
		return super.equals(object);
	}

	public int hashCode()
	{
		return super.hashCode();
	}
}
