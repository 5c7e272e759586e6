package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.common.tpl.parser.Parser;
import com.norlabex.common.tpl.parser.interfaces.IParsedCondition;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryNameContext;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.parser.ParserConstructor;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.types.conditions.ValueProperties;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A where condition given as a raw SQL string, whose placeholders are
 * resolved against the dictionary of the context.
 */
public class SqlWhereCondition implements IWhereCondition {
	private IValue						m_sqlStringValue;

	public SqlWhereCondition(IValue sqlStringValue) {
		setSqlStringValue(sqlStringValue);
	}
	@Override
	public PlaceholderString toFetchCondition(ITplContext context) throws TplException {
		List vars = new ArrayList();
		PlaceholderString condition = new PlaceholderString();
		condition.string = PlaceholderParser.parseForPlaceholders(
			getSqlStringValue(context),
			vars);
		condition.values = toValuePropertyList(vars, context);
		return condition;
	}
	/******************************************************************************************
	 * Resolves the given list of string names using the given context into
	 * a List of ValueProperties instances. The context is asked for the
	 * DictionaryName of the string as well as possibly the corresponding
	 * DictionaryValue.
	 */
	private List toValuePropertyList(List vars, ITplContext context) throws TplException {
		List propList = new ArrayList(vars.size());
		Iterator iter = vars.iterator();
		while (iter.hasNext()) {
			String strName = (String) iter.next();
			DictionaryName name = null;
			DictionaryValue value = null;
			ValueProperties prop = new ValueProperties();

			name = createName(context, strName);
			try {
				value = context.getDictionary().getItem(name).getCurrentValue();
			} catch (TplException e) {
				throw new TplException("Unable to resolve placeholder " + strName, e);
			}
			prop.nameOfExampleUnderlyingType = name;
			prop.value = value;
			propList.add(prop);
		}
		return propList;
	}
	/******************************************************************************************
	 * Returns a dictionary name for the given string and context. The computed
	 * name depends on whether or not the string is prefixed with a period.
	 *
	 *<BR><BR>
	 * The rules are as follows:
	 *<BR>
	 *<BR> .fieldName <BR> becomes [current-procedure-name].fieldName.
	 *<BR> tableName.fieldName <BR> becomes [tableName].fieldName.
	 */
	private DictionaryName createName(ITplContext context, String strName) {
		DictionaryName name;
		if (strName.charAt(0) == '.')
			name = new DictionaryName(context.getCurrentProcedureName(), strName.substring(1));
		else {
			String[] tableField = strName.split("\\.");
			name = new DictionaryName(tableField[0], tableField[1]);
		}
		return name;
	}
	@Override
	public String toString() {
		if (m_sqlStringValue != null)
			return "SQL " + m_sqlStringValue;
		else
			return "";
	}
	@Override
	public IWhereCondition getRelevantCondition(Collection tableNames, ITplContext context) {
		return this;
	}
	@Override
	public String getFirstTable() {
		return null;
	}
	private void setSqlStringValue(IValue sqlStringValue) {
		m_sqlStringValue = sqlStringValue;
	}
	private String getSqlStringValue(ITplContext context) throws TplException {
		return m_sqlStringValue.getDictionaryValue(context).asString();
	}
	@Override
	public SimpleWhereCondition asSimpleWhereCondition(ITplContext context) throws TplException {
		String sqlString = getSqlStringValue(context);
		Reader reader = new StringReader(sqlString);
		ParserConstructor parserConstructor = new ParserConstructor(context, new DictionaryNameContext(""));
		Parser parser = new Parser(reader, parserConstructor);
		SimpleWhereCondition whereCondition;
		try {
			IParsedCondition condition = parser.ConditionList();
			whereCondition = new SimpleWhereCondition(condition);
		} catch (ParseException e) {
			throw new TplException("Unable to parse SimpleWhereCondition from SqlWhereCondition", e);
		}
		return whereCondition;
	}
	public String getAsStringWithContext(ITplContext context) {
		try {
			return "SQL " + getSqlStringValue(context);
		} catch (TplException tple) {
			return "";
		}
	}
}
