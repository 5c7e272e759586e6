/*
 * Assigns a single value to the result item and can also render that assignment as a SQL update
 * fragment. Evaluation follows one of three paths in perform. Update rendering chooses between a
 * bound placeholder and the value's own update text, and runs the statement at once when the value
 * comes from another table.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.types.conditions.ValueProperties;

/* A statement of the form:
 * name = p
 */
public class AssignExpressionStatement extends SingleValueExpressionStatement
{
    public AssignExpressionStatement(DictionaryName result, IValue assignedValue)
    {
        super(result, assignedValue);
    }

    protected String getOperationName()
    {
        return "";
    }

    protected String getOperator() {
        return "";
    }

    protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException {
        // Checked first so that a literal spelled NULL clears the result instead of storing the
        // text; otherwise embedded variables are expanded when shouldExpandEmbeddedVariables
        // allows, and anything else is assigned directly.
        if(m_value.isLiteral() && m_value.getDictionaryValue(context).asString().equals("NULL")) {
            result.setAsNull();
        } else if(shouldExpandEmbeddedVariables(m_value, context, result)) {
            DictionaryValue currentValue = getValue(context);
            String expandedString = expandEmbeddedVariables(currentValue, context);
            result.setValue(expandedString);
        } else {
            result.setValue(m_value, context); // do not call super, it will cause a stack overflow!
        }
    }

    @Override
    public PlaceholderString asPlaceholderForUpdate(ITplContext context) throws TplException
    {
        PlaceholderString holder = new PlaceholderString();
        // Produces either "FIELD = ?" with the value bound, or "FIELD = " followed by the value's
        // update representation.
        holder.string.append(m_result.getFieldName()).append(" = ");
        if(usePlaceholder()) {
            holder.string.append('?');
            addPlaceholder(context, m_result, holder);
        } else {
            holder.string.append(m_value.getUpdateRepresentationString());
        }
        executeIfDifferentTable(context);
        return holder;
    }

    private void executeIfDifferentTable(ITplContext context) throws TplException
    {
        if(!m_value.isSameTable(m_result)) {
            execute(context); // if the value arises from a select, it needs to be executed now otherwise it will be lost
        }
    }

    private void addPlaceholder(ITplContext context, IDictionaryName name, PlaceholderString holder) throws TplException
    {
        // The result's name serves as the example for the bound value's underlying type.
        ValueProperties val = new ValueProperties();
        val.nameOfExampleUnderlyingType = name;
        val.value = m_value.getDictionaryValue(context);
        holder.values.add(val);
    }

    private boolean usePlaceholder()
    {
        // A placeholder is needed when the value is the result field itself or lives in another
        // table; a different field of the same table is written inline.
        return m_value.isSameField(m_result) || !m_value.isSameTable(m_result);
    }
}
