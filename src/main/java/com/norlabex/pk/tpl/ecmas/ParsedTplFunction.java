/*
 * Wraps a scripted function whose text is parsed once, at construction, into a TPL procedure, and
 * runs that procedure with a fresh dictionary table of locals on each call. callProcedure turns
 * positional arguments into name/value pairs, fills a new internal table from them, and pushes
 * that table and the shared name context onto the TPL context. It then runs the body, copies local
 * values back into string-holder arguments, pops both again, and returns the SYSTEM EXIT_VALUE
 * item as a string. The name context is built from the field definitions during parsing and reused
 * by every call.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.DatePrototype;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.common.tpl.parser.Parser;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GTStringHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IParsedFunction;
import com.norlabex.pk.tpl.dictionary.DictionaryItem;
import com.norlabex.pk.tpl.dictionary.DictionaryNameContext;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.InternalTable;
import com.norlabex.pk.tpl.dictionary.ReferenceDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;
import com.norlabex.pk.tpl.parser.ParserConstructor;
import com.norlabex.pk.tpl.types.Procedure;
import com.norlabex.pk.tpl.types.TplException;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ParsedTplFunction implements IParsedFunction, ITplProcedure {

    private Procedure         m_procedure;
    /**
     * Any of the three definition arrays may be null, and every loop here treats null as empty.
     * Positional arguments fill the parameters first, then the reference parameters; variables are
     * never filled positionally.
     */
    private FieldDefinition[] m_parameters;
    private FieldDefinition[] m_variables;
    protected String          m_name;
    private FieldDefinition[] m_referenceParameters;
    /**
     * Holds the names of the ObjectField definitions and is passed to the parser. Each call pushes
     * this same instance onto the context and pops it afterwards.
     */
    protected DictionaryNameContext m_dictionaryNameContext;

    public ParsedTplFunction(JavascriptFunction function, FieldDefinition[] parameters, 
			                 FieldDefinition[] referenceParameters, FieldDefinition[] vars, GtEvaluator evaluator) throws EcmaScriptException {
		super();

        m_name = function.getName();
        m_parameters = parameters;
        m_referenceParameters = referenceParameters;
        m_variables = vars;
        
        // Parsing happens here, so a body that does not parse makes the constructor throw
        // EcmaScriptException. m_name and the three arrays must already be assigned, because
        // parseProcedureBody reads them.
        m_procedure = parseProcedureBody(function.getText(), evaluator);
    }

	public String getName() {
		return m_name;
	}
	protected Procedure parseProcedureBody(String text, GtEvaluator evaluator) throws EcmaScriptException {
		Reader reader = new StringReader(text);
		// The name context is created and filled before the Parser is built, so the parser sees
		// every object-typed name: variables, then parameters, then reference parameters.
		m_dictionaryNameContext = new DictionaryNameContext(m_name);
		addRecordsToContext(m_dictionaryNameContext, m_variables);
		addRecordsToContext(m_dictionaryNameContext, m_parameters);
		addRecordsToContext(m_dictionaryNameContext, m_referenceParameters);
		Parser parser = new Parser(reader, new ParserConstructor(evaluator.getTplContext(), m_dictionaryNameContext));
		try {
            return (Procedure) parser.Procedure();
		} catch (ParseException e) {
			throw new EcmaScriptException("Could not parse TPL procedure: "+m_name+": "+e.getMessage(), e);
		}
	}

	/**
	 * Registers only definitions that are ObjectField instances; other field kinds are not added
	 * as names.
	 */
	private void addRecordsToContext(
		DictionaryNameContext dictionaryNameContext,
		FieldDefinition[] fieldDefinitions) {
		if (fieldDefinitions != null) {
			for (int i = 0; i < fieldDefinitions.length; i++) {
				if (fieldDefinitions[i] instanceof ObjectField) {
					dictionaryNameContext.addName(fieldDefinitions[i].getName());
				}
			}
		}
	}

	public ESObject makeSessionFunction(GtEvaluator evaluator) {
		return new TplProcedureObject(evaluator, this);
	}

    /**
     * The locals table is pushed inside setProcedureParameterValues before the name context is
     * pushed; restoreProcedureContext pops them in the reverse order.
     */
    private void saveProcedureContext(ITplContext context, ESValue[] arguments) throws TplException {
        setProcedureParameterValues(context, arguments);
        context.pushCurrentProcedureContext(m_dictionaryNameContext);
    }

    public String callProcedure(ITplContext context, ESValue[] arguments)
        throws TplException {
        // Runs one call: pairs the arguments, pushes the locals and name context, executes the
        // body, then writes results back and pops the context before reading the exit value.
        ShipsLog.out.asInfo("Running procedure ", m_name);
        arguments = namedArguments(arguments);
        saveProcedureContext(context, arguments);
        try {
            m_procedure.continueAfterExecute(context);
        }
        catch (RuntimeException ex) {
            // The stack trace is printed and the same exception is rethrown, so callers still see
            // it after the finally block has run.
            ex.printStackTrace();
            throw ex;
        }
        finally {
            // Because this runs in finally, string-holder arguments are updated and the context is
            // popped even when the body throws.
            setReferenceParameterResults(context, arguments);
            restoreProcedureContext(context);
        }
        // The exit value is read after the procedure's table has been popped, from the SYSTEM
        // table; a null-valued item gives a null result.
        IDictionaryItem item =
            context.getDictionary().getItem("SYSTEM", "EXIT_VALUE");
        if (item.isNull()) {
            return null;
        }
        return item.getValueAsString();
    }

    /**
     * A RUN passes name/value pairs; a script passes the values of the parameters (then of the
     * reference parameters) in their order, which are paired here with their names.
     */
    private ESValue[] namedArguments(ESValue[] arguments) {
        if (arguments.length == 0 || isName(arguments[0], m_parameters) || isName(arguments[0], m_referenceParameters)
                || isName(arguments[0], m_variables)) {
            return arguments;
        }
        // For parameters A and B, reference parameter R and values (1, 2, h), the result is ("A",
        // 1, "B", 2, "R", h). With only (1), the result is ("A", 1).
        List<ESValue> pairs = new ArrayList<ESValue>();
        int i = pairArguments(arguments, 0, m_parameters, pairs);
        pairArguments(arguments, i, m_referenceParameters, pairs);
        return pairs.toArray(new ESValue[pairs.size()]);
    }

    private static boolean isName(ESValue argument, FieldDefinition[] fields) {
        // Only string values can match. Names are compared ignoring case, so an argument "a"
        // matches a field named A.
        for (int i = 0; argument.isStringValue() && fields != null && i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(argument.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds name/value pairs until the fields or the arguments run out, and returns the index of
     * the first unused argument. Arguments left over after the reference parameters are dropped.
     */
    private static int pairArguments(ESValue[] arguments, int first, FieldDefinition[] fields, List<ESValue> pairs) {
        int i = first;
        for (int j = 0; fields != null && j < fields.length && i < arguments.length; j++, i++) {
            pairs.add(new ESString(fields[j].getName()));
            pairs.add(arguments[i]);
        }
        return i;
    }

    private void setReferenceParameterResults(
        ITplContext context,
        ESValue[] arguments) throws TplException {
        if (arguments != null && arguments.length > 0) {
            try {
                for (int i = 0; i < arguments.length - 1; i += 2) {
                    // The name is upper-cased before lookup in this procedure's table, which is
                    // still pushed at this point in the finally block.
                    String fieldName = arguments[i].toString().toUpperCase();
                    ESValue esValue = arguments[i + 1];
                    IDictionaryItem item = context.getDictionary().getItem(m_name, fieldName);
                    if (item != null) {
                        // Only string-holder values are updated; any other argument is left as
                        // passed. This applies to every pair with a matching item, not only to
                        // reference parameters.
                        if (esValue instanceof GTStringHolderPrototype) {
                            ((GTStringHolderPrototype) esValue).setValue(new ESString(item.getValueAsString()));
                        }
                    }
                }
            } catch (EcmaScriptException ese) {
                ese.printStackTrace();
                throw new TplException(ese.getMessage());
            }
        }
    }

    private void restoreProcedureContext(ITplContext context) {
        context.popCurrentProcedureContext();
        context.getDictionary().popInternalTable(m_name);
    }

    /**
     * Builds a fresh locals table for this call, then sets each named argument into the item of
     * the same name. The table is pushed only after all values are set.
     */
    private void setProcedureParameterValues(ITplContext context, ESValue[] arguments) throws TplException {
        InternalTable procedureLocals = createInternalTable(context);
        // The loop bound of length - 1 skips a trailing value that has no partner name.
        for (int i = 0; i < arguments.length - 1; i += 2) {
            String fieldName = arguments[i].toString();
            IDictionaryItem parameterItem = procedureLocals.getItem(fieldName);
          
            ESValue esValue = arguments[i + 1];
            // type 100: the value wraps a dictionary item
            if( esValue.getTypeOf() == 100) {
                IDictionaryItem item = (IDictionaryItem)esValue.toJavaObject();            
                parameterItem.setValue(item);
            }
            // type 6, an object other than a date (a date is a value): keep the parameter's current value
            else if( esValue.getTypeOf() == 6 && !(esValue instanceof DatePrototype) ) {
            	parameterItem.setValue(new DictionaryItem(parameterItem.getCurrentValue()));
            }
            else {
            	parameterItem.setValue(esValue);
            }
        }

        context.getDictionary().pushInternalTable(procedureLocals);
    }
    /**
     * Adds one dictionary item per field definition to the table. Subclasses can change which item
     * type createDictionaryItem makes.
     */
    protected class FieldAdder {
        public void addFieldsToInternalTable(
            ITplContext context,
            InternalTable procedureLocals,         
            FieldDefinition[] fieldDefinitions) {
            if (fieldDefinitions != null) {
                for (int i = 0; i < fieldDefinitions.length; i++) {
                    FieldDefinition fieldDefinition = fieldDefinitions[i];
                    procedureLocals.addField( fieldDefinition.getName(), 
                        createDictionaryItem(context, fieldDefinition));
                }
            }
        }
        
        protected DictionaryItem createDictionaryItem(ITplContext context, FieldDefinition fieldDefinition) {
            return new DictionaryItem(fieldDefinition, context
                    .getDictionary());
        }
    }
	/**
	 * A new table is made on every call, so values from an earlier call do not carry over. Items
	 * are added in this order: parameters, then variables, then reference parameters.
	 */
	private InternalTable createInternalTable(ITplContext context) {
		InternalTable procedureLocals = new InternalTable(m_name);
        FieldAdder adder = new FieldAdder();
        adder.addFieldsToInternalTable(context, procedureLocals, m_parameters);
        adder.addFieldsToInternalTable(context, procedureLocals, m_variables);
        // Reference parameters get ReferenceDictionaryItem instances instead of items built from
        // their definitions.
        adder = new FieldAdder() {
            protected DictionaryItem createDictionaryItem(ITplContext context, FieldDefinition fieldDefinition) {
                return new ReferenceDictionaryItem();
            }
        };
        adder.addFieldsToInternalTable(context, procedureLocals, m_referenceParameters);        
        return procedureLocals;
    }
    public Procedure getProcedure() {
    	return m_procedure;
    }
    /**
     * Replaces the parsed body. The name context built from the original text is kept and is still
     * pushed on each call.
     */
    public void setProcedure(Procedure testProcedure) {
    	m_procedure = testProcedure;
    }
}
