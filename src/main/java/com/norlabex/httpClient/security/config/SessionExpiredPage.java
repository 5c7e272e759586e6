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

/**
 * Session expired page
 * @extends Page 
 */
public class SessionExpiredPage extends Page
{
	/**
	 * No-argument form lets cloneShallow create an empty instance before copying state into it.
	 */
	public SessionExpiredPage() { }
	public SessionExpiredPage(Node node, Converter converter) { super(node, converter); }

	/** @returns this class' type name */
	@Override
	public String getTypeName() { return "SessionExpiredPage"; }

	/** @param object to copy */
	@Override
	public void copyFrom(Object object) { super.copyFrom(object); }

	/** @returns shallow copy of this definition object */
	@Override
	public SessionExpiredPage cloneShallow()
	{
		// The copy holds only what Page.copyFrom transfers; this class adds no fields of its own.
		SessionExpiredPage copiedObject = new SessionExpiredPage();
		copiedObject.copyFrom(this);
		return copiedObject;
	}

	/**
	 * Add XML attributes to the string buffer
	 * @param buffer The StringBuffer.
	 */
	@Override
	protected void addAttributes(StringBuffer buffer)
	{
		super.addAttributes(buffer);
	}

	/**
	 * Add XML elements to the string buffer
	 * @param buffer The StringBuffer.
	 */
	@Override
	protected void addElements(StringBuffer buffer, boolean localeWritten)
	{
		// The localeWritten argument is ignored and false is always passed up.
		super.addElements(buffer,false);
	}

	/**
	 * Return the XML representation of the entity bean as a DOM Node
	 * @returns the Node corresponding to this object
	 * @param document The XML document.
	 */
	@Override
	public Node getElementNode(Document document)
	{
		// Element name matches getTypeName, so the DOM and string forms use the same tag.
		Element element = document.createElement("SessionExpiredPage");
		getElementContents(document, element);
		return element;
	}
	
	/* Set attributes and nested elements */
	@Override
	protected void getElementContents(Document document, Element element)
	{
		super.getElementContents(document, element);
	}

	/**
	 * Collects the references matching the search criterion within this definition object.
	 */	
	@Override
	public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory analyserFactory, String location, String objectType)
	{
		// Returns a new list, so callers may add to it without changing the superclass result.
		List<IReference> _results = new ArrayList<IReference>();
		
		_results.addAll(super.findReferences(criterion,analyserFactory,location,objectType));
		
		return _results;
	}

	/* Equality test method, delegating to the superclass. */
	@Override
	public boolean equals(Object o)
	{
		return super.equals(o);
	}
	
	/* Object hashcode method, delegating to the superclass. */
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}


}
