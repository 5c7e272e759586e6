/*
 * Remaps field values by calling script methods on a control object, found by joining a prefix to
 * the field name and matching it, ignoring case, against method names collected once when the
 * object is built. A field with no matching method keeps its value as it is. getRelevantReplacer
 * can swap in a replacer supplied by the control object for child values. All logging goes to a
 * migration log found in the session's application logs; when none matches, logging is silently
 * skipped.
 */
package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.LogPattern;
import com.norlabex.pk.ecmas.extensions.GTLogPrototype;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Level;

public class ReplacerReviver implements IReplacerReviver {
    /**
     * Null means no field name is disallowed.
     */
    private final Set<String> namesDisallowed;

    /**
     * Filled only for an ObjectDefinitionPrototype control object; otherwise empty, so no field is
     * ever remapped.
     */
    private final Set<String> methodNameSet;
    protected final ESObject controlObject;
    private final GTLogPrototype logger;

    public ReplacerReviver(ESObject controlObject) {
        this(controlObject, null);
    }

    public ReplacerReviver(ESObject controlObject, Set<String> namesDisallowed) {
        this.controlObject = controlObject;
        // The method names are gathered only here, from the object passed in.
        this.methodNameSet = getMethodNames(controlObject);
        this.namesDisallowed = namesDisallowed;
        // Resolved once per instance; stays null when no application log has the migration file
        // name.
        this.logger = getMigrationLogger();
    }

    private GTLogPrototype getMigrationLogger() {
        // A missing session property leaves the logger null rather than failing.
        final Set<GTLogPrototype> applicationLogs = (Set<GTLogPrototype>) SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##APPLICATION_LOGS");
        GTLogPrototype migrationLogger = null;
        if (applicationLogs != null) {
            String migrationLogFileName = SystemProperties.getValue("Kernel.migrationlog.filename");
            LogPattern pattern = new LogPattern(migrationLogFileName);
            // Expands the configured file name pattern with the session's string properties, so it
            // can match the names the logs actually carry.
            migrationLogFileName = pattern.toFileName(SessionData.getSessionData().getStringPropertiesForLogPattern());
            Iterator i = applicationLogs.iterator();
            while (i.hasNext()) {
                GTLogPrototype log = (GTLogPrototype)i.next();
                // The first log whose file name matches exactly is used.
                if (migrationLogFileName.equals(log.getLogFileName())) {
                    migrationLogger = log;
                    break;
                }
            }
        }
        return migrationLogger;
    }

    @Override
    public boolean allows(final String instanceFieldName) {
        return true;
    }

    @Override
    public boolean disallows(final String instanceFieldName) {
        if (namesDisallowed == null) {
            return false;
        }
        // Exact, case-sensitive match, unlike method lookup.
        if (namesDisallowed.contains(instanceFieldName)) {
            return true;
        }
        return false;
    }

    private Set<String> getMethodNames(final ESObject toConvert) {
        Set<String> result;
        if (toConvert instanceof ObjectDefinitionPrototype) {
            final ObjectDefinitionPrototype object = (ObjectDefinitionPrototype)toConvert;
            result = object.getAllMethodNames();
        } else {
            // The empty set makes getFunctionNameIgnoringCase return null for every field.
            result = Collections.EMPTY_SET;
        }
        return result;
    }

    @Override
    public ESValue remapValue(final String instanceFieldName, final ESValue property, final String prefix, final ESObject toConvert) throws EcmaScriptException {
        ESValue mappedValue = property;
        // Example: prefix "revive" and field "Name" give "reviveName", which matches a method
        // stored as "revivename"; that stored spelling is what gets invoked.
        final String requiredFunctionName = prefix + instanceFieldName;
        final String functionName = this.getFunctionNameIgnoringCase(requiredFunctionName);
        if (functionName != null) {
            try {
                if (this.controlObject instanceof TypeDefinitionPrototype) {
                    logToMigrationLogAtTraceLevel("Invoking '" + functionName + "' on '" + ((TypeDefinitionPrototype) controlObject).getTypeDefinitionAddress() + "'");
                }
                else {
                    logToMigrationLogAtTraceLevel("Invoking '" + functionName + "'");
                }
                // Without toConvert the method gets one argument, the property; otherwise it also
                // gets toConvert as a second argument.
                if (toConvert == null) {
                    mappedValue = this.controlObject.doIndirectCall(this.controlObject.getEvaluator(), this.controlObject, functionName, new ESValue[] { property });
                }
                else {
                    mappedValue = this.controlObject.doIndirectCall(this.controlObject.getEvaluator(), this.controlObject, functionName, new ESValue[] { property, toConvert });
                }
                logToMigrationLogAtTraceLevel("Returned from '" + functionName + "' value " + mappedValue.toString());
            }
            catch (NoSuchMethodException e) {
                // The error is logged and the original property is returned; other
                // EcmaScriptExceptions reach the caller.
                logToMigrationLog("Expected to find method " + functionName, Level.ERROR);
            }
        }
        return mappedValue;
    }

    private void logToMigrationLog(Throwable t) {
        if (logger != null) {
            logger.logErrorMessage(t);
        }
    }

    private void logToMigrationLogAtTraceLevel(String message) {
        logToMigrationLog(message, Level.TRACE);
    }

    private void logToMigrationLog(String message, Level level) {
        if (logger != null) {
            // Every message carries the "[CPP] - " prefix.
            logger.logMessage("[CPP] - " + message, level);
        }
    }

    @Override
    public IReplacerReviver getRelevantReplacer(IReplacerReviver replacer, ESObject exampleInstance) throws EcmaScriptException {
        IReplacerReviver replacerToUse = replacer;
        // Only a TypeDefinitionPrototype can supply a child replacer; otherwise the given replacer
        // is used.
        if (!(this.controlObject instanceof TypeDefinitionPrototype)) {
            return replacerToUse;
        }
        final TypeDefinitionPrototype tdp = (TypeDefinitionPrototype)this.controlObject;
        if (!tdp.hasFunction("getChildReplacerReviver")) {
            return replacerToUse;
        }
        try {
            // Without an evaluator nothing is called and the given replacer is returned.
            if (this.controlObject != null && this.controlObject.getEvaluator() != null) {
                final ESValue potentialReplacer = this.controlObject.doIndirectCall(this.controlObject.getEvaluator(), this.controlObject, "getChildReplacerReviver", new ESValue[] { exampleInstance });
                if (!potentialReplacer.equals(ESUndefined.theUndefined) && !potentialReplacer.equals(ESNull.theNull)) {
                    // The child replacer is built with no disallowed names, so this instance's
                    // namesDisallowed does not carry over.
                    replacerToUse = new ReplacerReviver((ESObject)potentialReplacer);
                }
                else {
                    logToMigrationLog("Using " + tdp.getTypeDefinitionAddress() + " for replacer/reviver as null/undefined child replacer/reviver specified", Level.DEBUG);
                }
            }
        }
        catch (EcmaScriptException e) {
            // Script failures are logged and the given replacer is still returned.
            logToMigrationLog(e);
        }
        catch (NoSuchMethodException e2) {
            logToMigrationLog(e2);
        }
        return replacerToUse;
    }

    private String getFunctionNameIgnoringCase(final String targetStr) {
        if (targetStr != null) {
            // Linear scan; if two names differ only in case, the set's iteration order decides
            // which one is returned.
            for (final String s : this.methodNameSet) {
                if (targetStr.equalsIgnoreCase(s)) {
                    return s;
                }
            }
        }
        return null;
    }


}
