/*
 * Holds the credentials obtained under one security configuration name, together with the set of
 * process names that configuration secures, so callers can test whether a process is covered. The
 * process names are fixed at construction, while the credentials and security name can be set
 * afterwards.
 */
package com.norlabex.httpClient.security;

import com.norlabex.httpClient.security.config.SecuredProcess;
import com.norlabex.httpClient.security.config.SecuredProcesses;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Authorisation implements Serializable
{
  private static final long serialVersionUID = -3859492552300090540L;

  public static final String NO_SECURITY = "NO_SECURITY";

  private Credentials credentials;

  /**
   * A set, so a process listed twice in the configuration is stored once.
   */
  private Set<String> processNames = new HashSet<String>();
  private String securityName;

  public Authorisation(String securityName, SecuredProcesses securedProcesses)
  {
    this.securityName = securityName;

    // With no secured processes the set stays empty, and isAuthorised answers false for every
    // name.
    if (securedProcesses != null)
    {
      SecuredProcess[] processes = securedProcesses.getProcesses();

      for (int i = 0; i < processes.length; i++)
      {
        SecuredProcess process = processes[i];
        processNames.add(process.getName());
      }
    }
  }
  
  public Credentials getCredentials()
  {
    return credentials;
  }
  
  public void setCredentials(Credentials credentials)
  {
    this.credentials = credentials;
  }

  public boolean isAuthorised(String processName)
  {
    if (processName == null) return false;
    return processNames.contains(processName);
  }

  public Collection<String> getSecuredProcesses()
  {
    return processNames;
  }

  public String getSecurityName()
  {
    return securityName;
  }
  
  public void setSecurityName(String securityName)
  {
    this.securityName = securityName;
  }
}
