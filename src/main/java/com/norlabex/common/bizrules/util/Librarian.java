package com.norlabex.common.bizrules.util;

import FESI.Interpreter.Evaluator;

import com.norlabex.common.bizrules.Function;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the functions of the loaded function libraries by name and calls them for the rule
 * conditions.
 */
public class Librarian
{
  private final Map functions = new HashMap();

  /**
   * @param functions the Functions read by DescriptorReader
   */
  public Librarian(List functions)
  {
    for (Iterator i = functions.iterator(); i.hasNext();)
    {
      Function function = (Function) i.next();
      this.functions.put(function.getName(), function);
    }
  }

  /**
   * Loads each library class and binds its functions. An instance method's library object is
   * made once per class, with a constructor taking the evaluator if the class has one.
   */
  public void initialise(Evaluator evaluator) throws Exception
  {
    Map libraries = new HashMap();
    for (Iterator i = this.functions.values().iterator(); i.hasNext();)
    {
      Function function = (Function) i.next();
      Class libraryClass = Class.forName(function.getClassName());
      Method method = findMethod(libraryClass, function.getMethodName());
      Object target = null;
      if (!Modifier.isStatic(method.getModifiers()))
      {
        target = libraries.get(libraryClass);
        if (target == null)
        {
          target = newLibrary(libraryClass, evaluator);
          libraries.put(libraryClass, target);
        }
      }
      function.bind(method, target);
    }
  }

  private static Method findMethod(Class libraryClass, String methodName) throws NoSuchMethodException
  {
    Method[] methods = libraryClass.getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      if (methods[i].getName().equals(methodName))
      {
        return methods[i];
      }
    }
    throw new NoSuchMethodException(libraryClass.getName() + "." + methodName);
  }

  private static Object newLibrary(Class libraryClass, Evaluator evaluator) throws Exception
  {
    Constructor[] constructors = libraryClass.getConstructors();
    for (int i = 0; i < constructors.length; i++)
    {
      Class[] parameters = constructors[i].getParameterTypes();
      if (parameters.length == 1 && parameters[0].isAssignableFrom(Evaluator.class))
      {
        return constructors[i].newInstance(new Object[] { evaluator });
      }
    }
    return libraryClass.getConstructor().newInstance();
  }

  /**
   * @return the function of that name, or null
   */
  public Function getFunction(String name)
  {
    return (Function) this.functions.get(name);
  }

  public Object invoke(String name, Object[] parameters) throws Exception
  {
    Function function = getFunction(name);
    if (function == null)
    {
      throw new IllegalArgumentException("No function " + name + " in the function libraries");
    }
    return function.invoke(parameters);
  }
}
