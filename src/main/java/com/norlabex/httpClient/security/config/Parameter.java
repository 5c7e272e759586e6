/*
 * Holds one name/value pair read from the attributes of a DOM element and writes it back out. It
 * can write the pair as text through the inherited attribute-buffer helpers, or as a new Parameter
 * element in a given Document. It has no child elements, so the converter passed to the DOM
 * constructor is not used. A copy made by copyFrom or cloneShallow shares the two strings with its
 * source.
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

public class Parameter extends Definition {
  private String name;
  private String value;

  /**
   * Constructor for Parameter.
   */
  public Parameter() {
    }

  /**
   * Construct the tree following the instructions in the given DOM node.
   * @param node The DOM representation of this structure
   * @param converter Converter for managing the hierarchy of converted nodes.
   */
  public Parameter(Node node, Converter converter) {

    // Each attribute is optional. When one is absent, its field stays null, so a getter can return
    // null after parsing.
    NamedNodeMap attributes = node.getAttributes();
    Node attribute = null;
    attribute   = attributes.getNamedItem("name");
    if (attribute != null) {
        name = attribute.getNodeValue();
    }
    attribute   = attributes.getNamedItem("value");
    if (attribute != null) {
        value = attribute.getNodeValue();
    }

  }

  public String getTypeName() { return "Parameter"; }
  /**
   * The argument must be a Parameter, or the cast throws ClassCastException. Both fields are
   * overwritten, even with null.
   */
  public void copyFrom(Object object) {
        Parameter sourceObject  = (Parameter) object;
        name = sourceObject.name;
        value = sourceObject.value;
  }

  public Parameter cloneShallow() {
   Parameter copiedObject = new Parameter();
   copiedObject.copyFrom(this);
   return copiedObject;
  }


  protected void addAttributes(StringBuffer buffer) {
    super.addAttributes(buffer);
    addAttribute(buffer,"name",name);
    addAttribute(buffer,"value",value);
  }

  /**
   * The localeWritten argument is ignored and false is always passed up. No elements of its own
   * are added.
   */
  protected void addElements(StringBuffer buffer, boolean localeWritten) {
    super.addElements(buffer, false);
  }



  public Node getElementNode(Document document) {
        Element element = document.createElement("Parameter");
        getElementContents(document,element);
        return element;
  }

  /**
   * A null field produces no attribute at all rather than an empty one. A parameter built with
   * only a name therefore round-trips without a value attribute.
   */
  protected void getElementContents(Document document, Element element) {
        if (name != null)
            element.setAttribute("name",name+"");
        if (value != null)
            element.setAttribute("value",value+"");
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
  public String getValue() { return value; }
  public void setValue(String item) { value = item; }

}
