/*
 * Publishes the broker's numeric command codes to scripts as a read-only object whose properties
 * map each command name to its number. The constructor first builds the base object, then
 * initialiseCommands fills in all the codes through the superclass's putProperty. Every name is
 * stored together with a precomputed hash, and the class's own putProperty rejects writes from
 * scripts. A script reads a code, such as GTBrokerCommand.DEFINE_CLASS, and passes it as the
 * numeric first argument of the broker object's executeCommand.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

/**
 * Scripting object that provides access to the different commands that are available on the broker commands available at the T-Kernel
 */
class GtBrokerCommandObject extends ObjectPrototype
{
	private static final long serialVersionUID = 7344702349341287085L;
	/**
	 * Type name returned by both getESClassName and getTypename and compared in matchesTypename,
	 * so all three always agree.
	 */
	public static final String esClassname = "GTBrokerCommand".intern();
	/**
	 * Computed once so that matchesTypename can reject most names with a single int comparison
	 * before it compares strings.
	 */
	public static final int esClassnameHash = esClassname.hashCode();

	/**
	 * Creates a scripting object for the GtBrokerCommand
	 */
	public GtBrokerCommandObject(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		// The superclass must be built before any properties are stored, because
		// initialiseCommands writes into the property table that this call sets up.
		super(prototype, evaluator);
		initialiseCommands();
	}

	/**
	 * Method called by the scripting engine to create the scripting broker command object
	 */
	public static ESObject makeBrokerCommandObject(Evaluator evaluator, ESObject prototype) {
		// Turns the checked EcmaScriptException into an unchecked ProgrammingError after printing
		// the stack trace, so the factory can be called without a throws clause.
		try {
			return new GtBrokerCommandObject(prototype, evaluator);
		}
		catch (EcmaScriptException ese) {
			ese.printStackTrace();
			throw new ProgrammingError(ese.getMessage());
		}
	}

	/**
	 * Instance counterpart of getTypename, and returns the same interned string.
	 */
	public String getESClassName() {
		return esClassname;
	}

	/**
	 * Both tests must pass. The caller's hash has to be String.hashCode of the name, and equals
	 * then rules out different names whose hash happens to match. A null name with a matching hash
	 * fails equals and yields false.
	 */
	public static boolean matchesTypename(String name, int hash) {
		return (hash == esClassnameHash) && esClassname.equals(name);
	}

	/**
	 * Rejects every write from a script, whether it would overwrite an existing code or add a new
	 * name. That is why initialiseCommands has to call super.putProperty directly, because a call
	 * to this override would throw during construction.
	 */
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		throw new EcmaScriptException("Cannot set the properties of the GTBrokerCommand");
	}

	// Define class constants for the script object
	// Do not change them!!!
	private final static String DEFINE_CLASSESstring = "DEFINE_CLASSES".intern();
	/**
	 * Each name constant is paired with its String.hashCode and passed next to it in
	 * initialiseCommands. Renaming a string without its hash partner would store a property under
	 * a mismatched hash.
	 */
	private final static int DEFINE_CLASSEShash = DEFINE_CLASSESstring.hashCode();
	private final static String DEFINE_CLASSstring = "DEFINE_CLASS".intern();
	private final static int DEFINE_CLASShash = DEFINE_CLASSstring.hashCode();
	private final static String DEFINE_OBJECTSstring = "DEFINE_OBJECTS".intern();
	private final static int DEFINE_OBJECTShash = DEFINE_OBJECTSstring.hashCode();
	private final static String FORWARDstring = "FORWARD".intern();
	private final static int FORWARDhash = FORWARDstring.hashCode();
	private final static String FORWARD_LONGstring = "FORWARD_LONG".intern();
	private final static int FORWARD_LONGhash = FORWARD_LONGstring.hashCode();
	private final static String FORWARD_LONG_OBJstring = "FORWARD_LONG_OBJ".intern();
	private final static int FORWARD_LONG_OBJhash = FORWARD_LONG_OBJstring.hashCode();
	private final static String FORWARD_OBJstring = "FORWARD_OBJ".intern();
	private final static int FORWARD_OBJhash = FORWARD_OBJstring.hashCode();
	private final static String LAST_COMMANDstring = "LAST_COMMAND".intern();
	private final static int LAST_COMMANDhash = LAST_COMMANDstring.hashCode();
	private final static String MONCLstring = "MONCL".intern();
	private final static int MONCLhash = MONCLstring.hashCode();
	private final static String MONINstring = "MONIN".intern();
	private final static int MONINhash = MONINstring.hashCode();
	private final static String MONOBstring = "MONOB".intern();
	private final static int MONOBhash = MONOBstring.hashCode();
	private final static String MONSTOPstring = "MONSTOP".intern();
	private final static int MONSTOPhash = MONSTOPstring.hashCode();
	private final static String QUCLstring = "QUCL".intern();
	private final static int QUCLhash = QUCLstring.hashCode();
	private final static String QUINstring = "QUIN".intern();
	private final static int QUINhash = QUINstring.hashCode();
	private final static String QUOBstring = "QUOB".intern();
	private final static int QUOBhash = QUOBstring.hashCode();
	private final static String QUPROXstring = "QUPROX".intern();
	private final static int QUPROXhash = QUPROXstring.hashCode();
	private final static String REGISTRATEstring = "REGISTRATE".intern();
	private final static int REGISTRATEhash = REGISTRATEstring.hashCode();
	private final static String RESTARTstring = "RESTART".intern();
	private final static int RESTARThash = RESTARTstring.hashCode();
	private final static String REREGISTRATEstring = "REREGISTRATE".intern();
	private final static int REREGISTRATEhash = REREGISTRATEstring.hashCode();
	private final static String SANITYstring = "SANITY".intern();
	private final static int SANITYhash = SANITYstring.hashCode();
	private final static String SETstring = "SET".intern();
	private final static int SEThash = SETstring.hashCode();
	private final static String SET_LOGGINGstring = "SET_LOGGING".intern();
	private final static int SET_LOGGINGhash = SET_LOGGINGstring.hashCode();
	private final static String STARTUPstring = "STARTUP".intern();
	private final static int STARTUPhash = STARTUPstring.hashCode();
	private final static String TERMINATEstring = "TERMINATE".intern();
	private final static int TERMINATEhash = TERMINATEstring.hashCode();
	private final static String TRANSCRIBE_ARRIVALstring = "TRANSCRIBE_ARRIVAL".intern();
	private final static int TRANSCRIBE_ARRIVALhash = TRANSCRIBE_ARRIVALstring.hashCode();
	private final static String TRANSCRIBE_ATTRIBUTESstring = "TRANSCRIBE_ATTRIBUTES".intern();
	private final static int TRANSCRIBE_ATTRIBUTEShash = TRANSCRIBE_ATTRIBUTESstring.hashCode();
	private final static String TRANSCRIBE_DEFINE_CLASSstring = "TRANSCRIBE_DEFINE_CLASS".intern();
	private final static int TRANSCRIBE_DEFINE_CLASShash = TRANSCRIBE_DEFINE_CLASSstring.hashCode();
	private final static String TRANSCRIBE_DEFINE_CLASSESstring = "TRANSCRIBE_DEFINE_CLASSES".intern();
	private final static int TRANSCRIBE_DEFINE_CLASSEShash = TRANSCRIBE_DEFINE_CLASSESstring.hashCode();
	private final static String TRANSCRIBE_DEPARTUREstring = "TRANSCRIBE_DEPARTURE".intern();
	private final static int TRANSCRIBE_DEPARTUREhash = TRANSCRIBE_DEPARTUREstring.hashCode();
	private final static String TRANSCRIBE_REGISTRATEstring = "TRANSCRIBE_REGISTRATE".intern();
	private final static int TRANSCRIBE_REGISTRATEhash = TRANSCRIBE_REGISTRATEstring.hashCode();
	private final static String TRANSCRIBE_UNREGISTRATEstring = "TRANSCRIBE_UNREGISTRATE".intern();
	private final static int TRANSCRIBE_UNREGISTRATEhash = TRANSCRIBE_UNREGISTRATEstring.hashCode();
	private final static String UNREGISTRATEstring = "UNREGISTRATE".intern();
	private final static int UNREGISTRATEhash = UNREGISTRATEstring.hashCode();
	private final static String UPDATEstring = "UPDATE".intern();
	private final static int UPDATEhash = UPDATEstring.hashCode();
	private final static String WEEDstring = "WEED".intern();
	private final static int WEEDhash = WEEDstring.hashCode();

	/**
	 * Puts the properties in the scripting object for the broker command object.
	 * It always puts those properties. In order to reduce the memory used by this class, those properties should be made lazy
	 * evaluated properties.
	 * 
	 * @exception EcmaScriptException
	 *                thrown in case of any exception during the initialization of the properties in the GTBrokerCommand object
	 */
	private void initialiseCommands() throws EcmaScriptException {
		// The calls run in alphabetical order of name, not in code order. The 34 codes are
		// distinct and cover every integer from 0 to 33, for example SANITY is 0, REGISTRATE is 1
		// and LAST_COMMAND is 33. Adding a command means adding a name, its hash and a call here.
		super.putProperty(DEFINE_CLASSESstring, ESNumber.valueOf(29L), DEFINE_CLASSEShash);
		super.putProperty(DEFINE_CLASSstring, ESNumber.valueOf(28L), DEFINE_CLASShash);
		super.putProperty(DEFINE_OBJECTSstring, ESNumber.valueOf(12L), DEFINE_OBJECTShash);
		super.putProperty(FORWARDstring, ESNumber.valueOf(3L), FORWARDhash);
		super.putProperty(FORWARD_LONGstring, ESNumber.valueOf(20L), FORWARD_LONGhash);
		super.putProperty(FORWARD_LONG_OBJstring, ESNumber.valueOf(21L), FORWARD_LONG_OBJhash);
		super.putProperty(FORWARD_OBJstring, ESNumber.valueOf(4L), FORWARD_OBJhash);
		super.putProperty(LAST_COMMANDstring, ESNumber.valueOf(33L), LAST_COMMANDhash);
		super.putProperty(MONCLstring, ESNumber.valueOf(24L), MONCLhash);
		super.putProperty(MONINstring, ESNumber.valueOf(22L), MONINhash);
		super.putProperty(MONOBstring, ESNumber.valueOf(23L), MONOBhash);
		super.putProperty(MONSTOPstring, ESNumber.valueOf(25L), MONSTOPhash);
		super.putProperty(QUCLstring, ESNumber.valueOf(19L), QUCLhash);
		// The value 5 must stay equal to the literal that queryInstance sends to brokerMessage,
		// because that method uses the number directly rather than reading this property.
		super.putProperty(QUINstring, ESNumber.valueOf(5L), QUINhash);
		// The value 6 must stay equal to the literal that queryAllInstances sends to
		// brokerMessage.
		super.putProperty(QUOBstring, ESNumber.valueOf(6L), QUOBhash);
		super.putProperty(QUPROXstring, ESNumber.valueOf(32L), QUPROXhash);
		super.putProperty(REGISTRATEstring, ESNumber.valueOf(1L), REGISTRATEhash);
		super.putProperty(RESTARTstring, ESNumber.valueOf(10L), RESTARThash);
		super.putProperty(REREGISTRATEstring, ESNumber.valueOf(9L), REREGISTRATEhash);
		super.putProperty(SANITYstring, ESNumber.valueOf(0L), SANITYhash);
		// The value 8 must stay equal to the literal that setAttribute sends to brokerMessage.
		// Changing the number here alone would make scripts that use SET with executeCommand
		// disagree with setAttribute.
		super.putProperty(SETstring, ESNumber.valueOf(8L), SEThash);
		super.putProperty(SET_LOGGINGstring, ESNumber.valueOf(14L), SET_LOGGINGhash);
		super.putProperty(STARTUPstring, ESNumber.valueOf(7L), STARTUPhash);
		super.putProperty(TERMINATEstring, ESNumber.valueOf(27L), TERMINATEhash);
		super.putProperty(TRANSCRIBE_ARRIVALstring, ESNumber.valueOf(13L), TRANSCRIBE_ARRIVALhash);
		super.putProperty(TRANSCRIBE_ATTRIBUTESstring, ESNumber.valueOf(17L), TRANSCRIBE_ATTRIBUTEShash);
		super.putProperty(TRANSCRIBE_DEFINE_CLASSstring, ESNumber.valueOf(30L), TRANSCRIBE_DEFINE_CLASShash);
		super.putProperty(TRANSCRIBE_DEFINE_CLASSESstring, ESNumber.valueOf(31L), TRANSCRIBE_DEFINE_CLASSEShash);
		super.putProperty(TRANSCRIBE_DEPARTUREstring, ESNumber.valueOf(11L), TRANSCRIBE_DEPARTUREhash);
		super.putProperty(TRANSCRIBE_REGISTRATEstring, ESNumber.valueOf(15L), TRANSCRIBE_REGISTRATEhash);
		super.putProperty(TRANSCRIBE_UNREGISTRATEstring, ESNumber.valueOf(16L), TRANSCRIBE_UNREGISTRATEhash);
		super.putProperty(UNREGISTRATEstring, ESNumber.valueOf(2L), UNREGISTRATEhash);
		super.putProperty(UPDATEstring, ESNumber.valueOf(26L), UPDATEhash);
		super.putProperty(WEEDstring, ESNumber.valueOf(18L), WEEDhash);
	}

	/**
	 * Static form of the type name, usable without an instance and equal to what getESClassName
	 * returns.
	 */
	public static String getTypename() {
		return esClassname;
	}
}
