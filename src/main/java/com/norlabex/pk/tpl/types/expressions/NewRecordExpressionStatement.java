/*
 * Creates a new record object for a named table and stores it in the result item. The name,
 * upper-cased at construction, is resolved to a type definition in the current scope. The session
 * type registered for that definition is then constructed through the script evaluator. A missing
 * definition or a script exception becomes a TplException that names the table.
 */
package com.norlabex.pk.tpl.types.expressions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.ecmas.Finder;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class NewRecordExpressionStatement extends ExpressionStatement{
	
  /**
   * Held in upper case; this form is used both for the scope lookup and for toString.
   */
  private String m_tableName;

  public NewRecordExpressionStatement(DictionaryName result, String tableName) {
    super(result);
    m_tableName = tableName.toUpperCase();
  }

  protected void perform(IDictionaryItem resultItem,  Operation operation,
  		ITplContext context) throws TplException {
    IRecord newRecord = null;
    TypeDefinition definition = getDefinitionForMemoryTable(context);
    try{
      RecordDefinitionConstructor cons = (RecordDefinitionConstructor) 
          context.getEvaluator().lookupSessionType(definition);
      newRecord = (RecordDefinitionPrototype )cons.doConstruct();
    } catch(EcmaScriptException e){
      // generateError always throws, so the setValue below runs only after a successful
      // construction.
      generateError(e);
    }
    resultItem.setValue(newRecord); 
  }
  
  /**
   * Always throws. The cause is null when the definition lookup found nothing, and is the script
   * exception otherwise.
   */
  private void generateError(Throwable cause) throws TplException{
    throw new TplException("Could not find definition of " + m_tableName, cause);
  }
  
  private TypeDefinition getDefinitionForMemoryTable(ITplContext context) throws TplException{
		TypeDefinition definition = Finder.getTypeInCurrentScope(context, m_tableName);
    if(definition == null){
      generateError(null);
    }
    return definition;
  }

  /**
   * Renders as, for example, "<result> = NEW ORDERS"; the name is already upper case from the
   * constructor.
   */
  public String toString() {
    StringBuffer result = new StringBuffer(134);
    result.append(m_result.toString());
    result.append(" = ");
    result.append("NEW ");
    result.append(m_tableName.toUpperCase());
    return result.toString();
  }

	protected String getOperationName(){
		return null;
	}

	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
}
