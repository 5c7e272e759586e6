/*
 * Extends the general error page with an integer code attribute, which its own comments describe
 * as the HTTP response code for a login attempt. Each path that handles inherited data calls the
 * parent first and then handles code. Parsing reads code after the parent constructor, copyFrom
 * copies it after the parent copy, and both serialisers append it after the parent's output. No
 * check of code is added to equals or hashCode, which come from the parent.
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/* ------------------------------ JavaDoc -------------------------------
The Error Page for a Login Failure
------------------------- END JavaDoc ---------------------------------- */
public class LoginErrorPage extends com.norlabex.httpClient.security.config.GeneralErrorPage
{
  /**
   * Stays 0 when the attribute is absent.
   */
  private int code;
  
  /*
* HTTP response code (for this Login attempt only).
    */
 
  public LoginErrorPage()
  {
    super();
  }

  public LoginErrorPage(Node node, Converter converter)
  {
    super(node,converter);
    NamedNodeMap attributes = node.getAttributes();

    Node attr = null;

    attr = attributes.getNamedItem("code");
    // Integer.parseInt throws NumberFormatException on a non-numeric value such as "4xx", so a
    // malformed code aborts construction; a missing attribute leaves code at 0.
    if (attr != null)
      code = Integer.parseInt(attr.getNodeValue());

  }

  
  public  String getTypeName()
  {
    return "LoginErrorPage";
  }
    
  public  void copyFrom(Object object)
  {
    // Call the copyFrom method of the parent.
    super.copyFrom(object);
    // The parent copy runs first; the cast then throws ClassCastException unless the source is a
    // LoginErrorPage.
    LoginErrorPage source = (LoginErrorPage)object;
    
    code = source.code;
  }
  

  public  LoginErrorPage cloneShallow()
  {
    LoginErrorPage copiedObject = new LoginErrorPage();
    copiedObject.copyFrom(this);
    return copiedObject;
  }


  protected  void addAttributes(StringBuffer buffer)
  {
    super.addAttributes(buffer);

    addAttribute(buffer, "code", code);
  }    
  
  protected  void addElements(StringBuffer buffer, boolean localeWritten)
  {
    super.addElements(buffer, false); // parent copy
  }
  

  public Node getElementNode(Document document)
  {
    Element el = document.createElement("LoginErrorPage");
    getElementContents(document, el);
    return el;
  }
  
  
  protected void getElementContents(Document document, Element el)
  {
    super.getElementContents(document, el); // parent copy

    // Written even when code is 0, so an element parsed without a code gains code="0" on output.
    el.setAttribute("code", code+"");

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
  
  /*
* HTTP response code (for this Login attempt only).
    */
  
  public int getCode()
  {
    return code;
  }
  
  /*
* HTTP response code (for this Login attempt only).
    */
  
  public void setCode(int code)
  {
    this.code = code;
  }
  
    
}
