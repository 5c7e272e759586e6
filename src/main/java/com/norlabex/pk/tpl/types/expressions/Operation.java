/*
 * Base for result-type operations that send an expression to the evaluate method for their result
 * type. By default perform throws, so a subclass supports a type only by overriding it.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public abstract class Operation{
  public static void unsupportedOperation() throws TplException{
		throw new TplException("Operation unsupported for result type");
	}
	
  protected void perform(IExpressionEvaluator expressionEvaluator, IDictionaryItem result, 
  		ITplContext context) throws TplException{
  	unsupportedOperation();
  }
}
