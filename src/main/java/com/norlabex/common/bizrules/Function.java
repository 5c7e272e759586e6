package com.norlabex.common.bizrules;

import java.lang.reflect.Method;

/**
 * A function that rule conditions call by name (written @name(...)): a public method of a library
 * class named in a function library descriptor.
 */
public class Function
{
  private final String name;
  private final String className;
  private final String methodName;
  private Method method;
  private Object target;

  public Function(String name, String className, String methodName)
  {
    this.name = name;
    this.className = className;
    this.methodName = methodName;
  }

  public String getName()
  {
    return this.name;
  }

  public String getClassName()
  {
    return this.className;
  }

  public String getMethodName()
  {
    return this.methodName;
  }

  /**
   * Binds the function to its method, and to the library object for an instance method.
   */
  public void bind(Method method, Object target)
  {
    this.method = method;
    this.target = target;
  }

  /**
   * @return the method's parameter types, or null for a method without parameters or a function
   * not yet bound
   */
  public Class[] getParameterTypes()
  {
    if (this.method == null || this.method.getParameterTypes().length == 0)
    {
      return null;
    }
    return this.method.getParameterTypes();
  }

  public Object invoke(Object[] parameters) throws Exception
  {
    if (this.method == null)
    {
      throw new IllegalStateException("Function " + this.name + " is not bound to " + this.className + "."
          + this.methodName);
    }
    return this.method.invoke(this.target, parameters);
  }
}
