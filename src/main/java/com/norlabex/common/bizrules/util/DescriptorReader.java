package com.norlabex.common.bizrules.util;

import com.norlabex.common.bizrules.Function;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a function library descriptor, the document named by the property
 * kernel.rulesengine.functionlibraries:
 * <pre>
 * &lt;libraries&gt;
 *   &lt;library class="com.example.Finance"&gt;
 *     &lt;function name="interest" method="interest"/&gt;
 *   &lt;/library&gt;
 * &lt;/libraries&gt;
 * </pre>
 * A function without a method attribute uses the method of its own name.
 */
public class DescriptorReader
{
  private DescriptorReader()
  {
  }

  /**
   * @return the functions described, not yet bound to their methods
   */
  public static List parseDescriptor(InputSource inputSource) throws Exception
  {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);
    List functions = new ArrayList();
    NodeList libraries = document.getElementsByTagName("library");
    for (int i = 0; i < libraries.getLength(); i++)
    {
      Element library = (Element) libraries.item(i);
      String className = library.getAttribute("class");
      NodeList functionElements = library.getElementsByTagName("function");
      for (int j = 0; j < functionElements.getLength(); j++)
      {
        Element functionElement = (Element) functionElements.item(j);
        String name = functionElement.getAttribute("name");
        String method = functionElement.getAttribute("method");
        functions.add(new Function(name, className, method.length() == 0 ? name : method));
      }
    }
    return functions;
  }
}
