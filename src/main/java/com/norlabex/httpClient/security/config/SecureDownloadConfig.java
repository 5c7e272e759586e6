/*
 * Models download settings made of a resource server host URL, a sessionSecured flag, and at most
 * one AuthorisationErrorPage child and one MimeHeaders child. The DOM constructor reads the two
 * attributes and converts each child element through the Converter, keeping children by their
 * resulting type. The fields are then written back as text and as DOM, and searched for
 * references, in the same order: error page, then headers.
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

public class SecureDownloadConfig extends Definition {
  private String resourceServerHostURL;
  /**
   * Defaults to false and stays false when the attribute is missing.
   */
  private boolean sessionSecured;
  private AuthorisationErrorPage errorPage;
  private MimeHeaders headers;

  /**
   * Constructor for SecureDownloadConfig.
   */
  public SecureDownloadConfig() {
    }

  /**
   * Construct the tree following the instructions in the given DOM node.
   * @param node The DOM representation of this structure
   * @param converter Converter for managing the hierarchy of converted nodes.
   */
  public SecureDownloadConfig(Node node, Converter converter) {

    NamedNodeMap attributes = node.getAttributes();
    Node attribute = null;
    attribute   = attributes.getNamedItem("resourceServerHostURL");
    if (attribute != null) {
        resourceServerHostURL = attribute.getNodeValue();
    }
    attribute   = attributes.getNamedItem("sessionSecured");
    if (attribute != null) {
        // Boolean.valueOf accepts only the text true, in any letter case. TRUE gives true, while
        // yes or 1 give false.
        sessionSecured = Boolean.valueOf(attribute.getNodeValue()).booleanValue();
    }

    // Child handling follows the same steps as the other definitions. It skips _loc and '#' nodes,
    // reuses or records the converted object, and falls back to a SecureDownloadConfig$-qualified
    // nested conversion when the first attempt returns null.
    for (Node child=node.getFirstChild(); child != null; child=child.getNextSibling()) {
      String nodeName = child.getNodeName();
      if (nodeName.endsWith("_loc") || (nodeName.charAt(0) == '#')) {
            continue;
      }
      Object nodeObject = getConverted(child);
      if (nodeObject == null) {
	    nodeObject = converter.elementToObject(nodeName,child);
	    putConverted(child,nodeObject);
       }
       if ((nodeObject==null) || !(nodeObject instanceof Definition)) {
	    nodeName = "SecureDownloadConfig"+"$"+nodeName;
	    if (nodeObject == null) {
		nodeObject = converter.elementToNestedObject(this,SecureDownloadConfig.class,nodeName,child);
		putConverted(child,nodeObject);
            }
       }

       // set child of correct type
        if (nodeObject instanceof AuthorisationErrorPage) {
           errorPage  = (AuthorisationErrorPage)nodeObject;
           continue;
        }

        if (nodeObject instanceof MimeHeaders) {
           headers  = (MimeHeaders)nodeObject;
        }

    }  // next child

  }

  public String getTypeName() { return "SecureDownloadConfig"; }
  /**
   * Shares the errorPage and headers objects with the source rather than copying them. A
   * cloneShallow result therefore sees later changes made inside those children.
   */
  public void copyFrom(Object object) {
        SecureDownloadConfig sourceObject  = (SecureDownloadConfig) object;
        resourceServerHostURL = sourceObject.resourceServerHostURL;
        sessionSecured = sourceObject.sessionSecured;
        errorPage  = sourceObject.errorPage;
        headers  = sourceObject.headers;
  }

  public SecureDownloadConfig cloneShallow() {
   SecureDownloadConfig copiedObject = new SecureDownloadConfig();
   copiedObject.copyFrom(this);
   return copiedObject;
  }


  protected void addAttributes(StringBuffer buffer) {
    super.addAttributes(buffer);
    addAttribute(buffer,"resourceServerHostURL",resourceServerHostURL);
    addAttribute(buffer,"sessionSecured",sessionSecured);
  }

  /**
   * localeWritten is ignored, and false is always passed up. The error page and then the headers
   * follow in that fixed order.
   */
  protected void addElements(StringBuffer buffer, boolean localeWritten) {
    super.addElements(buffer, false);
    addElement(buffer,errorPage);
    addElement(buffer,headers);
  }



  public Node getElementNode(Document document) {
        Element element = document.createElement("SecureDownloadConfig");
        getElementContents(document,element);
        return element;
  }

  protected void getElementContents(Document document, Element element) {
        if (resourceServerHostURL != null)
            element.setAttribute("resourceServerHostURL",resourceServerHostURL+"");
        // Unlike the nullable fields, the flag is always written, so a default object still gets
        // sessionSecured="false".
        element.setAttribute("sessionSecured",sessionSecured+"");
        if (errorPage != null) {
            element.appendChild(errorPage.getElementNode(document));
        }
        if (headers != null) {
            element.appendChild(headers.getElementNode(document));
        }
  }

  /**
   * Each child is searched under the caller's location plus its field name, so cfg becomes
   * cfg.errorPage and cfg.headers.
   */
  public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory factory,String location, String xpathIn) {
        List<IReference> _results = new ArrayList<IReference>();
	_results.addAll(super.findReferences(criterion,factory,location, xpathIn));
	addToResults(criterion, factory, _results, errorPage,location+".errorPage",xpathIn);
	addToResults(criterion, factory, _results, headers,location+".headers",xpathIn);
        return _results;
  }

  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  public int hashCode() { return super.hashCode(); }


  public String getResourceServerHostURL() { return resourceServerHostURL; }
  public void setResourceServerHostURL(String item) { resourceServerHostURL = item; }
  public boolean getSessionSecured() { return sessionSecured; }
  public void setSessionSecured(boolean item) { sessionSecured = item; }
  public AuthorisationErrorPage getErrorPage() { return errorPage; }
  public void setErrorPage(AuthorisationErrorPage item) { errorPage = item; }
  public MimeHeaders getHeaders() { return headers; }
  public void setHeaders(MimeHeaders item) { headers = item; }

}
