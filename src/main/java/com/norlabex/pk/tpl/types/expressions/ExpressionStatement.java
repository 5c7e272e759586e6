/*
 * Runs a template statement that computes a value into a named dictionary item, choosing the work
 * by the item's underlying type. execute finds the target item in the context's dictionary and
 * passes it to executeExternalResult. That method checks the item exists, picks a shared Operation
 * for its type from a static table, and calls perform. By default perform hands control to that
 * Operation, which calls back into one of the evaluateFor...Result hooks here. Each hook rejects
 * the call unless a subclass overrides it, so subclasses either override perform outright or
 * override only the hooks for the result types they support.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.common.tpl.parser.interfaces.IExpressionStatement;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryType;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.EmbeddedDictionaryValueExpander;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.IDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.NonloggingStatement;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for statements that perform an arithmetic operation.
 */
public abstract class ExpressionStatement
    extends NonloggingStatement
    implements IExpressionEvaluator, IExpressionStatement {

    /**
     * Shared by every instance and filled once in the static block below. It is keyed by
     * DictionaryType, so a result type with no entry here fails in getOperation before any
     * subclass code runs.
     */
    private static Map s_typeToOperationMap = new HashMap();

    static {
        s_typeToOperationMap.put(DictionaryType.STRING_TYPE, new StringOperation());
        s_typeToOperationMap.put(DictionaryType.DATE_TYPE, new DateOperation());
        s_typeToOperationMap.put(DictionaryType.INTEGER_TYPE, new IntegerOperation());
        s_typeToOperationMap.put(DictionaryType.NUMBER_TYPE, new NumberOperation());
        s_typeToOperationMap.put(DictionaryType.DECIMAL_TYPE, new DecimalOperation());
        s_typeToOperationMap.put(DictionaryType.RECORD_TYPE, new RecordOperation());
    }

    /**
     * Name of the dictionary item that receives the result; execute resolves it on each run, while
     * executeExternalResult uses it only in the not-found message.
     */
    protected DictionaryName m_result;

    /**
     * Constructor
     */
    public ExpressionStatement(DictionaryName result) {
        m_result = result;
    }

    public void execute(ITplContext context) throws TplException {
        // The item is looked up again on every execution rather than cached, so the statement
        // writes to whatever item the dictionary holds at that moment; a null lookup is reported
        // by the next call.
        IDictionaryItem result = context.getDictionary().getItem(m_result);
        executeExternalResult(context, result);
    }

    /**
     * Allows us to execute this expression against a non-dictionary result item. This is useful if
     *  we are generating parameterized SQL within a select loop where next and result are the same
     *  object, but we can't update the value in the dictionary.
     * 
     * @param context   our variable storage hash table
     * @param result    the DictionaryItem we're storing the results in
     */
    public void executeExternalResult(ITplContext context, IDictionaryItem result)
        throws TplException {
        // Determine the type to find an Operation object
        if (result == null) {
            throw new TplException("Field " + m_result + " could not be found in GTDictionary");
        }

        // This runs even for subclasses whose perform ignores the operation, so the result item
        // must still be one of the six mapped types or the statement throws.
        Operation operation = getOperation(result);
        perform(result, operation, context);
    }

    protected Operation getOperation(IDictionaryItem result) throws TplException {
        Operation operation = (Operation)s_typeToOperationMap.get(result.getUnderlyingType());
        if (operation == null) {
            throw new TplException("Unsupported type: " + result.getUnderlyingType());
        }
        return operation;
    }

    public IDictionaryName getResult() {
        return m_result;
    }

    /**
     * This calls the appropriate method for the given operation.
     */
    protected void perform(IDictionaryItem result, Operation operation, ITplContext context)
        throws TplException {
        // Double dispatch: the Operation chosen for the result type decides which
        // evaluateFor...Result hook on this statement is invoked.
        operation.perform(this, result, context);
    }

    protected abstract String getOperationName();

    /**
     * Indicate this cannot be used as placeholder and it gets re-evaluated with values from dictionary upon each iteration.
     */
    public abstract PlaceholderString asPlaceholderForUpdate(ITplContext context) throws TplException;

    // --------------------------------------------------------
    // protected methods
    // --------------------------------------------------------

    protected boolean shouldExpandEmbeddedVariables(IValue value, ITplContext context, IDictionaryItem result) throws TplException {
        boolean retval = false;

        // Expansion is opt-in through a system property and never applies to literal values.
        if (!value.isLiteral() && SystemProperties.getValueAsBoolean("kernel.tpl.backwardsCompatibility.expandEmbeddedVariablesInExpressions")) {
            DictionaryType resultType = result.getUnderlyingType();
            DictionaryValue currentValue = value.getDictionaryValue(context);
            // All three must hold: a non-null value, a STRING result item and a STRING value. For
            // example, a string value written into an integer result is returned without
            // expansion.
            retval = !currentValue.isNull() && resultType == DictionaryType.STRING_TYPE && currentValue.getType() == DictionaryType.STRING_TYPE;
        }
        return retval;
    }

    protected String expandEmbeddedVariables(IDictionaryValue value, ITplContext context) throws TplException {
        return EmbeddedDictionaryValueExpander.expand(context, value.asString());
    }

    public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context)
        throws TplException {
        // Default for every hook: subclasses override only the result types they support, so the
        // rest fail through Operation.unsupportedOperation.
        Operation.unsupportedOperation();
    }

    public void evaluateForNumberResult(IDictionaryItem result, ITplContext context)
        throws TplException {
        Operation.unsupportedOperation();
    }

    public void evaluateForDecimalResult(IDictionaryItem result, ITplContext context)
        throws TplException {
        Operation.unsupportedOperation();
    }

    public void evaluateForStringResult(IDictionaryItem result, ITplContext context)
        throws TplException {
        Operation.unsupportedOperation();
    }

    public void evaluateForDateResult(IDictionaryItem result, ITplContext context)
        throws TplException {
        Operation.unsupportedOperation();
    }

    protected String getIValueAsString(IValue value, IDictionaryItem result, ITplContext context) throws TplException {
        DictionaryValue dictionaryValue = value.getDictionaryValue(context);

        // Returns the raw string unless the expansion rule above applies, in which case embedded
        // variables are replaced through EmbeddedDictionaryValueExpander.
        if (shouldExpandEmbeddedVariables(value, context, result)) {
            return expandEmbeddedVariables(dictionaryValue, context);
        } else {
            return dictionaryValue.asString();
        }
    }

}
