/*
 * Models the settings tied to one request URI: the URI string, up to six single child definitions
 * for the login, session-expired, no-cookie, general error, single sign-on and login-error pages,
 * and an ordered array of Matching entries. The DOM constructor fills these from an element's
 * attribute and children, asking the Converter to build each child and dispatching on the
 * resulting object's type. addElements and getElementContents write the same fields out in a fixed
 * order, and findReferences searches them in that order. The array helpers replace the whole
 * matchings array on each add or remove, so callers holding the old array keep seeing the old
 * contents.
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RequestURIConfig extends Definition {
  private String requestURI;
  private LoginPage loginPage;
  private SessionExpiredPage sessionExpiredPage;
  private NoCookiePage noCookiePage;
  private GeneralErrorPage errorPage;
  private SingleSignOn singleSignOn;
  private LoginErrorPages loginErrorPages;
  /**
   * Kept in document order. The DOM constructor leaves it as an empty array rather than null, but
   * setMatchings can make it null, which addMatching, removeMatching and getNumberMatchings treat
   * as no entries.
   */
  private Matching[] matchings;

  /**
   * Constructor for RequestURIConfig.
   */
  public RequestURIConfig() {
    }

  /**
   * Construct the tree following the instructions in the given DOM node.
   * @param node The DOM representation of this structure
   * @param converter Converter for managing the hierarchy of converted nodes.
   */
  public RequestURIConfig(Node node, Converter converter) {

    NamedNodeMap attributes = node.getAttributes();
    Node attribute = null;
    attribute   = attributes.getNamedItem("requestURI");
    if (attribute != null) {
        requestURI = attribute.getNodeValue();
    }

    Vector<Object> matchingsV = new Vector<Object>();       // store element nodes as objects
    matchings = new Matching[0];
    for (Node child=node.getFirstChild(); child != null; child=child.getNextSibling()) {
      String nodeName = child.getNodeName();
      // Skips helper elements whose names end in _loc and DOM nodes whose names start with '#',
      // such as text and comment nodes. This way, whitespace between child elements is ignored.
      if (nodeName.endsWith("_loc") || (nodeName.charAt(0) == '#')) {
            continue;
      }
      // Reuses an object already recorded for this node through getConverted. Only on a miss does
      // it ask the converter and record the result, so this path does not convert the same node
      // twice.
      Object nodeObject = getConverted(child);
      if (nodeObject == null) {
	    nodeObject = converter.elementToObject(nodeName,child);
	    putConverted(child,nodeObject);
       }
       // When the general conversion gives nothing or a non-Definition, the name is qualified with
       // this class: a child named Foo becomes RequestURIConfig$Foo. The nested conversion is
       // tried only if the first attempt returned null.
       if ((nodeObject==null) || !(nodeObject instanceof Definition)) {
	    nodeName = "RequestURIConfig"+"$"+nodeName;
	    if (nodeObject == null) {
		nodeObject = converter.elementToNestedObject(this,RequestURIConfig.class,nodeName,child);
		putConverted(child,nodeObject);
            }
       }

       // set child of correct type
        if (nodeObject instanceof LoginPage) {
           loginPage  = (LoginPage)nodeObject;
           continue;
        }

        if (nodeObject instanceof SessionExpiredPage) {
           sessionExpiredPage  = (SessionExpiredPage)nodeObject;
           continue;
        }

        if (nodeObject instanceof NoCookiePage) {
           noCookiePage  = (NoCookiePage)nodeObject;
           continue;
        }

        if (nodeObject instanceof GeneralErrorPage) {
           errorPage  = (GeneralErrorPage)nodeObject;
           continue;
        }

        if (nodeObject instanceof SingleSignOn) {
           singleSignOn  = (SingleSignOn)nodeObject;
           continue;
        }

        if (nodeObject instanceof LoginErrorPages) {
           loginErrorPages  = (LoginErrorPages)nodeObject;
           continue;
        }

        if (nodeObject instanceof Matching) {
           matchingsV.addElement(nodeObject);
        }

    }  // next child

   // Passing the zero-length array lets toArray allocate a correctly typed array of the collected
   // size. With no Matching children, the result stays empty, not null.
   matchings = matchingsV.toArray(matchings);

  }

  public String getTypeName() { return "RequestURIConfig"; }
  /**
   * Copies references only, so the clone and its source share the child definitions and the very
   * same matchings array. setMatching on one is visible through the other, while addMatching or
   * removeMatching replaces the array only on the object called.
   */
  public void copyFrom(Object object) {
        RequestURIConfig sourceObject  = (RequestURIConfig) object;
        requestURI = sourceObject.requestURI;
        loginPage  = sourceObject.loginPage;
        sessionExpiredPage  = sourceObject.sessionExpiredPage;
        noCookiePage  = sourceObject.noCookiePage;
        errorPage  = sourceObject.errorPage;
        singleSignOn  = sourceObject.singleSignOn;
        loginErrorPages  = sourceObject.loginErrorPages;
        matchings = sourceObject.matchings;
  }

  public RequestURIConfig cloneShallow() {
   RequestURIConfig copiedObject = new RequestURIConfig();
   copiedObject.copyFrom(this);
   return copiedObject;
  }


  protected void addAttributes(StringBuffer buffer) {
    super.addAttributes(buffer);
    addAttribute(buffer,"requestURI",requestURI);
  }

  /**
   * Children are written in a fixed order: the single elements first, then every Matching in array
   * order. localeWritten is ignored and false is passed up.
   */
  protected void addElements(StringBuffer buffer, boolean localeWritten) {
    super.addElements(buffer, false);
    addElement(buffer,loginPage);
    addElement(buffer,sessionExpiredPage);
    addElement(buffer,noCookiePage);
    addElement(buffer,errorPage);
    addElement(buffer,singleSignOn);
    addElement(buffer,loginErrorPages);
    addArrayOfElements(buffer,matchings);
  }



  public Node getElementNode(Document document) {
        Element element = document.createElement("RequestURIConfig");
        getElementContents(document,element);
        return element;
  }

  /**
   * Mirrors addElements as DOM. Each absent single child is skipped, and the requestURI attribute
   * is set only when non-null.
   */
  protected void getElementContents(Document document, Element element) {
        if (requestURI != null)
            element.setAttribute("requestURI",requestURI+"");
        if (loginPage != null) {
            element.appendChild(loginPage.getElementNode(document));
        }
        if (sessionExpiredPage != null) {
            element.appendChild(sessionExpiredPage.getElementNode(document));
        }
        if (noCookiePage != null) {
            element.appendChild(noCookiePage.getElementNode(document));
        }
        if (errorPage != null) {
            element.appendChild(errorPage.getElementNode(document));
        }
        if (singleSignOn != null) {
            element.appendChild(singleSignOn.getElementNode(document));
        }
        if (loginErrorPages != null) {
            element.appendChild(loginErrorPages.getElementNode(document));
        }
        if (matchings != null) {
            for (int i=0;i<matchings.length;i++)
                element.appendChild(matchings[i].getElementNode(document));
        }
  }

  /**
   * Search paths extend the caller's location with the field name, so location root gives
   * root.loginPage. Every Matching is searched under the same root.matchings path, with no index.
   */
  public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory factory,String location, String xpathIn) {
        List<IReference> _results = new ArrayList<IReference>();
	_results.addAll(super.findReferences(criterion,factory,location, xpathIn));
	addToResults(criterion, factory, _results, loginPage,location+".loginPage",xpathIn);
	addToResults(criterion, factory, _results, sessionExpiredPage,location+".sessionExpiredPage",xpathIn);
	addToResults(criterion, factory, _results, noCookiePage,location+".noCookiePage",xpathIn);
	addToResults(criterion, factory, _results, errorPage,location+".errorPage",xpathIn);
	addToResults(criterion, factory, _results, singleSignOn,location+".singleSignOn",xpathIn);
	addToResults(criterion, factory, _results, loginErrorPages,location+".loginErrorPages",xpathIn);
        if (matchings != null) {
            for (int i=0;i<matchings.length;i++)
                  addToResults(criterion, factory, _results, matchings[i],location+".matchings" ,xpathIn);
        }
        return _results;
  }

  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  public int hashCode() { return super.hashCode(); }


  public String getRequestURI() { return requestURI; }
  public void setRequestURI(String item) { requestURI = item; }
  public LoginPage getLoginPage() { return loginPage; }
  public void setLoginPage(LoginPage item) { loginPage = item; }
  public SessionExpiredPage getSessionExpiredPage() { return sessionExpiredPage; }
  public void setSessionExpiredPage(SessionExpiredPage item) { sessionExpiredPage = item; }
  public NoCookiePage getNoCookiePage() { return noCookiePage; }
  public void setNoCookiePage(NoCookiePage item) { noCookiePage = item; }
  public GeneralErrorPage getErrorPage() { return errorPage; }
  public void setErrorPage(GeneralErrorPage item) { errorPage = item; }
  public SingleSignOn getSingleSignOn() { return singleSignOn; }
  public void setSingleSignOn(SingleSignOn item) { singleSignOn = item; }
  public LoginErrorPages getLoginErrorPages() { return loginErrorPages; }
  public void setLoginErrorPages(LoginErrorPages item) { loginErrorPages = item; }

  public Matching[] getMatchings() { return matchings; }
  public void setMatchings(Matching[] items) { matchings = items; }
  public Matching[] newMatchings(int n) { matchings = new Matching[n]; return matchings; }
  /**
   * Grows the array by exactly one on each call, copying the old entries. Adding to three
   * matchings allocates a length-four array and stores the item at index 3, and a null array
   * yields a one-element array.
   */
  public void addMatching(Matching item) {
       Matching newArray[];
       if (matchings == null)
           newArray = new Matching[1];
       else {
           newArray = new Matching[matchings.length+1];
           System.arraycopy(matchings,0,newArray,0,matchings.length);
       }
       matchings = newArray;
       matchings[matchings.length-1] = item;
  }
  /**
   * The array must be non-null and the index must lie between 0 and getNumberMatchings() minus
   * one, or an exception is thrown.
   */
  public Matching getMatching(int i) { return matchings[i]; }
  public void removeMatching(Matching item) {
        Vector<Matching> matchingsV = new Vector<Matching>();
        if (matchings != null) {
            for (int i=0;i<matchings.length;i++)
                 matchingsV.addElement(matchings[i]);
        }
        // Vector.remove removes only the first element equal to the item, so any later duplicates
        // remain. An absent item leaves the contents unchanged, though a new array is still
        // assigned.
        matchingsV.remove(item);
        matchings = new Matching[0];
        matchings = matchingsV.toArray(matchings);
  }
  public void setMatching(int i, Matching item) { matchings[i] = item; }
  public int getNumberMatchings() { return matchings != null ? matchings.length:0; }

}
