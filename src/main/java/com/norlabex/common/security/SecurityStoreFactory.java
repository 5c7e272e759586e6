package com.norlabex.common.security;

import com.norlabex.common.bpd.base.SecurityProvider;
import com.norlabex.common.bpd.base.SecurityProviderArgument;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the security store a deployment names: the class of a &lt;SecurityProvider&gt; (from the
 * kernel deployment descriptor or the security configuration) with its arguments, or the class in
 * the system property <code>kernel.securityprovider.classname</code>, by default
 * {@link XMLSecurityStore}.
 */
public final class SecurityStoreFactory
{
  private SecurityStoreFactory()
  {
  }

  /**
   * @return the store of the system properties, or null when it cannot be made
   */
  public static ISecurityStore createStore()
  {
    String classname = SystemProperties.getValue("kernel.securityprovider.classname");
    if (classname == null || classname.trim().length() == 0)
    {
      classname = XMLSecurityStore.class.getName();
    }
    return createStore(classname.trim(), new HashMap<String, String>());
  }

  /**
   * @return the store the provider names, or the system properties' store when the provider
   *         names no class; null when it cannot be made
   */
  public static ISecurityStore createStore(SecurityProvider provider)
  {
    if (provider == null || provider.getClassname() == null || provider.getClassname().trim().length() == 0)
    {
      return createStore();
    }
    Map<String, String> arguments = new HashMap<String, String>();
    for (int i = 0; i < provider.getNumberSecurityArguments(); i++)
    {
      SecurityProviderArgument argument = provider.getSecurityArgument(i);
      if (argument != null)
      {
        arguments.put(argument.getName(), String.valueOf(argument.getValue()));
      }
    }
    return createStore(provider.getClassname().trim(), arguments);
  }

  /**
   * A class with a constructor taking the argument map gets the arguments; any other is made
   * with its no-argument constructor.
   */
  private static ISecurityStore createStore(String classname, Map<String, String> arguments)
  {
    try
    {
      Class clazz = Class.forName(classname);
      try
      {
        Constructor withArguments = clazz.getConstructor(Map.class);
        return (ISecurityStore) withArguments.newInstance(arguments);
      }
      catch (NoSuchMethodException e)
      {
        return (ISecurityStore) clazz.getDeclaredConstructor().newInstance();
      }
    }
    catch (Exception e)
    {
      ShipsLog.out.asError("Cannot create the security provider " + classname);
      ShipsLog.out.asError(e);
      return null;
    }
  }
}
