/*
 * Records the classname attribute of an IdentityRetriever configuration element and writes it back
 * out. The value is kept as a plain string; nothing here loads or checks the named class. An
 * absent attribute leaves classname null, and a null classname is left out of the rebuilt DOM
 * element. copyFrom, and thus cloneShallow, copies only this one field.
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

public class IdentityRetriever extends Definition
{
  private String classname;
 
  public IdentityRetriever()
  {
    super();
  }

  /**
   * Only the implicit no-argument Definition constructor runs; the node is read directly and the
   * converter is not used.
   */
  public IdentityRetriever(Node node, Converter converter)
  {
    NamedNodeMap attributes = node.getAttributes();

    Node attr = null;

    attr = attributes.getNamedItem("classname");
    if (attr != null)
      classname = attr.getNodeValue();

  }

  
  public  String getTypeName()
  {
    return "IdentityRetriever";
  }
    
  public  void copyFrom(Object object)
  {
    // The cast fails with ClassCastException for any other type.
    IdentityRetriever source = (IdentityRetriever)object;
    
    classname = source.classname;
  }

  public  IdentityRetriever cloneShallow()
  {
    IdentityRetriever copiedObject = new IdentityRetriever();
    copiedObject.copyFrom(this);
    return copiedObject;
  }

  protected  void addAttributes(StringBuffer buffer)
  {
    super.addAttributes(buffer);

    addAttribute(buffer, "classname", classname);
  }
  
  protected  void addElements(StringBuffer buffer, boolean localeWritten)
  {
    super.addElements(buffer, false); // parent copy
  }
  

  public Node getElementNode(Document document)
  {
    Element el = document.createElement("IdentityRetriever");
    getElementContents(document, el);
    return el;
  }
  
  /**
   * Overrides the parent without calling it, so the element gets only the classname attribute. It
   * gets none when classname is null, since null+"" would otherwise write the text "null".
   */
  protected void getElementContents(Document document, Element el)
  {

    if (classname != null)
      el.setAttribute("classname", classname+"");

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
  
  
  
  public String getClassname()
  {
    return classname;
  }
  
  public void setClassname(String classname)
  {
    this.classname = classname;
  }
  
  
  
    
}
