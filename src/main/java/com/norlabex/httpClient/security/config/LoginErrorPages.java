/*
 * Collects the LoginErrorPage children of a LoginErrorPages element into an array, kept in
 * document order. Parsing converts each child node through the Converter, reuses any object
 * already recorded for that node, and keeps only LoginErrorPage results. Add and remove replace
 * the array with a new one, while the indexed setter writes into the existing one. A null array
 * counts as empty for the count, add, remove, getElementContents and findReferences.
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

public class LoginErrorPages extends Definition
{

  private LoginErrorPage[] loginErrorPages;
  
  /*
* Nested LoginErrorPage objects.
    */

  public LoginErrorPages()
  {
    super();
  }

  public LoginErrorPages(Node node, Converter converter)
  {
    Vector loginErrorPagesV = new Vector();
    loginErrorPages = new LoginErrorPage[0];
    
    for( Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling() )
    {
      String childNodeName = childNode.getNodeName();
      
    // Skips nodes whose names end in _loc and nodes whose names begin with '#', such as text and
    // comment nodes, so whitespace between elements is ignored.
    if(childNodeName.endsWith("_loc") || childNodeName.charAt(0) == '#')
        continue;
      
      Object child = getConverted(childNode);
      
      if( child == null )
      {
        child = converter.elementToObject(childNodeName, childNode);
        putConverted(childNode, child);
      }
      
      // When the result is not a Definition, the name gets a LoginErrorPages$ prefix. The nested
      // conversion runs only if nothing was produced, so a non-null non-Definition result is kept
      // as is.
      if(!(child != null && child instanceof Definition))
      {
        childNodeName = "LoginErrorPages" + "$" + childNodeName;
      
        if( child == null )
        {
          child = converter.elementToNestedObject(this, LoginErrorPages .class, childNodeName, childNode);
          putConverted(childNode, child);
        }
      }

      // Any child that is not a LoginErrorPage is dropped here.
      if(child instanceof LoginErrorPage) loginErrorPagesV.addElement(child);
      
    }
            
     // toArray with the typed zero-length array yields a LoginErrorPage[] sized to the kept
     // children; with no matching children, that empty array itself is returned.
     loginErrorPages =  (LoginErrorPage[])loginErrorPagesV.toArray(loginErrorPages);
  } 
  
  public  String getTypeName()
  {
    return "LoginErrorPages";
  }
    
  public  void copyFrom(Object object)
  {
    LoginErrorPages source = (LoginErrorPages)object;
    
    // Shares the source's array object rather than copying it, so element writes through either
    // instance are seen by both.
    loginErrorPages = source.loginErrorPages;
  }  
  

  public  LoginErrorPages cloneShallow()
  {
    LoginErrorPages copiedObject = new LoginErrorPages();
    copiedObject.copyFrom(this);
    return copiedObject;
  }


  protected  void addAttributes(StringBuffer buffer)
  {
    super.addAttributes(buffer);

  }
 
  
  protected  void addElements(StringBuffer buffer, boolean localeWritten)
  {
    super.addElements(buffer, false); // parent copy

    addArrayOfElements(buffer, loginErrorPages);
  }
  

  public Node getElementNode(Document document)
  {
    Element el = document.createElement("LoginErrorPages");
    getElementContents(document, el);
    return el;
  }
  
  
  /**
   * Each child page builds its own element, appended in array order.
   */
  protected void getElementContents(Document document, Element el)
  {
    
    if (loginErrorPages != null)
    {
      for (int elCount = 0; elCount < loginErrorPages.length; elCount ++)
      {
        el.appendChild(loginErrorPages[elCount].getElementNode(document));
      }
    }    

  }

  public List<IReference> findReferences(ISearchCriterion _criterion, IAnalyserFactory _factory, String _location, String _path)
  {
    List<IReference> _results = new ArrayList<IReference>();
    
    // Check super for references.
    _results.addAll(super.findReferences(_criterion, _factory, _location, _path));

    if (loginErrorPages != null)
      for(int i = 0; i < loginErrorPages.length; i++)
        addToResults(_criterion, _factory, _results, (Definition)loginErrorPages[i], _location + ".loginErrorPages", _path);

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
* Nested LoginErrorPage objects.
    */
  
  
  
  public LoginErrorPage[] getLoginErrorPages()
  {
    return loginErrorPages;
  }
  
  /*
* Nested LoginErrorPage objects.
    */
  
  public void setLoginErrorPages(LoginErrorPage[] loginErrorPages)
  {
    this.loginErrorPages = loginErrorPages;
  }  
  
  /*
* Nested LoginErrorPage objects.
    */
  
  
  
  public LoginErrorPage[] newLoginErrorPages(int n)
  {
    // Replaces the array with n null slots, which callers fill with setLoginErrorPage.
    loginErrorPages = new LoginErrorPage[n];
    return loginErrorPages;
  }
  
  
  /*
* Nested LoginErrorPage objects.
    */
  public void addLoginErrorPage(LoginErrorPage element)
  {
    // Grows by one on each call; with two pages, a three-slot copy is made and the element goes in
    // slot 2.
    LoginErrorPage[] temp;
    if (loginErrorPages == null)
      temp = new LoginErrorPage[1];
    else
    {
      temp = new LoginErrorPage[loginErrorPages.length + 1];
      System.arraycopy(loginErrorPages,0,temp,0, loginErrorPages.length);
    }
    loginErrorPages = temp;
    loginErrorPages[loginErrorPages.length-1] = element;
  }
  
  
  
  public LoginErrorPage getLoginErrorPage(int n)
  {
    return loginErrorPages[n];
  }
  
  /*
* Nested LoginErrorPage objects.
    */
  
  public void removeLoginErrorPage(LoginErrorPage element)
  {
    // Vector.remove drops only the first element that matches under equals. A new array is always
    // built, with the same contents when nothing matches.
    Vector tempV = new Vector();
    if (loginErrorPages != null)
      for (int i = 0; i < loginErrorPages.length; i ++)
        tempV.addElement(loginErrorPages[i]);
  
    tempV.remove(element);
    loginErrorPages = new LoginErrorPage[0];
    loginErrorPages = (LoginErrorPage[])tempV.toArray(loginErrorPages);
  }

  
  /*
* Nested LoginErrorPage objects.
    */
  
  
  
  public void setLoginErrorPage(int n, LoginErrorPage element)
  {
    // Writes into the current array, so n must be below its length.
    loginErrorPages[n] = element;
  }
  
  /*
* Nested LoginErrorPage objects.
    */
  
  
  
  public int getNumberLoginErrorPages()
  {
    return loginErrorPages != null ? loginErrorPages.length : 0;
  }
  
}
