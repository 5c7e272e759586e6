/*
 * Holds a single name read from the name attribute of a DOM element and writes it back out. It can
 * write the name as attribute text through the inherited buffer helpers, or as the name attribute
 * of a new SecuredProcess element. It has no child elements, so findReferences adds nothing beyond
 * the inherited search, and the converter passed to the DOM constructor is unused.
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

public class SecuredProcess extends Definition {
  private String name;

  /**
   * Constructor for SecuredProcess.
   */
  public SecuredProcess() {
    }

  /**
   * Construct the tree following the instructions in the given DOM node.
   * @param node The DOM representation of this structure
   * @param converter Converter for managing the hierarchy of converted nodes.
   */
  public SecuredProcess(Node node, Converter converter) {

    NamedNodeMap attributes = node.getAttributes();
    Node attribute = null;
    // A missing name attribute leaves name null, which getName then returns.
    attribute   = attributes.getNamedItem("name");
    if (attribute != null) {
        name = attribute.getNodeValue();
    }

  }

  public String getTypeName() { return "SecuredProcess"; }
  /**
   * Throws ClassCastException when given anything other than a SecuredProcess. A null name in the
   * source overwrites this one.
   */
  public void copyFrom(Object object) {
        SecuredProcess sourceObject  = (SecuredProcess) object;
        name = sourceObject.name;
  }

  public SecuredProcess cloneShallow() {
   SecuredProcess copiedObject = new SecuredProcess();
   copiedObject.copyFrom(this);
   return copiedObject;
  }


  protected void addAttributes(StringBuffer buffer) {
    super.addAttributes(buffer);
    addAttribute(buffer,"name",name);
  }

  /**
   * localeWritten is ignored, false is always passed up, and no elements of its own follow.
   */
  protected void addElements(StringBuffer buffer, boolean localeWritten) {
    super.addElements(buffer, false);
  }



  public Node getElementNode(Document document) {
        Element element = document.createElement("SecuredProcess");
        getElementContents(document,element);
        return element;
  }

  /**
   * With a null name, the element is created with no attributes at all.
   */
  protected void getElementContents(Document document, Element element) {
        if (name != null)
            element.setAttribute("name",name+"");
  }

  public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory factory,String location, String xpathIn) {
        List<IReference> _results = new ArrayList<IReference>();
	_results.addAll(super.findReferences(criterion,factory,location, xpathIn));
        return _results;
  }

  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  public int hashCode() { return super.hashCode(); }


  public String getName() { return name; }
  public void setName(String item) { name = item; }

}
