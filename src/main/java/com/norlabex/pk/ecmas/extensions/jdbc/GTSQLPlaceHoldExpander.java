package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.InExecutionScope;
import com.norlabex.pk.ecmas.extensions.PlaceHoldExpander;
import com.norlabex.pk.ecmas.extensions.PlaceHolder;
import com.norlabex.systemProperties.SystemProperties;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * subclass to handle 'like' and regexp_like in query
 */

class GTSQLPlaceHoldExpander extends PlaceHoldExpander {
    private static Map<String, Procedure> procedureDefinitions = null;
    private static final String REGEXP_LIKE = "REGEXP_LIKE";
    static {
        int cacheSize = SystemProperties.getValueAsInt("kernel.database.cache.expander.size");
        // A get on an access-ordered map reorders entries, so reads as well as writes change the
        // map. The static cache is shared by every expander, which is why it is wrapped in a
        // synchronized map.
        procedureDefinitions = Collections.synchronizedMap(new ProcedureCache(cacheSize));
    }

    /**
     * Access-ordered LinkedHashMap (third constructor argument true), so a get moves an entry to
     * the end and eviction drops the least recently used key. Capacity maxSize + 1 with a load
     * factor above 1 keeps the table from rehashing before eviction holds it at maxSize.
     */
    static class ProcedureCache extends LinkedHashMap<String, Procedure> {
        private static final long serialVersionUID = 1L;
        private final int maxSize;
        public ProcedureCache(int maxSize) {
            super(maxSize + 1, 1.1f, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Procedure> eldest) {
            // Runs after each put, so the map never holds more than maxSize entries. With maxSize
            // 100, the 101st distinct key evicts the entry touched longest ago.
            return size() > maxSize;
        }
    }

    public String getValueString() {
        return valueString.toString();
    }

    private static final long serialVersionUID = 1933452530742459854L;
    private LinkedList<BindVar> bindValues;
    String expandedString;
    private final ESValue[] arguments;
    private final FieldDefinition[] argumentNames;
    private StringBuilder valueString;
    private ESValue lastBindValue;

    // characters used to mark local variables (immediate parameters)
    protected static final char localPHOpen = '{'; // NON-NLS
    protected static final char localPHClose = '}'; // NON-NLS

    // prefix for local variables
    protected static final String localVariablePrefix = "$_"; // NON-NLS

    private static final int EQUAL = 0;
    private static final int NOT_EQUAL = 1;
    private static final int NOT_APPLICABLE = 2;
    private static final int LIKE = 3;

    /**
     * Create a GTSQLPlaceHoldExpander, passing in the arguments for this procedure
     * invocation
     * 
     * @param arguments     The actual arguments for the corresponding procedure
     * @param argumentNames The formal argument names for the corresponding
     *                      procedure
     */
    GTSQLPlaceHoldExpander(ESValue[] arguments, FieldDefinition[] argumentNames) {
        super();
        this.arguments = arguments;
        this.argumentNames = argumentNames;
    }

    /**
     * Create a GTSQLPlaceHoldExpander without arguments
     */
    GTSQLPlaceHoldExpander() {
        this(null, null);
    }

    /**
     * Process a string returning true if the resulting query will be executable
     * 
     * @param sqlString The input string (query) to process
     * @return true = query is executable, false = otherwise
     */
    boolean processString(String sqlString, IEcmascriptObject thisObject, IEcmascriptInterpreter evaluator)
            throws EcmaScriptException {
        
        if (sqlString.length() == 0)
            return false;

        // Matched case-sensitively. A query containing REGEXP_LIKE skips placeholder parsing
        // entirely and is kept as given in expandedString.
        if (sqlString.indexOf(REGEXP_LIKE) != -1) {
            expandedString = sqlString;
            valueString = new StringBuilder(sqlString);
            bindValues = new LinkedList<BindVar>();
            lastBindValue = null;
            return true;
        }

        return process(super.parse(sqlString), thisObject, evaluator);
    }

    /**
     * Process a string returning true if the resulting query will be executable
     * 
     * @param expandedList The input string (query) to process
     * @return true = query is executable, false = otherwise
     */
    private boolean process(List expandedList, IEcmascriptObject thisObject, IEcmascriptInterpreter evaluator)
            throws EcmaScriptException {

        int expandedListSize = expandedList.size();
        StringBuilder currentExpansion = new StringBuilder(expandedListSize * 8);
        valueString = new StringBuilder(expandedListSize * 8);

        bindValues = new LinkedList<BindVar>();
        lastBindValue = null;

        // iterate over the list and replace all PlaceHolder objects with actual values
        // (or question marks)
        for (int i = 0; i < expandedListSize; i++) {
            if (expandedList.get(i) instanceof PlaceHolder) {
                PlaceHolder ph = (PlaceHolder) expandedList.get(i);
                if (!expandPlaceholder(ph, thisObject, evaluator)) {
                    // On failure expandedString holds only the text expanded up to the failing
                    // placeholder.
                    expandedString = currentExpansion.toString();
                    return false; // couldn't expand a place holder, so sql string is not executable
                }
                currentExpansion.append(ph.toString());
                // lastBindValue is set by every expandPlaceholder call and is never null there.
                // valueString is a readable copy of the query with values inlined, always written
                // as "= value" whatever the operator, with string values in single quotes.
                if (lastBindValue.isStringValue()) {
                    valueString.append("= ").append("'" + (lastBindValue) + "'");
                } else {
                    valueString.append("= ").append((lastBindValue));
                }

            } else {
                String string = expandedList.get(i).toString();
                currentExpansion.append(string);
                valueString.append(string);
            }
        }
        expandedString = currentExpansion.toString();
        return true;
    }

    /**
     * Evaluate a placeholder, constructed from text between "{" and "}" in a query
     * If thisObject is null then there is no module and therefore just return the
     * argument otherwise see if thisObject knows how to evaluate the placeholder.
     * 
     * @param placeholderText Text from query to be evaluated, for example "$_orgId"
     * @param thisObject      holder where function is running or null if extension
     *                        function
     * @param evaluator       holder of global context where function is running or
     *                        null if extension function
     * @return Value from evaluating placeholderText
     */
    private ESValue evaluatePlaceholder(String placeholderText, IEcmascriptObject thisObject,
            IEcmascriptInterpreter evaluator) throws EcmaScriptException {

        ESValue retVal = null;
        // With no thisObject the placeholder must match a formal argument name exactly. Its
        // position selects the value, and an unknown name, or a position beyond arguments, yields
        // null.
        if (null == thisObject) {
            // must be extension function where this is null
            // in this case the argument was not already evaluated
            // so just find it and return

            int i = 0;
            if (argumentNames != null) {
                for (i = 0; i < argumentNames.length; i++) {
                    if (argumentNames[i] != null && argumentNames[i].getName().equals(placeholderText))
                        break;
                }
                if (i < argumentNames.length && arguments != null && i < arguments.length) {
                    retVal = arguments[i];
                }
            }
        } else {
            // this is module or library function, so try to get value from thisObject
            // nb argumentNames must correspond to arguments
            // put placeholderText in the form of a procedure definition
            // cache the procedure definition
            Procedure getValueProc = getProcedureDefinition(placeholderText, argumentNames);

            retVal = InExecutionScope.execute(evaluator, thisObject, new InExecutionScope.Function() {
                         @Override
                        public ESValue execAndReturn() throws EcmaScriptException {
                                try {
                                    return thisObject.callProcedure(getValueProc, GTSQLPlaceHoldExpander.this.arguments);
                                } catch (NoSuchMethodException nsme) {
                                    // procedure just created should exist so should never throw this
                                    throw new EcmaScriptException("Unexpected error - placeholder procedure should exist");
                                }
                            }
                    });
        }
        return retVal;
    }

    /**
     * The cache key includes the parameter names because the generated procedure declares them.
     * The same text under a different signature needs its own definition.
     */
    static Procedure getProcedureDefinition(String placeholderText, FieldDefinition[] argumentNames) {
        String procDefKey = getProcedureDefinitionKey(placeholderText, argumentNames);

        // nb argumentNames must correspond to arguments
        // put placeholderText in the form of a procedure definition
        // cache the procedure definition
        Procedure getValueProc = procedureDefinitions.get(procDefKey);
        if (getValueProc == null) {
            getValueProc = new Procedure();
            getValueProc.setName("GTSQLPlaceholderExpander.expand");
            getValueProc.setLoaded(true);
            getValueProc.setParameters(argumentNames);
            getValueProc.setText(" return " + placeholderText);
            procedureDefinitions.put(procDefKey, getValueProc);
        }
        return getValueProc;
    }

    private static String getProcedureDefinitionKey(String placeholderText, FieldDefinition[] argumentNames) {
        if (argumentNames == null)
            return placeholderText;

        // For "$_orgId" with names [orgId, null] the key is "$_orgIdorgId_NULL_". A null
        // argumentNames gives the bare text as key.
        StringBuilder keyBuilder = new StringBuilder(argumentNames.length * 16);

        keyBuilder.append(placeholderText);
        for (FieldDefinition field : argumentNames) {
            if (field == null) {
                keyBuilder.append("NULL").append("_");
            } else {
                keyBuilder.append(field.getName()).append("_");
            }
        }
        return keyBuilder.toString();
    }

    /**
     * Look for a value for the given the placeholder
     * 
     * @param ph placeholder to be expanded
     * @return true if placeholder was expanded, otherwise false
     */
    private boolean expandPlaceholder(PlaceHolder ph, IEcmascriptObject thisObject, IEcmascriptInterpreter evaluator)
            throws EcmaScriptException {

        // A placeholder may start with "=", "<>" or a case-insensitive "LIKE". The operator is
        // stripped here and written back into the placeholder text below.
        String bindStr = ph.toString().trim();
        char initialChar = bindStr.charAt(0);
        int oper = NOT_APPLICABLE;
        if (initialChar == '=') {
            bindStr = bindStr.substring(1);
            oper = EQUAL;
        } else if ((initialChar == '<') && (bindStr.charAt(1) == '>')) {
            bindStr = bindStr.substring(2);
            oper = NOT_EQUAL;
        } else if ((bindStr.length() > 4) && ((initialChar == 'L') || (initialChar == 'l')) && ((bindStr.charAt(1) == 'I') || (bindStr.charAt(1) == 'i'))
                && ((bindStr.charAt(2) == 'K') || (bindStr.charAt(2) == 'k')) && ((bindStr.charAt(3) == 'E') || (bindStr.charAt(3) == 'e'))
                && !Character.isLetterOrDigit(bindStr.charAt(4)) && (bindStr.charAt(4) != '_')) {
            bindStr = bindStr.substring(4);
            oper = LIKE;
        }
        bindStr = bindStr.trim();

        // check if it's a local variable
        if (localPHOpen == bindStr.charAt(0)) {
            // "{orgId}" becomes "$_orgId". Text after the first "}" is dropped, and "{}" (close at
            // index 1) is rejected as empty.
            int closeIndex = bindStr.indexOf(localPHClose);
            if (closeIndex == -1) {
                throw new EcmaScriptException("Error: Invalid local variable placeholder text: \"" + bindStr + "\""); // NON-NLS -
                                                                                                                      // non
                                                                                                                      // translated
            }
            if (closeIndex == 1) {
                throw new EcmaScriptException("Error: Empty local variable placeholder text"); // NON-NLS - non translated
            }
            bindStr = localVariablePrefix + bindStr.substring(1, closeIndex).trim();
        }
        ESValue retVal = evaluatePlaceholder(bindStr, thisObject, evaluator);
        // if a value is returned then bind this value to the query
        if (retVal != null && retVal != ESNull.theNull && retVal != ESUndefined.theUndefined) {

            // Each non-null value adds exactly one "?" and one BindVar, in query order, so
            // bindValues lines up positionally with the parameter markers.
            if (oper == NOT_APPLICABLE)
                ph.setText(" ? ");
            else if (oper == EQUAL)
                ph.setText(" = ? ");
            else if (oper == NOT_EQUAL)
                ph.setText(" <> ? ");
            else if (oper == LIKE) 
                ph.setText(" LIKE ? ");
            // lookup the field type of the argument to the procedure
            FieldDefinition fieldDef = getArgumentType(bindStr);

            // bind the value together with its field type
            try {
                bindValues.add(new BindVar(fieldDef, retVal));
            } catch (SQLException sqle) {
                throw new EcmaScriptException("Error getting SQL type for placeholder \"" + bindStr + "\":", sqle); // NON-NLS - non translated

            }
        } else {
            // value is null or undefined, or no value was found by 'evaluatePlaceholder'

            // no value found at all, so use null
            if(retVal == null) {
                // Stored as ESNull so that lastBindValue is never null when process reads it.
                retVal = ESNull.theNull;
            }
            // Null values are written inline rather than bound, because "= NULL" never matches in
            // SQL. "= x" and "LIKE x" both become "is NULL", and "<> x" becomes "is not NULL".
            if (oper == NOT_APPLICABLE)
                ph.setText(" NULL ");
            else if (oper == EQUAL | (oper == LIKE)) 
                ph.setText(" is NULL ");
            else if (oper == NOT_EQUAL)
                ph.setText(" is not NULL ");
           
        }
        lastBindValue = retVal;
        return true;
    }



    /**
     * @return number of variables passed to the query
     */
    int getNumberBindValues() {
        return bindValues.size();
    }

    /**
     * 
     * @return The bind variables and their direction to be used when executing the
     *         statement. Should be called after expandedString is processed in
     *         GTSQLplaceHoldExpander.processString
     */
    BindVar[] getBindValues() {
    	return bindValues.toArray(new BindVar[bindValues.size()]);
    }

    private FieldDefinition getArgumentType(String argumentName) {

        if (null == argumentNames || null == argumentName) {
            return null;
        }

        for (int i = 0; i < argumentNames.length; i++) {
            if (argumentNames[i] == null)
                continue;
            if (argumentName.trim().equals(argumentNames[i].getName()))
                return argumentNames[i];
        }
        return null;
    }
}
