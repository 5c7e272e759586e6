/*
 * Turns script values into display strings and back by calling the format and parse procedures of
 * a named format type from the business process's formats package. The static format and parse
 * entry points delegate to one shared instance, created on first use and replaceable for tests.
 * Each call resolves the Format's definition reference once and stores the found type on it, so
 * later calls skip the package lookup. Formatting falls back to the value's own text when no
 * definition applies or the call throws, while parsing yields null on a failed call.
 */
package com.norlabex.pk.ecmas.extensions.format;

import FESI.Data.ESNull;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.FormatDefinitionReference;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;

import java.io.Serializable;

/**
 * Formatter of data elements into strings. Format objects have a parameter to
 * the formatter specified.
 */
public class ESFormatter implements Serializable {
    
    private static final long serialVersionUID = 7681774768122365938L;

    /**
     * Shared instance behind format and parse; it stays null until getFormatter first runs or a
     * test formatter is set.
     */
    private static ESFormatter formatter = null;
    
    /**
     * Format operation
     * @param context the format context
     */
    public static String format( ESValue value, Format format, GtEvaluator gtEvaluator, IFormatContext context ) {
        return getFormatter().doFormat(value, format, gtEvaluator, context);
    }
    
    private String doFormat(ESValue value, Format format, GtEvaluator gtEvaluator, IFormatContext context) {
        // Without a format or formatter reference, null, ESNull and ESUndefined all become an
        // empty string, and any other value becomes its toString.
        if (format == null || format.getFormatter() == null) {
            if (value == null || value == ESNull.theNull || value == ESUndefined.theUndefined){
                return ""; 
            }
            return value.toString();
        }
        FormatDefinitionReference formatDefRef = format.getFormatter();
        Object object = (ObjectDefinition) formatDefRef.getObject();
        // A null object means the reference is not resolved yet; a null name is replaced by an
        // empty string before the lookup by name.
        if (object == null) {
            if (formatDefRef.getName() == null) {
                formatDefRef.setName("");
            }
            formatDefRef.setObject(getFormatDefinitionReference(formatDefRef));
            object = formatDefRef.getFormatDefinition();
            // No definition was found under that name, so the plain toString of the value is
            // returned, or an empty string for a null value.
            if(object == null){
                return value == null ? "" : value.toString();
            }
        }
        ESValue[] args = new ESValue[2];
        args[0] = value;
        if (format.getFormatParameter() != null) {
            args[1] = new ESString( format.getFormatParameter() );
        } else {
            // The procedure always gets two arguments; a missing format parameter is sent as the
            // string "-".
            args[1] = new ESString("-");
        }
        ESValue retval = null;
        try {
            ObjectDefinitionConstructor odc = (ObjectDefinitionConstructor) gtEvaluator.lookupSessionType((TypeDefinition) object);
            
            // The format procedure is called by name on the constructor found for the type in this
            // evaluator's session, with odc passed as the target.
            retval = odc.doIndirectCall(gtEvaluator,
                                        odc,
                                        "format",
                                        args);                          
        } catch (Throwable t) {
            // fallback
            retval = value;
            // Any throwable from the lookup or the call is logged as a warning with the formatter
            // name, parameter and context, and the unformatted value is returned instead.
            ShipsLog.out.asWarning("Exception during formatting using formatter [" + formatDefRef.getName() + "] and parameter [" + format.getFormatParameter() + "] :" + t.getMessage() + " : Context[" + context.getContext() + "]");
        }
        return retval == null ? "" : retval.toString();
    }
    protected TypeDefinition getFormatDefinitionReference(FormatDefinitionReference formatDefRef){
        return BusinessProcess.getBusinessProcess().getFormatsPackage().findPackageEntryTypeDef(formatDefRef.getName());
    }

    /**
     * Parse operation
     */
    public static ESValue parse( java.lang.String value, Format format, GtEvaluator gtEvaluator ){
        return getFormatter().doParse(value, format, gtEvaluator);
    }
    /**
     * Unlike doFormat, the format parameter is passed as given with no "-" substitute, and when no
     * definition is found the input string comes back unchanged as an ESString.
     */
    public ESValue doParse(String value, Format format, GtEvaluator gtEvaluator) {
        FormatDefinitionReference formatDefRef = format.getFormatter();
        Object object = (ObjectDefinition) formatDefRef.getObject();
        if (object == null) {
            if (formatDefRef.getName() == null) {
                formatDefRef.setName("");
            }
            formatDefRef.setObject(getFormatDefinitionReference(formatDefRef));
            object = formatDefRef.getFormatDefinition();
            if(object == null){
                return new ESString( value.toString() );
            }
        }
        ESValue[] args = new ESValue[2];
        args[0] = new ESString(value);
        args[1] = new ESString(format.getFormatParameter());
        ESValue retval = null;
        try {
            ObjectDefinitionConstructor odc = (ObjectDefinitionConstructor) gtEvaluator.lookupSessionType((TypeDefinition) object);
            retval = odc.callProcedureByName("parse", args);
        }
        catch(Throwable t){
            // A failed lookup or parse call yields null here, so callers must handle a null
            // result.
            retval = null;
            ShipsLog.out.asInfo("Could not call method parse on [" + formatDefRef.getName() + "]");
            ShipsLog.out.asInfo(t);
        }
        return retval;
    }

    private static ESFormatter getFormatter(){
        if( formatter == null ){
            formatter = new ESFormatter();
        }
        return formatter;
    }
    
    /**
     * Allow anonymous subclasses to be set up for testing purposes. This is intended for use in testing procedure implementations
     * and should not be used otherwise.
     * 
     * @param aNewFormatter
     *
     * @return The Formatter previously assigned
     */
    static ESFormatter setTestFormatter( ESFormatter aNewFormatter ){
      ESFormatter oldFormatter = formatter;
      formatter = aNewFormatter;
      return oldFormatter;
    }
}
