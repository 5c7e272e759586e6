/*
 * Models the AuthorisationErrorPage element of the security configuration as a Page that carries
 * no fields of its own. Apart from the type name and the DOM tag, which are both the literal
 * "AuthorisationErrorPage", each method hands straight to Page. Parsing from a node, copying,
 * serialising, reference search, equality and hashing therefore all behave as Page defines them.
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

public class AuthorisationErrorPage extends com.norlabex.httpClient.security.config.Page
{

  public AuthorisationErrorPage()
  {
    super();
  }

  public AuthorisationErrorPage(Node node, Converter converter)
  {
    super(node,converter);
  }
  
  
  public  String getTypeName()
  {
    return "AuthorisationErrorPage";
  }
    
  public  void copyFrom(Object object)
  {
    // Call the copyFrom method of the parent.
    super.copyFrom(object);
  }
  

  /**
   * Builds an empty instance and copies this one into it, so the copy holds exactly what
   * Page.copyFrom transfers.
   */
  public  AuthorisationErrorPage cloneShallow()
  {
    AuthorisationErrorPage copiedObject = new AuthorisationErrorPage();
    copiedObject.copyFrom(this);
    return copiedObject;
  }


  protected  void addAttributes(StringBuffer buffer)
  {
    super.addAttributes(buffer);

  }    
  
  /**
   * The caller's localeWritten flag is ignored; false is always passed on to Page.
   */
  protected  void addElements(StringBuffer buffer, boolean localeWritten)
  {
    super.addElements(buffer, false); // parent copy
  }
  

  public Node getElementNode(Document document)
  {
    Element el = document.createElement("AuthorisationErrorPage");
    getElementContents(document, el);
    return el;
  }
  
  
  protected void getElementContents(Document document, Element el)
  {
    super.getElementContents(document, el); // parent copy
  }

  /**
   * Copies the parent's results into a fresh list, so callers may change the returned list freely.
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
