/*
 * Exposes a fixed table of named constants to FESI EcmaScript scripts, as a host object whose
 * class name is "GTBrokerAttribute". The constructor fills the table through initialiseAttributes.
 * That method writes through the superclass's putProperty, because this class's own putProperty
 * override rejects every write. Each property name is an interned string paired with a hash
 * computed once from that same string, and both are handed to the superclass on insertion. The
 * values are strings, such as the type words "char" and "int" and punctuation tokens, or numbers
 * for sizes and one id. Callers can build an instance through the static factory and recognise the
 * class name with matchesTypename.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

/**
 * Instances link to whatever prototype object is given at construction. Their own properties are
 * all set inside the constructor, and script assignment is refused afterwards by the putProperty
 * override.
 */
class GtBrokerAttributeObject extends ObjectPrototype {

	private static final long serialVersionUID = -3497449198824897788L;
	/**
	 * The class name is interned so that getESClassName and getTypename hand out one shared String
	 * instance.
	 */
	public static final String esClassname = "GTBrokerAttribute".intern();
	/**
	 * Cached once so that matchesTypename can reject most names with an int comparison before
	 * doing any string comparison.
	 */
	public static final int esClassnameHash = esClassname.hashCode();

	/**
	 * super must run first so the inherited property storage exists before initialiseAttributes
	 * writes into it. An EcmaScriptException from any of the writes propagates out of the
	 * constructor, and no object is returned.
	 */
	public GtBrokerAttributeObject(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		super(prototype, evaluator);
		initialiseAttributes();
	}

	/**
	 * The argument order here is evaluator first, the reverse of the constructor's. The checked
	 * EcmaScriptException is printed and rethrown as ProgrammingError, which the method does not
	 * declare and so must be unchecked. Callers therefore need no try block, but a failed
	 * initialisation surfaces as a runtime error.
	 */
	public static ESObject makeBrokerAttributeObject(Evaluator evaluator, ESObject prototype) {
		try {
			return new GtBrokerAttributeObject(prototype, evaluator);
		} catch (EcmaScriptException ese) {
			ese.printStackTrace();
			throw new ProgrammingError(ese.getMessage());
		}
	}

	/**
	 * Scripts see this name as the object's class, and it is the same value that getTypename
	 * returns.
	 */
	public String getESClassName() {
		return esClassname;
	}

	/**
	 * The hash test alone is not enough, because different strings can share a hashCode. equals
	 * confirms the text, so a name with a colliding hash but different characters still returns
	 * false. Both the hash and the name must come from the same string for a match.
	 */
	public static boolean matchesTypename(String name, int hash) {
		return (hash == esClassnameHash && esClassname.equals(name));
	}

	/**
	 * Ignores its name, value and hash arguments and throws for every call. Any script assignment
	 * to this object therefore fails, whether it targets an existing constant or a new property
	 * name. Setup code must use super.putProperty, as initialiseAttributes does, to store
	 * anything.
	 */
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		throw new EcmaScriptException("Cannot set the properties of the GTBrokerAttribute");
	}

	/**
	 * Each constant below is a pair: the interned property name and a hash derived from that exact
	 * string. Keep a pair's name and hash side by side when adding or renaming an entry, so the
	 * hash handed to putProperty always comes from the name it is stored under.
	 */
	private static final String ACTIVE_ATTRIBUTEstring = "ACTIVE_ATTRIBUTE".intern();
	private static final int ACTIVE_ATTRIBUTEhash = ACTIVE_ATTRIBUTEstring.hashCode();

	private static final String ADDRESS_ATTRIBUTEstring = "ADDRESS_ATTRIBUTE".intern();
	private static final int ADDRESS_ATTRIBUTEhash = ADDRESS_ATTRIBUTEstring.hashCode();

	private static final String ADDRESS_ATTRIBUTE_TYPEstring = "ADDRESS_ATTRIBUTE_TYPE".intern();
	private static final int ADDRESS_ATTRIBUTE_TYPEhash = ADDRESS_ATTRIBUTE_TYPEstring.hashCode();

	private static final String ADDRESS_SIZEstring = "ADDRESS_SIZE".intern();
	private static final int ADDRESS_SIZEhash = ADDRESS_SIZEstring.hashCode();

	private static final String ATTRIBUTES_ATTRIBUTEstring = "ATTRIBUTES_ATTRIBUTE".intern();
	private static final int ATTRIBUTES_ATTRIBUTEhash = ATTRIBUTES_ATTRIBUTEstring.hashCode();

	private static final String BROKER_OIDstring = "BROKER_OID".intern();
	private static final int BROKER_OIDhash = BROKER_OIDstring.hashCode();

	private static final String CLASS_ATTR_KEYWORDstring = "CLASS_ATTR_KEYWORD".intern();
	private static final int CLASS_ATTR_KEYWORDhash = CLASS_ATTR_KEYWORDstring.hashCode();

	private static final String CLASS_ATTR_TOKENstring = "CLASS_ATTR_TOKEN".intern();
	private static final int CLASS_ATTR_TOKENhash = CLASS_ATTR_TOKENstring.hashCode();

	private static final String CLASSNAME_ATTRIBUTEstring = "CLASSNAME_ATTRIBUTE".intern();
	private static final int CLASSNAME_ATTRIBUTEhash = CLASSNAME_ATTRIBUTEstring.hashCode();

	private static final String CLASSNAME_ATTRIBUTE_TYPEstring = "CLASSNAME_ATTRIBUTE_TYPE".intern();
	private static final int CLASSNAME_ATTRIBUTE_TYPEhash = CLASSNAME_ATTRIBUTE_TYPEstring.hashCode();

	private static final String FUNCTIONSstring = "FUNCTIONS".intern();
	private static final int FUNCTIONShash = FUNCTIONSstring.hashCode();

	private static final String FUNCTIONS_TYPEstring = "FUNCTIONS_TYPE".intern();
	private static final int FUNCTIONS_TYPEhash = FUNCTIONS_TYPEstring.hashCode();

	private static final String INSTANCES_ATTRIBUTEstring = "INSTANCES_ATTRIBUTE".intern();
	private static final int INSTANCES_ATTRIBUTEhash = INSTANCES_ATTRIBUTEstring.hashCode();

	private static final String INSTANCES_ATTRIBUTE_TYPEstring = "INSTANCES_ATTRIBUTE_TYPE".intern();
	private static final int INSTANCES_ATTRIBUTE_TYPEhash = INSTANCES_ATTRIBUTE_TYPEstring.hashCode();

	private static final String KNOWN_ATTRIBUTEstring = "KNOWN_ATTRIBUTE".intern();
	private static final int KNOWN_ATTRIBUTEhash = KNOWN_ATTRIBUTEstring.hashCode();

	private static final String LISTSstring = "LISTS".intern();
	private static final int LISTShash = LISTSstring.hashCode();

	private static final String LOCAL_IDSstring = "LOCAL_IDS".intern();
	private static final int LOCAL_IDShash = LOCAL_IDSstring.hashCode();

	private static final String LOGFILE_ATTRIBUTEstring = "LOGFILE_ATTRIBUTE".intern();
	private static final int LOGFILE_ATTRIBUTEhash = LOGFILE_ATTRIBUTEstring.hashCode();

	private static final String LOGFILE_ATTRIBUTE_SIZEstring = "LOGFILE_ATTRIBUTE_SIZE".intern();
	private static final int LOGFILE_ATTRIBUTE_SIZEhash = LOGFILE_ATTRIBUTE_SIZEstring.hashCode();

	private static final String LOGFILE_ATTRIBUTE_TYPEstring = "LOGFILE_ATTRIBUTE_TYPE".intern();
	private static final int LOGFILE_ATTRIBUTE_TYPEhash = LOGFILE_ATTRIBUTE_TYPEstring.hashCode();

	private static final String NO_PROXIED_OBJECTSstring = "NO_PROXIED_OBJECTS".intern();
	private static final int NO_PROXIED_OBJECTShash = NO_PROXIED_OBJECTSstring.hashCode();

	private static final String NO_PROXIED_OBJECTS_TYPEstring = "NO_PROXIED_OBJECTS_TYPE".intern();
	private static final int NO_PROXIED_OBJECTS_TYPEhash = NO_PROXIED_OBJECTS_TYPEstring.hashCode();

	private static final String NON_DELIMITED_ARRAYstring = "NON_DELIMITED_ARRAY".intern();
	private static final int NON_DELIMITED_ARRAYhash = NON_DELIMITED_ARRAYstring.hashCode();

	private static final String OBJECT_ATTR_TOKENstring = "OBJECT_ATTR_TOKEN".intern();
	private static final int OBJECT_ATTR_TOKENhash = OBJECT_ATTR_TOKENstring.hashCode();

	private static final String OID_ATTRIBUTEstring = "OID_ATTRIBUTE".intern();
	private static final int OID_ATTRIBUTEhash = OID_ATTRIBUTEstring.hashCode();

	private static final String OID_ATTRIBUTE_TYPEstring = "OID_ATTRIBUTE_TYPE".intern();
	private static final int OID_ATTRIBUTE_TYPEhash = OID_ATTRIBUTE_TYPEstring.hashCode();

	private static final String PARAMETERSstring = "PARAMETERS".intern();
	private static final int PARAMETERShash = PARAMETERSstring.hashCode();

	private static final String PROXIED_OBJECTSstring = "PROXIED_OBJECTS".intern();
	private static final int PROXIED_OBJECTShash = PROXIED_OBJECTSstring.hashCode();

	private static final String PROXIED_OBJECTS_TYPEstring = "PROXIED_OBJECTS_TYPE".intern();
	private static final int PROXIED_OBJECTS_TYPEhash = PROXIED_OBJECTS_TYPEstring.hashCode();

	private static final String REGISTER_ATTRIBUTEstring = "REGISTER_ATTRIBUTE".intern();
	private static final int REGISTER_ATTRIBUTEhash = REGISTER_ATTRIBUTEstring.hashCode();

	private static final String REGISTER_ATTRIBUTE_TYPEstring = "REGISTER_ATTRIBUTE_TYPE".intern();
	private static final int REGISTER_ATTRIBUTE_TYPEhash = REGISTER_ATTRIBUTE_TYPEstring.hashCode();

	private static final String STARTUP_ATTRIBUTEstring = "STARTUP_ATTRIBUTE".intern();
	private static final int STARTUP_ATTRIBUTEhash = STARTUP_ATTRIBUTEstring.hashCode();

	private static final String STARTUP_ATTRIBUTE_TYPEstring = "STARTUP_ATTRIBUTE_TYPE".intern();
	private static final int STARTUP_ATTRIBUTE_TYPEhash = STARTUP_ATTRIBUTE_TYPEstring.hashCode();

	private static final String STARTUP_SIZEstring = "STARTUP_SIZE".intern();
	private static final int STARTUP_SIZEhash = STARTUP_SIZEstring.hashCode();

	private static final String TABLESstring = "TABLES".intern();
	private static final int TABLEShash = TABLESstring.hashCode();

	private static final String TABLES_TYPEstring = "TABLES_TYPE".intern();
	private static final int TABLES_TYPEhash = TABLES_TYPEstring.hashCode();

	private static final String TYPESstring = "TYPES".intern();
	private static final int TYPEShash = TYPESstring.hashCode();

	private static final String TYPES_ATTRIBUTEstring = "TYPES_ATTRIBUTE".intern();
	private static final int TYPES_ATTRIBUTEhash = TYPES_ATTRIBUTEstring.hashCode();

	/**
	 * Stores 38 properties, one per name/hash pair declared above. Each call goes to
	 * super.putProperty, so the override that rejects writes is bypassed. The order of the calls
	 * does not matter, because every key is distinct. If one put throws, the later ones are
	 * skipped and the exception reaches the constructor.
	 */
	private void initialiseAttributes() throws EcmaScriptException {
		super.putProperty(ACTIVE_ATTRIBUTEstring, new ESString("active_brokers"), ACTIVE_ATTRIBUTEhash);
		super.putProperty(ADDRESS_ATTRIBUTEstring, new ESString("address"), ADDRESS_ATTRIBUTEhash);
		super.putProperty(ADDRESS_ATTRIBUTE_TYPEstring, new ESString("char"), ADDRESS_ATTRIBUTE_TYPEhash);
		// ESNumber.valueOf stores a script number rather than text, so arithmetic works on it. For
		// example, ADDRESS_SIZE + 1 evaluates to 33 in a script, whereas the string "32" would
		// concatenate to "321".
		super.putProperty(ADDRESS_SIZEstring, ESNumber.valueOf(32), ADDRESS_SIZEhash);
		super.putProperty(ATTRIBUTES_ATTRIBUTEstring, new ESString("attributes"), ATTRIBUTES_ATTRIBUTEhash);
		// BROKER_OID is also a number, 1, unlike OID_ATTRIBUTE and the other name-like entries,
		// which hold strings.
		super.putProperty(BROKER_OIDstring, ESNumber.valueOf(1), BROKER_OIDhash);
		// The keyword "static" and the token ";" are stored as ordinary strings. Scripts read them
		// as text values, not as syntax.
		super.putProperty(CLASS_ATTR_KEYWORDstring, new ESString("static"), CLASS_ATTR_KEYWORDhash);
		super.putProperty(CLASS_ATTR_TOKENstring, new ESString(";"), CLASS_ATTR_TOKENhash);
		super.putProperty(CLASSNAME_ATTRIBUTEstring, new ESString("classname"), CLASSNAME_ATTRIBUTEhash);
		super.putProperty(CLASSNAME_ATTRIBUTE_TYPEstring, new ESString("char"), CLASSNAME_ATTRIBUTE_TYPEhash);
		super.putProperty(FUNCTIONSstring, new ESString("functions"), FUNCTIONShash);
		super.putProperty(FUNCTIONS_TYPEstring, new ESString("char"), FUNCTIONS_TYPEhash);
		super.putProperty(INSTANCES_ATTRIBUTEstring, new ESString("instances"), INSTANCES_ATTRIBUTEhash);
		super.putProperty(INSTANCES_ATTRIBUTE_TYPEstring, new ESString("int"), INSTANCES_ATTRIBUTE_TYPEhash);
		// Script keys are the uppercase constant names, and the stored text often differs from
		// them. For example, KNOWN_ATTRIBUTE yields "known_brokers" and TYPES_ATTRIBUTE yields
		// "classes".
		super.putProperty(KNOWN_ATTRIBUTEstring, new ESString("known_brokers"), KNOWN_ATTRIBUTEhash);
		super.putProperty(LISTSstring, new ESString("lists"), LISTShash);
		super.putProperty(LOCAL_IDSstring, new ESString("local_id"), LOCAL_IDShash);
		super.putProperty(LOGFILE_ATTRIBUTEstring, new ESString("logfile"), LOGFILE_ATTRIBUTEhash);
		// LOGFILE_ATTRIBUTE_SIZE and STARTUP_SIZE both hold the number 128, and ADDRESS_SIZE holds
		// 32. These three and BROKER_OID are the only numeric values in the table.
		super.putProperty(LOGFILE_ATTRIBUTE_SIZEstring, ESNumber.valueOf(128), LOGFILE_ATTRIBUTE_SIZEhash);
		super.putProperty(LOGFILE_ATTRIBUTE_TYPEstring, new ESString("char"), LOGFILE_ATTRIBUTE_TYPEhash);
		super.putProperty(NO_PROXIED_OBJECTSstring, new ESString("no_proxied_objects"), NO_PROXIED_OBJECTShash);
		super.putProperty(NO_PROXIED_OBJECTS_TYPEstring, new ESString("int"), NO_PROXIED_OBJECTS_TYPEhash);
		// The value is the two-character string "[]", not an array object. Scripts receive it as
		// plain text.
		super.putProperty(NON_DELIMITED_ARRAYstring, new ESString("[]"), NON_DELIMITED_ARRAYhash);
		// OBJECT_ATTR_TOKEN holds "," while CLASS_ATTR_TOKEN holds ";". Keep the two distinct if
		// either is changed.
		super.putProperty(OBJECT_ATTR_TOKENstring, new ESString(","), OBJECT_ATTR_TOKENhash);
		super.putProperty(OID_ATTRIBUTEstring, new ESString("oid"), OID_ATTRIBUTEhash);
		super.putProperty(OID_ATTRIBUTE_TYPEstring, new ESString("int"), OID_ATTRIBUTE_TYPEhash);
		super.putProperty(PARAMETERSstring, new ESString("parameters"), PARAMETERShash);
		super.putProperty(PROXIED_OBJECTSstring, new ESString("proxied_objects"), PROXIED_OBJECTShash);
		super.putProperty(PROXIED_OBJECTS_TYPEstring, new ESString("char"), PROXIED_OBJECTS_TYPEhash);
		super.putProperty(REGISTER_ATTRIBUTEstring, new ESString("register"), REGISTER_ATTRIBUTEhash);
		super.putProperty(REGISTER_ATTRIBUTE_TYPEstring, new ESString("char"), REGISTER_ATTRIBUTE_TYPEhash);
		super.putProperty(STARTUP_ATTRIBUTEstring, new ESString("startup"), STARTUP_ATTRIBUTEhash);
		super.putProperty(STARTUP_ATTRIBUTE_TYPEstring, new ESString("char"), STARTUP_ATTRIBUTE_TYPEhash);
		super.putProperty(STARTUP_SIZEstring, ESNumber.valueOf(128), STARTUP_SIZEhash);
		super.putProperty(TABLESstring, new ESString("tables"), TABLEShash);
		super.putProperty(TABLES_TYPEstring, new ESString("char"), TABLES_TYPEhash);
		super.putProperty(TYPESstring, new ESString("types"), TYPEShash);
		// TYPES and TYPES_ATTRIBUTE are separate keys with different values, "types" and
		// "classes".
		super.putProperty(TYPES_ATTRIBUTEstring, new ESString("classes"), TYPES_ATTRIBUTEhash);
	}

	/**
	 * Static counterpart of getESClassName. It returns the same interned name without needing an
	 * instance.
	 */
	public static String getTypename() {
		return esClassname;
	}
}
