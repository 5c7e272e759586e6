/*
 * Treats a dictionary name as a value. It resolves to the current value of the matching dictionary
 * item, or hands the wrapped item to a script. It reports its table for database from clauses and
 * moves form focus to the matching control. The static create returns a table-level value instead
 * when the whole name denotes a dictionary table.
 */
package com.norlabex.pk.tpl.types;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.nav.FormSet;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.IDictionaryNameContext;
import com.norlabex.pk.tpl.dictionary.IRecordDictionaryValue;
import com.norlabex.pk.tpl.ecmas.WrappedDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.util.Collection;

public class ValueFromDictionary extends DictionaryName implements IValue {

	public ValueFromDictionary(String dictVarName, IDictionaryNameContext nameContext) {
		super(dictVarName, nameContext);
	}

	/**
	 * A name with no dictionary item raises TplException here rather than returning null.
	 */
	public DictionaryValue getDictionaryValue(ITplContext context) throws TplException {
		IDictionaryItem item = context.getDictionary().getItem(this);
		if (item == null) {
			throw new TplException("Could not find " + this + " in dictionary");
		} else {
			return item.getCurrentValue();
		}
	}

	/**
	 * Passes the dictionary item itself, wrapped, to the script rather than its current value.
	 */
	public ESValue getParameterValue(ITplContext context) throws TplException {
		Dictionary dictionary = getDictionary(context);
		return new WrappedDictionaryItem(dictionary.getItem(this));
	}

	private Dictionary getDictionary(ITplContext context) {
		return context.getDictionary();
	}

	public boolean isField() {
		return true;
	}

	public boolean isLiteral() {
		return false;
	}

	public boolean isSameField(IDictionaryName result) {
		return equals(result);
	}

	/**
	 * Only table names are compared here, while isSameField relies on the full equals of the name.
	 */
	public boolean isSameTable(IDictionaryName result) {
		return getTableName().equals(result.getTableName());
	}

	public String getUpdateRepresentationString() {
		return getFieldName();
	}

	/**
	 * The control name is built as "GTDictionary.<table>.<field>". When no control matches,
	 * nothing happens, and a script error while focusing is printed rather than thrown.
	 */
	public void setFocus(IGtEvaluatorClient kernelSession) {
		FormSet formSet = kernelSession.getFormSet();
		GTFormControl control = formSet.findControllerNameFromFieldName("GTDictionary."
		  + this.getTableName() + "." + this.getFieldName());
		try {
			if (control != null) {
				control.setFocus();
			}
		} catch (EcmaScriptException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The table joins the from clause only when the context counts it as a database table; other
	 * tables are left out.
	 */
	public void addValueToFromClause(Collection fromClause, ITplContext context) {
		String tableName = getTableName();
		if (context.isDatabaseTable(tableName)) {
			fromClause.add(tableName);
		}
	}

	/**
	 * The choice rests on whether the dictionary has a table under the whole name. For example, if
	 * getTable("SAMPLE_RECORD") finds a table, that name yields a TableValueFromDictionary,
	 * otherwise a field-level ValueFromDictionary.
	 */
	public static IValue create(ITplContext context, String dictVarName, IDictionaryNameContext nameContext) {
		Dictionary dictionary = context.getDictionary();
		if (dictionary.getTable(dictVarName) != null) {
			return new TableValueFromDictionary(dictVarName);
		} else {
			return new ValueFromDictionary(dictVarName, nameContext);
		}
	}

	/**
	 * Throws ClassCastException if the item's current value is not a record value.
	 */
	public IRecordDictionaryValue getRecordDictionaryValue(ITplContext context) throws TplException {
		return (IRecordDictionaryValue) getDictionaryValue(context);
	}

  /**
   * A dictionary reference never counts as literal null, so Condition.evaluate always compares it
   * by value rather than through comparisonToNull.
   */
  public boolean isLiteralNull(ITplContext context) throws TplException {
    return false;
  }

}
