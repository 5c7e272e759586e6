package com.norlabex.httpClient.security;

import com.norlabex.httpClient.comms.ProcessWindows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class stores user credentials and user identity information for all
 * successfully authorised process names as well as the security names used.
 */
public class Authorisations implements Serializable
{
  private static final long serialVersionUID = -6958561494414665585L;
  
  private static class AuthorisationList extends ArrayList<Authorisation>
  {
    private static final long serialVersionUID = 4194016348078581678L;
  }

  /**
   * Keyed by security name, so a later authorisation with the same name replaces the earlier one
   * in this map.
   */
  private Map<String, Authorisation> authorisations = new HashMap<String, Authorisation>();

  /**
   * Maps a process name to every authorisation that secures it, in the order they were added. The
   * lookups below use the first entry. A list is never stored empty.
   */
  private Map<String, AuthorisationList> processToAuthList = new HashMap<String, AuthorisationList>();
  
  /**
   * Transient, so it is null after deserialisation until setProcessWindows is called again. Until
   * then, removal skips closing windows.
   */
  private transient ProcessWindows processWindows;
  
  private UserIdentity sessionUserIdentity;

  public void setProcessWindows(ProcessWindows processWindows)
  {
    this.processWindows = processWindows;
  }
  
  public void addAuthorisation(Authorisation authorisation)
  {
    Authorisation previous = authorisations.put(authorisation.getSecurityName(), authorisation);
    if (previous != null)
    {
      unlinkProcesses(previous);
    }

    Collection<String> securedProcesses = authorisation.getSecuredProcesses();
    for (String securedProcess : securedProcesses)
    {
      AuthorisationList authorisationList = processToAuthList.get(securedProcess);
      if (authorisationList == null)
      {
        authorisationList = new AuthorisationList();
        processToAuthList.put(securedProcess, authorisationList);
      }
      // A process secured by more than one SecurityConfig gets more than one authorisation.
      authorisationList.add(authorisation);
    }
  }
  
  private void unlinkProcesses(Authorisation authorisation)
  {
    for (String securedProcess : authorisation.getSecuredProcesses())
    {
      AuthorisationList authorisationList = processToAuthList.get(securedProcess);
      if (authorisationList != null)
      {
        authorisationList.remove(authorisation);
        if (authorisationList.isEmpty())
        {
          processToAuthList.remove(securedProcess);
        }
      }
    }
  }

  public int size()
  {
    return authorisations.size();
  }
  
  /**
   * The NO_SECURITY entry does not count. For example, {NO_SECURITY, A} gives true, while
   * {NO_SECURITY} alone gives false.
   */
  public boolean hasSecuredAuthorisations()
  {
    if (authorisations.containsKey(Authorisation.NO_SECURITY))
    {
      return authorisations.size() > 1;
    }
    return authorisations.size() > 0;
  }
  
  /**
   * Since there may be multiple authorisations for a given process, which is
   * the consequence of a duplicate secured process name issue, we choose the 
   * first element in the list when removing the Authorisation.
   */
  public Authorisation removeAuthorisation(String processName)
  {
    // The whole list for the process is dropped, but only the first authorisation's security name
    // and windows are removed.
    AuthorisationList authorisationList = processToAuthList.remove(processName);
    if (authorisationList != null)
    {
      // The first element in the list is used.
      for (Authorisation authorisation : authorisationList)
      {
        authorisations.remove(authorisation.getSecurityName());
        unlinkProcesses(authorisation);
        // Remove the windows of the associated secured process names.
        if (processWindows != null)
        {
          // Windows are removed for every process that authorisation secures, not only
          // processName.
          Collection<String> securedProcesses = authorisation.getSecuredProcesses();
          for (String securedProcess : securedProcesses)
          {
            processWindows.removeProcessWindow(securedProcess);
          }
        }
        return authorisation;
      }
    }
    return null;
  }

  /**
   * @return  Collection<String>
   */
  public Collection getAuthorisedSecurityConfigNames()
  {
    // Returns a copy, so callers cannot change the key set through it.
    return new ArrayList<String>(authorisations.keySet());
  }

  /**
   * True when at least one authorisation lists the process.
   */
  public boolean isAuthorised(String processName)
  {
    return (processToAuthList.get(processName) != null);
  }

  /**
   * Since there may be multiple authorisations for a given process, which is
   * the consequence of a duplicate secured process name issue, we choose the
   * first element in the list when obtaining the security name.
   */
  public String getSecurityName(String processName)
  {
    AuthorisationList authorisationList = processToAuthList.get(processName);
    if (authorisationList != null)
    {
      for (Authorisation authorisation : authorisationList)
      {
        return authorisation.getSecurityName();
      }
    }
    return null;
  }

  /**
   * Since there may be multiple authorisations for a given process, which is
   * the consequence of a duplicate secured process name issue, we choose the
   * first element in the list when obtaining the credentials.
   */
  public Credentials getCredentials(String processName)
  {
    AuthorisationList authorisationList = processToAuthList.get(processName);
    if (authorisationList != null)
    {
      for (Authorisation authorisation : authorisationList)
      {
        return authorisation.getCredentials();
      }
    }
    return null;
  }

  public void setSessionUserIdentity(UserIdentity userIdentity)
  {
    sessionUserIdentity = userIdentity;
  }
  
  public UserIdentity getSessionUserIdentity()
  {
    return sessionUserIdentity;
  }
}
