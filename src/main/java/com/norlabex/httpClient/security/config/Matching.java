/*
 * Groups the settings of a Matching element: a list of Parameter children plus at most one each of
 * a login page, a session-expired page, a no-cookie page, a general error page and a set of login
 * error pages. The DOM constructor converts each child node and sorts it into these slots by its
 * runtime class. addElements, getElementContents and findReferences then visit the slots in one
 * fixed order, parameters first. copyFrom and cloneShallow share the stored objects, and the
 * parameter helpers replace the array on each add or remove.
 */
package com.norlabex.httpClient.security.config;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.analysers.IAnalyserFactory;
import com.norlabex.common.bpd.base.analysers.IReference;
import com.norlabex.common.bpd.base.analysers.ISearchCriterion;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Matching extends Definition
{
	private Parameter[] parameters;
	private LoginPage loginPage;
	private SessionExpiredPage sessionExpiredPage;
	private NoCookiePage noCookiePage;
	private GeneralErrorPage errorPage;
	private LoginErrorPages loginErrorPages;

	public Matching()
	{
		super();
	}

	public Matching(Node element_node, Converter converter)
	{
		// Parameters are gathered in a Vector and turned into an array only after the last child,
		// so their order follows the document; with no Parameter child the result is an empty
		// array, not null.
		Vector parametersV = new Vector();
		parameters = new Parameter[0];
		Node content_node = element_node.getFirstChild();

		while (content_node != null)
		{
			String element_name = content_node.getNodeName();

			// Skips children whose name ends in "_loc" and DOM nodes such as text and comments,
			// whose names start with '#'.
			if ( !element_name.endsWith("_loc") && element_name.charAt(0) != '#' )
			{
				Object object = getConverted(content_node);

				if ( object == null )
				{
					object = converter.elementToObject(element_name,content_node);
					putConverted(content_node, object);
				}

				if( object == null || !(object instanceof Definition) )
				{
					// An object that is null or not a Definition gets the name Matching$<child
					// name>; only a null one is then passed to elementToNestedObject, and that
					// result is stored as well.
					element_name = "Matching" + "$" + element_name;

					if( object == null )
					{
						object = converter.elementToNestedObject(this,Matching.class,element_name,content_node);
						putConverted(content_node, object);
					}
				}

				// Dispatch is on the object's class. Parameters accumulate, while each single slot
				// keeps the last matching child, so two LoginPage children leave only the second;
				// objects of any other class are ignored.
				if( object instanceof Parameter )
				{
					parametersV.addElement(object);
				}
				else if( object instanceof LoginPage )
				{
					loginPage = (LoginPage)object;
				}
				else if( object instanceof SessionExpiredPage )
				{
					sessionExpiredPage = (SessionExpiredPage)object;
				}
				else if( object instanceof NoCookiePage )
				{
					noCookiePage = (NoCookiePage)object;
				}
				else if( object instanceof GeneralErrorPage )
				{
					errorPage = (GeneralErrorPage)object;
				}
				else if( object instanceof LoginErrorPages )
				{
					loginErrorPages = (LoginErrorPages)object;
				}
			}

			content_node = content_node.getNextSibling();
		}

		parameters = (Parameter[])parametersV.toArray(parameters);
	}

	public String getTypeName()
	{
		return "Matching";
	}

	/**
	 * Copies attributes and elements from the supplied object
	 */
	public void copyFrom(Object object)
	{
		Matching source_object = (Matching) object;
		// Every field is assigned by reference, so the clone and the source share the same
		// parameters array and page objects; a ClassCastException is thrown if object is not a
		// Matching.
		this.parameters = source_object.parameters;
		this.loginPage = source_object.loginPage;
		this.sessionExpiredPage = source_object.sessionExpiredPage;
		this.noCookiePage = source_object.noCookiePage;
		this.errorPage = source_object.errorPage;
		this.loginErrorPages = source_object.loginErrorPages;
	}

	public Matching cloneShallow()
	{
		Matching result = new Matching();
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

		// Parameters are written before the single pages, the same order used when building DOM
		// children.
		addArrayOfElements(buffer, this.parameters);

		addElement(buffer, this.loginPage);
		addElement(buffer, this.sessionExpiredPage);
		addElement(buffer, this.noCookiePage);
		addElement(buffer, this.errorPage);
		addElement(buffer, this.loginErrorPages);
	}

	/**
	* Creates a new DOM node for this definition bean.
	*/
	public Node getElementNode(Document document)
	{
		Element element = document.createElement("Matching");
		getElementContents(document, element);
		return element;
	}

	protected void getElementContents(Document document, Element element_node)
	{
		if (this.parameters != null)
		{
			for (int i = 0; i < this.parameters.length; i++)
			{
				element_node.appendChild(this.parameters[i].getElementNode(document));
			}
		}

		// Each single page that is null is left out, so the element only has children for the
		// slots that are set.
		if (this.loginPage != null)
		{
			element_node.appendChild(this.loginPage.getElementNode(document));
		}

		if (this.sessionExpiredPage != null)
		{
			element_node.appendChild(this.sessionExpiredPage.getElementNode(document));
		}

		if (this.noCookiePage != null)
		{
			element_node.appendChild(this.noCookiePage.getElementNode(document));
		}

		if (this.errorPage != null)
		{
			element_node.appendChild(this.errorPage.getElementNode(document));
		}

		if (this.loginErrorPages != null)
		{
			element_node.appendChild(this.loginErrorPages.getElementNode(document));
		}
	}

	/**
	 * Finds all references in this object and its child elements to the
	 * given criterion, each identified by its location path.
	 */
	public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory _factory, String path_ancestors, String path_actions)
	{
		List<IReference> _results = new ArrayList<IReference>();

		_results.addAll(super.findReferences(criterion, _factory, path_ancestors, path_actions ));


		if (this.parameters != null)
		{
			for (int i = 0; i < this.parameters.length; i++)
			{
				// Every parameter is reported under the same path, with no index; with
				// path_ancestors "root" each one gets "root.parameters".
				addToResults(criterion,_factory,_results,this.parameters[i], path_ancestors+".parameters", path_actions);
			}
		}
		addToResults(criterion,_factory,_results,this.loginPage, path_ancestors+".loginPage", path_actions);
		addToResults(criterion,_factory,_results,this.sessionExpiredPage, path_ancestors+".sessionExpiredPage", path_actions);
		addToResults(criterion,_factory,_results,this.noCookiePage, path_ancestors+".noCookiePage", path_actions);
		addToResults(criterion,_factory,_results,this.errorPage, path_ancestors+".errorPage", path_actions);
		addToResults(criterion,_factory,_results,this.loginErrorPages, path_ancestors+".loginErrorPages", path_actions);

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


	public Parameter[] getParameters()
	{
		return this.parameters;
	}

	public void setParameters(Parameter[] parameters)
	{
		this.parameters = parameters;
	}

	public Parameter[] newParameters(int size)
	{
		// The new array holds size null entries, and getElementContents calls getElementNode on
		// each entry, so every slot needs a Parameter before the DOM is built.
		this.parameters = new Parameter[size];
		return this.parameters;
	}

	public void addParameter(Parameter parameter)
	{
		Parameter[] array;

		if( (this.parameters == null))
		{
			array = new Parameter[1];
		}
		else
		{
			array = new Parameter[this.parameters.length+1];
			// Copies into an array one longer and puts the new parameter last; a null array
			// becomes a one-element array holding just the new parameter.
			System.arraycopy(this.parameters, 0, array, 0, this.parameters.length);
		}

		this.parameters = array;
		this.parameters[this.parameters.length-1] = parameter;
	}

	public Parameter getParameter(int index)
	{
		return this.parameters[index];
	}

	public void removeParameter(Parameter parameter)
	{
		Vector parametersV = new Vector();

		if(this.parameters != null)
		{
			for(int i = 0; i < this.parameters.length; i++)
			{
				parametersV.addElement(this.parameters[i]);
			}
		}

		// Vector.remove drops only the first element equal to the argument, so removing a from [a,
		// b, a] leaves [b, a]. The array is rebuilt even when nothing matched, and it is never
		// null afterwards.
		parametersV.remove(parameter);

		this.parameters = new Parameter[0];
		this.parameters = (Parameter[])parametersV.toArray(this.parameters);
	}

	public void setParameter(int index,Parameter arrayValue)
	{
		// Writes into the array in place, so after cloneShallow the change shows in the source
		// too; an index outside 0 to length-1 throws.
		this.parameters[index] = arrayValue;
	}

	public int getNumberParameters()
	{
		// A null array counts as zero parameters, so callers can loop without a null check.
		return (this.parameters == null)?0:this.parameters.length;
	}

	public LoginPage getLoginPage()
	{
		return this.loginPage;
	}

	public void setLoginPage(LoginPage loginPage)
	{
		this.loginPage = loginPage;
	}

	public SessionExpiredPage getSessionExpiredPage()
	{
		return this.sessionExpiredPage;
	}

	public void setSessionExpiredPage(SessionExpiredPage sessionExpiredPage)
	{
		this.sessionExpiredPage = sessionExpiredPage;
	}

	public NoCookiePage getNoCookiePage()
	{
		return this.noCookiePage;
	}

	public void setNoCookiePage(NoCookiePage noCookiePage)
	{
		this.noCookiePage = noCookiePage;
	}

	public GeneralErrorPage getErrorPage()
	{
		return this.errorPage;
	}

	public void setErrorPage(GeneralErrorPage errorPage)
	{
		this.errorPage = errorPage;
	}

	public LoginErrorPages getLoginErrorPages()
	{
		return this.loginErrorPages;
	}

	public void setLoginErrorPages(LoginErrorPages loginErrorPages)
	{
		this.loginErrorPages = loginErrorPages;
	}
}
