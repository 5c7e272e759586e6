/*
 * Turns each web-configuration call for a process path into a message for the client held by the
 * superclass. Every method except addProcessCookie picks a fixed setting number and passes it,
 * with the process path and a string payload, to one of three private helpers. Each helper wraps
 * these in a Command whose first code marks the call as an add, a remove or a set, and hands it to
 * getClient().sendCommand. An add and a remove of the same setting share one setting number, so
 * the two must change together. Nothing is stored here, and each call sends at once.
 */
package com.norlabex.pk.comms.web;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.bpd.base.EndPageDefinition;
import com.norlabex.common.bpd.base.ErrorPageDefinition;
import com.norlabex.common.bpd.base.MetaDefinition;
import com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinition;
import com.norlabex.common.bpd.base.MultiClientEndPageDefinition;
import com.norlabex.common.bpd.base.StaleDataPageDefinition;
import com.norlabex.common.bpd.base.WebServer;
import com.norlabex.common.bpd.base.XMLWriter;
import com.norlabex.common.channel.configuration.IDecoration;
import com.norlabex.common.channel.configuration.IServerSideWebConfiguration;
import com.norlabex.common.client.grasp.COOKIE_Transportable;
import com.norlabex.pk.comms.ClientSession;
import com.norlabex.pk.comms.ServerSidePlatformConfigured;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.extensions.client.LeftTopDecorationPrototype;
import com.norlabex.pk.ecmas.extensions.client.TopBottomDecorationPrototype;

/**
 * <p>Server side platform configured
 */
public class ServerSideWebConfigured extends ServerSidePlatformConfigured implements IServerSideWebConfiguration
{
  private static final long serialVersionUID = 977547248217118091L;

  /**
   * <p>Constructor to build ServerSideWebConfigured. Client session provides functionailty 
   * that the dispatcher can translate to actual client.
   * @param clientSession implementor of dispatcher - used to send commands to the client
   */
  public ServerSideWebConfigured(ClientSession clientSession)
  {
    // The session goes to the superclass, and the helpers below reach the client only through the
    // inherited getClient().
    super(clientSession);
  }

  /**
   * Wraps an add in a Command with code 720. methodType names the setting, and data is sent
   * exactly as the caller gave it.
   */
  private void sendAddCommand(int methodType, String processPath, String data)
  {
    getClient().sendCommand(new Command(720, methodType, processPath, data));
  }
  
  /**
   * Remove counterpart with code 722. Most callers pass an empty value, while cookie and meta
   * removal pass the name of the entry to drop.
   */
  private void sendRemoveCommand(int methodType, String processPath, String value)
  {
    getClient().sendCommand(new Command(722, methodType, processPath, value));
  }
  /**
   * Set counterpart with code 723, for plain string values such as the timeouts.
   */
  private void sendSetCommand(int methodType, String processPath, String value)
  {
    getClient().sendCommand(new Command(723, methodType, processPath, value));
  }
  
  /**
   * Overload for page definitions: it serialises the writer with toXMLString and sends it under
   * the same code 723. Java picks between the two set overloads by the argument's static type, so
   * the page setters land here and the String setters land above.
   */
  private void sendSetCommand(int methodType, String processPath, XMLWriter endPage)
  {
    getClient().sendCommand(new Command(723, methodType, processPath, endPage.toXMLString()));
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addAccessible(java.lang.String, java.lang.String)
   * 
   */
  public void addAccessible(String processPath, String accessibleIndicator)
  {
    // Setting 1, which removeAccessible also uses to undo it.
    sendAddCommand(1, processPath, accessibleIndicator);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addDecoration(java.lang.String, com.norlabex.common.channel.configuration.IDecoration)
   * 
   */
  public void addDecoration(String processPath, IDecoration decoration)
  {
    // Starting value, kept for any decoration that is neither of the two prototype types tested
    // below.
    int typeOfDecoration = -1;
    
    // Top-bottom is tested first, so an object matching both types is sent with 3.
    if (decoration instanceof TopBottomDecorationPrototype)
    {
      typeOfDecoration = 3;
    }
    else if (decoration instanceof LeftTopDecorationPrototype)
    {
      typeOfDecoration = 4;
    }

    // The decoration serialises itself, and that string is the payload whichever number was
    // picked. A null decoration fails both instanceof tests and then throws here.
    sendAddCommand(typeOfDecoration, processPath, decoration.serializeToString());
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addDefaultStyleSheet(java.lang.String, java.lang.String)
   * 
   */
  public void addDefaultStyleSheet(String processPath, String text)
  {
    // Setting 2, which removeDefaultStyleSheet sends to undo it.
    sendAddCommand(2, processPath, text); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addUseBuiltInJsAndCssFiles(java.lang.String, java.lang.String)
   */
  public void addUseBuiltInJsAndCssFiles(String processPath, String text)
  {
    // Setting 22, shared with removeUseBuiltInJsAndCssFiles.
    sendAddCommand(22, processPath, text); 
    
  }
  
  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addDistinctRouting(java.lang.String, java.lang.String)
   * 
   */
  public void addDistinctRouting(String processPath, String text)
  {
    // Setting 5, shared with removeDistinctRouting.
    sendAddCommand(5, processPath, text); 

  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addFormHorizontalPosition(java.lang.String, java.lang.String)
   * 
   */
  public void addFormHorizontalPosition(String processPath, String text)
  {
    // The position text is passed through unparsed under setting 6, and the vertical counterpart
    // uses 9.
    sendAddCommand(6, processPath, text); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addFormMinimumHeight(java.lang.String, java.lang.String)
   * 
   */
  public void addFormMinimumHeight(String processPath, String height)
  {
    // Sizes travel as the caller's strings and are not checked or converted here. Height is 7 and
    // width is 8.
    sendAddCommand(7, processPath, height);

  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addFormMinimumWidth(java.lang.String, java.lang.String)
   * 
   */
  public void addFormMinimumWidth(String processPath, String width)
  {
    sendAddCommand(8, processPath, width);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addFormVerticalPosition(java.lang.String, java.lang.String)
   * 
   */
  public void addFormVerticalPosition(String processPath, String text)
  {
    sendAddCommand(9, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addGTColourInformation(java.lang.String, java.lang.String)
   * 
   */
  public void addGTColourInformation(String processPath, String text)
  {
    // Colour and font information use settings 10 and 11, each matched by its remove method.
    sendAddCommand(10, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addGTFontInformation(java.lang.String, java.lang.String)
   * 
   */
  public void addGTFontInformation(String processPath, String text)
  {
    sendAddCommand(11, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addHeadText(java.lang.String, java.lang.String)
   * 
   */
  public void addHeadText(String processPath, String text)
  {
    // Head, onload and onunload text use 12, 14 and 15, and their content is sent verbatim.
    sendAddCommand(12, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addLayoutPolicy(java.lang.String, java.lang.String)
   * 
   */
  public void addLayoutPolicy(String processPath, String text)
  {
    // Setting 13, shared with removeLayoutPolicy.
    sendAddCommand(13, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addOnLoadText(java.lang.String, java.lang.String)
   * 
   */
  public void addOnLoadText(String processPath, String text)
  {
    sendAddCommand(14, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addOnUnloadText(java.lang.String, java.lang.String)
   * 
   */
  public void addOnUnloadText(String processPath, String text)
  {
    sendAddCommand(15, processPath, text);
  }

  /**
   * Sends the given cookie for the process to the client.
   */
  public void addProcessCookie(String processPath, CookieDefinition cookie)
  {
    // Cookies bypass the Command path. The definition is copied field by field into a
    // transportable and sent whole, so cookies have no add setting number, while their removal
    // uses setting 16.
    COOKIE_Transportable cookieTransportable = new COOKIE_Transportable();
    cookieTransportable.Name = cookie.getName();
    cookieTransportable.Value = cookie.getValue();
    cookieTransportable.Expires = cookie.getExpires();
    cookieTransportable.Path = cookie.getPath();
    // ProcessPath is the only field not taken from the cookie, and it ties the cookie to this
    // process.
    cookieTransportable.ProcessPath = processPath;
    cookieTransportable.Domain = cookie.getDomain();
    // Secure is sent as the text "true" or "false".
    cookieTransportable.Secure = Boolean.toString(cookie.getSecure());
    // Sent through sendToClient instead of sendCommand, unlike every other method in this class.
    this.getClient().sendToClient(cookieTransportable);
  }

  /**
   * Sends the given meta entry for the process to the client.
   */
  public void addProcessMetaEntry(String processPath, MetaDefinition newMeta)
  {
    // Meta entries are sent as XML under 17, and removeProcessMetaEntry sends only the entry's
    // name under the same number.
    sendAddCommand(17, processPath, newMeta.toXMLString());
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addResourceProvider(java.lang.String, com.norlabex.common.bpd.base.WebServer)
   */
  public void addResourceProvider(String processPath, WebServer server)
  {
    // The server definition goes as its XML form. removeResourceProvider takes only the path and
    // sends 18 with an empty value.
    sendAddCommand(18, processPath, server.toXMLString());
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addScriptText(java.lang.String, java.lang.String)
   * 
   */
  public void addScriptText(String processPath, String text)
  {
    // Script text uses 19, server-side resizing 20 and zoom 21, each with a matching remove.
    sendAddCommand(19, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addServerSideResizing(java.lang.String, java.lang.String)
   * 
   */
  public void addServerSideResizing(String processPath, String text)
  {
  
    sendAddCommand(20, processPath, text);
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#addZoomOn(java.lang.String, java.lang.String)
   * 
   */
  public void addZoomOn(String processPath, String text)
  {
    sendAddCommand(21, processPath, text);
  }

  /**
   * Context menu setting 23, paired with removeContextMenu.
   */
  public void addContextMenu(String processPath, String text)
  {
    sendAddCommand(23, processPath, text);
  }

  /**
   *  <p>@see com.norlabex.common.channel.configuration.IPlatformConfiguration#addAjax(String, String)
   */
  public void addAjax(String processPath, String text)
  {
    // Add and remove here use setting numbers 1 to 23, 63, 64 and 65, and sets use 57 to 62, 66
    // and 67, so a new setting needs a number outside these.
    sendAddCommand(63, processPath, text);
  }
 
  /**
   *  <p>@see com.norlabex.common.channel.configuration.IPlatformConfiguration#addRemoveLayoutHeightCalculation(String, String)
   */
  public void addRemoveLayoutHeightCalculation(String processPath, String text)
  {
    // Setting 65, shared with removeRemoveLayoutHeightCalculation.
    sendAddCommand(65, processPath, text);
  }
  
  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeAccessible(java.lang.String)
   * 
   */
  public void removeAccessible(String processPath)
  {
    // Removals carry an empty value, and the path with the setting number identifies what to drop.
    sendRemoveCommand(1, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeDecoration(java.lang.String)
   * 
   */
  public void removeDecoration(String processPath)
  {
    // Both decoration numbers are removed because the path may carry either kind and the caller
    // does not say which. Two commands are always sent, even if only one kind was added.
    sendRemoveCommand(3, processPath, ""); 
    sendRemoveCommand(4, processPath, ""); 
    
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeDefaultStyleSheet(java.lang.String)
   * 
   */
  public void removeDefaultStyleSheet(String processPath)
  {
    // Setting 2 matches addDefaultStyleSheet.
    sendRemoveCommand(2, processPath, ""); 
    
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeUseBuiltInJsAndCssFiles(java.lang.String)
   */
  public void removeUseBuiltInJsAndCssFiles(String processPath)
  {
    sendRemoveCommand(22, processPath, ""); 
  }
  
  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeDistinctRouting(java.lang.String)
   * 
   */
  public void removeDistinctRouting(String processPath)
  {
    // Settings 5 to 15 below each mirror the add method with the same number.
    sendRemoveCommand(5, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeFormHorizontalPosition(java.lang.String)
   * 
   */
  public void removeFormHorizontalPosition(String processPath)
  {
    sendRemoveCommand(6, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeFormMinimumHeight(java.lang.String)
   * 
   */
  public void removeFormMinimumHeight(String processPath)
  {
    sendRemoveCommand(7, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeFormMinimumWidth(java.lang.String)
   * 
   */
  public void removeFormMinimumWidth(String processPath)
  {
    sendRemoveCommand(8, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeFormVerticalPosition(java.lang.String)
   * 
   */
  public void removeFormVerticalPosition(String processPath)
  {
    sendRemoveCommand(9, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeGTColourInformation(java.lang.String)
   * 
   */
  public void removeGTColourInformation(String processPath)
  {
    sendRemoveCommand(10, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeGTFontInformation(java.lang.String)
   * 
   */
  public void removeGTFontInformation(String processPath)
  {
    sendRemoveCommand(11, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeHeadText(java.lang.String)
   * 
   */
  public void removeHeadText(String processPath)
  {
    sendRemoveCommand(12, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeLayoutPolicy(java.lang.String)
   * 
   */
  public void removeLayoutPolicy(String processPath)
  {
    sendRemoveCommand(13, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeOnLoadText(java.lang.String)
   * 
   */
  public void removeOnLoadText(String processPath)
  {
    sendRemoveCommand(14, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeOnUnloadText(java.lang.String)
   * 
   */
  public void removeOnUnloadText(String processPath)
  {
    sendRemoveCommand(15, processPath, ""); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeProcessCookie(java.lang.String, java.lang.String)
   * 
   */
  public void removeProcessCookie(String processPath, String cookieName)
  {
    // The cookie name is the value, so only that cookie for the path is targeted. Setting 16 has
    // no add counterpart because cookies are added as transportables.
    sendRemoveCommand(16, processPath, cookieName); 
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeProcessMetaEntry(java.lang.String, java.lang.String)
   * 
   */
  public void removeProcessMetaEntry(String processPath, String name)
  {
    // The meta entry's name is the value, as with cookie removal.
    sendRemoveCommand(17, processPath, name);  
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeResourceProvider(java.lang.String)
   * 
   */
  public void removeResourceProvider(String processPath)
  {
    // Resource provider, script, resizing and zoom removals send 18 to 21 with empty values.
    sendRemoveCommand(18, processPath, "");   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeScriptText(java.lang.String)
   * 
   */
  public void removeScriptText(String processPath)
  {
    sendRemoveCommand(19, processPath, "");   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeServerSideResizing(java.lang.String)
   * 
   */
  public void removeServerSideResizing(String processPath)
  {
    sendRemoveCommand(20, processPath, "");   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeZoomOn(java.lang.String)
   * 
   */
  public void removeZoomOn(String processPath)
  {
    sendRemoveCommand(21, processPath, "");   
  }

  public void removeContextMenu(String processPath)
  {
    sendRemoveCommand(23, processPath, "");   
  }

  /**
   *  <p>@see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeAjax(String)
   */
  public void removeAjax(String processPath)
  {
    // Ajax removal, setting 63, mirrors addAjax.
    sendRemoveCommand(63, processPath, "");   
  }
  
  /**
   *  <p>@see com.norlabex.common.channel.configuration.IPlatformConfiguration#removeRemoveLayoutHeightCalculation(String)
   */
  public void removeRemoveLayoutHeightCalculation(String processPath)
  {
    sendRemoveCommand(65, processPath, "");   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#setEndPage(java.lang.String, com.norlabex.common.bpd.base.EndPageDefinition)
   * 
   */
  public void setEndPage(String processPath, EndPageDefinition endPage)
  {
    // EndPageDefinition resolves to the XMLWriter overload, so the page is sent as XML under
    // setting 57.
    sendSetCommand(57, processPath, endPage);   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#setErrorPage(java.lang.String, com.norlabex.common.bpd.base.ErrorPageDefinition)
   * 
   */
  public void setErrorPage(String processPath, ErrorPageDefinition errorPage)
  {
    // Error, connect-failed, multi-client end and stale-data pages follow the same XML route with
    // settings 58 to 61.
    sendSetCommand(58, processPath, errorPage);   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#setMultiClientConnectFailedPage(java.lang.String, com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinition)
   * 
   */
  public void setMultiClientConnectFailedPage(String processPath, MultiClientConnectFailedPageDefinition multiClientConnectFailedPage)
  {
    sendSetCommand(59, processPath, multiClientConnectFailedPage);   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#setMultiClientEndPage(java.lang.String, com.norlabex.common.bpd.base.MultiClientEndPageDefinition)
   * 
   */
  public void setMultiClientEndPage(String processPath, MultiClientEndPageDefinition multiClientEndPage)
  {
    sendSetCommand(60, processPath, multiClientEndPage);   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#setStaleDataPage(java.lang.String, com.norlabex.common.bpd.base.StaleDataPageDefinition)
   * 
   */
  public void setStaleDataPage(String processPath, StaleDataPageDefinition staleDataPage)
  {
    sendSetCommand(61, processPath, staleDataPage);   
  }

  /**
   * @see com.norlabex.common.channel.configuration.IPlatformConfiguration#setOnPageUnloadTimeout(java.lang.String, java.lang.String)
   * 
   */
  public void setOnPageUnloadTimeout(String processPath, String onPageUnloadTimeout)
  {
    // A String argument, so this uses the plain set overload, and the timeout text is sent
    // unparsed under 62.
    sendSetCommand(62, processPath, onPageUnloadTimeout);   
  }

  /**
   * Target URL add, setting 64, and removeTargetURL sends 64 with an empty value.
   */
  public void addTargetURL(String processPath, String targetURL)
  {
    sendAddCommand(64, processPath, targetURL);
  }

  public void removeTargetURL(String processPath)
  {
    sendRemoveCommand(64, processPath, "");    
  }

  /**
   * The milliseconds arrive as text and are not checked here. The setting is 66.
   */
  public void setClientIdleTimeout(String processPath, String milliseconds)
  {
    sendSetCommand(66, processPath, milliseconds);    
  }

  /**
   * Warning timeout, setting 67, taking the same route as the idle timeout.
   */
  public void setClientWarningTimeout(String processPath, String milliseconds)
  {
    sendSetCommand(67, processPath, milliseconds);    
  }
}
