package com.norlabex.pk.tpl.types;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.tpl.dictionary.IRecordDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.util.Collection;

/**
 * Represents a value that has not come from the
 * dictionary, e.g. constants, reserved words ect.
 */
public abstract class NonDictionaryValue implements IValue {

	/**
	 * Such values never match any dictionary field or table.
	 */
	public boolean isSameField( IDictionaryName otherField ) {
		return false;
	}

	public boolean isSameTable( IDictionaryName otherField ) {
		return false;
	}

	public String getUpdateRepresentationString() {
		// Gives a "?" placeholder for the update clause instead of a field name.
		return "?";
	}

	public void setFocus(IGtEvaluatorClient kernelSession) {
		// do nothing
	}	

	/**
	 * Adds no table, because these values do not come from any table.
	 */
	public void addValueToFromClause( Collection tableNames, ITplContext context ) {

	}

	public boolean isLiteral()
  {
		return false;
	}

	public boolean isField() {
		return true;
	}
	
  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.types.IValue#getRecordDictionaryValue(com.norlabex.pk.tpl.interfaces.ITplContext)
   */
  public IRecordDictionaryValue getRecordDictionaryValue(ITplContext context)
  {
    // Nothing to do
    return null;
  }
}
