/*
 * Pairs an integer result value with a text message describing it.
 */
package com.norlabex.interactionManager.init;

public interface IReturnValue
{
  int getValue();
  String getMessage();  
}
