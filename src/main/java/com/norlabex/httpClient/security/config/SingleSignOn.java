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

/**
 * Defines the security integration for single-sign on capability
 * @extends Definition
 */
public class SingleSignOn extends Definition
{
	private LoggedInPage loggedInPage;
	/** The redirect URI attribute. */
	private String redirectURI;

	public SingleSignOn() { }
	
	/**
	 * A missing redirectURI attribute leaves the field null, and getElementContents then omits it.
	 */
	public SingleSignOn(Node node, Converter converter)
	{
		NamedNodeMap attributes = node.getAttributes();
		Node attribute = null;
		
		attribute = attributes.getNamedItem("redirectURI");
		if (attribute != null) redirectURI = attribute.getNodeValue();
		
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{ 
			String mappingName = child.getNodeName();
			// Skips locale siblings ending in "_loc" and DOM pseudo-nodes such as #text and
			// #comment, whose names start with '#'.
			if (!(mappingName.endsWith("_loc") || mappingName.charAt(0) == '#'))
			{
 				// A node converted earlier is reused, so one child always maps to the same object;
 				// new results are cached through putConverted.
 				Object mapping = getConverted(child);				
				if (mapping == null)
				{
					mapping = converter.elementToObject(mappingName,child);
					putConverted(child,mapping);
				}
 				// When the generic lookup gives nothing or a non-Definition, the name is qualified
 				// as "SingleSignOn$<name>". Nested conversion is tried only when the mapping is
 				// still null.
 				if (mapping == null || !(mapping instanceof Definition))
				{
					mappingName = "SingleSignOn$" + mappingName;
 					if (mapping == null) { mapping = converter.elementToNestedObject(this,SingleSignOn.class,mappingName,child); putConverted(child,mapping); }
				}

				// Only LoggedInPage children are kept; with several, the last one wins.
				if (mapping instanceof LoggedInPage) { loggedInPage =(LoggedInPage)mapping; }
			}
		}
	}
	
	/** @returns this class' type name */
	public String getTypeName() { return "SingleSignOn"; }

	/**
	 * Any object other than a SingleSignOn throws ClassCastException. The LoggedInPage reference
	 * is shared, not duplicated.
	 */
	public void copyFrom(Object object)
	{
		SingleSignOn sourceObject = (SingleSignOn)object;
		loggedInPage =sourceObject.loggedInPage;
		redirectURI =sourceObject.redirectURI;
	}
	
	public SingleSignOn cloneShallow()
	{
		SingleSignOn copiedObject = new SingleSignOn();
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
		addAttribute(buffer,"redirectURI",redirectURI);
	}
	
	/**
	 * Add XML elements to the string buffer
	 * @param buffer The StringBuffer.
	 */
	@Override
	protected void addElements(StringBuffer buffer, boolean localeWritten)
	{
		super.addElements(buffer,false);
		addElement(buffer,loggedInPage);
	}
	
	/**
	 * Return the XML representation of the entity bean as a DOM Node
	 * @returns the Node corresponding to this object
	 * @param document The XML document.
	 */
	public Node getElementNode(Document document)
	{
		Element element = document.createElement("SingleSignOn");
		getElementContents(document, element);
		return element;
	}
	
	/* Set attributes and nested elements */
	protected void getElementContents(Document document, Element element)
	{
		// Null fields are left out of the element, which matches the constructor treating them as
		// optional.
		if (loggedInPage != null) element.appendChild(loggedInPage.getElementNode(document));
		if (redirectURI != null) element.setAttribute("redirectURI", (redirectURI +""));
	}
	
	/**
	 * Collects the references matching the search criterion within this definition object,
	 * including those of the nested logged-in page.
	 */
	@Override
	public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory analyserFactory, String location, String objectType)
	{
		List<IReference> _results = new ArrayList<IReference>();
		_results.addAll(super.findReferences(criterion,analyserFactory,location,objectType));
		// The nested page location extends the parent path, so "sso" becomes "sso.loggedInPage".
		addToResults(criterion,analyserFactory,_results,this.loggedInPage,location+".loggedInPage",objectType);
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
	public LoggedInPage getLoggedInPage() { return loggedInPage; }	
	public void setLoggedInPage(LoggedInPage loggedInPage) { this.loggedInPage = loggedInPage; }
	
	public String getRedirectURI() { return redirectURI; }	
	public void setRedirectURI(String redirectURI) { this.redirectURI = redirectURI; }
	

}
