/*
 * Renders bind variables for log output, called by the inherited expansion once per placeholder.
 * Dates use a fixed timestamp pattern, values of type codes 3, 19, 27 and 10 are quoted, and other
 * values are printed as plain text. Text is cut to a configured maximum length.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.DatePrototype;
import FESI.Data.ESValue;

import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Wraps a statement and bind variables to be formatted when log is written
 */
public class BindLogWrapper extends AbstractBindVariableExpander {
    /**
     * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so every use is
     * synchronized on it.
     */
    private static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

    public BindLogWrapper(String statement, BindVar[] bindVariables) {
        super(statement, bindVariables);
    }
    
    @Override
    protected void formatObject(Appendable result, BindVar bindVar) throws IOException {
        ESValue value = bindVar.getValue();
        if (value instanceof DatePrototype) {
            synchronized (format) {
                result.append(format.format(value.toJavaObject()));
            }
        } else if (bindVar.getType() != null &&
                (bindVar.getType().getType() == 3 ||
                 bindVar.getType().getType() == 19 ||
                 bindVar.getType().getType() == 27 ||
                 bindVar.getType().getType() == 10)) {
            // textual types are quoted
            result.append("'");
            result.append(limit(value.toString()));
            result.append("'");
        } else {
            result.append(limit(value.toString()));
        }
    }
    /**
     * Shortens text to the length read from the system property, keeping at least 2. With a limit
     * of 10, a 15-character string becomes its first 8 characters plus "..", 10 in total; with a
     * limit of 2, any longer string becomes just "..".
     */
    private String limit(String string) {
        int limit = SystemProperties.getValueAsInt("database.jdbc.logging.parameterLength");
        if( limit < 2 ) {
            limit = 2;
        }
        if( string.length() > limit ) {
            return string.substring(0, limit - 2) + "..";
        }
        return string;
    }
    
}
