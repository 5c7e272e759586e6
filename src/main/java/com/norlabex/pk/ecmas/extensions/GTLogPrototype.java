package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTLog;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.LogPattern;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.FunctionStackFrame;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * This class implements the magic that is required for methods of a GTLog.
 *
 *
 */
public class GTLogPrototype extends ObjectDefinitionPrototype {
	
	/**
	 * Location prefix of the internal logging scripts; such callers are replaced by their parent stack frame.
	 */
	private static final String FRAMEWORK_COMMON_INTERNAL_LOGGING_OBJECTS_LOGGER = "FrameworkCommon.Internal.Logging.Objects.Logger.";
	/**
	 * All loggers share this prefix; a running counter is appended in createLogger so that each
	 * call gets its own log4j logger.
	 */
	private final String loggerName = "GTLog";
	/**
	 * Every appender gets this name, which is what createLogger checks to avoid attaching a second
	 * one.
	 */
	private final String appenderName = "GTLogAppender";
	private static final long serialVersionUID = 1496832991535875774L;

	private Logger logger;
	
	private String logFileName = null;
	private String logLayout = null;
	private String logLevel = null;
	private String logDir = null;
	private boolean doNotShowProcess = false;
	
	/**
	 * True only between a successful initialiseLogger and the next closeLogAppender.
	 */
	private boolean initialised = false;
	
	//counter used to give each created logger a unique name
	private static int logCount = 0;
	
    protected static final String LOG_DIR_PROPERTY			= "Kernel.applicationlog.dir";
    protected static final String LOG_FILENAME_PROPERTY 	= "Kernel.applicationlog.filename";
    protected static final String LOG_LAYOUT_PROPERTY 		= "Kernel.applicationlog.layout";
    protected static final String LOG_THRESHOLD_PROPERTY 	= "Kernel.applicationlog.threshold";
    protected static final String LOG_MAX_FILESIZE_PROPERTY = "Kernel.applicationlog.max.filesize";
    protected static final String LOG_MAX_BACKUPS_PROPERTY  = "Kernel.applicationlog.max.backups";
    
    
    private final GTLog log;
    private boolean onlyShowProcedure = false;
	/**
	 * Construct a prototype instance of GTLog. This will create a prototype
	 * instance based on its constructor, and prototype. The parameters args are
	 * those passed in the call to new GTLog(): the log file pattern, the log
	 * directory, the layout and optionally the level, doNotShowProcess and
	 * onlyShowProcedure.
	 *
	 * @param cons constructor object for this functional object
	 * @param proto prototype object for this functional object
	 * @param evaluator FESI.Interpreter evaluator
	 * @param args constructor arguments
	 * @exception EcmaScriptException may be thrown for illegal
	 *            arguments or illegal construction
	 */
	public GTLogPrototype(GTLogConstructor cons,
			ESObject proto,
			Evaluator evaluator,
			ESValue[] args) throws EcmaScriptException
	{
		super(cons, proto, evaluator, args);
		// Instances share the GTLog definition of the master prototype, so proto must be a
		// GTLogPrototype.
		log = ((GTLogPrototype)proto).getGTLog();
		// Zero arguments or null args is accepted: every value then comes from the system
		// properties on first use. One or two arguments is rejected.
		if (args != null)
		{
			if (args.length >= 3)
			{
				ArgumentsValidator.checkArgument("new GTLog", args, 0, ESString.class); // LogPattern
				
				// Resolved once here against the current session's properties, so the file name is
				// fixed at construction.
				logFileName = resolveLogFileName(args[0].toString());
				ArgumentsValidator.checkArgument("new GTLog", args, 1, ESString.class); // logDir
				logDir = args[1].toString();
				ArgumentsValidator.checkArgument("new GTLog", args, 2, ESString.class); // logLayout
				logLayout = args[2].toString();	
			
				// Null or undefined counts as not given, so the threshold property is used
				// instead.
				if (args.length >= 4 && 
						!args[3].equals(ESNull.theNull) &&
						!args[3].equals(ESUndefined.theUndefined))
				{
					ArgumentsValidator.checkArgument("new GTLog", args, 3, ESString.class); // logLevel
					logLevel = args[3].toString();
				}
				
				if (args.length >= 5)
				{
					ArgumentsValidator.checkArgument("new GTLog", args, 4, ESBoolean.class); // doNotShowProcess
					doNotShowProcess =((ESBoolean) args[4]).booleanValue();
				}
				
				if (args.length >= 6){
					ArgumentsValidator.checkArgument("new GTLog", args, 5, ESBoolean.class); // onlyShowProcedure
					onlyShowProcedure =((ESBoolean) args[5]).booleanValue();
				}
				// the number of parameters are wrong!
			} else if (args.length > 0){
				throw new EcmaScriptException("Wrong number of parameters. GTLog expects at least 3 parameters.");
			}			
		}
	}
	
	/**
	 * Construct a prototype instance of GTLog. The fields and methods of this
	 * field are kept in the static portion of the object.
	 *
	 * @param proto prototype of this prototype object!
	 * @param evaluator FESI.Interpeter evaluator used by FESI
	 * @param objdef the GTLog definition kept by this prototype
	 */
	public GTLogPrototype(ESObject proto, Evaluator evaluator, GTLog objdef)
	{
		super(proto, evaluator);
		log = objdef;
	}

	/**
	 * Call a method on a GTLog to which this prototype instance is attached.
	 *
	 * @param evaluator evaluator to evaluate within
	 * @param thisObject object method called on
	 * @param functionName name of method to call
	 * @param args arguments to pass to method
	 * @exception EcmaScriptException here when we do get an exception
	 */
	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject,
			String functionName, int intHash, ESValue[] args) throws EcmaScriptException 
	{
		ESValue retval = ESUndefined.theUndefined;
		boolean found = false;

		// Answered without initialising the logger, so with no constructor argument the name stays
		// unset until the first message fills it from the properties.
		if(intHash==GTLog.esIMgetLogFileNameHash
				&& functionName.equals("getLogFileName")){
			retval= new ESString(this.getLogFileName());
			found = true;
		}else{
			// All methods of a GTLog take as parameters an ESString and do not return anything
			ArgumentsValidator.checkArguments(functionName, args, ESString.class);
			// The cheap hash comparison comes first; equals rules out a different name that has
			// the same hash.
			if (intHash==GTLog.esIMasDebugHash
					&& functionName.equals("asDebug")) {
				logMessagetoFile((ESString)args[0], Level.DEBUG);
				found = true;
			} else if (intHash==GTLog.esIMasErrorHash
					&& functionName.equals("asError")) {
				logMessagetoFile((ESString)args[0], Level.ERROR);
				found = true;
			} else if (intHash==GTLog.esIMasFatalHash
					&& functionName.equals("asFatal")) {
				logMessagetoFile((ESString)args[0], Level.FATAL);
				found = true;
			} else if (intHash==GTLog.esIMasInfoHash
					&& functionName.equals("asInfo")) {
				logMessagetoFile((ESString)args[0], Level.INFO);
				found = true;
			} else if (intHash==GTLog.esIMasWarningHash
					&& functionName.equals("asWarning")) {
				logMessagetoFile((ESString)args[0], Level.WARN);
				found = true;
			} else if (intHash==GTLog.esIMasTraceHash
					&& functionName.equals("asTrace")) {
				logMessagetoFile((ESString)args[0], Level.TRACE);
				found = true;
			}
		}

		// Names not handled here go to ObjectDefinitionPrototype.
		if(!found) {
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, intHash, args);
		}

		return retval;
	}	

 	/**
	 * Initialises the logger. Values not given to the constructor are taken from the system properties.
	 * The log is registered in the session data so it can be released later.
	 */
	protected void initialiseLogger() {
		// Constructor arguments win; only the values still null are read from the properties.
		if( logDir == null ) {
			logDir = SystemProperties.getInstance().getValue(LOG_DIR_PROPERTY);
		}
		if( logFileName == null ) {
			logFileName = SystemProperties.getInstance().getValue(LOG_FILENAME_PROPERTY);
		}
		if ( logLayout == null ) {
			logLayout = SystemProperties.getInstance().getValue(LOG_LAYOUT_PROPERTY);
		}
		
		if ( logLevel == null ) {
			logLevel = SystemProperties.getInstance().getValue(LOG_THRESHOLD_PROPERTY);
		}
		
    	// Rollover size and backup count always come from the properties, never from the
    	// constructor.
    	String logMaxFileSize = SystemProperties.getInstance().getValue(LOG_MAX_FILESIZE_PROPERTY);
    	int    logMaxBackups  = SystemProperties.getInstance().getValueAsInt(LOG_MAX_BACKUPS_PROPERTY);
		
		
		
		logger = createLogger(logDir, logFileName, logLayout, logLevel, logMaxFileSize, logMaxBackups);
		
		com.norlabex.common.util.logging.ShipsLog.out.asDebug("Application log '" + logFileName + "' opened.");
		
		//Register this log to the session
		Set<GTLogPrototype> applicationLogs = (Set<GTLogPrototype>)SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##APPLICATION_LOGS");
		// The set is synchronized because releaseApplicationLogs locks on it while iterating.
		if (applicationLogs == null){
			//We have not set a log to the session, yet, so create a new set now.
			applicationLogs = Collections.synchronizedSet(new HashSet<GTLogPrototype>());
			SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##APPLICATION_LOGS", applicationLogs);
		}
		// Adding the same instance again after a close and reopen leaves a single entry.
		applicationLogs.add(this);
		// Set last: if createLogger throws, the flag stays false and the next message tries again.
		initialised = true;
	}

   /**
	 * Creates a Logger and a FileAppender and returns the Logger.
	 *
	 * TODO: There are no checks if the logDir parameter isn't empty.
	 *
	 * @param logDir
	 *            - This directory is created if it does not exist, otherwise an exception will be
	 *            thrown
	 * @return The log4j Logger; an exception is thrown in case of an error
	 */
	protected Logger createLogger(String logDir, String fileName, String layout, String threshold, String logMaxFileSize, int logMaxBackups){
		Logger logger = null;
		//file resolves both relative and absolute paths to the absolute one accordingly
		
		File logDirectory = new File(logDir).getAbsoluteFile();
    		
		if( !logDirectory.exists() ) {
    		
    		// If the directory cannot be created, an exception is thrown and no logger is built.
    		if (!logDirectory.mkdirs()) {
    			String message = "[GTLog] Could not create directory: " + logDirectory.getAbsolutePath(); 
    			System.err.println(message);
    			initialised = false;
    			GTXException exception = ExceptionService.createException(
    					"Exception",
    					message,
    					getGtEvaluator(),
    					null);
    			throw exception;
    		}
    	}
		File file = new File(logDirectory,fileName).getAbsoluteFile();
			
		// log4j returns the same Logger for the same name, so the counter makes each call
		// distinct, e.g. GTLog0, then GTLog1.
		synchronized (GTLogPrototype.class) {
			logger =  org.apache.log4j.Logger.getLogger(loggerName+logCount);
			logCount++;
		}
		
		//Create a rolling file appender for this logger
		RollingFileAppender app = null;
		try {

			app = new RollingFileAppender(new PatternLayout(layout), file.getAbsolutePath());
			app.setName(appenderName);
			
			app.setMaxBackupIndex(logMaxBackups);
			// log4j reads size strings with a KB, MB or GB suffix, e.g. "10MB".
			app.setMaxFileSize(logMaxFileSize);
			 
		} catch (IOException e) {
			System.err.println("[GTLog] Exception while creating RollingFileAppender: " + e);
			initialised = false;
			GTXException exception = ExceptionService.createException(
					"Exception",
					"Exception while creating RollingFileAppender",
					getGtEvaluator(),
					e);
			throw exception;
		}
		
		// Check here if we already added out appender!
		if ( logger.getAppender(appenderName) == null ) {
			logger.addAppender(app);
		} else {
			app.close();
		}
		
		// log4j's toLevel gives DEBUG for a null or unrecognised threshold string.
		logger.setLevel(Level.toLevel(threshold));
		// Keeps these messages out of the parent and root logger appenders.
		logger.setAdditivity(false);
		return logger;
	}
	 
	/**
	 * Get the location of the currently interpreted JavaScript code (process and/or procedure).
	 * If it cannot be found it returns Unknown
	 */
	private String getCurrentExecutionLocation() {
		GtEvaluator gte = (GtEvaluator) this.getEvaluator();

		IGtEvaluatorClient kernelSession = gte.getKernelSession();
		// Gives "Unknown" without a kernel session, and an empty string when a session exists but
		// neither branch below applies.
		String currentLocation = "Unknown";

		if(kernelSession!= null) {
			currentLocation = "";
			Location kernelLocation = kernelSession.getCurrentLocation();
			// onlyShowProcedure takes precedence and prints only the procedure, with no
			// "procedure:" label.
			if ( kernelLocation != null && onlyShowProcedure )
			{
			
				currentLocation = getProcedureLocationString(kernelSession, kernelLocation);
			}else if (kernelSession.getCallingEcmaProcess() != null) {
				
				String separator = "";
				TypeDefinition typeDefinition = kernelSession.getCallingEcmaProcess().getTypeDefinition();
				
				if(typeDefinition != null)
				{
					currentLocation = "process: '" + typeDefinition.getLogicalUrl() + "'";
					separator = ", ";
				}
				
				// With doNotShowProcess set, the procedure part is left out and the process part
				// kept. Both parts give e.g. "process: 'x', procedure: 'y'".
				if (kernelLocation != null && !doNotShowProcess)
				{
					String procedure = getProcedureLocationString(kernelSession, kernelLocation);
					
					currentLocation += separator + "procedure: '" + procedure + "'";
				}
			}
		}
		return currentLocation;
	}

	private String getProcedureLocationString(IGtEvaluatorClient kernelSession,
			Location kernelLocation) {
		// Calls coming from the internal logging script are reported as their caller, e.g.
		// "url.functionName:position", or "url:position" for a frame that is not a function frame.
		String procedure = kernelLocation.toString();
		//Fallback, get the actual caller by looking at the parent stack frame if the caller is our logging script.
		if (procedure.startsWith(FRAMEWORK_COMMON_INTERNAL_LOGGING_OBJECTS_LOGGER)){
			IStackFrame parentStackFrame = kernelSession.peekParentStackFrame();
			if (parentStackFrame != null)
			{
				procedure = parentStackFrame.getUrl();
				if (parentStackFrame instanceof FunctionStackFrame){
					procedure += "." + ((FunctionStackFrame)parentStackFrame).getFunctionName();
				}
				procedure += ":" + parentStackFrame.getPosition();
			}
		}
		return procedure;
	}

	
	/**
	 * Logs a message with the {@link #logger} to the associated file with a level of message.
	 *
	 * @param logLevel
	 *            - The level with which the message should be logged
	 */
	protected void logMessagetoFile(ESString logMessage, Level logLevel) {

		// The logger is created on the first message, not at construction.
		if(!initialised){
			initialiseLogger();
		}

		// Also covers a logger set through setLogger that has no level.
		if(!(initialised && logger != null  && logger.getLevel() != null)){
			return;
		}
		// Filtering happens before the location lookup, so messages below the threshold never pay
		// for it.
		if (!logLevel.isGreaterOrEqual(logger.getLevel()))
			return;
		String logMsg = "[" + getCurrentExecutionLocation() + "] - " + logMessage.toString();
		logger.log(logLevel, logMsg);
		
	}
	/**
	 * Closes the FileAppender of this {@link Logger} (if existent)
	 */
	public void closeLogAppender() {
		if (initialised) {
			//It is possible to have several appenders
			@SuppressWarnings("unchecked")
			Enumeration<Appender> appenders = logger.getAllAppenders();
			if (appenders != null) {
				while (appenders.hasMoreElements()) {
					Appender app = appenders.nextElement();
					if (app != null)
						app.close();
				}
			}
			// Appenders are closed before they are removed so that their files are released.
			logger.removeAllAppenders();
			logger = null;
			// A later message builds a new logger under a new counter name.
			initialised = false;
		}
	}
	public GTLog getGTLog() {
		return log;
	}
	
	public Logger getLogger () {
		return logger;
	}
	
	public void setLogger(Logger newLogger) {
		logger = newLogger;
	}
	
	public boolean isLoggingEnabled() {
		return initialised;
	}
	
	public String getLogFileName(){
		return logFileName;
	}
	
	public String getLogDirectory(){
		return logDir;
	}

	public String getLogLayout() {
		return logLayout;
	}

	public String getLogLevel() {
		return logLevel;
	}

	/**
	 * Release all application logs that are usually registered in the SessionData. 
	 * @param applicationLogs Set of application log objects (type GTLogPrototype) to be release. 
	 * If this list is empty or null nothing is done.
	 */
	public static void releaseApplicationLogs(Set<GTLogPrototype> applicationLogs){
		if (applicationLogs != null){
			// Iterating a synchronized set requires holding its lock.
			synchronized(applicationLogs){
				Iterator<GTLogPrototype> it = applicationLogs.iterator();
				while (it.hasNext()){
					GTLogPrototype applog = it.next();
					applog.closeLogAppender();
					ShipsLog.out.asDebug("Application log '" + applog.getLogFileName() + "' closed.");
				}
				// Cleared only after every log has been closed.
				applicationLogs.clear();
			}
		}
	}
	
	@Override
	public void freeze() throws TypeError {
		// Always throws: a GTLog cannot be frozen.
		ExceptionService.throwCannotBeFrozen();
	}
	
	/**
	 * Resolves the supplied logFileName using the LogPattern
	 * @param logFileName
	 * @return the resolved file name
	 */
	private String resolveLogFileName( final String logFileName ) {
		// Uses the properties of the current session's data.
		LogPattern logPattern = new LogPattern( logFileName );
		return logPattern.toFileName( SessionData.getSessionData().getStringPropertiesForLogPattern() );
	}
	
	/**
	 * Logs the message
	 * @param message the message to be logged
	 */
	public void logMessage(String message, Level logLevel){
		// Needs an initialised logger. Unlike logMessagetoFile, it neither initialises nor adds
		// the location prefix.
		if (!logLevel.isGreaterOrEqual(logger.getLevel()))
			return;
		
		logger.log(logLevel, message);
	}
	

	public void logErrorMessage(Throwable t) {
	
		// Also needs an initialised logger. Writes at ERROR regardless of the threshold.
		logger.log(Level.ERROR, t.getLocalizedMessage(), t);
		
	}

}
