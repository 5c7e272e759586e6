/*
 * Holds one configuration page as a single optional uri attribute and serves as the base for page
 * types such as NoCookiePage. The DOM constructor, copyFrom, addAttributes and getElementContents
 * all move that one value in and out, so a uri read from an element is written back as the same
 * attribute.
 */
package com.norlabex.httpClient.security.config;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.analysers.IAnalyserFactory;
import com.norlabex.common.bpd.base.analysers.IReference;
import com.norlabex.common.bpd.base.analysers.ISearchCriterion;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Page extends Definition
{
	private String uri;

	public Page()
	{
		super();
	}

	public Page(Node element_node, Converter converter)
	{
		NamedNodeMap _attributes = element_node.getAttributes();
		Node _node = null;

		// A missing uri attribute leaves the field null, and null is then skipped when the DOM
		// element is built.
		_node = _attributes.getNamedItem("uri");

		if (_node != null)
		{
			this.uri = _node.getNodeValue();
		}
	}

	public String getTypeName()
	{
		return "Page";
	}

	/**
	 * Copies attributes and elements from the supplied object
	 */
	public void copyFrom(Object object)
	{
		Page source_object = (Page) object;
		// Copies the string reference; strings are immutable, so the copy stays independent of
		// later changes to the source.
		this.uri = source_object.uri;
	}

	public Page cloneShallow()
	{
		Page result = new Page();
		result.copyFrom(this);
		return result;
	}


	protected void addAttributes(StringBuffer buffer)
	{
		super.addAttributes(buffer);

		addAttribute(buffer,"uri", this.uri);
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
		Element element = document.createElement("Page");
		getElementContents(document, element);
		return element;
	}

	protected void getElementContents(Document document, Element element_node)
	{
		if(this.uri != null)
		{
			// Appending an empty string leaves a non-null value unchanged, so uri "/login" becomes
			// the attribute uri="/login".
			element_node.setAttribute("uri",this.uri+"");
		}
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


	public String getUri()
	{
		return this.uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}
}
