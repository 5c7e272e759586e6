/*
 * Turns the FESI-based evaluator wrapper into a script evaluator bound to one session. It resolves
 * global names, builds instances of business types, opens and closes JDBC connections, and tracks
 * the call stack for debugging, profiling and coverage. A global name is looked up in the internal
 * object table, then in the global lookup table, then in the events, formats, exceptions,
 * interfaces and default documents packages. Constructors found that way are cached in a
 * per-evaluator session type map, which reset replaces. Stack, debug, coverage and process queries
 * go through the kernel session client, so that client must be set before any method that
 * dereferences it is called.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.AST.ASTStatementList;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.IObjectProfiler;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptLexicalException;
import FESI.Exceptions.EcmaScriptParseException;
import FESI.Exceptions.ProgrammingError;
import FESI.Extensions.IFESILog;
import FESI.Interpreter.EcmaScriptEvaluateVisitor;
import FESI.Interpreter.EvaluationSource;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.IProcedureProfiler;
import FESI.Interpreter.StringEvaluationSource;
import FESI.Parser.EcmaScript;
import FESI.Parser.ParseException;
import FESI.Parser.TokenMgrError;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bizrules.util.IGlobalObjectFinder;
import com.norlabex.common.bpd.base.DatabaseConnection;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.JavaBeanObjectDescriptor;
import com.norlabex.common.bpd.base.JdbcSource;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PackageEntryReference;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UIEvent;
import com.norlabex.common.bpd.base.XMLObjectDefinition;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.kdi.locations.LineLocation;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.util.DateUtil;
import com.norlabex.common.util.ThinEvaluatorWrapper;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.subtypes.RangeSubtypeUtil;
import com.norlabex.databaseMetadata.util.ICacheable;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.GTDatabaseConnection;
import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.jdbc.IConnectionManager;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.kdi.stack.ProcedureStackFrame;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.systemProperties.SystemProperties;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * GT NET KERNEL
 *
 * GtEvaluator  contains some GT specific functionality
 *
 */

public class GtEvaluator extends ThinEvaluatorWrapper
        implements IGlobalObjectFinder,
        IEcmascriptInterpreter, ModificationListener {

    private static final long serialVersionUID = -8621625183369990690L;
    /**
     * Set once in the constructor. Every connection open and close call goes through this manager,
     * and reset closes all of its connections when it is non-null.
     */
    private final IConnectionManager jdbcConnectionManager;
    /**
     * Null when the evaluator is built with the no-argument or boolean constructor. The stack push
     * and pop and the visitor choice check for null. getCallingObject, getLogicalName,
     * checkDebugRequests, evaluateExpression, newInstance and newSessionType dereference it
     * without a check.
     */
    private IGtEvaluatorClient kernelSession;

    /**
     * Created on the first getSoapParser call and reused afterwards, so each evaluator holds at
     * most one parser.
     */
    private ESValue soapParser;

    /**
     * Builds the global lookup table and a JdbcConnectionManager created with a null argument. No
     * kernel session is attached.
     */
    public GtEvaluator() {
        this(true);
    }

    /**
     * The global map is created first, and only when createGlobalMap is true. The setup then runs
     * in this order: install profilers, load the JavaAccess, BasicIO and FileIO extensions,
     * replace Date, and turn on strict mode. When the map is not created, m_globalObjectMap stays
     * null, so lookupGlobal can only serve names from the internal object table.
     */
    private GtEvaluator(boolean createGlobalMap, IConnectionManager jdbcConnectionManager, IGtEvaluatorClient kernelSession) {
        if (createGlobalMap) m_globalObjectMap = populateGlobalLookupTable();
        this.kernelSession = kernelSession;
        this.jdbcConnectionManager = jdbcConnectionManager;
        enableProfiling();
        loadCommonExtensions();
        overrideDates();
        setStrictMode(true);
    }

    /**
     * Uses a fresh JdbcConnectionManager built with a null argument and leaves the kernel session
     * null until setKernelSession is called.
     */
    public GtEvaluator(boolean createGlobalMap) {
        this(createGlobalMap,
                new JdbcConnectionManager(null) /*
												 * normal construction of
												 * GTEvaluator
												 */, null);
    }

    /**
     * Always builds the global lookup table and takes both the connection manager and the session
     * client from the caller.
     */
    public GtEvaluator(IConnectionManager jdbcConnectionManager,
                       IGtEvaluatorClient kernelSession) {
        this(true, jdbcConnectionManager, kernelSession);
    }

    /**
     * We override the builtin Javascript Date constructor with a monitored
     * variant.
     */
    private void overrideDates() {
        // Stores the monitored Date constructor under the name "Date" on the global object, so
        // scripts that construct dates get monitored date objects. If this fails, the stack trace
        // is printed and a ProgrammingError is thrown, so construction of the evaluator fails.
        try {
            getGlobalObject().putHiddenProperty("Date",
                    MonitoredDateObject.makeMonitoredDateObject(this,
                            (FunctionPrototype) getFunctionPrototype()));
        } catch (EcmaScriptException e) {
            e.printStackTrace();
            throw new ProgrammingError(e.getMessage());
        }
    }

    /**
     * Two independent blocks read system properties. Each installs a profiler only when its
     * "enabled" flag is true, no profiler is already installed, and a non-empty class name is
     * configured. The class is loaded by name and built through its no-argument constructor.
     * Class-not-found, instantiation and access failures are logged, and that kind of profiling
     * stays off.
     */
    private void enableProfiling() {
        boolean procedureProfilingEnabled = SystemProperties.getInstance()
                .getValueAsBoolean("profiling.procedure.enabled");
        if (procedureProfilingEnabled) {
            // An existing procedure profiling callback is kept as it is, so the configured class
            // is only loaded the first time.
            if (getProcedureProfilingCallback() == null) {
                String clazz = SystemProperties.getInstance().getValue(
                        "profiling.procedure.class");
                if (clazz == null || clazz.equals("")) {
                    ShipsLog.out
                            .asWarning("Profiling class not set. Procedure profiling is disabled.");
                } else {
                    try {
                        Class profilerClass = Class.forName(clazz);
                        Object obj = profilerClass.newInstance();

                        IProcedureProfiler ipc = (IProcedureProfiler) obj;
                        setProcedureProfilingCallback(ipc);
                    } catch (ClassNotFoundException e) {
                        ShipsLog.out
                                .asError("Profiling class " + clazz
                                        + " not found. Procedure Profiling is disabled.");
                    } catch (InstantiationException e) {
                        ShipsLog.out
                                .asError("Profiling class "
                                        + clazz
                                        + " not loaded - instantiation exception. Procedure Profiling is disabled.");
                    } catch (IllegalAccessException e) {
                        ShipsLog.out
                                .asError("Profiling class "
                                        + clazz
                                        + " not loaded - access exception. Procedure Profiling is disabled.");
                    }
                }
            }
        }
        // The object profiler is held statically on ESObject, so once one evaluator installs it,
        // every later evaluator finds it present and skips loading.
        boolean objectProfilingEnabled = SystemProperties.getInstance()
                .getValueAsBoolean("profiling.object.enabled");
        if (objectProfilingEnabled) {
            if (ESObject.getObjectProfiler() == null) {
                String clazz = SystemProperties.getInstance().getValue(
                        "profiling.object.class");
                if (clazz == null || clazz.equals("")) {
                    ShipsLog.out
                            .asWarning("Profiling class not set. Object profiling is disabled.");
                } else {
                    try {
                        Class profilerClass = Class.forName(clazz);
                        Object obj = profilerClass.newInstance();
                        IObjectProfiler ipc = (IObjectProfiler) obj;
                        ESObject.setObjectProfiler(ipc);
                    } catch (ClassNotFoundException e) {
                        ShipsLog.out.asError("Profiling class " + clazz
                                + " not found. Object Profiling is disabled.");
                    } catch (InstantiationException e) {
                        ShipsLog.out
                                .asError("Profiling class "
                                        + clazz
                                        + " not loaded - instantiation exception. Object Profiling is disabled.");
                    } catch (IllegalAccessException e) {
                        ShipsLog.out
                                .asError("Profiling class "
                                        + clazz
                                        + " not loaded - access exception. Object Profiling is disabled.");
                    }
                }
            }
        }
    }

    public Evaluator getEvaluator() {
        return this;
    }

    /**
     * Builds an arguments object with no parameter names, no values and an empty map, bound to the
     * given this object and procedure name. If FESI throws, the trace is printed and null is
     * returned instead of an object.
     */
    public ESObject createVariableObject(ESObject thisObject, String procedureName) {
        try {
            return ArgsAndThis.makeArguments(this, new String[0], new ESValue[0],
                    thisObject, procedureName, Collections.EMPTY_MAP);
        } catch (EcmaScriptException ese) {
            ese.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the this object of the top kernel stack frame. When the stack is empty, it falls
     * back to the calling process, cast to ESObject.
     */
    public ESObject getCallingObject() {
        IStackFrame frame = kernelSession.peekStackFrame();
        if (null != frame) {
            return frame.getThisObject();
        } else {
            return (ESObject) getCallingEcmaProcess();
        }
    }

    /**
     * Returns the Jdbc connection manager
     */
    public IConnectionManager getJdbcConnectionManager() {
        return jdbcConnectionManager;
    }

    /**
     * Returns Jdbc connection from the Jdbc source marked as default.
     */
    public Connection getJdbcConnection() {
        // Passes the literal name "default" straight to the manager, so the data zone and
        // process-level remapping in getLogicalName is not applied here.
        return jdbcConnectionManager.getJdbcConnection("default");
    }

    public Connection getJdbcConnection(final String logicalName) {
        // Goes through getLogicalName, so the name the script uses may be replaced before the
        // connection is opened.
        return getJdbcConnection(logicalName, false);
    }

    public Connection getJdbcConnection(final String logicalName,
                                        boolean isLogicalNameResolved) {
        // A caller that already holds a name from getJdbcConnectionName passes true here, which
        // avoids mapping the name a second time.
        if (isLogicalNameResolved) {
            return jdbcConnectionManager.getJdbcConnection(logicalName);
        } else {
            final String logicalNameToUse = getLogicalName(logicalName);
            return jdbcConnectionManager.getJdbcConnection(logicalNameToUse);
        }
    }

    /**
     * Returns the mapped connection name without opening a connection. The result can be passed
     * back with isLogicalNameResolved set to true.
     */
    public String getJdbcConnectionName(final String logicalName) {
        return getLogicalName(logicalName);
    }

    /**
     * Resolves a connection name in up to three steps, and later steps win. The proposed name is
     * the start. The data zone, taken from the calling process or else from the session, may map
     * it. A non-empty logical connection on the calling process definition replaces both. For
     * example, "orders" mapped by the data zone to "ordersEU", with the process definition set to
     * "archive", yields "archive". With no process and no data zone, "orders" is returned
     * unchanged.
     */
    private String getLogicalName(final String proposedLogicalName) {
        String logicalName = proposedLogicalName;
        String logicalDatabaseConnection = null;
        String overridenLogicalName = null;
        final IEcmascriptProcess pdp = kernelSession.getCallingEcmaProcess();
        GTDataZonePrototype dataZonePrototype = null;
        if (pdp != null) {
            // Assumes the process's data zone prototype is a GTDataZonePrototype, and falls back
            // to the session's data zone when the process has none.
            dataZonePrototype = (GTDataZonePrototype) pdp.getDataZonePrototype();
        }
        if (dataZonePrototype == null) {
            dataZonePrototype = kernelSession.getDataZonePrototype();
        }
        if (dataZonePrototype != null) {
            try {
                // A failing data zone lookup is only logged as a warning. The override stays null,
                // so the proposed name is used unless the process-level setting applies.
                overridenLogicalName = dataZonePrototype.getLogicalName(logicalName);
            } catch (EcmaScriptException e) {
                ShipsLog.out.asWarning(e);
            }
        }
        if (pdp != null) {
            // use the process level call override if it is set
            logicalDatabaseConnection = pdp.getProcessDefinition()
                    .getLogicalDatabaseConnection();
            if (logicalDatabaseConnection != null
                    && !logicalDatabaseConnection.equals("")) {
                overridenLogicalName = logicalDatabaseConnection;
            }
        }
        // A null override, whether unmapped or from a failed lookup, keeps the proposed name.
        if (overridenLogicalName != null) {
            logicalName = overridenLogicalName;
        }

        ShipsLog.out.asDebug("KEY", proposedLogicalName, logicalName,
                "Looking up logical jdbc connection name for {0}, mapped to {1}");
        return logicalName;
    }

    public JdbcSource getJdbcSource(String logicalDatabaseConnection) {
        // Looks up the source statically on JdbcConnectionManager rather than through this
        // evaluator's manager, and applies no name remapping.
        return JdbcConnectionManager.getJdbcSource(logicalDatabaseConnection);
    }

    public void closeJdbcConnection(final String logicalName) {
        // Maps the name the same way getJdbcConnection(String) does, so the connection closed is
        // the one that call opened.
        final String logicalNameToUse = getLogicalName(logicalName);
        jdbcConnectionManager.closeJdbcConnection(logicalNameToUse);
    }

    public void closeJdbcConnection(Connection jdbcConnection) {
        // Closes by connection object, so no name mapping is involved.
        jdbcConnectionManager.closeJdbcConnection(jdbcConnection);
    }

    public void closeAllJdbcConnections() {
        jdbcConnectionManager.closeAllJdbcConnections();
    }

    public void setKernelSession(IGtEvaluatorClient kernelSession) {
        this.kernelSession = kernelSession;
    }

    public IGtEvaluatorClient getKernelSession() {
        return this.kernelSession;
    }

    public ESValue getSoapParser() {
        if (soapParser == null) soapParser = new GtSOAPParser(this);
        return soapParser;
    }

    /**
     * The first table consulted by lookupGlobal. A name it resolves is never looked up in the
     * global table or in the packages.
     */
    private final InternalObjectsLookUpTable internalObjects = new InternalObjectsLookUpTable();

    protected InternalObjectsLookUpTable getInternalObjectsTable() {
        return internalObjects;
    }

    /**
     * Holds the details of one script call: function name and class, line number, evaluation
     * source, variable object, local variable names and this object. The line number field is
     * package-private, while the other fields are public.
     */
    public static class EcmascriptFrame {
        public String functionName;
        public String functionClass;
        int lineNumber;
        public EvaluationSource evaluationSource;
        public ESObject variableObject;
        public List localVariableNames;
        public ESObject thisObject;

        public EcmascriptFrame(String functionName, String functionClass,
                               int lineNumber, EvaluationSource evaluationSource,
                               ESObject variableObject, List localVariableNames,
                               ESObject thisObject) {
            super();
            this.functionName = functionName;
            this.functionClass = functionClass;
            this.lineNumber = lineNumber;
            this.evaluationSource = evaluationSource;
            this.variableObject = variableObject;
            this.localVariableNames = localVariableNames;
            this.thisObject = thisObject;
        }

        /**
         * Prefixes the function name with the type definition address and a dot when the this
         * object is a type definition prototype or constructor. For example, address "A.B" with
         * function "run" gives "A.B.run". Any other this object gives just "run". The constructor
         * check runs second, so its prefix wins if both checks match.
         */
        public String getFullyQualifiedName() {
            String containingObjectName = "";
            if (thisObject instanceof TypeDefinitionPrototype) {
                containingObjectName = ((TypeDefinitionPrototype) thisObject)
                        .getTypeDefinitionAddress()
                        + ".";
            }
            if (thisObject instanceof TypeDefinitionConstructor) {
                containingObjectName = ((TypeDefinitionConstructor) thisObject)
                        .getTypeDefinitionAddress()
                        + ".";
            }
            return containingObjectName + functionName;
        }

    }

    /**
     * The event currently being handled. While it is a MonitoredPrototype, this evaluator is
     * registered as one of its modification listeners.
     */
    private IEcmascriptEvent currentEvent;

    /**
     * Deregisters from the previous event before registering with the new one, so only the current
     * monitored event notifies this evaluator. Passing the same event again removes the listener
     * and then adds it back. Passing null just drops the registration.
     */
    public void setCurrentEvent(IEcmascriptEvent currentEvent) {
        if (this.currentEvent != null
                && this.currentEvent instanceof MonitoredPrototype)
            ((MonitoredPrototype) this.currentEvent)
                    .removeModificationListener(this);
        if (currentEvent != null && currentEvent instanceof MonitoredPrototype)
            ((MonitoredPrototype) currentEvent).addModificationListener(this);
        this.currentEvent = currentEvent;
    }

    public IEcmascriptEvent getCurrentEvent() {
        return currentEvent;
    }

    public void setCurrentException(IESException currentException) {
        this.currentException = currentException;
    }

    public IESException getCurrentException() {
        return currentException;
    }

    /**
     * Stored and returned as given. Nothing else in this class reads or clears it.
     */
    private IESException currentException;

    public IEcmascriptProcess getCallingEcmaProcess() {
        return kernelSession.getCallingEcmaProcess();
    }

    public IEcmascriptProcess getTopProcess() {
        return kernelSession.getTopProcess();
    }

    /**
     * True by default. evaluateExpression clears it temporarily, so expressions evaluated that way
     * use the plain GT visitor even when debugging is on.
     */
    private boolean useDebugVisitor = true;

    /**
     * With a session, the debug visitor is chosen only when useDebugVisitor is true and the
     * session has debugging enabled. Otherwise the GT visitor is used. Both are given the
     * session's current procedure name. Without a session, the superclass visitor is used.
     */
    protected EcmaScriptEvaluateVisitor newEcmaScriptEvaluateVisitor() {
        if (kernelSession != null) {
            if (useDebugVisitor && kernelSession.debugEnabled()) {
                return new DebugEvaluateVisitor(this, kernelSession
                        .getProcedureName());
            } else {
                return new GTEvaluateVisitor(this, kernelSession
                        .getProcedureName());
            }

        } else {
            return super.newEcmaScriptEvaluateVisitor();
        }
    }

    public String getCurrentEvaluationSourceText() {
        // Only an InstrumentedEvaluationSource yields its text. Any other source, including null,
        // gives an empty string.
        EvaluationSource currentSource = getCurrentEvaluationSource();
        if (currentSource instanceof InstrumentedEvaluationSource) {
            return currentSource.toString();
        } else {
            return "";
        }
    }

    public String getCurrentFunctionName() {
        return kernelSession.getProcedureName();
    }

    /**
     * Pushes the executable onto the session stack before running it and pops it in the finally
     * block, so the stack stays balanced when execution throws. When procedure profiling is on,
     * the profile key is the type definition address for constructors, or the scoped name in the
     * object's context otherwise. The end time is logged only when a key was computed and
     * execution returned normally.
     */
    public ESValue evaluateExecutable(IExecutable executable,
                                      ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException {
        final ESObject stackObject = thisObject;
        pushExecutableOnToStack(executable, stackObject);
        ESValue theValue = null;
        try {
            String executableName = executable.getName();
            /*
			 * Profiling covers object members as well as procedures
			 */
            String logicalUrl = null;
            Object[] startTime = null;
            if (procedureProfilingEnabled()) {
                if (thisObject instanceof TypeDefinitionConstructor) {
                    logicalUrl = ((TypeDefinitionConstructor) thisObject)
                            .getTypeDefinitionAddress();
                } else {
                    logicalUrl = thisObject.getScopedName(thisObject
                            .getESObjectContext());
                }
                startTime = logFESIProfileFuncStart(logicalUrl, executableName);
            }
            theValue = executable.execute(this, thisObject, arguments);
            // logicalUrl is non-null only if profiling was enabled at the start, so an end entry
            // is never written without a matching start.
            if (logicalUrl != null) {
                logFESIProfileFuncEnd(logicalUrl, executableName, startTime,
                        System.currentTimeMillis());
            }
        } finally {
            popExecutableFromStack();
        }
        return theValue;
    }

    private void pushExecutableOnToStack(IExecutable executable,
                                         ESObject thisObject) {
        // Without a kernel session, nothing is pushed. popExecutableFromStack skips likewise, so
        // the pair stays symmetric.
        if (kernelSession != null)
            kernelSession.pushExecutableOnStack(this, executable, thisObject);
    }

    private void popExecutableFromStack() {
        if (kernelSession != null) kernelSession.popExecutableFromStack();
    }

    public void checkDebugRequests(int lineNumber) {
        if (!kernelSession.debugEnabled()) return;
        String procedureName = kernelSession.getProcedureName();
        if (null == procedureName || procedureName.equals("")) {
            // no need to look for breakpoints for engine or generated code
            return;
        }
        String procedureURL = kernelSession.getProcedureURL()
                + "." + procedureName;
        Location location = new LineLocation(procedureURL, lineNumber);

        kernelSession.checkDebugRequests(location, null);

    }

    /**
     * After the superclass reset, the session type map is replaced. Constructors cached before the
     * reset are then rebuilt on the next lookup, and every connection held by the manager is
     * closed.
     */
    protected void reset() {
        super.reset();
        setSessionTypes(new SessionTypeMap());
        if (this.jdbcConnectionManager != null)
            this.jdbcConnectionManager.closeAllJdbcConnections();
    }

    /**
     * Removes one cached constructor, so the next lookup for that key builds it again.
     */
    protected void removeEntryFromSessionTypes(Object key)
            throws EcmaScriptException {
        getSessionTypes().remove(key);
    }

    public void doReset() {
        reset();
    }

    /**
     * Changed only by incrementModificationNumber. updateModificationNumber leaves it untouched.
     */
    private int modificationNumber = 0;

    public int getModificationNumber() {
        return modificationNumber;
    }

    public void incrementModificationNumber() {
        modificationNumber++;
    }

    /**
     * Null when the evaluator was constructed with createGlobalMap false.
     */
    private GlobalLookupTable m_globalObjectMap;

    /**
     * Resolves the class through lookupBeanObject, which registers a dynamic bean definition when
     * none exists. It then constructs with the arguments passed through
     * ArgumentsValidator.nonNull. The result is cast to IEcmascriptType.
     */
    public IEcmascriptType newJavaObjectInstance(String objectClass,
                                                 ESValue[] arguments) throws EcmaScriptException {
        ESValue constructor = lookupBeanObject(objectClass);
        return ((IEcmascriptType) constructor.doConstruct(null,
                ArgumentsValidator.nonNull(arguments)));
    }

    /**
     * Returns null unless a "default" JDBC source is configured. When one is, the
     * GTDatabaseConnection type from the default documents package must be a DatabaseConnection.
     * If it is not, an error is logged and null is returned. Each call runs initializeConstructor
     * again rather than reusing an earlier result.
     */
    ESValue getDefaultDatabaseConnection() {
        ESValue dbConnection = null;
        if (KernelProperties.getJdbcSource("default") != null) {
            TypeDefinition dbType = getDefaultDatabaseConnectionTypeDefinition();
            if (dbType != null && dbType instanceof DatabaseConnection) {
                // Invoke usual processing
                dbConnection = GTDatabaseConnection
                        .initializeConstructor((DatabaseConnection) dbType,
                                this);
            } else {
                ShipsLog.out
                        .asError("Cannot find GT.Runtime.DefaultDocuments.GTDatabaseConnection ");
            }
        }
        return dbConnection;
    }

    /**
     * Protected so a subclass can supply the type from elsewhere. By default, it searches the
     * default documents package for "GTDatabaseConnection".
     */
    protected TypeDefinition getDefaultDatabaseConnectionTypeDefinition() {
        return BusinessProcess.getBusinessProcess()
                .getDefaultDocumentsPackage().findPackageEntryTypeDef(
                        "GTDatabaseConnection");
    }

    public IDatabaseTransactionObject getDatabaseTransactionObject() {
        // The default GTDatabaseConnection serves as the transaction object
        ESValue transObj = getDefaultDatabaseConnection();
        // A null result, or any value that is not a GTDatabaseConnection, gives null. Callers must
        // handle that case.
        if (!(transObj instanceof GTDatabaseConnection)) return null;
        return (IDatabaseTransactionObject) transObj;
    }

    private static GlobalLookupTable populateGlobalLookupTable() {
        return new GlobalLookupTable();
    }

    /**
     * Returns the first non-null result in this order: internal objects, global table, events,
     * formats, exceptions, interfaces, default documents. A name found earlier shadows the same
     * name later. For example, a global named like an event hides the event. location records the
     * stage in progress for the error log. After a caught EcmaScriptException, null is returned,
     * because every stage before the failing one also found nothing.
     */
    public ESValue lookupGlobal(String propertyName, int hash) {
        ESValue retval = internalObjects.lookup(this, propertyName, hash);
        if (retval != null) return retval;

        ESValue returned = null;
        String location = "";
        try {
            returned = m_globalObjectMap.lookup(this, propertyName);

            if (returned != null)
                location = "global object";
            if (returned == null) {
                location = "Events";
                returned = lookupEvent(propertyName);
            }
            if (returned == null) {
                location = "Formats";
                returned = lookupFormatter(propertyName);
            }
            if (returned == null) {
                location = "Exceptions";
                returned = lookupException(propertyName);
            }

            if (returned == null) {
                location = "Interfaces";
                returned = lookupInterface(propertyName);
            }

            if (returned == null) {
                location = "default documents";
                returned = lookupDefaultDocument(propertyName);
            }
        } catch (EcmaScriptException ese) {
            ShipsLog.out.asError("Error occurred accessing " + location
                    + " : \n" + ese.toString());
        }
        return returned;
    }

    /**
     * Searches the formats package and returns the session-cached constructor, or null when no
     * type of that name exists there.
     */
    private ESValue lookupFormatter(String formatterName)
            throws EcmaScriptException {
        KernelPackage formattersPackage = BusinessProcess.getBusinessProcess()
                .getFormatsPackage();
        return lookupSessionTypeInPackage(formatterName, formattersPackage);
    }

    /**
     * Same path as lookupFormatter, but in the exceptions package.
     */
    private ESValue lookupException(String exceptionName)
            throws EcmaScriptException {
        KernelPackage exceptionsPackage = BusinessProcess.getBusinessProcess()
                .getExceptionsPackage();
        return lookupSessionTypeInPackage(exceptionName, exceptionsPackage);
    }

    /**
     * Finds the type by name through the Locator and returns its cached session constructor. A
     * name not found in the package gives null rather than an exception.
     */
    private ESValue lookupSessionTypeInPackage(String typeName,
                                               KernelPackage kernelPackage) throws EcmaScriptException {
        TypeDefinition type = findTypeDefinitionInPackage(typeName,
                kernelPackage);
        if (type != null) {
            return lookupSessionType(type);
        }
        return null;
    }

    private TypeDefinition findTypeDefinitionInPackage(String typeName,
                                                       KernelPackage kernelPackage) {
        return Locator.getInstance().findInPackage(kernelPackage, typeName);
    }

    /**
     * Created lazily by getSessionTypes and replaced by reset and setSessionTypesForTest.
     */
    private ISessionTypes sessionTypes = null;

    private void setSessionTypes(ISessionTypes sessionTypes) {
        this.sessionTypes = sessionTypes;
    }

    private ISessionTypes getSessionTypes() {
        if (sessionTypes == null) sessionTypes = new SessionTypeMap();
        return sessionTypes;
    }

    /**
     * Installs a replacement map and returns the previous one, so a test can restore it
     * afterwards.
     */
    public ISessionTypes setSessionTypesForTest(ISessionTypes newTypes) {
        ISessionTypes oldTypes = getSessionTypes();
        setSessionTypes(newTypes);
        return oldTypes;
    }

    /**
     * Builds a constructor through the session type map. A RecordDefinitionConstructor has its
     * construction completed before it is returned. The definition's logical URL is recorded as
     * visited when the session is recording coverage.
     */
    public ESValue newSessionType(TypeDefinition objdef)
            throws EcmaScriptException {
        ESValue value = getSessionTypes().newConstructor(this, objdef);
        if (value instanceof RecordDefinitionConstructor) {
            ((RecordDefinitionConstructor) value).completeConstruction();
        }
        if (kernelSession.isCoverageRecording()){
            kernelSession.getCoverageMap().recordVisit(objdef.getLogicalUrl());
        }
        return value;
    }

    public String expandPlaceholders(String str) {
        ESObject nullObject = null;
        // The typed null local selects the ESObject overload, so the placeholders expand against
        // the current this object.
        return expandPlaceholders(str, nullObject);
    }

    public String expandPlaceholders(String str, IEcmascriptObject thisObject) {
        return expandPlaceholders(str, (ESObject) thisObject);
    }

    public String expandPlaceholders(String str, ESObject thisObject) {
        ESObject esObject;
        // A null this object falls back to getThisObject, which unwraps a type definition
        // prototype's inner this.
        if (thisObject == null) {
            esObject = getThisObject();
        } else {
            esObject = thisObject;
        }
        return PlaceHoldExpander.expand(str, this, esObject);
    }

    public ESValue lookupSessionType(TypeDefinition objdef)
            throws EcmaScriptException {
        // Returns the constructor cached for the definition, created on first use by the session
        // type map.
        return getSessionTypes().lookup(this, objdef);
    }

    /**
     * Follows the import from entry reference, to package entry, to type definition. A null at any
     * link gives null instead of a lookup.
     */
    public ESValue lookupSessionType(
            ImportDeclaration importDeclaration) throws EcmaScriptException {
        PackageEntryReference packageEntryReference = importDeclaration
                .getEntryReference();
        if (packageEntryReference != null) {
            PackageEntry packageEntry = packageEntryReference.getPackageEntry();
            if (packageEntry != null) {
                TypeDefinition typeDefinition = packageEntry
                        .getTypeDefinition();
                if (typeDefinition != null) {
                    return lookupSessionType(typeDefinition);
                }
            }
        }
        return null;
    }

    /**
     * A bean object registered with the business process is used first. Otherwise a definition is
     * generated for the class name and added to the virtual package. Either result is cast to
     * TypeDefinition and resolved to its session constructor.
     */
    public ESValue lookupBeanObject(String beanClass)
            throws EcmaScriptException {
        Object bean = BusinessProcess.getBusinessProcess().findBeanObject(
                beanClass);
        if (bean == null) {
            ShipsLog.out.asTrace("Could not find Java Bean Object: " + beanClass
                    + " generating definition dynamically");
            bean = createDynamicBeanDefinition(beanClass);
        }
        return lookupSessionType((TypeDefinition) bean);
    }

    /**
     * A virtual package entry found under the class name is reused. Otherwise the class is loaded;
     * a missing class becomes an EcmaScriptException carrying the cause. The new definition is
     * added to the virtual package and marked loaded before initialise runs. An initialisation
     * failure is only logged, and the definition is still returned and stays registered.
     */
    private Object createDynamicBeanDefinition(String beanClassName)
            throws EcmaScriptException {
        // create a JavaBeanObject definition dynamically
        String gtBeanName = getGTBeanName(beanClassName);
        KernelPackage vkp = BusinessProcess.getBusinessProcess()
                .getVirtualPackage();
        PackageEntry pe = vkp.findPackageEntry(beanClassName);
        if (pe != null) {
            // bean was already created
            return pe.getTypeDefinition();
        }
        Class beanClass;
        try {
            beanClass = Class.forName(beanClassName);
        } catch (ClassNotFoundException cnfe) {
            throw new EcmaScriptException(
                    "Could not find Java Bean Object's class: " + beanClassName,
                    cnfe);
        }
        JavaBeanObject beanObject = createBeanObject(gtBeanName, beanClass);
        addTypeDefinitionToVirtualPackage(vkp, beanObject);
        beanObject.setLoaded(true);
        try {
            beanObject.initialise();
        } catch (InitialisationException e) {
            ShipsLog.out.asError("InitialisationException initialising ["
                    + beanObject + "]");
            ShipsLog.out.asError(e);
        }
        return beanObject;
    }

    private String getGTBeanName(String beanClassName) {
        // Replaces every dot with an underscore. For example, "java.util.ArrayList" becomes
        // "DynamicBean_java_util_ArrayList".
        return "DynamicBean_" + beanClassName.replaceAll("\\.", "_");
    }

    /**
     * The descriptor carries both the class name and the loaded class, and the bean object takes
     * the generated name.
     */
    private JavaBeanObject createBeanObject(String gtBeanName, Class beanClass) {
        JavaBeanObjectDescriptor beanDesc = createBeanDescriptor(beanClass);
        JavaBeanObject beanObject = new JavaBeanObject();
        beanObject.setName(gtBeanName);
        beanObject.setJbod(beanDesc);
        return beanObject;
    }

    private JavaBeanObjectDescriptor createBeanDescriptor(Class beanClass) {
        JavaBeanObjectDescriptor beanDesc = new JavaBeanObjectDescriptor();
        beanDesc.setClassName(beanClass.getName());
        beanDesc.setBeanClass(beanClass);
        return beanDesc;
    }

    /**
     * Links both ways, entry to definition and definition to containing entry, before adding the
     * entry to the package.
     */
    private void addTypeDefinitionToVirtualPackage(KernelPackage virtualPackage,
                                                   TypeDefinition typeDefinition) {
        PackageEntry pe = new PackageEntry();
        pe.setTypeDefinition(typeDefinition);
        typeDefinition.setContainingEntry(pe);
        virtualPackage.addPackageEntry(pe);
    }

    /**
     * Searches the events package by name and returns the cached constructor, or null when no such
     * event is defined.
     */
    private ESValue lookupEvent(String propertyName) throws EcmaScriptException {
        TypeDefinition event = findDefinitionInEventsPackage(propertyName);
        if (event != null) {
            return lookupSessionType(event);
        }
        return null;
    }

    public ESValue lookupDefaultDocument(String propertyName)
            throws EcmaScriptException {
        KernelPackage ddPackage = BusinessProcess.getBusinessProcess()
                .getDefaultDocumentsPackage();
        return lookupSessionTypeInPackage(propertyName, ddPackage);
    }

    public ESValue lookupInterface(String propertyName)
            throws EcmaScriptException {
        KernelPackage interfacePackage = BusinessProcess.getBusinessProcess()
                .getInterfacesPackage();
        return lookupSessionTypeInPackage(propertyName, interfacePackage);
    }

    /**
     * Creates the event with null arguments and casts it to EventDefinitionPrototype. The source
     * is set only when one is given, and a null definition returns null.
     */
    public IEcmascriptEvent newEventInstance(EventDefinition event,
                                             IEcmascriptType source) throws EcmaScriptException {
        if (event != null) {
            EventDefinitionPrototype ecmaEvent = (EventDefinitionPrototype) newInstance(
                    event, null);
            if (source != null) {
                ecmaEvent.setSource(source);
            }
            return ecmaEvent;
        }
        return null;
    }

    public ProcessDefinition getInitialProcess() {
        // The initial process is chosen per session, using the session ID from the kernel session.
        return BusinessProcess.getBusinessProcess().getInitialProcess(
                kernelSession.getSessionID());
    }

    public IObjectProfiler getObjectProfiler() {
        return ESObject.getObjectProfiler();
    }

    /**
     * Tries a lookup scoped to the current process, then a fully qualified lookup. A missing type,
     * or a type that is not a process, is only logged, and the type definition is still returned.
     * Callers must check for null and for ProcessDefinition themselves.
     */
    public TypeDefinition lookupProcess(String processURL,
                                        ProcessDefinition currentProcess) {
        TypeDefinition td = lookupScopedType(processURL, currentProcess);

        if (td == null) {
            // If the call was made using the full process Url, the scoped
            // look up will not have found anything, so try the Locator

            td = Locator.getInstance().findQualifiedTypeDefinition(processURL);
        }


        if (td == null) {
            ShipsLog.out.asError("Could not find " + processURL);
        } else if (!(td instanceof ProcessDefinition)) {
            ShipsLog.out.asError(processURL + " is not a Process ");
        }
        return td;
    }

    /**
     * Uses only the fully qualified lookup. Like the scoped variant, it returns a non-process type
     * after logging it.
     */
    public TypeDefinition lookupProcess(String processURL) {
        TypeDefinition td = Locator.getInstance().findQualifiedTypeDefinition(
                processURL);

        if (td == null) {
            ShipsLog.out.asError("Could not find " + processURL);
        } else if (!(td instanceof ProcessDefinition)) {
            ShipsLog.out.asError(processURL + " is not a Process ");
        }
        return td;
    }

    /**
     * Uses only the scoped lookup. A missing type or a non-object type is logged, and the result
     * is returned either way.
     */
    public TypeDefinition lookupObject(String objectURL,
                                       ObjectDefinition currentObject) {
        TypeDefinition td = lookupScopedType(objectURL, currentObject);
        if (td == null) {
            ShipsLog.out.asError("Could not find " + objectURL);
        } else if (!(td instanceof ObjectDefinition)) {
            ShipsLog.out.asError(objectURL + " is not an Object ");
        }
        return td;
    }

    public TypeDefinition lookupScopedType(String objectURL,
                                           ObjectDefinition currentObject) {
        return Locator.getInstance().findScopedType(currentObject,
                objectURL);
    }

    /**
     * Returns null after logging when no XML object of that name is in scope.
     */
    public XMLObjectDefinition lookupXMLObject(String name,
                                               XMLObjectDefinition currentObject) {
        TypeDefinition td = Locator.getInstance().findScopedXMLObject(
                currentObject, name);
        if (td == null) {
            ShipsLog.out.asError("Could not find XMLObject " + name);
        } else if (!(td instanceof XMLObjectDefinition)) {
            ShipsLog.out.asError(name + " is not a XMLObjectDefinition ");
        }
        return (XMLObjectDefinition) td;
    }

    /**
     * Finds the UI event for the client event's type; null is returned when there is none. The
     * instance gets the source. When the UI event defines instance procedures, the first one is
     * called with a RawClientEvent wrapping the client event. The process is attached last.
     */
    public IEcmascriptEvent newClientEventInstance(IClientInterfaceEvent event,
                                                   IEcmascriptType source, IEcmascriptProcess process)
            throws EcmaScriptException {
        UIEvent uiEvent = Locator.getInstance().findUIEvent(
                event.getEventType());
        if (uiEvent != null) {
            EventDefinitionPrototype eevent = (EventDefinitionPrototype) newInstance(
                    uiEvent, null);
            eevent.setSource(source);
            InstanceProcedures instanceProcedures = uiEvent
                    .getInstanceProcedures();
            if ((instanceProcedures != null)
                    && (instanceProcedures.getNumberProcedures() > 0)) {
                Procedure setValues = instanceProcedures.getProcedure(0);
                ESValue[] arguments = new ESValue[1];
                arguments[0] = new RawClientEvent(getObjectPrototype(), this,
                        event);
                eevent.callProcedure(setValues, arguments);
            }
            eevent.setProcess(process);
            return eevent;
        }
        return null;
    }

    /**
     * Returns null when the session map has no constructor for the definition. Coverage is
     * recorded only after a constructor is found, so an unresolved definition is never counted as
     * visited.
     */
    public IEcmascriptType newInstance(TypeDefinition objdef,
                                       ESValue[] arguments) throws EcmaScriptException {
        ESValue constructor = lookupSessionType(objdef);
        if (constructor == null) {
            return null;
        }
        if (kernelSession.isCoverageRecording()){
            kernelSession.getCoverageMap().recordVisit(objdef.getLogicalUrl());
        }
        return ((IEcmascriptType) constructor.doConstruct(null,
                ArgumentsValidator.nonNull(arguments)));
    }

    public IEcmascriptType newInstance(TypeDefinition objdef)
            throws EcmaScriptException {
        // Passes RecordDefinitionPrototype.NO_ARGS_INDICATING_NO_CONSTRUCTION instead of an empty
        // array as the arguments.
        return newInstance(objdef,
                RecordDefinitionPrototype.NO_ARGS_INDICATING_NO_CONSTRUCTION);
    }

    public IEcmascriptType newBeanInstance(String beanClass, ESValue[] arguments)
            throws EcmaScriptException {
        // Same path as newJavaObjectInstance: resolve or generate the bean definition, then
        // construct it.
        ESValue constructor = lookupBeanObject(beanClass);
        return ((IEcmascriptType) constructor.doConstruct(null,
                ArgumentsValidator.nonNull(arguments)));
    }

    private IClient clientInterface;

    public IClient getClientInterface() {
        return clientInterface;
    }

    public void setClientInterface(IClient clientInterface) {
        this.clientInterface = clientInterface;
    }

    public void onDatabaseException(SQLException e) {
        logSQLException(e);
    }

    /**
     * Logs each exception in the chain by following getNextException recursively, and stops at
     * null.
     */
    private void logSQLException(SQLException e) {
        if (e == null) {
            return;
        }
        ShipsLog.out.asError(e.toString());
        logSQLException(e.getNextException());
    }

    /**
     * The first warning is logged by its localized message. The rest of the chain goes through
     * logSQLException, so those entries are logged with toString and followed via
     * getNextException.
     */
    private void logSQLWarning(SQLWarning w) {
        if (w == null) {
            return;
        }
        ShipsLog.out.asError(w.getLocalizedMessage());
        logSQLException(w.getNextWarning());
    }

    public void onDatabaseWarning(SQLWarning w) {
        logSQLWarning(w);
    }

    /**
     * Each extension is loaded in its own try block, so a failure in one is logged and does not
     * stop the others from loading.
     */
    protected void loadCommonExtensions() {
        try {
            addMandatoryExtension("FESI.Extensions.JavaAccess");
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("Cannot initialise JavaAccess extension");
        }
        try {
            addMandatoryExtension("FESI.Extensions.BasicIO");
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("Cannot initialise Basic IO");
        }
        try {
            addMandatoryExtension("FESI.Extensions.FileIO");
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("Cannot initialise File IO");
        }
    }

    /**
     * SimpleDateFormat with no pattern uses the default pattern and locale. A single instance is
     * shared by every newDate(String) call on this evaluator.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat();

    public DateFormat getDateFormatter() {
        return dateFormatter;
    }

    public ESValue newDate(Date date) {
        // A null date becomes the script null value rather than a date object.
        if (date == null) {
            return ESNull.theNull;
        } else {
            return new MonitoredDatePrototype(this, date);
        }
    }

    /**
     * Parses the string with the default date format, falling back to
     * RangeSubtypeUtil when that fails.
     */
    public ESValue newDate(String dateString) {
        if (dateString == null) {
            return ESNull.theNull;
        } else {
            // Parsing with a ParsePosition returns null on failure instead of throwing, which lets
            // the fallback run. If the fallback also returns null, newDate(Date) turns that into
            // the script null value.
            Date date = dateFormatter.parse(dateString, new ParsePosition(0));
            if (date == null) {
                date = RangeSubtypeUtil.parseDate(dateString);
            }

            return newDate(date);
        }
    }

    /**
     * Creates a date from a millisecond value
     *
     * @param milliseconds the milliseconds since 1970
     * @return ESValue the new date
     */
    public ESValue newDate(long milliseconds) {
        // Wraps the millisecond value in a Date and reuses the Date path, so the result is always
        // a monitored date.
        Date date = new Date(milliseconds);
        return newDate(date);
    }

    public ESValue newDecimal(BigDecimal decimal) {
        if (decimal == null) {
            return ESNull.theNull;
        }

        // Constructor is retrieved from the global table
        GTDecimalConstructor gtdc = (GTDecimalConstructor) this.lookupGlobal(
                DecimalField.getESClassname(), DecimalField.getESClassname()
                        .hashCode());
        return new GTDecimalPrototype(gtdc.getPrototype(), this, decimal);
    }

    /**
     * Creates an instance of one of the built in types specified as a string
     * and passing in arguments specified in the args array.
     */
    public ESValue newBuiltInInstance(String type,
                                      ESValue[] args) throws EcmaScriptException {
        // Uses the type name's hashCode as the hash for lookupGlobal. A name that resolves to
        // nothing raises an EcmaScriptException rather than returning null.
        ESValue constructor = lookupGlobal(type, type.hashCode());
        if (constructor == null) {
            throw new EcmaScriptException("Cannot create instance of built in "
                    + type + ", not found in global type table");
        }
        return constructor.doConstruct(null, args);
    }

    /**
     * The constructor is looked up from the default documents on first use and then kept.
     */
    private ESValue stringList;

    public ESObject newStringList() throws EcmaScriptException {
        // While the default document is missing, every call looks it up again and then throws.
        if (stringList == null) {
            stringList = lookupDefaultDocument("GTStringList");
        }
        if (stringList == null) {
            throw new EcmaScriptException(
                    "Cannot create List: missing GTStringList default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return stringList.doConstruct(null, new ESValue[]{});
        }
    }

    /**
     * Cached on the first successful lookup, like the other default document constructors below.
     */
    private ESValue operationStatus;

    public ESObject newOperationStatus() throws EcmaScriptException {
        // A missing "OperationStatus" default document is looked up again on each call and then
        // raises an exception.
        if (operationStatus == null) {
            operationStatus = lookupDefaultDocument("OperationStatus");
        }
        if (operationStatus == null) {
            throw new EcmaScriptException(
                    "Cannot create operationStatus: missing OperationStatus default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return operationStatus.doConstruct(null,
                    new ESValue[]{});
        }
    }

    private ESValue interactiveProcessRequest;

    public ESObject newInteractiveProcessRequest() throws EcmaScriptException {
        // Looked up once and kept. Construction always uses an empty argument array.
        if (interactiveProcessRequest == null) {
            interactiveProcessRequest = lookupDefaultDocument("InteractiveProcessRequest");
        }
        if (interactiveProcessRequest == null) {
            throw new EcmaScriptException(
                    "Cannot create interactiveProcessRequest: missing InteractiveProcessRequest default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return interactiveProcessRequest.doConstruct(null,
                    new ESValue[]{});
        }
    }

    private ESValue interactiveProcessResponse;

    public ESObject newInteractiveProcessResponse()
            throws EcmaScriptException {
        // Same lazy lookup as the request variant, keyed by "InteractiveProcessResponse".
        if (interactiveProcessResponse == null) {
            interactiveProcessResponse = lookupDefaultDocument("InteractiveProcessResponse");
        }
        if (interactiveProcessResponse == null) {
            throw new EcmaScriptException(
                    "Cannot create interactiveProcessResponse: missing InteractiveProcessResponse default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return interactiveProcessResponse.doConstruct(null,
                    new ESValue[]{});
        }
    }

    private ESValue gtList;

    public ESObject newGTList() throws EcmaScriptException {
        // Cached after the first lookup of "GTList". A missing document raises an exception on
        // every call.
        if (gtList == null) {
            gtList = lookupDefaultDocument("GTList");
        }
        if (gtList == null) {
            throw new EcmaScriptException(
                    "Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return gtList.doConstruct(null, new ESValue[]{});
        }
    }

    private ESValue gtObject;

    public ESObject newGTObject() throws EcmaScriptException {
        // Cached after the first lookup of "GTObject", and constructed with no arguments.
        if (gtObject == null) {
            gtObject = lookupDefaultDocument("GTObject");
        }
        if (gtObject == null) {
            throw new EcmaScriptException(
                    "Cannot create Object: missing GTObject default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return gtObject.doConstruct(null, new ESValue[]{});
        }
    }

    private ESValue gtAgent;

    public ESValue newGTAgent() throws EcmaScriptException {
        // Cached after the first lookup of "GTAgent". The method returns ESValue rather than
        // ESObject.
        if (gtAgent == null) {
            gtAgent = lookupDefaultDocument("GTAgent");
        }
        if (gtAgent == null) {
            throw new EcmaScriptException(
                    "Cannot create Agent: missing GTAgent default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return gtAgent.doConstruct(null, new ESValue[]{});
        }
    }

    private ESValue gtGroup;

    public ESValue newGTGroup() throws EcmaScriptException {
        // Cached after the first lookup of "GTGroup", and constructed with no arguments.
        if (gtGroup == null) {
            gtGroup = lookupDefaultDocument("GTGroup");
        }
        if (gtGroup == null) {
            throw new EcmaScriptException(
                    "Cannot create Group: missing GTGroup default document under /GT/Runtime/DefaultDocuments/");
        } else {
            return gtGroup.doConstruct(null, new ESValue[]{});
        }
    }

    public ESValue newBlob(Blob blob) throws EcmaScriptException {
        // A null blob becomes the script null value. Any other blob is wrapped in a
        // GTBlobPrototype.
        if (blob == null) {
            return ESNull.theNull;
        }
        return new GTBlobPrototype(this, blob);
    }

    public ESValue newClob(Clob clob) {
        // clobs are not used yet
        return null;
    }

    public ESValue newArray(List list) {
        // A null list becomes the script null value. Any other list is wrapped in a GtArray with
        // this evaluator's array prototype.
        if (list == null) {
            return ESNull.theNull;
        } else {
            return new GtArray(this.getArrayPrototype(), this, list);
        }
    }

    public ESValue newIntegerHolder(int value) {
        ESValue retval = ESNull.theNull;
        // If building the holder throws, the exception is dropped and the script null value is
        // returned instead.
        try {
            retval = new GTIntegerHolderPrototype(this, Integer.valueOf(value));
        } catch (EcmaScriptException ese) {
        }
        return retval;
    }

    public ESValue newFloatHolder(double value) {
        ESValue retval = ESNull.theNull;
        // Same as newIntegerHolder: a construction failure gives the script null value.
        try {
            retval = new GTFloatHolderPrototype(this, (new Double(value)));
        } catch (EcmaScriptException ese) {
        }
        return retval;
    }

    /**
     * Turns the debug visitor off for the evaluation and restores the saved flag in finally, even
     * after a parse error. With an empty kernel stack, the branching node's current process
     * prototype serves as both the variable object and this, with no local names. Otherwise, the
     * top frame, cast to ProcedureStackFrame, supplies the variables, the local names (null
     * becomes empty) and this. The text is parsed and evaluated, and a null result becomes
     * undefined.
     */
    public ESValue evaluateExpression(String theSource)
            throws EcmaScriptException {
        ESValue theValue = ESUndefined.theUndefined;
        boolean udv = useDebugVisitor;
        useDebugVisitor = false;
        try {

            ESObject variablesObject = null;
            List variableNames = null;
            ESObject thisObject = null;
            if (kernelSession.getStackSize() == 0) {
                // we have to be in session scope
                ProcessTreeNode treeNode = this.getKernelSession()
                        .getBranchingNode();
                variablesObject = (ESObject) treeNode.getCurrentProcessPrototype();
                variableNames = Collections.EMPTY_LIST;
                thisObject = variablesObject;
            } else {
                IStackFrame frame = kernelSession.peekStackFrame();
                ProcedureStackFrame esf = (ProcedureStackFrame) frame;
                variablesObject = esf.getVariablesObject();
                variableNames = esf.getLocalVariableNames();
                if (variableNames == null) variableNames = Collections.EMPTY_LIST;
                thisObject = esf.getThisObject();

            }

            StringEvaluationSource es = new StringEvaluationSource(theSource, null);

            ASTStatementList statementList = createStatementList(theSource, es);

            // The expression is evaluated directly, without expression caching

            theValue = evaluateFunction(statementList, es, variablesObject,
                    variableNames, thisObject);

            if (theValue == null) theValue = ESUndefined.theUndefined;
            return theValue;
        } finally {
            useDebugVisitor = udv;
        }
    }

    /**
     * Parses the whole text as a statement list. A grammar error becomes an
     * EcmaScriptParseException, and a tokenizer error becomes an EcmaScriptLexicalException, each
     * tied to the evaluation source.
     */
    private ASTStatementList createStatementList(String theSource, StringEvaluationSource es) throws EcmaScriptParseException, EcmaScriptLexicalException {
        StringReader is = new StringReader(theSource);

        EcmaScript parser = new EcmaScript(is);
        ASTStatementList statementList = null;
        try {
            statementList = (ASTStatementList) parser.StatementList();
        } catch (ParseException e) {
            throw new EcmaScriptParseException(e, es);
        } catch (TokenMgrError e) {
            throw new EcmaScriptLexicalException(e, es);
        }
        return statementList;
    }

    /**
     * True only while super.createVariable runs, so code reached from that call can ask
     * isInCreateVariable.
     */
    private boolean isInCreateVariableFlag = false;

    boolean isInCreateVariable() {
        return this.isInCreateVariableFlag;
    }

    public void createVariable(String name, int hashCode)
            throws EcmaScriptException {
        this.isInCreateVariableFlag = true;
        super.createVariable(name, hashCode);
        this.isInCreateVariableFlag = false;

    }

    /**
     * Finds a type of that name in the events package through the Locator, returning null when
     * none exists.
     */
    public TypeDefinition findDefinitionInEventsPackage(String name) {
        KernelPackage eventsPackage = BusinessProcess.getBusinessProcess()
                .getEventsPackage();
        return findTypeDefinitionInPackage(name, eventsPackage);
    }

    public ESObject getSuperObject() {
        ESObject superObject;
        // With an execution scope set, the super object wraps that scope. Without one, the
        // superclass result is used.
        if (this.executionScope != null) {
            superObject = new SuperObject(this.getExecutionScope());
        } else {
            superObject = super.getSuperObject();
        }
        return superObject;

    }

    private ITplContext m_tplContext = null;

    /**
     * Stored by setLineNumber and read back by getLineNumber. No other code here changes it.
     */
    private int lineNum;

    public void setLineNumber(int lineNumber) {
        this.lineNum = lineNumber;
    }

    public int getLineNumber() {
        return this.lineNum;
    }

    public void updateModificationNumber(Object modifiedObject) {
        // nothing to compute - use modificationNumber field
    }

    public IEcmascriptInterpreter getGtEvaluator() {
        return (IEcmascriptInterpreter) this;
    }

    /**
     * Returns immediately when no object profiler is installed. Otherwise it runs performGc while
     * holding a lock on a fresh holder, waits on it for up to 10000 ms, and ignores interruption.
     * It then prints the holder's flag and asks the profiler to mark the heap.
     */
    public void markHeap() {
        IObjectProfiler iop = ESObject.getObjectProfiler();
        if (iop == null) {
            return;
        }
        BooleanHolder blocker = new BooleanHolder(false);
        synchronized (blocker) {
            performGc();
            try {
                blocker.wait(10000);
            } catch (InterruptedException e) {
            }
            System.out.println("GC was performed: " + blocker.value);
        }
        iop.markHeap();
    }

    /**
     * Makes ten separate System.gc calls. Each is only a request, which the JVM may ignore.
     */
    public void performGc() {
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
    }

    /**
     * A mutable flag that markHeap also uses as the object it locks and waits on.
     */
    public static class BooleanHolder {
        public boolean value = false;

        public BooleanHolder(boolean val) {
            super();
            this.value = val;
        }
    }

    public void setTplContext(ITplContext context) {
        m_tplContext = context;
    }

    public ITplContext getTplContext() {
        return m_tplContext;
    }

    public GtEvaluator getImplementationType() {
        return this;
    }

    protected IFESILog createFESILog() {
        // The GT log is used only when the "Session.log.fesi" system property is true. Otherwise
        // the superclass log is used.
        if (SystemProperties.getInstance().getValueAsBoolean(
                "Session.log.fesi")) {
            return new GtFESILog();
        } else {
            return super.createFESILog();
        }
    }

    /**
     * One cache per evaluator. parseFunction reads every parsed function through it.
     */
    private final ParsedFunctionCache parsedFunctionCache = new ParsedFunctionCache();

    public ESObject parseFunction(String jsText, String[] parameters,
                                  String functionClassName) throws EcmaScriptParseException {
        // Hands the text, parameter names and class name to the cache, together with this
        // evaluator.
        return parsedFunctionCache.get(this, jsText, parameters, functionClassName);

    }

    /**
     * Maps identifiers to cached items until clearTransactionCache runs.
     */
    private final HashMap<String, ICacheable> transactionCache = new HashMap<String, ICacheable>();

    public void addToTransactionCache(String identifier, ICacheable cachable) {
        // A second put under the same identifier replaces the earlier item without calling
        // onRemoveFromCache on the one replaced.
        transactionCache.put(identifier, cachable);
    }

    public ICacheable retrieveFromTransactionCache(String identifier) {
        return transactionCache.get(identifier);
    }

    /**
     * Calls onRemoveFromCache on every cached item before emptying the map, so each item is
     * notified before it is removed.
     */
    public void clearTransactionCache() {
        Collection<ICacheable> values = transactionCache.values();
        for (ICacheable cacheable : values) {
            cacheable.onRemoveFromCache();
        }
        transactionCache.clear();
    }

    public ESObject getThisObject() {
        ESObject thisObject = super.getThisObject();
        // When the superclass this object is a type definition prototype with a non-null inner
        // this, that inner object is returned instead.
        if (thisObject instanceof TypeDefinitionPrototype) {
            TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) thisObject;
            if (tdp.theThis != null) {
                return tdp.theThis;
            }
        }
        return thisObject;
    }

    /**
     * Set from outside. getSuperObject uses it to decide whether to wrap the scope in a
     * SuperObject.
     */
    private IExecutionScope executionScope;

    public IExecutionScope getExecutionScope() {
        return this.executionScope;
    }

    public void setExecutionScope(IExecutionScope executionScope) {
        this.executionScope = executionScope;
    }

    /**
     * Holds the text given to setSQLError until it is replaced.
     */
    private String errorDesc;

    public String getSQLError() {
        return this.errorDesc;
    }

    public void setSQLError(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    private TimeZone timeZone;

    /**
     * Converts the ID through DateUtil. getDefaultTimeZone then prefers the result over the
     * superclass zone.
     */
    public void setTimeZone(String timeZoneID) {
        timeZone = DateUtil.asTimeZone(timeZoneID);
    }

    public TimeZone getDefaultTimeZone() {
        // Falls back to the superclass default until setTimeZone has stored a non-null zone.
        return timeZone == null ? super.getDefaultTimeZone() : timeZone;
    }
}
