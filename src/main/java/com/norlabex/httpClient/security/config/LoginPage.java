/*
 * Models the LoginPage element as a Page subtype with no additional data. Only the type name and
 * DOM tag, both "LoginPage", are its own. Parsing, copying, serialisation, reference search,
 * equality and hashing all follow Page.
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

public class LoginPage extends com.norlabex.httpClient.security.config.Page
{

  public LoginPage()
  {
    super();
  }

  public LoginPage(Node node, Converter converter)
  {
    super(node,converter);
  }
  
  
  public  String getTypeName()
  {
    return "LoginPage";
  }
    
  public  void copyFrom(Object object)
  {
    // Call the copyFrom method of the parent.
    super.copyFrom(object);
  }
  

  /**
   * Returns a new LoginPage filled by copyFrom, which copies only what Page copies.
   */
  public  LoginPage cloneShallow()
  {
    LoginPage copiedObject = new LoginPage();
    copiedObject.copyFrom(this);
    return copiedObject;
  }


  protected  void addAttributes(StringBuffer buffer)
  {
    super.addAttributes(buffer);

  }    
  
  /**
   * The incoming localeWritten flag is discarded and false is passed to Page.
   */
  protected  void addElements(StringBuffer buffer, boolean localeWritten)
  {
    super.addElements(buffer, false); // parent copy
  }
  

  /**
   * The tag is fixed to the type name; the content comes from getElementContents.
   */
  public Node getElementNode(Document document)
  {
    Element el = document.createElement("LoginPage");
    getElementContents(document, el);
    return el;
  }
  
  
  protected void getElementContents(Document document, Element el)
  {
    super.getElementContents(document, el); // parent copy
  }

  /**
   * Adds no references of its own and returns the parent's findings in a fresh list.
   */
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
  
    
}
