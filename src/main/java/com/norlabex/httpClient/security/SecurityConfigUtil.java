/*
 * Indexes security configurations by secured process name and answers, for an incoming servlet
 * request, which request URI settings apply and which login, login error, session expired, no
 * cookie and general error pages apply. The constructor walks every configuration's secured
 * processes. It maps each process name both to its configuration and to a ConfigData that indexes
 * that configuration's request URI settings by URI with a trailing slash. For a request, the
 * process comes from the gtxInitialProcess parameter and a URI config is chosen. A Matching whose
 * parameters all equal request parameters then overrides the page set at URI level.
 */
package com.norlabex.httpClient.security;

import com.norlabex.httpClient.security.config.GeneralErrorPage;
import com.norlabex.httpClient.security.config.LoginErrorPage;
import com.norlabex.httpClient.security.config.LoginErrorPages;
import com.norlabex.httpClient.security.config.LoginPage;
import com.norlabex.httpClient.security.config.Matching;
import com.norlabex.httpClient.security.config.NoCookiePage;
import com.norlabex.httpClient.security.config.Parameter;
import com.norlabex.httpClient.security.config.RequestURIConfig;
import com.norlabex.httpClient.security.config.SecuredProcesses;
import com.norlabex.httpClient.security.config.SecurityConfig;
import com.norlabex.httpClient.security.config.SecurityConfigs;
import com.norlabex.httpClient.security.config.SessionExpiredPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides security configuration information.
 */
public class SecurityConfigUtil
{
  private final SecurityConfigs  configs;
  /**
   * Maps a process name to its SecurityConfig; when two configurations secure the same process
   * name, the later one in configs replaces the earlier.
   */
  private final Map              configsMap    = new Hashtable();
  /**
   * Maps a process name to the ConfigData built from its configuration; a configuration securing
   * several processes gets a separate ConfigData for each process.
   */
  private final Map              configDataMap = new Hashtable();
  
  public SecurityConfigUtil(SecurityConfigs configs)
  {
    this.configs = configs;

    for(int i = 0; i < configs.getNumberSecurityConfigs(); i++)
    {
      SecurityConfig config = configs.getSecurityConfig( i );
      
      SecuredProcesses securedProcesses = config.getSecuredProcesses();
      
      for(int j = 0; j < securedProcesses.getNumberProcesses(); j++)
      {
        String processName = securedProcesses.getProcesse( j ).getName();        
          
        configsMap.put( processName, config );
        configDataMap.put( processName, new ConfigData( config ) );
      }                
    }
  }
  
  public SecurityConfigs getConfigs()
  {
    return configs;
  }
  
  public Collection getSecuredProcesses()
  {
    return new ArrayList( configsMap.keySet() );
  }
  
  /**
   * First looks for a page with the given code in the first Matching that fits the request
   * parameters, then falls back to the page registered for that code under the secured process and
   * the chosen URI config.
   */
  public LoginErrorPage getLoginErrorPage(String securedProcess, HttpServletRequest request, int code)
  {
    RequestURIConfig config = getURIConfig( request );
    
    if( config.getMatchings() != null )
    {
      Matching match = getMatching( request.getParameterMap(), config );
      
      if( match != null )
      {
        // Pages are scanned in order, so the first with the code wins; if the Matching has none
        // with that code, lookup falls through to the per-URI map.
        for(int i = 0; i < match.getLoginErrorPages().getNumberLoginErrorPages(); i++)
          if(match.getLoginErrorPages().getLoginErrorPage( i ).getCode() == code)
            return match.getLoginErrorPages().getLoginErrorPage( i );        
      }
    }

    // This uses the URI stored in the chosen RequestURIConfig, not the raw request URI; ConfigData
    // adds the trailing slash before the lookup.
    return getLoginErrorPage( securedProcess, getURIConfig( request ).getRequestURI(), code );
    
  }
  
  private LoginErrorPage getLoginErrorPage(String securedProcess, String requestURI, int code)
  {
    ConfigData configData = (ConfigData) configDataMap.get( securedProcess );
    if(configData != null)
      return configData.getLoginErrorPage( requestURI, code );
    return null;
  }
  
  /**
   * Takes one of two routes. A request flagged with the UnifiedAcceptorRequest attribute uses the
   * fixed UnifiedAcceptor URI config, and any other request uses its own URI under the process
   * named by gtxInitialProcess. Returns null when the parameter is missing, the process is unknown
   * or the URI has no config.
   */
  public RequestURIConfig getRequestURIConfig(HttpServletRequest request)
  {
    RequestURIConfig result = null;
    
    if (request.getAttribute("UnifiedAcceptorRequest") != null)
    {
      result = getURIConfig(request);
    }
    else
    {
      String securedProcess = getInitialProcess(request);
      String requestURI = request.getRequestURI();
      if (securedProcess != null)
      {
        ConfigData configData = (ConfigData) configDataMap.get(securedProcess);
        if (configData != null)
        {
          result = configData.getRequestURIConfig(requestURI);
        }
      }
    }
    
    return result;
  }

  /**
   * Appends a slash unless the last character already is one, so both forms of a URI share a key;
   * for example, /GTConnect/login becomes /GTConnect/login/. An empty string throws
   * StringIndexOutOfBoundsException, because charAt(-1) is read.
   */
  public static String addTrailingSlash(String requestURI)
  {
    if ( requestURI.charAt( requestURI.length() -1 ) != '/' )
      return requestURI + '/';
    
    return requestURI;
  }

  /**
   * Null when the request has no gtxInitialProcess parameter, which the lookups below treat as no
   * process.
   */
  public static String getInitialProcess(HttpServletRequest request)
  {
    return request.getParameter("gtxInitialProcess");
  }

  public SecurityConfig getSecurityConfig(HttpServletRequest request)
  {    
    String securedProcess = getInitialProcess(request);
    if(securedProcess == null)
      return null;
    return getSecurityConfig(securedProcess);
  }
  
  /**
   * Null for a process name that no configuration secures.
   */
  public SecurityConfig getSecurityConfig(String securedProcess)
  {
    return (SecurityConfig)configsMap.get(securedProcess);
  }
  
  public SessionExpiredPage getSessionExpiredPage(HttpServletRequest request)
  {
    RequestURIConfig config = getURIConfig( request );
    
    if( config.getMatchings() != null )
    {
      Matching match = getMatching( request.getParameterMap(), config );
      
      // Once a Matching fits, its page is returned even if it is null; the URI config's own page
      // is used only when no Matching fits.
      if( match != null )
      {        
        return match.getSessionExpiredPage();
      }
    }
    
    return config.getSessionExpiredPage();
  }
  
  public LoginPage getLoginPage(HttpServletRequest request)
  {
    RequestURIConfig config = getURIConfig( request );
    
    if( config.getMatchings() != null )
    {
      Matching match = getMatching( request.getParameterMap(), config );
      
      if( match != null )
      {        
        return match.getLoginPage();
      }
    }

    return config.getLoginPage();
  }
  
  public NoCookiePage getNoCookiePage(HttpServletRequest request)
  {
	RequestURIConfig config = getURIConfig( request );
    
    if( config.getMatchings() != null )
    {
      Matching match = getMatching( request.getParameterMap(), config );
      
      if( match != null )
      {        
        return match.getNoCookiePage();
      }
    }

    return config.getNoCookiePage();
  }
  
  public GeneralErrorPage getGeneralErrorPage(HttpServletRequest request)
  {
    RequestURIConfig config = getURIConfig( request );
    
    // A request whose URI has no config yields null here.
    if (config == null)
        return null;
    
    if( config.getMatchings() != null )
    {
      Matching match = getMatching( request.getParameterMap(), config );
      
      if( match != null )
      {        
        return match.getErrorPage();
      }
    }

    return config.getErrorPage();
  }
  
  /**
   * For UnifiedAcceptor requests the URI is fixed to /GTConnect/UnifiedAcceptor rather than taken
   * from the request. Other requests go through getRequestURIConfig, which calls back here only
   * for flagged requests, so the two do not recurse endlessly.
   */
  private RequestURIConfig getURIConfig(HttpServletRequest request)
  {
    RequestURIConfig config = null;
    
    if(request.getAttribute("UnifiedAcceptorRequest") != null)
    {
      String securedProcess = getInitialProcess(request);
      ConfigData configData = (ConfigData)configDataMap.get( securedProcess );
      if(configData != null)
        config = configData.getRequestURIConfig( "/GTConnect/UnifiedAcceptor" );
    }
    else
    {
      config = getRequestURIConfig(request);
    } 
    return config;
  }
     
  /**
   * Returns the first Matching, in order, whose parameters all match. Each named request parameter
   * must be present and equal, ignoring case, to the configured value. A single-value String[] is
   * unwrapped first, while a parameter sent more than once stays an array and is compared through
   * its toString.
   */
  private Matching getMatching(Map requestParameterMap, RequestURIConfig config)
  {
    boolean match = false;
    
    for( int i = 0; i < config.getMatchings().length; i++ )
    {
      Parameter[] parametersFromMatching = config.getMatching( i ).getParameters();
      
      // A Matching with no parameters never matches, because match keeps false from before the
      // loop or from the previous failed Matching.
      for( int j = 0; j < parametersFromMatching.length; j++ )
      {
        Object matchingRequestParameter = requestParameterMap.get( parametersFromMatching[ j ].getName() );
        
        if(matchingRequestParameter instanceof String[])
        {
          if(((String[])matchingRequestParameter).length == 1)
            matchingRequestParameter = ((String[])matchingRequestParameter)[ 0 ];          
        }
        
        if(matchingRequestParameter != null && matchingRequestParameter.toString().equalsIgnoreCase( parametersFromMatching[ j ].getValue() ) )
          match = true;
        else
        {
          match = false;
          // One failing parameter rejects this Matching, and the remaining parameters are not
          // checked.
          break;
        }
        
      }
      
      if(match)
      {
        return config.getMatching( i );
      }      
    }
    
    return null;
  }
    
  /**
   * Holds indexes for one configuration, keyed by request URI with a trailing slash: the URI
   * configs and, for every configuration except NO_SECURITY, a map from error code to login error
   * page.
   */
  private static class ConfigData
  {
    private final Map requestURIConfigs = new Hashtable();
    private final Map requestURILoginErrorPages = new Hashtable();
    
    ConfigData(SecurityConfig config)
    {
      for(int i = 0; i < config.getNumberRequestURIConfigs(); i++)
      {
        RequestURIConfig requestURIConfig = config.getRequestURIConfig( i );
        String currentRequestURI = SecurityConfigUtil.addTrailingSlash( requestURIConfig.getRequestURI() );
        requestURIConfigs.put( currentRequestURI, requestURIConfig );
        // NO_SECURITY configurations get no login error page map, so getLoginErrorPage returns
        // null for them.
        if(!config.getName().equals( "NO_SECURITY" ))
        {
          LoginErrorPages pages = requestURIConfig.getLoginErrorPages();
          requestURILoginErrorPages.put( currentRequestURI, createLoginErrorPagesMap(pages) );
        }
      }
    }
    
    private Map createLoginErrorPagesMap(LoginErrorPages pages)
    {
      Map map = new Hashtable();
      for(int i = 0; i < pages.getNumberLoginErrorPages(); i++)
      {
        LoginErrorPage loginErrorPage = pages.getLoginErrorPage( i );
        // Keyed by code, so a repeated code keeps the later page.
        map.put( loginErrorPage.getCode(), loginErrorPage );
      }
      return map;
    }
    
    public RequestURIConfig getRequestURIConfig(String requestURI)
    {
      // The lookup URI is normalised the same way as the stored keys, so either form finds the
      // entry.
      return (RequestURIConfig)requestURIConfigs.get( addTrailingSlash(requestURI) );
    }
    
    public LoginErrorPage getLoginErrorPage(String requestURI, int code)
    {
      Map loginErrorPages = (Map) requestURILoginErrorPages.get( addTrailingSlash(requestURI) );      
      if(loginErrorPages != null)
        return (LoginErrorPage) loginErrorPages.get( code );                  
      return null;
    }     
  }
  
}
