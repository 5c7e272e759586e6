/*
 * Exposes a single script-visible system object that gives interpreted scripts access to session,
 * client, logging, property, data-zone, locale and time-zone services of the host runtime. The
 * constructor registers every script function as a hidden property; each function is a small
 * subclass of one of the private wrapper bases, which turn a plain Java return type into the
 * matching ESValue. Most wrappers get the current GtEvaluator via getEvaluator() and reach the
 * session through getKernelSession(). Two pseudo-properties, TODAY and EXIT_VALUE, are served by
 * overriding the put and get paths rather than being stored as ordinary properties. The object
 * carries per-instance state: the last looked-up session ID and the exit value.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;
import FESI.Util.IAppendable;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.SecurityProvider;
import com.norlabex.common.bpd.base.SecurityProviderArgument;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.comms.IMessengerInterface;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.MessengerInterfaceException;
import com.norlabex.common.comms.ProcessEngineValueException;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.UUIDUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventHandler;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.systemProperties.SystemProperties;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The GTSystem object exists for all BPDs and is used to access some basic functions of the Ships subsystem,
 * such as the setting of the Data Zone.
 * 
 */

class GtSystemObject extends ObjectPrototype implements IDataGraphCallable {

    private static final long serialVersionUID = -9174420205174840097L;

    // the last looked-up sessionID
    private String sessionID = null;

    // EXIT_VALUE support
    private ESString exit_value;
    /**
     * Each special property name is kept with its precomputed String hash so that lookups compare
     * a cheap int first and only call equals when the hashes agree; this only works if callers
     * pass propertyName.hashCode() as the hash argument.
     */
    private static final String TODAYstring = "TODAY".intern();
    private static final int TODAYhash = TODAYstring.hashCode();
    private static final String EXIT_VALUEstring = "EXIT_VALUE".intern();
    private static final int EXIT_VALUEhash = EXIT_VALUEstring.hashCode();

    /**
     * The prefix length is cached so prependPrefixForLog can size its StringBuilder exactly
     * without measuring the constant on every log call.
     */
    private static final String LOG_PREFIX = "Application: ".intern();
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    /**
     * Every built-in method call by name goes to doIndirectCall with the same evaluator, function
     * object, name and arguments; the flag parameter is dropped and not passed on.
     */
    @Override
    public ESValue callBuiltInMethod(final Evaluator evaluator, final ESObject functionObject, final String name, final int flag, final ESValue[] args) throws EcmaScriptException, NoSuchMethodException {
        return doIndirectCall(evaluator, functionObject, name, args);
    }

    /**
     * The identifiable name is the script class name, so every instance reports "GTSystem".
     */
    @Override
    public String getIdentifiableName() {
        return getESClassName();
    }

    /**
     * TODAY cannot be assigned and raises a script error instead. EXIT_VALUE is kept in the
     * exit_value field rather than in the property table. Any other name goes to the normal
     * ObjectPrototype storage.
     */
    @Override
    public void putProperty(final String propertyName, final ESValue propertyValue, final int hashIn) throws EcmaScriptException {

        if (hashIn == TODAYhash && propertyName.equals(TODAYstring)) {
            throw new EcmaScriptException("TODAY is a read only property");
        } else if (hashIn == EXIT_VALUEhash && propertyName.equals(EXIT_VALUEstring)) {
            // An exit value is always stored as an ESString. A non-string value is replaced by a
            // new ESString built from its toString text, so later reads never see the original
            // type.
            if (propertyValue instanceof ESString) {
                exit_value = (ESString) propertyValue;
            } else {
                // Make all exit values into a String
                exit_value = new ESString(propertyValue.toString());
            }
        } else {
            // Only names that are not one of the two special names reach the inherited property
            // table.
            super.putProperty(propertyName, propertyValue, hashIn);
        }
    }

    /**
     * Returns null for ordinary names, which tells both getPropertyInScope and
     * getPropertyIfAvailable to fall back to the inherited lookup. TODAY is computed fresh on each
     * read.
     */
    private ESValue getSpecialProperty(final String propertyName, final int hash) {
        if (hash == TODAYhash && propertyName.equals(TODAYstring)) {
            return getToday();
        } else if (hash == EXIT_VALUEhash && propertyName.equals(EXIT_VALUEstring)) {
            // EXIT_VALUE defaults to the string "0" on its first read when no script has assigned
            // it. The default is then cached in the field, so later reads return the same object.
            if (exit_value == null) {
                exit_value = new ESString("0");
            }
            return exit_value;
        } else {
            return null;
        }
    }

    /**
     * Special names win over any inherited or scoped property of the same name, because they are
     * checked before super is consulted.
     */
    @Override
    public ESValue getPropertyInScope(final String propertyName, final ScopeChain previousScope, final int hash) throws EcmaScriptException {
        ESValue retval = getSpecialProperty(propertyName, hash);
        if (retval == null) {
            retval = super.getPropertyInScope(propertyName, previousScope, hash);
        }
        return retval;
    }

    /**
     * A new Date is taken at call time, so TODAY and getCurrentDate give the moment of each read,
     * not a value fixed at startup. The script Date object is built through the evaluator's
     * newDate.
     */
    protected ESValue getToday() {
        final Date just_now = new Date();
        return ((GtEvaluator) getEvaluator()).newDate(just_now);
    }

    /**
     * Requires exactly one argument, and it must be a string value; otherwise a script error is
     * raised. Placeholder expansion itself is done by the evaluator.
     */
    public String expandPlaceholders(final ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else if (!arguments[0].isStringValue()) {
            throw new EcmaScriptException("argument is not of type String");
        } else {
            final GtEvaluator evaluator = (GtEvaluator) getEvaluator();
            return evaluator.expandPlaceholders(arguments[0].toString());
        }
    }

    /**
     * Takes one string argument as the parameter name, under the same argument checks as
     * expandPlaceholders.
     */
    public String getClientRuntimeParam(final ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else if (!arguments[0].isStringValue()) {
            throw new EcmaScriptException("argument is not of type String");
        } else {
            final GtEvaluator evaluator = (GtEvaluator) getEvaluator();
            final String paramName = arguments[0].toString();
            final IClient client = evaluator.getClientInterface();
            // A connected client is asked first. When the evaluator has no client interface, the
            // kernel session answers instead, so the function still works without a client.
            if (client != null) {
                return client.getClientRuntimeParam(paramName);
            } else {
                return evaluator.getKernelSession().getClientRuntimeParam(paramName);
            }
        }
    }

    /**
     * Looks up a named argument of the deployment's security provider. When the argument count or
     * type is wrong a script error is raised. When there is no provider, or no argument matches,
     * the result is an empty string rather than null.
     */
    public String getSecurityProviderConfig(final ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else {
            if (!arguments[0].isStringValue()) {
                throw new EcmaScriptException("argument is not of type String");
            }
            final SecurityProvider securityProvider = KernelProperties.getDeploymentDescriptor().getSecurityProvider();
            if (securityProvider != null) {
                final String name = arguments[0].toString();
                // The names "username" and "password" are never looked up, so asking for either
                // one always gives an empty string, even if the provider defines an argument with
                // that name.
                if (!name.equals("username") && !name.equals("password")) {
                    // Arguments are scanned in index order and the first one whose name matches
                    // exactly is returned. A later duplicate name is never reached.
                    for (int i = 0; i < securityProvider.getNumberSecurityArguments(); i++) {
                        final SecurityProviderArgument argument = securityProvider.getSecurityArgument(i);
                        if (name.equals(argument.getName())) {
                            return argument.getValue();
                        }
                    }
                }
            }
        }
        // Reached for a missing provider, an excluded name or no match. The script sees "" rather
        // than null in all three cases.
        return "";
    }

    /**
     * Any ESValue is turned into text with toString and placed after the fixed prefix. For example
     * "disk full" becomes "Application: disk full", in a builder sized 13 + 9 = 22 characters.
     */
    private String prependPrefixForLog(ESValue argument) {
        String value = argument.toString();
        StringBuilder sb = new StringBuilder(LOG_PREFIX_LENGTH + value.length());
        sb.append(LOG_PREFIX);
        sb.append(value);
        return sb.toString();
    }

    /**
     * @param arguments
     * @throws EcmaScriptException
     */
    public void logFatal(final ESValue[] arguments) throws EcmaScriptException {
        // All six log functions share this shape: exactly one argument of any type, else a script
        // error. The argument is prefixed and written at the level the method name gives.
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else {
            ShipsLog.out.asFatal(prependPrefixForLog(arguments[0]));
        }
    }

    /**
     * @param arguments
     * @throws EcmaScriptException
     */
    public void logError(final ESValue[] arguments) throws EcmaScriptException {
        // Same checks and prefixing as logFatal, but written at error level.
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else {
            ShipsLog.out.asError(prependPrefixForLog(arguments[0]));
        }
    }

    /**
     * @param arguments
     * @throws EcmaScriptException
     */
    public void logWarning(final ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else {
            // Same checks and prefixing as logFatal, but written at warning level.
            ShipsLog.out.asWarning(prependPrefixForLog(arguments[0]));
        }
    }

    /**
     * @param arguments
     * @throws EcmaScriptException
     */
    public void logInfo(final ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else {
            // Same checks and prefixing as logFatal, but written at info level.
            ShipsLog.out.asInfo(prependPrefixForLog(arguments[0]));
        }
    }

    /**
     * @param arguments
     * @throws EcmaScriptException
     */
    public void logTrace(final ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else {
            // Same checks and prefixing as logFatal, but written at trace level.
            ShipsLog.out.asTrace(prependPrefixForLog(arguments[0]));
        }
    }

    /**
     * @param arguments
     * @throws EcmaScriptException
     */
    public void logDebug(final ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("Wrong number of arguments.");
        } else {
            // Same checks and prefixing as logFatal, but written at debug level.
            ShipsLog.out.asDebug(prependPrefixForLog(arguments[0]));
        }
    }
    
    /**
     * Return the session log path as an ESString.
     * 
     * @return the session log path as an ESString. 
     */
    public ESString getSessionLogPath()
    {
        // Wraps the logger's session log path in a new ESString on each call.
        return new ESString(ShipsLog.getSessionLogPath());
    }

    /**
     * @return the calling process, or ESNull.theNull if there is none
     */
    ESValue callingProcess() {
        // Gets the process that called the current one from the evaluator client. A missing caller
        // becomes the script null value. A present caller is returned as is, which requires the
        // process object to also be an ESValue.
        IGtEvaluatorClient session = getGtEvaluatorClient();
        IEcmascriptProcess retval = session.getCallingEcmaProcess();
        if (retval == null) {
            return (ESValue) ESNull.theNull;
        } else {
            return (ESValue) retval;
        }
    }

    /**
     * Only delegates to the evaluator client; the cache itself is held there.
     */
    public void clearEventCache() {
        IGtEvaluatorClient session = this.getGtEvaluatorClient();
        session.clearEventCache();
    }

    public void removeEntityInterfaceFromCaches(String entityInterfacePath) throws EcmaScriptException {
        // Resolves the qualified path to a type definition. When the path is not found nothing is
        // removed and no error is raised. When it is found, the evaluator drops the session-type
        // entry at that type's constructor index.
        TypeDefinition typeDefinition = Locator.getInstance().findQualifiedTypeDefinition(entityInterfacePath);
        if (typeDefinition != null) {
            GtEvaluator evaluator = (GtEvaluator) getEvaluator();
            evaluator.removeEntryFromSessionTypes(typeDefinition.getConstructorIndex());
        }
    }

    /**
     * Same special-first order as getPropertyInScope, for lookups that carry no scope chain.
     */
    @Override
    public ESValue getPropertyIfAvailable(final String propertyName, final int hash) throws EcmaScriptException {
        ESValue retval = getSpecialProperty(propertyName, hash);
        if (retval == null) {
            retval = super.getPropertyIfAvailable(propertyName, hash);
        }
        return retval;
    }

    /**
     * Reports the two pseudo-properties so that code enumerating special names sees them, even
     * though neither is held in the property table.
     */
    @Override
    public String[] getSpecialPropertyNames() {
        final String[] ns = { TODAYstring, EXIT_VALUEstring };
        return ns;
    }

    /**
     * Private so that instances come only from makeSystemObject. Each block below builds a wrapper
     * subclass and registers it under its script name as a hidden property. The wrappers are inner
     * classes, so they can call this object's methods, such as getToday or logFatal.
     */
    @SuppressWarnings("synthetic-access")
    private GtSystemObject(final ESObject prototype, final GtEvaluator evaluator, final FESI.Data.FunctionPrototype functionPrototype) throws EcmaScriptException {
        // The prototype and evaluator must be set by super first, because the registrations below
        // and the getEvaluator() calls inside the functions rely on them.
        super(prototype, evaluator);

        // make a new getOid function:
        putFunction(new BuiltinSystemFunctionNumber("getOid", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public double applySystemFunction() {
                // The kernel session's OID is returned to the script as a number through the
                // double-returning wrapper.
                final GtEvaluator eval = (GtEvaluator) getEvaluator();
                return eval.getKernelSession().getOid();
            }
        });

        // make a new getCurrentDate function:
        putHiddenProperty("getCurrentDate", new BuiltinSystemFunctionObject("getCurrentDate", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public ESValue applySystemFunction(final ESValue[] args) {
                // Gives the same fresh Date as the TODAY property. It is registered with
                // putHiddenProperty directly under a literal name, which has the same effect as
                // putFunction.
                return getToday();
            }
        });

        // make a new getGtUsername function:
        putFunction(new BuiltinSystemFunctionString("getGtUsername", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction() {
                // Reads the user name from the kernel session at call time. A null name reaches
                // the script as null through the string wrapper.
                final IGtEvaluatorClient session = ((GtEvaluator) getEvaluator()).getKernelSession();
                return session.getUsername();
            }
        });

        // make a new getGtPassword function:
        putFunction(new BuiltinSystemFunctionString("getGtPassword", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction() {
                // Reads the password from the kernel session at call time. A null value reaches
                // the script as null through the string wrapper.
                final IGtEvaluatorClient session = ((GtEvaluator) getEvaluator()).getKernelSession();
                return session.getPassword();
            }
        });

        // make a new getSecurityProviderConfig function:
        putFunction(new BuiltinSystemFunctionStrings("getSecurityProviderConfig", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // Delegates so that the argument checks and the username/password exclusion in
                // getSecurityProviderConfig apply to script calls too.
                return getSecurityProviderConfig(arguments);
            }
        });
        // make a new getReleaseID function:
        putFunction(new BuiltinSystemFunctionObject("getReleaseID", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            ESValue applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // Arguments are ignored. The release ID comes from the current business process
                // and is returned as a script number.
                final int releaseId = BusinessProcess.getBusinessProcess().getReleaseId();
                return ESNumber.valueOf(releaseId);
            }
        });
        // make a new getCurrentDayName function:
        putFunction(new BuiltinSystemFunctionString("getCurrentDayName", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction() {
                // Uses a GregorianCalendar with the JVM's default time zone and locale, so the day
                // name follows the server clock, not the user's time zone.
                final GregorianCalendar cal = new GregorianCalendar();
                final int d = cal.get(Calendar.DAY_OF_WEEK);
                String retval;
                switch (d) {
                case Calendar.SUNDAY:
                    retval = "Sunday";
                    break;
                case Calendar.MONDAY:
                    retval = "Monday";
                    break;
                case Calendar.TUESDAY:
                    retval = "Tuesday";
                    break;
                case Calendar.WEDNESDAY:
                    retval = "Wednesday";
                    break;

                case Calendar.THURSDAY:
                    retval = "Thursday";
                    break;
                case Calendar.FRIDAY:
                    retval = "Friday";
                    break;
                case Calendar.SATURDAY:
                    retval = "Saturday";
                    break;
                // Calendar.DAY_OF_WEEK gives only the seven constants above, so this branch falls
                // back to Sunday just for any other value.
                default:
                    retval = "Sunday";
                    break;

                }
                return retval;
            }
        });

        // make a new exit function:
        putFunction(new BuiltinSystemFunctionVoid("exit", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] args) throws EcmaScriptException {
                final GtEvaluator eval = (GtEvaluator) getEvaluator();
                final IGtEvaluatorClient kernelSession = eval.getKernelSession();
                // Forms are retained only when there is exactly one argument and it is the boolean
                // true. Any other argument list, including a truthy non-boolean, skips that step,
                // but the exit is still requested in every case.
                if ((args.length == 1) && (args[0].isBooleanValue()) && (args[0].booleanValue())) {
                    kernelSession.retainFormsOnExit();
                }
                kernelSession.requestExit();
            }
        });

        // make a new suspendSession function:
        putFunction(new BuiltinSystemFunctionVoid("suspendSession", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] args) throws EcmaScriptException {
                final GtEvaluator eval = (GtEvaluator) getEvaluator();
                final IGtEvaluatorClient kernelSession = eval.getKernelSession();
                // The order is fixed: forms are marked for retention and the session is suspended
                // before the exit is requested, so the exit sees both settings.
                kernelSession.retainFormsOnExit();
                kernelSession.suspendSession();
                kernelSession.requestExit();
            }
        });

        // make a new expandPlaceholders function:
        putFunction(new BuiltinSystemFunctionStrings("expandPlaceholders", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                return expandPlaceholders(arguments);
            }
        });

        // make a new pause function:
        putFunction(new BuiltinSystemFunctionVoid("pause", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // Sleeps only when given exactly one numeric argument. Any other call returns at
                // once without waiting.
                if (arguments.length == 1 && arguments[0].isNumberValue()) {
                    try {
                        // The number passes through ECMAScript ToUint32, so fractions are
                        // truncated and negative numbers wrap; for example -1 becomes 4294967295
                        // milliseconds.
                        Thread.sleep(arguments[0].toUInt32());
                    } catch (InterruptedException ie) {
                        // On interruption the thread's interrupt flag is set again and the pause
                        // ends early, so code further up can still see the interrupt.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });

        // make a new waitOnNextEvent function:
        putFunction(new BuiltinSystemFunctionBoolean("waitOnNextEvent", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // Waits only when given exactly one numeric argument, used as a timeout. With no
                // argument or a non-numeric one the function returns false without waiting.
                if (arguments.length == 1 && arguments[0].isNumberValue()) {
                    int timeout = arguments[0].toInt32();
                    // Every negative timeout is turned into -1, while zero and positive values
                    // pass unchanged; for example -500 becomes -1 and 250 stays 250.
                    timeout = ((timeout < 0) ? -1 : timeout);

                    final IEcmascriptInterpreter ecmaInterpreter = (IEcmascriptInterpreter) getEvaluator();
                    final IClient client = ecmaInterpreter.getClientInterface();
                    if (client == null) {
                        throw new EcmaScriptException("GTSystem: There is no Client");
                    }
                    // The handler is run on the calling thread, so the script blocks inside
                    // handleNextEvent until it returns.
                    final WaitEventHandler wah = new WaitEventHandler(client, timeout);
                    wah.run();
                }
                // The result is false in every case, whether or not an event was waited for.
                return false;
            }
        });

        // make a new getInitialParameters() function:
        putFunction(new BuiltinSystemFunctionArray("getInitialParameters", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @SuppressWarnings("synthetic-access")
            @Override
            public ESObject applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                final GtEvaluator evaluator = (GtEvaluator) getEvaluator();
                // Builds a script list of the initial parameter names, in the order getNames gives
                // them. The elements are cast to String, so the names array must hold strings.
                final IProcessEngineValues initialParameters = evaluator.getKernelSession().getInitialParameters();
                final ListDefinitionPrototype parameterNames = (ListDefinitionPrototype) evaluator.newGTList();
                final List extractParameterNames = extractParameterNames(initialParameters);
                for (final Object element : extractParameterNames) {
                    parameterNames.add(new ESString((String) element));
                }
                return parameterNames;
            }

            private List extractParameterNames(final IProcessEngineValues initialParameters) {
                // When the session has no initial parameters the list comes back empty rather than
                // null, so the loop above simply adds nothing.
                return initialParameters == null ? Collections.emptyList() : Arrays.asList(initialParameters.getNames());
            }
        });

        // make a new getInitialParameterValue(String parameterName) function:
        putFunction(new BuiltinSystemFunctionStrings("getInitialParameterValue", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                String value = "";
                // Returns "" when there is not exactly one string argument, when there are no
                // initial parameters, or when no name matches.
                if ((arguments.length == 1) && (arguments[0].isStringValue())) {
                    final GtEvaluator evaluator = (GtEvaluator) getEvaluator();
                    final IProcessEngineValues initialParameters = evaluator.getKernelSession().getInitialParameters();
                    if (initialParameters != null) {
                        final String[] names = initialParameters.getNames();
                        // The loop does not stop at a match. If a name appears more than once, the
                        // value at the last matching index is the one kept.
                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals(arguments[0].toString())) {
                                try {
                                    // Each value is read through a StringField and turned into
                                    // text. A ProcessEngineValueException is ignored, leaving the
                                    // value from an earlier match, or "".
                                    value = initialParameters.getValue(i, new StringField()).toString();
                                } catch (final ProcessEngineValueException e) {
                                    // ignore exception
                                }
                            }
                        }

                    }
                }

                return value;
            }
        });

        // make a new setSecureMode function:
        putFunction(new BuiltinSystemFunctionBoolean("setSecureMode", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // Acts only on exactly one boolean argument; anything else returns false without
                // sending. A missing client raises a script error instead of returning false.
                if (arguments.length == 1 && arguments[0].isBooleanValue()) {
                    final boolean secure = arguments[0].booleanValue();

                    final IEcmascriptInterpreter ecmaInterpreter = (IEcmascriptInterpreter) getEvaluator();
                    final IClient client = ecmaInterpreter.getClientInterface();
                    if (client == null) {
                        throw new EcmaScriptException("GTSystem: There is no Client");
                    }
                    final Command command = new Command();
                    // The flag picks one of two command IDs for a new Command, which is then sent
                    // to the client.
                    if (secure) {
                        command.CommandID = 710;
                    } else {
                        command.CommandID = 711;
                    }
                    client.sendCommand(command);
                    // True means the command was handed to the client. It is not a report that the
                    // mode changed.
                    return true;
                }
                return false;
            }
        });

        // make a new getClientRuntimeParam(String paramName) function:
        putFunction(new BuiltinSystemFunctionStrings("getClientRuntimeParam", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                return getClientRuntimeParam(arguments);
            }
        });

        // make a new logFatal function:
        putFunction(new BuiltinSystemFunctionVoid("logFatal", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                logFatal(arguments);
            }
        });

        // make a new logError function:
        putFunction(new BuiltinSystemFunctionVoid("logError", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                logError(arguments);
            }
        });

        // make a new logWarning function:
        putFunction(new BuiltinSystemFunctionVoid("logWarning", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                logWarning(arguments);
            }
        });

        // make a new logInfo function:
        putFunction(new BuiltinSystemFunctionVoid("logInfo", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                logInfo(arguments);
            }
        });

        // make a new logTrace function:
        putFunction(new BuiltinSystemFunctionVoid("logTrace", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                logTrace(arguments);
            }
        });

        // make a new logDebug function:
        putFunction(new BuiltinSystemFunctionVoid("logDebug", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                logDebug(arguments);
            }
        });
        
        // Return the session log path
        putFunction(new BuiltinSystemFunctionObject("getSessionLogPath", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public ESString applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                return getSessionLogPath();
            }
        });
        
        // make a new callingProcess function:
        putFunction(new BuiltinSystemFunctionObject("callingProcess", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public ESValue applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                return callingProcess();
            }
        });

        // make a new clearEventCache function:
        putFunction(new BuiltinSystemFunctionVoid("clearEventCache", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                clearEventCache();
            }
        });

        // remove entity interface from caches
        putFunction(new BuiltinSystemFunctionVoid("removeEntityInterfaceFromCaches", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // At least one and at most one argument must be present before the argument's text
                // is used as the type path.
                ArgumentConvert.checkNumberOfArguments(arguments, 1, 1);
                removeEntityInterfaceFromCaches(arguments[0].toString());
            }
        });

        // getSessionID
        putFunction(new BuiltinSystemFunctionString("getSessionID", evaluator, functionPrototype) {

            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction() {
                // Reads through the outer object's getSessionID, which also records the ID in the
                // sessionID field.
                return GtSystemObject.this.getSessionID();
            }

        });

        /*
         * Get the unique part of the sessionID
         */
        putFunction(new BuiltinSystemFunctionString("getConstantSessionID", evaluator, functionPrototype) {

            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction() {
                // Returns the shortened ID from getUniqueSessionID, which keeps the part before
                // the first delimiter plus the instance suffix.
                return GtSystemObject.this.getUniqueSessionID();
            }

        });

        /*
         * Trims a string removing leading and trailing whitespace
         */
        putFunction(new BuiltinSystemFunctionObject("trimString", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public ESValue applySystemFunction(final ESValue[] args) {
                // Only a single non-null argument is trimmed. Any other call returns Java null
                // from applySystemFunction, which the object wrapper passes straight back.
                if (args.length == 1 && args[0] != null) {
                    return new ESString(GtSystemObject.trimString(args[0].toString()));
                } else {
                    return null;
                }
            }

        });

        /*
         * Gets the kernel ID
         */
        putFunction(new BuiltinSystemFunctionString("getKernelID", evaluator, functionPrototype) {

            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction() {
                return GtSystemObject.this.getKernelID();
            }

        });

        /*
         * Send a message
         */
        putFunction(new BuiltinSystemFunctionBoolean("sendMessage", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean applySystemFunction(ESValue[] args) {
                boolean result = false;
                // Two arguments mean session ID and message; three mean receiver kernel ID,
                // session ID and message. Any other count sends nothing and returns false.
                if (args.length == 2) {
                    result = GtSystemObject.this.sendMessage(args[0].toString(), args[1].toString());
                } else if (args.length == 3) {
                    result = GtSystemObject.this.sendMessage(args[0].toString(), args[1].toString(), args[2].toString());
                }
                return result;
            }

        });
        
        /*
         * Updates the Client
         */
        putFunction(new BuiltinSystemFunctionVoid("updateClient", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public void applySystemFunction(ESValue[] args) throws EcmaScriptException {
                // Raises a script error if no client is connected, and otherwise asks it to update
                // at once.
                GtSystemObject.this.updateClient();
            }

        });  

        /*
         * Gets the WebSession ID
         */
        putFunction(new BuiltinSystemFunctionString("getWebSessionID", evaluator, functionPrototype) {

            private static final long serialVersionUID = 1L;

            @Override
            public String applySystemFunction() {
                return GtSystemObject.this.getWebSessionID();
            }

        });
        
        putFunction(new BuiltinSystemFunctionObject("isBatch", evaluator, functionPrototype) {
            private static final long serialVersionUID = 1L;

            @Override
            public ESValue applySystemFunction(ESValue[] args) {
                // The kernel session's batch flag is returned as a script boolean.
                return ESBoolean.makeBoolean(((GtEvaluator)getEvaluator()).getKernelSession().isBatch());
            }

        });
        
        putFunction(new BuiltinSystemFunctionObject("replaceAll",evaluator,functionPrototype) {
            private static final long serialVersionUID = 1L;

            // Applies Java String.replaceAll with a regex. The optional fourth argument chooses
            // whether the replacement text is taken literally. Argument count and types are
            // checked before any replacement is attempted.
            public ESValue applySystemFunction(final ESValue[] args) throws EcmaScriptException {
                ESString returnValue = null;
                ESBoolean literalStringReplacement = null;
                // This check runs first so that the indexes args[0] to args[2] below are always
                // present.
                checkCorrectNumberOfArgumentsAndForNull(args);
                ESString originalString = getMandatoryStringArgument(args[0]);
                ESString regex = getMandatoryStringArgument(args[1]);
                ESString replacmentString = getMandatoryStringArgument(args[2]);           
                if (args.length == 3) {
                    returnValue = new ESString(originalString.toString().replaceAll(regex.toString(), replacmentString.toString()));
                } else if (args.length == 4) {
                    // Only an actual script boolean true turns literal mode on. Any other fourth
                    // value counts as false.
                    literalStringReplacement = getOptionalBooleanArgument(args[3]);
                    if (literalStringReplacement.booleanValue()) {
                        // quoteReplacement makes $ and backslash plain text. With pattern "(a)"
                        // and replacement "[$1]", "ab" gives "[a]b" normally but "[$1]b" in
                        // literal mode.
                        returnValue = new ESString(originalString.toString().replaceAll(regex.toString(),
                                Matcher.quoteReplacement(replacmentString.toString())));
                    } else {
                        returnValue = new ESString(originalString.toString().replaceAll(regex.toString(), replacmentString.toString()));
                    }
                }
                return returnValue;
            }

            // A non-boolean value is not an error here; it maps to false.
            private ESBoolean getOptionalBooleanArgument(ESValue esValue) {
                if (!(esValue instanceof ESBoolean)) {
                    return ESBoolean.makeBoolean(false);
                } else {
                    return (ESBoolean) esValue;
                }
            }

            // The type check is on the ESString class, so a number such as 5 is rejected rather
            // than converted, and the error text shows the offending value.
            private ESString getMandatoryStringArgument(ESValue esValue) throws EcmaScriptException {
                if (!(esValue instanceof ESString)) {
                    throw new EcmaScriptException("Function replaceAll arg[" + esValue + "] is not String");
                }
                return (ESString) esValue;
            }

            // Also rejects a null array, so the indexing that follows cannot run on a missing
            // argument list.
            private void checkCorrectNumberOfArgumentsAndForNull(ESValue[] args) throws EcmaScriptException {
                if ((args != null) && ((args.length == 3) || (args.length == 4))) {
                    return;
                } else {
                    throw new EcmaScriptException("replaceAll expects 3 or 4 arguments.");
                }
            }
        });
        
        // The named-value, data-zone, system-property and URL functions below are named inner
        // classes, and each one supplies its own script name to the base constructor.
        putFunction(new SetNamedValueStringFunction(evaluator, functionPrototype));
        
        putFunction(new GetNamedValueStringFunction(evaluator, functionPrototype));
        
        putFunction(new SetDataZoneFunction(evaluator, functionPrototype));
        
        putFunction(new GetDataZoneFunction(evaluator, functionPrototype));
        
        putFunction(new SetSystemPropertyFunction(evaluator, functionPrototype));
        
        putFunction(new GetSystemPropertyFunction(evaluator, functionPrototype));
        
        putFunction(new GetUrlForStateFunction(evaluator, functionPrototype));

        putFunction(new BuiltinSystemFunctionBoolean("isRecovering", evaluator, functionPrototype) {
            
            private static final long serialVersionUID = 2973193584147721869L;

            @Override
            boolean applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // Reads the recovery flag from the evaluator client at call time.
                final IGtEvaluatorClient session = getGtEvaluatorClient();
                return session.isRecovering();
            }
            
        });

        putFunction(new BuiltinSystemFunctionBoolean("isSearchResultsDebugOn", evaluator, functionPrototype) {
            private static final long serialVersionUID = 2973193534167721869L;

            @Override
            boolean applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                final GtEvaluator evaluator = (GtEvaluator)getEvaluator();
                // The session is cast to IKernelSession, so the evaluator's kernel session must
                // implement it for this function to work.
                final IKernelSession session = (IKernelSession)evaluator.getKernelSession();
                return session.isSearchResultsDebugOn();
            }

        });

        putFunction(new BuiltinSystemFunctionObject("getSessionData", evaluator, functionPrototype) {

            private static final long serialVersionUID = 1930070433622993125L;

            @Override
            ESValue applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
                // Returns the client's distributable session data directly as the script value,
                // without copying or converting it here.
                return getGtEvaluatorClient().getDistributableSessionData();
            }
        });

        // The UUID, time-zone and locale functions are registered last. Each gets its script name,
        // such as "createUuid" or "getTimezoneOffset", from its own constructor.
        putFunction(new CreateUUIDFunction(evaluator, functionPrototype));
        
        putFunction(new GetTimeZoneOffsetFunction(evaluator, functionPrototype));
        
        putFunction(new SetTimeZoneOffsetFunction(evaluator, functionPrototype));
        
        putFunction(new GetTimeZoneStringFunction(evaluator, functionPrototype));
        
        putFunction(new SetLocaleFunction(evaluator, functionPrototype));
        
        putFunction(new GetLocaleFunction(evaluator, functionPrototype));
        
    }   

    /**
     * The pattern to search for the delimiters in the sessionID, used to
     * extract the leading part of the ID.
     */
    private static Pattern sessionIdDelimiterPattern = createSessionIdDelimiterPattern();

    /**
     * Returns the part of the sessionID before the first delimiter, followed
     * by the instance ID (the part from the last underscore on).
     */
    protected String getUniqueSessionID() {
        // Example with the default delimiters: for "abc.node1_7" the instance part is "_7" and the
        // first delimiter is '.' at index 3, so the result is "abc_7".
        String sessionID = getSessionID();

        int startOfInstanceID = sessionID.lastIndexOf('_');
        // With no underscore, the instance part is empty and only the leading part is kept.
        String instanceID = startOfInstanceID == -1 ? "" : sessionID.substring(startOfInstanceID);
        Matcher matcher = sessionIdDelimiterPattern.matcher(sessionID);
        // If no delimiter occurs, the whole session ID is returned unchanged, even when it has an
        // instance suffix.
        return matcher.find() ? sessionID.substring(0, matcher.start()) + instanceID : sessionID;
    }

    /**
     * Reads the delimiters once, when the class loads, from the Kernel.j2ee.sessionIdDelimiters
     * system property, with ".!:*" as the default. Changes to the property after loading are not
     * seen. The value is put between brackets as is, so it is read as regex character-class
     * syntax.
     */
    private static Pattern createSessionIdDelimiterPattern() {
        String delimiters = System.getProperty("Kernel.j2ee.sessionIdDelimiters", ".!:*");
        StringBuilder regex = new StringBuilder("[");
        regex.append(delimiters);
        regex.append("]");

        return Pattern.compile(regex.toString());
    }

    /**
     * Returns the Session ID for the user
     * 
     * @return
     */
    protected String getSessionID() {

        // Looks the ID up again on every call and overwrites the sessionID field, so the field
        // always holds the most recent lookup.
        final IGtEvaluatorClient session = getGtEvaluatorClient();
        sessionID = session.getSessionID().toString();
        return sessionID;

    }

    /**
     * @return
     */
    protected IGtEvaluatorClient getGtEvaluatorClient() {
        // The evaluator is cast to IEcmascriptInterpreter. The kernel session it returns is the
        // client that most session functions use.
        return ((IEcmascriptInterpreter) getEvaluator()).getKernelSession();
    }

    /**
     * Returns the Kernel ID
     * 
     * @return
     */
    public String getKernelID() {

        // Read from system properties on each call, so an override set with setSystemProperty is
        // picked up at once.
        return SystemProperties.getInstance().getValue("Kernel.naming.kernelname");

    }

    /**
     * Sends a message to another session ( possibly on another kernel )
     * 
     * @param receiverKernelID
     * @param receiverSessionID
     * @param message
     * @return
     */
    boolean sendMessage(final String receiverKernelID, final String receiverSessionID, final String message) {
        // Returns true only when the messenger call completes without exception. Remote or
        // messenger failures are logged at error level and reported as false, not thrown to the
        // script.
        boolean result = false;
        try {

            // The evaluator client must be a KernelSession here, because only that type supplies
            // the messenger interface.
            final KernelSession kernelSession = (KernelSession) getGtEvaluatorClient();
            final IMessengerInterface messengerInterface = kernelSession.getMessengerInterface();
            // The sending kernel's ID is added as the first argument, so scripts give only the
            // receiver's kernel and session.
            messengerInterface.sendMessage(getKernelID(), receiverKernelID, receiverSessionID, message);
            result = true;
        } catch (final RemoteException re) {
            ShipsLog.out.asError(re);
        } catch (final MessengerInterfaceException mie) {
            ShipsLog.out.asError(mie);
        }
        return result;
    }

    /**
     * Sends a message to another session ( possibly on another kernel )
     * 
     * @param sessionID
     * @param message
     * @return
     */
    boolean sendMessage(final String sessionID, final String message) {
        // The same logging and boolean result as the three-argument form, but no receiver kernel
        // ID is passed on.
        boolean result = false;
        try {

            final KernelSession kernelSession = (KernelSession) getGtEvaluatorClient();
            final IMessengerInterface messengerInterface = kernelSession.getMessengerInterface();
            messengerInterface.sendMessage(getKernelID(), sessionID, message);
            result = true;
        } catch (final RemoteException re) {
            ShipsLog.out.asError(re);
        } catch (final MessengerInterfaceException mie) {
            ShipsLog.out.asError(mie);
        }
        return result;
    }
    
    /**
     * Updates the Client
     * 
     */
    protected void updateClient() throws EcmaScriptException {
        // Unlike waitOnNextEvent, this uses GtEvaluator's own client accessor, but it gives the
        // same script error when there is no client.
        IClient client = ((GtEvaluator)getEvaluator()).getClientInterface();
        if (client == null) {
            throw new EcmaScriptException("GTSystem: There is no Client");
        }
        client.updateImmediately();
    }

    /**
     * Static so that it can extend the static object wrapper without needing an outer instance.
     * The UUID value from UUIDUtil is returned as the script result directly.
     */
    protected final static class CreateUUIDFunction extends BuiltinSystemFunctionObject {
        private static final long serialVersionUID = 1930070433622993125L;

        private CreateUUIDFunction(final Evaluator evaluator, final FunctionPrototype fp) {
            super("createUuid", evaluator, fp);
        }

        @Override
        ESValue applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
            return UUIDUtil.createUUID();
        }
    }

    /**
     * Static, built on the static integer wrapper. It returns the kernel session's stored offset
     * as a script number and takes no arguments.
     */
    protected static class GetTimeZoneOffsetFunction extends BuiltinSystemFunctionInteger {
        private static final long serialVersionUID = 1L;

        public GetTimeZoneOffsetFunction(Evaluator evaluator, FunctionPrototype fp) {
            super("getTimezoneOffset", evaluator, fp);
        }

        @Override
        public int applySystemFunction() {
            final GtEvaluator eval = (GtEvaluator) getEvaluator();
            return eval.getKernelSession().getTimeZoneOffset();
        }
    }

    /**
     * Non-static, because the string wrapper it extends is an inner class. The session's time-zone
     * string reaches the script as null when the session returns null.
     */
    protected class GetTimeZoneStringFunction extends BuiltinSystemFunctionString {
        private static final long serialVersionUID = 1L;

        public GetTimeZoneStringFunction(Evaluator evaluator, FunctionPrototype fp) {
            super("getTimezoneString", evaluator, fp);
        }

        @Override
        public String applySystemFunction() {
            final GtEvaluator eval = (GtEvaluator) getEvaluator();
            return eval.getKernelSession().getTimeZoneString();
        }
    }

    protected static class SetTimeZoneOffsetFunction extends BuiltinSystemFunctionVoid {
        private static final long serialVersionUID = 1L;

        public SetTimeZoneOffsetFunction(Evaluator evaluator, FunctionPrototype fp) {
            super("setTimezoneOffset", evaluator, fp);
        }

        @Override
        public void applySystemFunction(ESValue[] arguments) throws EcmaScriptException {
            GtEvaluator eval = (GtEvaluator) getEvaluator();
            // No argument resets the offset to 0. A string argument is treated as a time-zone
            // name. Any other value is converted with ToInt32, so 5.7 becomes 5.
            if (arguments.length == 0) {
                eval.getKernelSession().setTimeZoneOffset(0);
            } else {
                ESValue argument = arguments[0];
                if (argument.isStringValue()) {
                    eval.getKernelSession().setTimeZone(argument.toString());
                } else {
                    eval.getKernelSession().setTimeZoneOffset(argument.toInt32());
                }
            }
        }
    }

    /**
     * Utility helper class to handle the special case of waitOnNextEvent().
     * 
     */
    static class WaitEventHandler implements IEventHandler, Runnable {
        /**
         * Holds the client and timeout that run() needs. The timeout arrives already normalised to
         * -1 for any negative script value.
         */
        IClient client;
        private final long m_timeout;

        WaitEventHandler(final IClient client, final long timeout) {
            this.client = client;
            m_timeout = timeout;
        }

        /**
         * Each event is returned unchanged; the handler only lets the wait finish and does not
         * process anything.
         */
        @Override
        public IEvent handleEvent(final IEvent event) {
            return event;
        }

        /**
         * Always reports false to the client's event loop.
         */
        @Override
        public boolean continueCheck() {
            return false;
        }

        /**
         * A single handleNextEvent call, made on whichever thread calls run.
         */
        @Override
        public void run() {
            client.handleNextEvent(this, m_timeout);
        }

    };

    /**
     * Registers the function as a hidden property under its own function name, which is the name
     * scripts call it by.
     */
    private void putFunction(final BuiltinFunctionObject fo) throws EcmaScriptException {
        putHiddenProperty(fo.getFunctionName(), fo);
    }

    /***************************************************************************
     * FESI Extension: Builtin class: specific classes for builtin functions: <b>Extension to FESI: CLASS BuiltinFunction</b>
     * <p>
     * A builtin function object defines the functionality to be associated with a javascript function.
     * <p>
     */

    private abstract class BuiltinSystemFunctionString extends BuiltinFunctionObject {
        private static final long serialVersionUID = -7500030631328942363L;

        /***************************************************************************
         * Constructor
         * @param evaluator
         ************************************************************************** 
         */
        BuiltinSystemFunctionString(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            // Every wrapper passes 0 as the declared length to BuiltinFunctionObject, whatever
            // number of arguments it actually accepts.
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract String applySystemFunction();

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // The receiver object and all arguments are ignored. A null Java string becomes the
            // script null value, not an empty string.
            final String applySystemFunction = applySystemFunction();
            ESValue retval;
            if (applySystemFunction == null) {
                retval = ESNull.theNull;
            } else {
                retval = new ESString(applySystemFunction);
            }
            return retval;
        }

    }

    private abstract class BuiltinSystemFunctionStrings extends BuiltinFunctionObject {
        private static final long serialVersionUID = -7517747745982818034L;

        /***************************************************************************
         * Constructor
         * @param evaluator
         ************************************************************************** 
         */
        BuiltinSystemFunctionStrings(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract String applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // Passes the arguments through. As in the no-argument string wrapper, a null result
            // becomes the script null value.
            final String value = applySystemFunction(arguments);
            return value == null ? ESNull.theNull : new ESString(value);
        }

    }

    private abstract class BuiltinSystemFunctionArray extends BuiltinFunctionObject {
        private static final long serialVersionUID = -7517747745982818034L;

        /***************************************************************************
         * Constructor
         * @param evaluator
         ************************************************************************** 
         */
        BuiltinSystemFunctionArray(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract ESObject applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // The ESObject returned by the subclass is passed to the script as is, with no
            // wrapping.
            return applySystemFunction(arguments);
        }

    }

    /**
     * Adapts a no-argument function that returns a double into a script number. Being an inner
     * class, it can only be built inside this object.
     */
    private abstract class BuiltinSystemFunctionNumber extends BuiltinFunctionObject {

        private static final long serialVersionUID = 7435681128992359545L;

        BuiltinSystemFunctionNumber(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract double applySystemFunction();

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // The arguments are ignored, and the double is boxed with ESNumber.valueOf.
            return ESNumber.valueOf(applySystemFunction());
        }

    }

    /**
     * Static, unlike the number wrapper, so static nested functions such as
     * GetTimeZoneOffsetFunction can extend it.
     */
    private static abstract class BuiltinSystemFunctionInteger extends BuiltinFunctionObject {

        private static final long serialVersionUID = 7435681128992359545L;

        BuiltinSystemFunctionInteger(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract int applySystemFunction();

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // The int is widened and turned into a script number, and the arguments are ignored.
            return ESNumber.valueOf(applySystemFunction());
        }

    }

    /**
     * Static so that static nested functions such as SetTimeZoneOffsetFunction can extend it.
     * Inner subclasses can extend it as well.
     */
    private static abstract class BuiltinSystemFunctionVoid extends BuiltinFunctionObject {
        private static final long serialVersionUID = -543713688203473932L;

        /***************************************************************************
         * Constructor
         * @param evaluator
         ************************************************************************** 
         */
        BuiltinSystemFunctionVoid(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract void applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // The subclass's work is done first, and then undefined is returned in every case, so
            // a void function never yields a value to the script.
            applySystemFunction(arguments);
            return ESUndefined.theUndefined;
        }

    }

    /**
     * Adapts a boolean result into the shared script boolean objects made by
     * ESBoolean.makeBoolean.
     */
    private abstract class BuiltinSystemFunctionBoolean extends BuiltinFunctionObject {
        private static final long serialVersionUID = -184363003089763123L;

        /***************************************************************************
         * Constructor
         * @param evaluator
         ************************************************************************** 
         */
        @SuppressWarnings("synthetic-access")
        BuiltinSystemFunctionBoolean(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract boolean applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // The arguments are passed on, and the primitive result is mapped to the script
            // boolean.
            return ESBoolean.makeBoolean(applySystemFunction(arguments));
        }

    }

    /**
     * Static passthrough wrapper. Whatever ESValue the subclass returns, including Java null,
     * reaches the caller unchanged.
     */
    private static abstract class BuiltinSystemFunctionObject extends BuiltinFunctionObject {
        private static final long serialVersionUID = -7864847902943918036L;

        /***************************************************************************
         * Constructor
         * @param evaluator
         ************************************************************************** 
         */
        BuiltinSystemFunctionObject(final String name, final Evaluator evaluator, final FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        /***************************************************************************
         * Apply method for builtin functions. Must be overridden in subclasses.
         ************************************************************************** 
         */
        abstract ESValue applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

        /***************************************************************************
         * Call a function object.
         * @param thisObject The value "this" represented by this object function.
         * @param arguments The arguments as an array of ESValue to the function call.
         * @return The function value.
         * @exception EcmaScriptException May be thrown by expression evaluation.
         ************************************************************************** 
         */
        @Override
        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
            // No conversion happens here, unlike the string and boolean wrappers.
            return applySystemFunction(arguments);
        }

    } // class BuiltinSystemFunctionObject

    /**
     * The only way to build the object. The three arguments are cast to the concrete FESI and
     * evaluator types, so passing other types throws ClassCastException, which is not caught here.
     */
    public static ESObject makeSystemObject(final Evaluator evaluator, final ESObject prototype, final ESObject functionPrototype) {
        try {
            return new GtSystemObject((ObjectPrototype) prototype, (GtEvaluator) evaluator, (FunctionPrototype) functionPrototype);
        } catch (final EcmaScriptException e) {
            // A script exception raised while registering functions is printed and then rethrown
            // as a ProgrammingError carrying the same message, so callers never see the checked
            // exception.
            e.printStackTrace();
            throw new ProgrammingError(e.getMessage());
        }
    }

    /***************************************************************************
     * Internal static variables for class system
     ************************************************************************** 
     */
    public static final String esClassname = "GTSystem".intern();
    /**
     * Precomputed so that matchesTypename can reject most names with an int comparison.
     */
    public static final int esClassnameHash = esClassname.hashCode();

    /**
     * Overridden method for general classes
     */
    @Override
    public String getESClassName() {
        // Returns the shared interned "GTSystem" constant for every instance.
        return esClassname;
    }

    /**
     * Internal static method for all given classes
     */
    public static boolean matchesTypename(final String name, final int hash) {
        // Matches only when the caller's hash equals the hash of "GTSystem" and the name equals it
        // too; a wrong hash fails even for the right name.
        return (hash == esClassnameHash) && (esClassname.equals(name));
    }

    /**
     * Internal static method for all given classes
     */
    public static String getTypename() {
        return esClassname;
    }

    /**
     * Plain String.trim. A null argument would throw NullPointerException, which the trimString
     * script function avoids by checking for null first.
     */
    public static String trimString(String stringToBeTrimmed) {
        return stringToBeTrimmed.trim();
    }

    /**
     * Registered as "setNamedValue". It needs exactly two arguments, uses the toString text of
     * each, and returns whatever string the session gives back.
     */
    protected class SetNamedValueStringFunction extends BuiltinSystemFunctionStrings {

        private static final long serialVersionUID = 4549047733708976648L;

        public SetNamedValueStringFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("setNamedValue", evaluator, functionPrototype);
        }

        @Override
        public String applySystemFunction(final ESValue[] args) throws EcmaScriptException {
            // Any other argument count is rejected with the actual count in the message.
            if (args.length != 2) {
                throw new EcmaScriptException("Function setNamedValue should be called with 2 string args: name and value. Was called with ["
                        + args.length + "] args");
            } else {
                final String name = args[0].toString();
                final String value = args[1].toString();
                final IGtEvaluatorClient session = ((GtEvaluator) getEvaluator()).getKernelSession();
                return session.setNamedValue(name, value);
            }
        }    

    }

    /**
     * Registered as "getNamedValue". It needs exactly one argument, whose text is the name. A null
     * from the session reaches the script as null.
     */
    protected class GetNamedValueStringFunction extends BuiltinSystemFunctionStrings {
        private static final long serialVersionUID = 5113447063600724061L;

        public GetNamedValueStringFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("getNamedValue", evaluator, functionPrototype);
        }

        @Override
        public String applySystemFunction(final ESValue[] args) throws EcmaScriptException {
            if (args.length != 1) {
                throw new EcmaScriptException("Function getNamedValue should be called with 1 string arg: name. Was called with [" + args.length + "] args");
            } else {
                final String name = args[0].toString();
                final IGtEvaluatorClient session = ((GtEvaluator) getEvaluator()).getKernelSession();
                return session.getNamedValue(name);
            }
        }
    }

    /**
     * Inner class to handle set of the default DataZone or of DataZone on a Process.
     * 
     */
    protected class SetDataZoneFunction extends BuiltinSystemFunctionVoid {

        private static final long serialVersionUID = -1532554603878044375L;

        public SetDataZoneFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("setDataZone", evaluator, functionPrototype);
        }

        @Override
        public void applySystemFunction(final ESValue[] args) throws EcmaScriptException {
            // One argument sets the session-wide default data zone. Two arguments set the zone on
            // a given process. Zero or three or more arguments raise a script error.
            switch (args.length) {
            case 1:
                setDefaultDataZone(args[0]);
                break;
            case 2:
                setDataZoneOnProcess(args[0], args[1]);
                break;
            default:
                throw new EcmaScriptException("Function setDataZone should be called with arguments: <dataZone> [<process>]. Was called with [" + args.length + "] args");
            }
        }

        private void setDataZoneOnProcess(final ESValue dataZoneArg, final ESValue processArg) throws EcmaScriptException {
            // The zone argument may be null, undefined or a data-zone object, and the process must
            // be a ProcessDefinitionPrototype. Both are checked before anything is changed.
            if (!(dataZoneArg instanceof ESNull) && !(dataZoneArg instanceof ESUndefined) && !(dataZoneArg instanceof GTDataZonePrototype)) {
                throw new EcmaScriptException("Function setDataZone first arg is not a DataZone");
            } else if (!(processArg instanceof ProcessDefinitionPrototype)) {
                throw new EcmaScriptException("Function setDataZone second arg is not a Process");
            } else {
                final ProcessDefinitionPrototype process = (ProcessDefinitionPrototype) processArg;
                // Null and undefined both clear the process's data zone by passing Java null.
                if (!(dataZoneArg instanceof ESNull) && !(dataZoneArg instanceof ESUndefined)) {
                    process.setDataZonePrototype((GTDataZonePrototype) dataZoneArg);
                } else {
                    process.setDataZonePrototype(null);
                }
            }
        }

        private void setDefaultDataZone(final ESValue value) {
            final GtEvaluator gtEvaluator = (GtEvaluator) getEvaluator();
            // Any value that is not a data-zone object, such as a string or null, clears the
            // default zone instead of raising an error. The debug log shows which of the two
            // happened.
            if (value instanceof GTDataZonePrototype) {
                final GTDataZonePrototype dataZonePrototype = (GTDataZonePrototype) value;
                ShipsLog.out.asDebug("Setting DataZone " + dataZonePrototype.getIdentifiableName() + " @ " + getLocation(gtEvaluator));
                gtEvaluator.getKernelSession().setDataZonePrototype(dataZonePrototype);
            } else {
                ShipsLog.out.asDebug("Clearing DataZone @ " + getLocation(gtEvaluator));
                gtEvaluator.getKernelSession().setDataZonePrototype(null);
            }
        }
        
        /**
         * Gives "procedureURL.procedureName" for the debug log, or "Unknown" when there is no
         * evaluator or no session.
         */
        private String getLocation(final GtEvaluator gtEvaluator) {
            if (gtEvaluator != null && gtEvaluator.getKernelSession() != null) {
                IGtEvaluatorClient kernelSession = gtEvaluator.getKernelSession();
                return kernelSession.getProcedureURL() + "." + kernelSession.getProcedureName();
            } else {
                return "Unknown";
            }
        }
    }

    /**
     * Inner class to handle get of the default DataZone or of DataZone on a Process.
     * 
     */
    protected class GetDataZoneFunction extends BuiltinSystemFunctionObject {

        private static final long serialVersionUID = 5368593048399947485L;

        public GetDataZoneFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("getDataZone", evaluator, functionPrototype);
        }

        @Override
        public ESValue applySystemFunction(final ESValue[] args) throws EcmaScriptException {
            final ESValue retval;
            // No argument reads the default zone, and one argument reads a process's zone. Any
            // other count raises a script error.
            switch (args.length) {
            case 0:
                retval = getDefaultDataZone();
                break;
            case 1:
                retval = getDataZoneOnProcess(args[0]);
                break;
            default:
                throw new EcmaScriptException("Function getDataZone should be called with arguments: [<process>]. Was called with [" + args.length + "] args");
            }
            return retval;
        }

        /**
         * A session with no default zone gives the script null rather than Java null.
         */
        private ESValue getDefaultDataZone() {
            ESValue dataZonePrototype = ((GtEvaluator) getEvaluator()).getKernelSession().getDataZonePrototype();
            if (dataZonePrototype == null) {
                dataZonePrototype = ESNull.theNull;
            }
            return dataZonePrototype;
        }

        /**
         * This getter requires an EcmascriptProcess, while the setter checks for
         * ProcessDefinitionPrototype. The stored zone is cast to ESValue, and a missing zone
         * becomes the script null value.
         */
        public ESValue getDataZoneOnProcess(final ESValue processArg) throws EcmaScriptException {
            if (!(processArg instanceof EcmascriptProcess)) {
                throw new EcmaScriptException("Function getDataZone first arg is not a Process");
            } else {
                final EcmascriptProcess process = (EcmascriptProcess) processArg;
                ESValue dataZonePrototype = (ESValue) process.getDataZonePrototype();
                if (dataZonePrototype == null) {
                    dataZonePrototype = ESNull.theNull;
                }
                return dataZonePrototype;
            }
        }
    }
    
    protected class GetSystemPropertyFunction extends BuiltinSystemFunctionStrings {
        private static final long serialVersionUID = 4842654362043759750L;

        public GetSystemPropertyFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("getSystemProperty", evaluator, functionPrototype);
        }

        @Override
        public String applySystemFunction(final ESValue[] args) throws EcmaScriptException {
            if (args.length != 1) {
                throw new EcmaScriptException("Wrong number of arguments. 1 required");
            } else {                
                // if it's a list then convert the Map to a String
                String propertyName = args[0].toString();
                // A list property is returned as "key=value" pairs joined by commas, built by
                // mapToString, instead of as a single value.
                if (SystemProperties.getInstance().isListProperty(propertyName)) {
                    return mapToString(SystemProperties.getInstance().getPropertyMap(propertyName));
                }
                String value = SystemProperties.getInstance().getValue(propertyName);
                // When the property store has no value, the JVM system property of the same name
                // is used. If both are missing, null reaches the script as the null value.
                if (null == value) {
                    value = System.getProperty(propertyName);
                }
                return value;
            }
        }
    }

    protected class GetUrlForStateFunction extends BuiltinSystemFunctionStrings {
        private static final long serialVersionUID = 505990994708153634L;

        public GetUrlForStateFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("getUrlForState", evaluator, functionPrototype);
        }

        @Override
        public String applySystemFunction(final ESValue[] args) throws EcmaScriptException {
            if (args.length != 1) {
                throw new EcmaScriptException("Wrong number of arguments. 1 required");
            } else {
                // Builds a hash-bang fragment from the argument's text; for example "home" becomes
                // "#!home".
                return "#!" + args[0].toString();
            }
        }
    }
    
    protected class SetSystemPropertyFunction extends BuiltinSystemFunctionVoid {
        private static final long serialVersionUID = 4842654362043759750L;

        public SetSystemPropertyFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("setSystemProperty", evaluator, functionPrototype);
        }

        @Override
        public void applySystemFunction(final ESValue[] args) throws EcmaScriptException {
            if (args.length != 2) {
                throw new EcmaScriptException("Wrong number of arguments. 2 required");
            } else {
                String propertyName = args[0].toString();
                String propertyValue = args[1].toString();
                // Overrides are refused for list properties. For other names, the value is stored
                // as an override through SystemProperties.
                if (SystemProperties.getInstance().isListProperty(propertyName)) {
                    // list properties cannot be overridden
                    throw new EcmaScriptException("Setting a value on a list property is not supported");
                } 
                // Both the name and the value are stored as the toString text of their arguments,
                // so a number 3 is stored as its string form.
                SystemProperties.setOverrideValue(propertyName, propertyValue);
            }
        }
    } 
    
    /**
     * getLocale Function
     * 
     */
    protected class GetLocaleFunction extends BuiltinSystemFunctionObject {
        private static final long serialVersionUID = -796605773049833734L;

        public GetLocaleFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("getLocale", evaluator, functionPrototype);
        }

        @SuppressWarnings("synthetic-access")
        @Override
        ESValue applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
            // Exactly one argument is required, and it must implement IEcmascriptProcess. The two
            // failures get different messages.
            if (arguments.length != 1) {
                String reason = "Function getLocale should be called with a "
                        + "process as its only argument, but it was called with [" + arguments.length + "] arguments.";
                throw new EcmaScriptException(reason);
            } else if (!(arguments[0] instanceof IEcmascriptProcess)) {
                String reason = "Function getLocale should be called with a "
                        + "process as its only argument.";
                throw new EcmaScriptException(reason);
            }
            String locale = getLocaleOnProcess((IEcmascriptProcess) arguments[0]);
            // A process with no locale gives the script null rather than an empty string.
            if (locale == null) {
                return ESNull.theNull;
            } else {
                return new ESString(locale);
            }
        }

        private String getLocaleOnProcess(final IEcmascriptProcess process) {
            return process.getLocale();
        }
    }

    /**
     * setLocale Function
     * 
     */
    protected class SetLocaleFunction extends BuiltinSystemFunctionVoid {
        private static final long serialVersionUID = -5139269476060259527L;

        public SetLocaleFunction(final Evaluator evaluator, final FunctionPrototype functionPrototype) {
            super("setLocale", evaluator, functionPrototype);
        }

        @SuppressWarnings("synthetic-access")
        @Override
        void applySystemFunction(final ESValue[] arguments) throws EcmaScriptException {
            switch (arguments.length) {
            case 2:
                final ESValue localeArgument = arguments[0];
                final ESValue processArgument = arguments[1];
                // The locale must be a script string or the null value; for example a number is
                // rejected. The process must implement IEcmascriptProcess.
                if ((!(localeArgument instanceof ESString)) && (!localeArgument.equals(ESNull.theNull))) {
                    throw new EcmaScriptException(
                            "Function setLocale should be called with a string as the first argument.");
                } else if (!(processArgument instanceof IEcmascriptProcess)) {
                    throw new EcmaScriptException(
                            "Function setLocale should be called with a process as the second argument.");
                }
                // The locale's Java object form is cast to String and stored on the process.
                setLocaleOnProcess((String) localeArgument.toJavaObject(), (IEcmascriptProcess) processArgument);
                break;
            default:
                throw new EcmaScriptException("Function setLocale should be called with arguments: <locale> <process>. Was called with ["
                        + arguments.length + "] args.");
            }
        }

        private void setLocaleOnProcess(final String localeArgument, final IEcmascriptProcess process) {
            process.setLocale(localeArgument);
        }

    }
    
    /**
     * Returns null for every call and looks up no user-defined method, whatever the target, name
     * or arguments.
     */
    @Override
    public ESValue callUserDefinedMethodWithInheritance(final Evaluator evaluator, final ESObject target, final String userSuppliedName, final int hash, final ESValue[] args) throws EcmaScriptException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void freeze() throws TypeError {
        // Hands off to ExceptionService and does not call the superclass freeze, so this method
        // never freezes the object's properties.
        ExceptionService.throwCannotBeFrozen();
    }

    public String mapToString(Map<String, String> propertyMap) {
        // The buffer's initial sizing arguments come from the entry count, and the entries are
        // written in the map's own iteration order.
        IAppendable out = AppendableFactory.createAppendable(propertyMap.size()*4, 199);
        String separator = "";
        for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
            // The separator is empty before the first entry and a comma after it; for example the
            // entries a=1 and b=2 give "a=1,b=2", and an empty map gives "".
            out.append(separator).append(entry.getKey().toString()).append("=").append(entry.getValue());
            separator = ",";
        }
        return out.toString();

    }
    
    /**
     * Gets the WebSessionID
     * 
     * @return String
     */
    private String getWebSessionID() {
        // Cuts the ID at the last underscore; for example "abc.node1_7" gives "abc.node1". An ID
        // with no underscore is returned whole.
        String sessionID = getSessionID();
        int indexOfUnderscore = sessionID.lastIndexOf("_");
        if (indexOfUnderscore > -1) {
            return sessionID.substring(0, indexOfUnderscore);
        }
        return sessionID;
    }
}
