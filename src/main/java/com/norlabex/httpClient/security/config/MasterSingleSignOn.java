/*
 * Marks a single sign-on definition as the master variant. It adds no state of its own, and
 * parsing, copying, text output, reference search, equality and hashing are all handed to
 * SingleSignOn. Only its type name and the tag of the DOM element it builds change, so an instance
 * written out through getElementNode becomes a MasterSingleSignOn element holding whatever content
 * SingleSignOn puts in it.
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

public class MasterSingleSignOn extends SingleSignOn
{
	public MasterSingleSignOn()
	{
		super();
	}

	public MasterSingleSignOn(Node element_node, Converter converter)
	{
		super(element_node,converter);
	}

	public String getTypeName()
	{
		return "MasterSingleSignOn";
	}

	/**
	 * Copies attributes and elements from the supplied object
	 */
	public void copyFrom(Object object)
	{
		super.copyFrom(object);
	}

	public MasterSingleSignOn cloneShallow()
	{
		// The no-argument constructor followed by copyFrom gives a new object whose fields are
		// exactly those that SingleSignOn's copyFrom sets, since no field is added here.
		MasterSingleSignOn result = new MasterSingleSignOn();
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
		// The tag is fixed here rather than inherited, so the element is named for this subclass
		// while its attributes and children come from the superclass.
		Element element = document.createElement("MasterSingleSignOn");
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
