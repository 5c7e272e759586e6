/*
 * Reads the security configuration from the URL held in the webClient.security.configFile system
 * property, parses it as XML and builds SecurityConfigs from the document root. Any failure while
 * opening or parsing is logged and yields null instead of an exception.
 */
package com.norlabex.httpClient.security;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.security.config.ClassFinder;
import com.norlabex.httpClient.security.config.SecurityConfigs;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecurityConfigsLoader
{  
  /**
   * Loads all configuration data.
   * 
   * Load and parse xml file containing the configuration data for the
   * application.
   */
  public static SecurityConfigs loadSecurityConfigs()
  {
    String configURL = SystemProperties.getInstance().getValue("webClient.security.configFile");

    URL url = null;
    try
    {
      // A malformed URL is only logged; url stays null, the parse below then fails, and the method
      // returns null.
      url = new URL(configURL);
    }
    catch (MalformedURLException ex)
    {
      ShipsLog.out.asError(ex);
    }
        
    DocumentBuilder db = null;
    Document doc = null;
    InputStream is = null;
    SecurityConfigs configs = null;
    
    try
    {
      if(url != null)
        is = url.openStream();
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both features are set before newDocumentBuilder, so the builder it produces does not pull
      // in external entity content.
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      db = dbf.newDocumentBuilder();
      doc = db.parse(is);
      Element docElement = doc.getDocumentElement();
      configs = new SecurityConfigs( docElement, new Converter(ClassFinder.getInstance()) );
      return configs; 
    }
    catch(Exception e1)
    {       
      ShipsLog.out.asError( "[SecurityServlet] Problem loading & parsing security configuration file " + configURL );      
      return null;
    }
    finally
    {
      // Closing runs on both the success and failure paths, and a close error is ignored because
      // the result is already decided.
      try
      {
        if(is != null)
          is.close();
      }
      catch(IOException e)
      {}
    }

  }
}
