/*
 * Holds one HTTP header as a name/value pair, read from and written back to an HttpHeader
 * configuration element. Both values live in XML attributes, and an absent attribute leaves its
 * field null. Null fields are left out when a DOM element is rebuilt. copyFrom, and so
 * cloneShallow, transfers only these two fields.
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

public class HttpHeader extends Definition
{
  private String name;
  private String value;
 
  public HttpHeader()
  {
    super();
  }

  /**
   * Does not pass the node to Definition; only the implicit no-argument parent constructor runs,
   * and the converter is unused. A node with neither attribute yields a header whose name and
   * value are both null.
   */
  public HttpHeader(Node node, Converter converter)
  {
    NamedNodeMap attributes = node.getAttributes();

    Node attr = null;

    attr = attributes.getNamedItem("name");
    if (attr != null)
      name = attr.getNodeValue();

    attr = attributes.getNamedItem("value");
    if (attr != null)
      value = attr.getNodeValue();

  }

  
  public  String getTypeName()
  {
    return "HttpHeader";
  }
    
  public  void copyFrom(Object object)
  {
    // Throws ClassCastException when given anything other than an HttpHeader.
    HttpHeader source = (HttpHeader)object;
    
    name = source.name;
    value = source.value;
  }

  public  HttpHeader cloneShallow()
  {
    HttpHeader copiedObject = new HttpHeader();
    copiedObject.copyFrom(this);
    return copiedObject;
  }

  protected  void addAttributes(StringBuffer buffer)
  {
    super.addAttributes(buffer);

    addAttribute(buffer, "name", name);
    addAttribute(buffer, "value", value);
  }
  
  protected  void addElements(StringBuffer buffer, boolean localeWritten)
  {
    super.addElements(buffer, false); // parent copy
  }
  

  public Node getElementNode(Document document)
  {
    Element el = document.createElement("HttpHeader");
    getElementContents(document, el);
    return el;
  }
  
  /**
   * Does not call the parent version and writes only the two attributes. It skips each null field,
   * because null+"" would otherwise be written as the text "null".
   */
  protected void getElementContents(Document document, Element el)
  {

    if (name != null)
      el.setAttribute("name", name+"");

    if (value != null)
      el.setAttribute("value", value+"");

  }

  
  public List<IReference> findReferences(ISearchCriterion _criterion, IAnalyserFactory _factory, String _location, String _path)
  {
    List<IReference> _results = new ArrayList<IReference>();
    
    // Check super for references.
    _results.addAll(super.findReferences(_criterion, _factory, _location, _path));

    return _results;
  }


  public boolean equals(Object _other)
  {
    return super.equals(_other);
  }  
  
  public int hashCode()
  {
    return super.hashCode();
  }
  
  
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  
  public String getValue()
  {
    return value;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
  
  
  
    
}
