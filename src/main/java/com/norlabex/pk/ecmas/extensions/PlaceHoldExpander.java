package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IFormatContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Expands the place holders within a string of text in the form [place hold value]. This text
 * will be taken as an ESvalue and evaluated. If the text is an isolated variable or field of
 * a record, localized formats will be used where appropriate.
 */
public class PlaceHoldExpander implements Serializable
{
    private static final long serialVersionUID = 932256685354936501L;

    /**
     * Static and shared by every expansion on every thread.
     */
    static IFormatContext formatContext = new PHEFormatContext();
    /**
     * Character codes of the open and close markers, passed to indexOf(int).
     */
    protected static final int phCharOpen = 91;
    protected static final int phCharClose = 93;

    /**
     * Null gives "". Literal text is copied as is. Each placeholder is evaluated in order, and one
     * that fails becomes "[?]". Example: "Hi [x]!" with x equal to 3 gives "Hi 3!".
     */
    public static String expand(String str, final GtEvaluator interpreter, final ESObject esObject)
    {
        if (str == null)
        {
            return ""; // Empty String
        }

        java.util.List components = parse(str);
        IAppendable expanded = AppendableFactory.createAppendable(components.size(), 100);

        // Stream components to final string output.
        for (int i = 0; i < components.size(); i++)
        {
            if (components.get(i) instanceof PlaceHolder)
            {
                PlaceHolder ph = (PlaceHolder) components.get(i);

                // On success expandPlaceholder has replaced the placeholder's text, so toString()
                // below yields the value.
                if (!expandPlaceholder(ph, interpreter, esObject))
                {
                    expanded.append("[?]");
                }
                else
                {
                    expanded.append(ph.toString());
                }
            }
            else
            {
                expanded.append(components.get(i).toString());
            }
        }

        return expanded.toString();
    }

    /**
     * Every call parses the text as a new function body, without the cache, and calls it with
     * esObject as this and no arguments. Parse errors arrive as EcmaScriptException subclasses.
     */
    private static ESValue getESValue(final String valueString,
                                      final GtEvaluator interpreter,
                                      final ESObject esObject)
        throws EcmaScriptException
    {
        return InExecutionScope.execute(interpreter, esObject, new InExecutionScope.Function()
        {
            @Override
            public ESValue execAndReturn() throws EcmaScriptException
            {
                String functionName = "PlaceHoldExpander.expand";
                ParsedFunction pf = new ParsedFunction(functionName, null, valueString, functionName, null, 0);
                ESObject esfunc = pf.makeSessionFunction(interpreter);
                return esfunc.callFunction(esObject, ESValue.EMPTY_ARRAY);
            }
        });
    }

    /**
     * Returns false and logs a warning for inner spaces, "java.lang", a trailing dot, an undefined
     * value or a script error. On true, ph holds the expanded text.
     */
    protected static boolean expandPlaceholder(PlaceHolder ph, GtEvaluator interpreter, ESObject esObject)
    {
        String phString = ph.toString().trim();
        // The text is trimmed first, so only inner spaces reject it: "[ a ]" passes, "[a b]" does
        // not. Only the space character is checked.
        if (phString.indexOf(" ") != -1)
        {
            ShipsLog.out.asWarning("PlaceHolder [" + ph.toString() + "] is invalid, it contains whitespace.");
            return false;
        }

        // Placeholders referring to the java.lang package are rejected.
        if (phString.contains("java.lang"))
        {
            ShipsLog.out.asWarning("PlaceHolder [" + phString + "] is invalid");
            return false;
        }

        // See if the expression is isolated, ie. Record variable or field thereof.
        // If so extract into parts to get value and then format
        RecordDefinitionPrototype rdp = null;
        String fieldName = "";
        // Example: "rec.total" gives fieldName "total" and evaluates "rec" as the record.
        int fieldDotIndex = phString.lastIndexOf('.');
        if (fieldDotIndex != -1)
        {
            if (fieldDotIndex == phString.length() - 1)
            {
                ShipsLog.out.asWarning("PlaceHolder [" + ph.toString() + "] is invalid, no field follows the '.'");
                return false;
            }
            fieldName = phString.substring(fieldDotIndex + 1, phString.length());
            fieldName = fieldName.intern();

            String candRecordDef = phString.substring(0, fieldDotIndex); // full path before the field

            try
            {
                // A failed evaluation or a value that is not a record leaves rdp null, and the
                // plain string value is used.
                rdp = (RecordDefinitionPrototype) getESValue(candRecordDef, interpreter, esObject);
            }
            catch (Exception ex)
            { // If definition res fails, just stick with String format
            }
        }

        try
        {
            // The full expression is always evaluated. On the record path its value only serves
            // the undefined check.
            ESValue value = getESValue(ph.toString(), interpreter, esObject);

            if (value == ESUndefined.theUndefined)
            {
                ShipsLog.out.asWarning("PlaceHolder [" + ph.toString() + "] returned undefined value.");
                return false;
            }

            // Localized formatting needs both a resolved record and a client interface.
            if (rdp != null && interpreter.getClientInterface() != null)
            {
                String qLocale = interpreter.getClientInterface().getQuestionLocale();
                ph.setText(rdp.getFormattedVariable(fieldName, qLocale, formatContext));
            }
            else
            {
                ph.setText(value.toString());
            }

            return true;
        }
        catch (GTXException ex) {
            ShipsLog.out.asWarning("Cannot expand place holder [" + ph.toString() + "]:" + ex.toString());
            return false;
        }
        catch (EcmaScriptException scriptEx)
        {
            ShipsLog.out.asWarning("Cannot expand place holder [" + ph.toString() + "]:" + scriptEx.toString());
            return false;
        }
    }

    /**
     * Returns Strings interleaved with PlaceHolders. "[[" yields a literal "[", and "a[[b" gives
     * "a[", "b". An unclosed "[" leaves the rest as text. Placeholder text runs to the first "]"
     * and may itself contain "[". Example: "x[y]z" gives "x", PlaceHolder "y", "z".
     */
    protected static java.util.List parse(String str)
    {
        if (str == null)
        {
            // Null comes back as null here. expand() checks for null before calling.
            return null;
        }

        int index = 0;
        java.util.List components = new ArrayList();

        // Parse the input string looking for placeholders.
        int phIndex = str.indexOf(phCharOpen, index);
        while (phIndex != -1)
        {
            if (phIndex == (str.length() - 1))
            {
                // Is the last string character an open marker
                components.add(str.substring(index));
            }
            else if (str.charAt(phIndex + 1) == phCharOpen)
            {
                // Escape the marker.
                components.add(str.substring(index, ++phIndex));
            }
            else if (str.indexOf(phCharClose, phIndex) != -1)
            {
                // Parse out any text after placeholder and prior to next place
                // holder.
                components.add(str.substring(index, phIndex));

                index = phIndex + 1; // Move past open marker
                phIndex = str.indexOf(phCharClose, index);
                components.add(new PlaceHolder(str.substring(index, phIndex)));

                // Left on the close marker. The step below moves past it.
                index = phIndex;
            }
            else
            {
                // No closing marker, throw stream out the window.
                phIndex = str.length(); // This will cause exit of this
                                        // loop.
            }

            if (phIndex < str.length())
            {
                index = phIndex + 1;
                phIndex = str.indexOf(phCharOpen, index);
            }
            else
            {
                // No more input to scan.
                phIndex = -1;
            }
        }
        components.add(str.substring(index));

        return components;
    }
}
