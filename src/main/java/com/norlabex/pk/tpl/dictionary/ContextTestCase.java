package com.norlabex.pk.tpl.dictionary;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.initialise.TestLocator;
import com.norlabex.common.systemProperties.SystemPropertiesTestCase;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchTestUtils;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.system.Configuration;
import com.norlabex.pk.tpl.system.Context;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.jmock.Mock;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This is a convenience class for test cases that use a TPL context. It provides
 * a few common methods for setting up the dictionary, records and fetches.
 */

public abstract class ContextTestCase extends SystemPropertiesTestCase{
	
	/**
	 * The test name is passed straight to the superclass constructor.
	 */
	public ContextTestCase(String name) {
		super(name);
	}
	/**
	 * The dictionary name context to be used for the dictionary
	 */
	protected DictionaryNameContext m_dictionaryNameContext = new DictionaryNameContext("ShouldntBeUsed");
	
	/**
	 * The dictionary to be used for the constructors for tests that use this object
	 */
	public Dictionary m_dictionary;
	
	/**
	 * The ecmas evaluator to be used with this object, initialized in the setup routine
	 */
	public GtEvaluator m_evaluator;
	
	/**
	 * The TPL context to be used with this object, initialized in the setup routine
	 */
	public ITplContext m_context;
	
	/**
	 * A memory table defined with the definition, <C>getMemoryFormatDefinition</C>
	 */
	protected MemoryTable m_memoryTable;
	
	/**
	 * A memory table defined with the definition, <C>getMemoryFormatDefinition2</C>
	 */
	protected MemoryTable m_memoryTable2;	
	
	/**
	 * A memory table defined with the definition, <C>getGT_SERVESFormatDefinition</C>
	 */	
	protected MemoryTable m_GT_SERVES_Table;	
	
	/**
	 * A kernel session for this context.
	 */
	protected Mock	m_kernelSession;

	/**
	 * SAMPLE_RECORD's aRecord field refers to SECOND_RECORD, so both definitions have to be in the
	 * dictionary together. The decimal fields use scale 3, which matches values such as
	 * "102030.405". The primary key is aNumber.
	 */
	private static final String s_sampleRecordDefinition =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE DatabaseObject [] >\n"
		+ " <PackageEntry>\n"
		+ " <DatabaseObject\n"
		+ "   designNotes=\"Undefined\"\n"
		+ "   name=\"SAMPLE_RECORD\"\n"
		+ "   version=\"1.7.0_M1\">\n"
		+ "  <InstanceFields>\n"
		+ "   <StringField\n"
		+ "     name=\"aString\" />\n"
		+ "   <StringField\n"
		+ "     name=\"aString1\" />\n"
		+ "   <StringField\n"
		+ "     name=\"aString2\" />\n"
		+ "   <StringField\n"
		+ "     name=\"aString3\" />\n"
		+ "   <StringField\n"
		+ "     name=\"aString4\" />\n"
		+ "   <NumberField\n"
		+ "     name=\"aNumber\" />\n"
		+ "   <NumberField\n"
		+ "     name=\"aNumber1\" />\n"
		+ "   <NumberField\n"
		+ "     name=\"aNumber2\" />\n"
		+ "   <DateField\n"
		+ "     name=\"aDate\" />\n"
		+ "   <DateField\n"
		+ "     name=\"aDate1\" />\n"
		+ "   <DecimalField\n"
		+ "     name=\"aDecimal\"      scale=\"3\"/>   <DecimalField\n"
		+ "     name=\"aDecimal1\"     scale=\"3\"/>   <DecimalField\n"
		+ "     name=\"aDecimal2\"      scale=\"3\"/>   <IntegerField\n"
		+ "     name=\"aInteger\" />   <IntegerField\n"
		+ "     name=\"aInteger1\" />   <IntegerField\n"
		+ "     name=\"aInteger2\" />   <ObjectField\n"
		+ "     name=\"ROWID\" />   <ObjectField\n"
		+ "     isAttribute=\"false\"\n"
		+ "     name=\"aRecord\">\n"
		+ "    <ObjectField_loc\n"
		+ "     locale=\"\">\n"
		+ "     <Format />\n"
		+ "    </ObjectField_loc>\n"
		+ "    <TypeDefinitionReference\n"
		+ "     name=\"SECOND_RECORD\" />\n"
		+ "   </ObjectField>\n"
		+ "   </InstanceFields>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aNumber\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DECIMAL\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aNumber1\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DECIMAL\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aNumber2\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DECIMAL\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aString\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"VARCHAR\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aString1\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"VARCHAR\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aDate\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DATE\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aDecimal\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DECIMAL\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"ROWID\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"OBJECT\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <PrimaryKey\n"
		+ "     name=\"aNumber\" />\n"
		+ "  </DatabaseObject>\n"
		+ " </PackageEntry>\n";

	/**
	 * SECOND_RECORD's aRecord field refers to SECOND_RECORD itself. The record therefore nests
	 * itself, keyed on aNumber.
	 */
	private static final String s_secondRecordDefinition =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE DatabaseObject [] >\n"
		+ " <PackageEntry>\n"
		+ " <DatabaseObject\n"
		+ "   designNotes=\"Undefined\"\n"
		+ "   name=\"SECOND_RECORD\"\n"
		+ "   version=\"1.7.0_M1\">\n"
		+ "  <InstanceFields>\n"
		+ "   <StringField\n"
		+ "     name=\"aString\" />\n"
		+ "   <StringField\n"
		+ "     name=\"aString1\" />\n"
		+ "   <NumberField\n"
		+ "     name=\"aNumber\" />\n"
		+ "   <DateField\n"
		+ "     name=\"aDate\" />\n"
		+ "   <DecimalField\n"
		+ "     name=\"aDecimal\"     scale=\"3\"/>   <IntegerField\n"
		+ "     name=\"aInteger\" />   <ObjectField\n"
		+ "     isAttribute=\"false\"\n"
		+ "     name=\"aRecord\">\n"
		+ "    <ObjectField_loc\n"
		+ "     locale=\"\">\n"
		+ "     <Format />\n"
		+ "    </ObjectField_loc>\n"
		+ "    <TypeDefinitionReference\n"
		+ "     name=\"SECOND_RECORD\" />\n"
		+ "   </ObjectField>\n"
		+ "   </InstanceFields>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aNumber\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DECIMAL\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aString\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"VARCHAR\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aString1\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"VARCHAR\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aDate\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DATE\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <DBTypeMapping\n"
		+ "     name=\"aDecimal\">\n"
		+ "    <SQLType\n"
		+ "      supportedType=\"\"\n"
		+ "      type=\"DECIMAL\" />\n"
		+ "   </DBTypeMapping>\n"
		+ "   <PrimaryKey\n"
		+ "     name=\"aNumber\" />\n"
		+ "  </DatabaseObject>\n"
		+ " </PackageEntry>\n";

	/**
	 * The field selection names SAMPLE_RECORD and six of its fields. Only SAMPLE_RECORD's XML has
	 * to be present for a record of the right type to be created.
	 */
	private static final String s_sampleFetchDefinition =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE Fetch [] >\n"
		+ " <Fetch\n"
		+ "   designNotes=\"Undefined\"\n"
		+ "   isPrivate=\"false\"\n"
		+ "   name=\"SampleFetch\"\n"
		+ "   nested=\"true\"\n"
		+ "   version=\"1.7.0_M1\">\n"
		+ "  <FieldSelection\n"
		+ "    name=\"SAMPLE_RECORD\">\n"
		+ "   <RequiredField\n"
		+ "     name=\"aString\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aString1\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aNumber\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aDate\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aDecimal\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aInteger\" />\n"
		+ "  </FieldSelection>\n"
		+ " </Fetch>\n";

	/**
	 * Same shape as SampleFetch, but it selects from SECOND_RECORD.
	 */
	private static final String s_secondFetchDefinition =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE Fetch [] >\n"
		+ " <Fetch\n"
		+ "   designNotes=\"Undefined\"\n"
		+ "   isPrivate=\"false\"\n"
		+ "   name=\"SecondFetch\"\n"
		+ "   nested=\"true\"\n"
		+ "   version=\"1.7.0_M1\">\n"
		+ "  <FieldSelection\n"
		+ "    name=\"SECOND_RECORD\">\n"
		+ "   <RequiredField\n"
		+ "     name=\"aString\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aString1\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aNumber\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aDate\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aDecimal\" />\n"
		+ "   <RequiredField\n"
		+ "     name=\"aInteger\" />\n"
		+ "  </FieldSelection>\n"
		+ " </Fetch>\n";

	/**
	 * SCRIPT_LOCAL is a RecordDefinition, not a DatabaseObject. It is meant for
	 * createRecordForRecordDefinition and is never added to the dictionary here. It is private and
	 * holds one string field, TITLE, of length 10.
	 */
	private static final String s_scriptLocalDefinition =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE RecordDefinition [] >\n"
		+ "  <RecordDefinition\n"
		+ "    designNotes=\"Undefined\"\n"
		+ "    isPrivate=\"true\"\n"
		+ "    name=\"SCRIPT_LOCAL\"\n"
		+ "    nested=\"true\"\n"
		+ "    version=\"2.0.0_M2\">\n"
		+ "    <InstanceFields>\n"
		+ "      <StringField\n"
		+ "        length=\"10\"\n"
		+ "        name=\"TITLE\" />\n"
		+ "    </InstanceFields>\n"
		+ "  </RecordDefinition>\n";

	/**
	 * The record and fetch XML are exposed through protected getters, so subclasses can reuse the
	 * same definitions with the TestSupport helpers.
	 */
	protected String getSampleRecordDefinition() {
		return s_sampleRecordDefinition;
	}

	protected String getSecondRecordDefinition() {
		return s_secondRecordDefinition;
	}

	protected String getSampleFetchDefinition() {
		return s_sampleFetchDefinition;
	}

	protected String getScriptLocalDefinition() {
		return s_scriptLocalDefinition;
	}

	/*
	 * Allows callers outside the test framework to run the standard setUp().
	 */
	public void externalSetUp() throws Exception {
		// setUp is protected, so this public wrapper runs the same steps, including super.setUp(),
		// for code that is not a test subclass.
		setUp();
	}

	
	/**
	 * Sets up for testing: creates the evaluator, dictionary, context, a stubbed kernel session,
	 * the memory tables and the test locator.
	 * Note: This should return to its previous state in the tearDown() method
	 */
	protected void setUp() throws Exception {
		super.setUp();//should be first
		
		// The evaluator comes first because the context, the fetch constructors and the record
		// constructors below all take it. isInitialisationNeeded() is read only here, once per
		// setUp.
		m_evaluator = new GtEvaluator(isInitialisationNeeded());
		SystemProperties.getInstance().setOverrideValue("kernel.repository.hotupdates", "false");
		
		m_dictionary = new Dictionary();		
		// Subclasses can override addTestObjectsToDictionary to register more definitions. They
		// must do so before the Context is built on this dictionary.
		addTestObjectsToDictionary(m_dictionary);
		m_context = new Context(m_dictionary,m_evaluator);		
                
        // Calls are registered with stubs() rather than expectations, so the evaluator may call
        // each one any number of times, or never, without failing the test. The null broker
        // session and null validation subtype mean code reached from these tests has to cope with
        // both being absent.
        m_kernelSession = 
            mock(IGtEvaluatorClient.class);
        // Stub the kernel session calls made by the evaluator
        m_kernelSession.stubs().method("debugEnabled").will(returnValue(false));
        m_kernelSession.stubs().method("getUsername").will(returnValue("No Username"));
        m_kernelSession.stubs().method("getBrokerSession").will(returnValue(null));
        m_kernelSession.stubs().method("isCoverageRecording").will(returnValue(false));
        m_kernelSession.stubs().method("getDefaultValidationSubtype").will(returnValue(null));

        // The mock was made for IGtEvaluatorClient, so its proxy can be cast to that interface.
        m_evaluator.setKernelSession((IGtEvaluatorClient)m_kernelSession.proxy());
		
		// The context is given a fresh default Configuration before the evaluator is linked to it.
		m_context.setConfiguration(new Configuration());

        m_evaluator.setTplContext(m_context);
		
		// Create a memory table
		m_memoryTable = new MemoryTable(com.norlabex.bpd.testing.TestSupport.createDatabaseObject(FetchTestUtils.getMemoryFormatDefinition()));
		m_dictionary.addMemoryTable(m_memoryTable);
		
		m_memoryTable2 = new MemoryTable(com.norlabex.bpd.testing.TestSupport.createDatabaseObject(FetchTestUtils.getMemoryFormatDefinition2()));
		m_dictionary.addMemoryTable(m_memoryTable2);
		
		m_GT_SERVES_Table = new MemoryTable(com.norlabex.bpd.testing.TestSupport.createDatabaseObject(FetchTestUtils.getGT_SERVESFormatDefinition()));
		m_dictionary.addMemoryTable(m_GT_SERVES_Table);		
		
		// The Locator is overridden last and unset first in tearDown. This keeps its lifetime
		// inside the one set by super.setUp() and super.tearDown().
		Locator.overrideInstance(new TestLocator());
	}
	
	/**
	 * Basic tear down
	 */
	protected void tearDown() throws Exception {
		// This mirrors setUp in reverse: the Locator override is removed before super.tearDown()
		// runs, just as super.setUp() runs before it is installed.
		Locator.unsetInstance();
		super.tearDown();
	}	
	
	/**
	 * Returns whether this objects construction (or initialisation at least, depending on definition)
	 * is needed. For the most part, most objects inheriting from this many not need to have their
	 * instances initialized. Note that the evaluator that is used will handle intialisation if needed.
	 */
	protected boolean isInitialisationNeeded() {
		// The default is false. A subclass that needs its instances initialised overrides this,
		// and the evaluator then handles initialisation.
		return false;
	}
	
	/**
	 * Adds the test objects to be used by any of the class that extends this one. This adds
	 * all the record definitions, which can then be used to create objects for testing
	 */
	protected void addTestObjectsToDictionary(Dictionary dictionary)
		throws ParserConfigurationException, SAXException, IOException {		
			
		// Add test record
		createAndAddDatabaseObject(dictionary, s_sampleRecordDefinition);
		
		// Add a second test record	
		createAndAddDatabaseObject(dictionary, s_secondRecordDefinition);		
				
		// Add the address table definition
		createAndAddDatabaseObject(dictionary, FetchTestUtils.getAddrFormatDefinition());	
		
		// The memory table
		createAndAddDatabaseObject(dictionary, FetchTestUtils.getMemoryFormatDefinition());
        
        // The 2nd memory table
		createAndAddDatabaseObject(dictionary, FetchTestUtils.getMemoryFormatDefinition2());
	}
	
	/**
	 * Creates a database object from the given definition and adds it to the dictionary
	 */
	protected void createAndAddDatabaseObject(Dictionary dictionary, String definition)
		throws ParserConfigurationException, SAXException, IOException {
		// Each call parses the XML again, so every call yields its own DatabaseObject instance.
		dictionary.add(com.norlabex.bpd.testing.TestSupport.createDatabaseObject(definition));	
	}
	
	/**
	 * Sets up the fetch objects that will be used in tests. These should be fetches that reference
	 * the records defined in addTestObjectsToDictionary
	 */
	protected void setUpFetch()
		throws Exception {
			// Note: This assumes Fetch tests are working
			addTestFetchesToDictionary(m_dictionary);		
	}

	/**
	 * Utility method that adds the fetches we're using to the dictionary.
	 */
	public void addTestFetchesToDictionary(Dictionary dictionary) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException, TplException {
		// Add the fetch
		FetchPrototype fetch = createSampleFetch();
		// keepFetch is how a fetch prototype is registered, so tests can reach it through the
		// dictionary.
		dictionary.keepFetch(fetch);
		
		// Add a second fetch
		fetch = createFetchPrototypeWithValues(
			s_secondFetchDefinition,
			new String []{
				"aString",
				"aString1",
				"100.2",
				"10/8/2005",
				"102030.405",
				"122"
			},
			s_secondRecordDefinition);	
		dictionary.keepFetch(fetch);
	}
		
	protected FetchPrototype createSampleFetch() throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		// The sample fetch gets nine values for SAMPLE_RECORD, written positionally. Two of them
		// are date-time strings with a time part.
		FetchPrototype fetch = createFetchPrototypeWithValues(
			s_sampleFetchDefinition,
			new String []{
				"aString",
				"aString1",
				"100.2",
				"10/8/2005 10:10",
				"102030.405",
				"122",
				"42",
				"43",
				"10/04/2007 10:10"
			},
			s_sampleRecordDefinition);	
		return fetch;
	}
	
	/**
	 * Creates a prototype for a fetch with the given definition (xml text), based on the given record,
	 * the definition text of another test item in this class. The prototype will be populated with the given 
	 * values (a String array of values, setInstanceVariableValue is used to populate). The prototype will be
	 * constructed and ready to use
	 */
	protected FetchPrototype createFetchPrototypeWithValues(String fetchDefinitionXML, String []values, String recordDefinitionXML) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		RecordDefinitionPrototype record = createRecordForDatabaseObject(values, recordDefinitionXML);			
		FetchPrototype fetchPrototype = createFetchPrototype(fetchDefinitionXML);
		// The fetch prototype ends up holding this single record, populated with the given values.
		fetchPrototype.add(record);		
		return fetchPrototype;	
	}

	/**
	 * Creates a fetch prototype for the given definition (XML)
	 */
	private FetchPrototype createFetchPrototype(String fetchDefinitionXML) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		Fetch fetchDefinition = createFetch(fetchDefinitionXML);		
		// initializeConstructor is handed the evaluator from setUp, so setUp must have run before
		// any fetch is created.
		FetchConstructor fetchConstructor = (FetchConstructor)FetchConstructor.initializeConstructor(fetchDefinition, m_evaluator);
		// The prototype is built from the constructor's master prototype with no arguments.
		return new FetchPrototype(fetchConstructor, fetchConstructor.getMasterPrototype(), m_evaluator, ArgumentsValidator.NO_ARGS, null);		
	}

	/**
	 * Convenience method for creating a fetch with the given object XML definition. This uses a
	 * TestSupport.Constructor to create a fetch
	 */
	private Fetch createFetch(String objectXML) throws ParserConfigurationException, SAXException, IOException {
		// The element name "Fetch" matches the root of the fetch XML definitions. The callback
		// builds the Fetch from the parsed node with the converter that TestSupport supplies.
		return (Fetch)TestSupport.createObject(objectXML, "Fetch", new TestSupport.Constructor() {
			public Object construct(Node node, Converter converter) {						
				return new Fetch(node, converter);						
			}					
		});	
	}
	
	/**
	 * This helps with creating records, particularly for getting a database object's definition and
	 * converting that into a record. For non-database objects, createRecordForRecordDefinition can
	 * be used
	 */
	protected RecordDefinitionPrototype createRecordForDatabaseObject(String [] values, String databaseObjectXML) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		DatabaseObject dbObject = TestSupport.createDatabaseObject(databaseObjectXML);
		return createAndPopulateRecord(values, dbObject);
	}

	/**
	 * This helps with creating records, for non-database objects. The definition should be a RecordDefinition.
	 * For database objects, createRecordForDatabaseObject can be used for convenience
	 */
	protected RecordDefinitionPrototype createRecordForRecordDefinition(String [] values, String recordDefinitionXML) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		RecordDefinition dbObject = TestSupport.createRecordDefinition(recordDefinitionXML);
		return createAndPopulateRecord(values, dbObject);
	}	
	
	/**
	 * Creates a record, given the definition object
	 * @param values Values to be populated by setInstanceVariableValue
	 * @param dbObject The object to be used to create the record
	 */
	private RecordDefinitionPrototype createAndPopulateRecord(
		String[] values,
		RecordDefinition dbObject) throws EcmaScriptException {

		// The record constructor is tied to the same evaluator as the context, so records made
		// here share its state with the fetches.
		RecordDefinitionConstructor constructor = (RecordDefinitionConstructor)RecordDefinitionConstructor.initializeConstructor(dbObject, m_evaluator);
		RecordDefinitionPrototype record = (RecordDefinitionPrototype)constructor.doConstruct();
		for(int i=0; i<values.length; i++) {			
			// Values go in by index, so position i of the array fills instance variable i of the
			// record. Only values.length variables are set, and an empty array leaves the new
			// record as constructed. Every value is passed as a String, such as "100.2" or
			// "10/8/2005 10:10".
			record.setInstanceVariableValue(i, values[i]); // Just sets the value at the given index
		}
		return record;
	}
	 
	/**
	 * Adds a row to the MEMORY_TABLE memory table with the given string values in
	 * the STRING and STRING2 fields
	 * @param stringValue1 value for the STRING field
	 * @param stringValue2 value for the STRING2 field
	 * @return the row that was added
	 */
	protected MemoryTable.MemoryTableRow addRowToMemoryTable(String stringValue1, 
		String stringValue2) throws TplException {
		// The row goes to whichever registered memory table is named "MEMORY_TABLE", so that name
		// must match one of the tables added in setUp.
		MemoryTable memoryTable = m_dictionary.getMemoryTable("MEMORY_TABLE");

		MemoryTable.MemoryTableRow row = memoryTable.createRow();
		StringDictionaryValue value = new StringDictionaryValue();
		value.setValue(stringValue1);
		StringDictionaryValue value2 = new StringDictionaryValue();
		value2.setValue(stringValue2);

		row.setValue("STRING", value);
		row.setValue("STRING2", value2);

		// createRow() only builds the row. It becomes part of the table only through this addRow
		// call.
		memoryTable.addRow(row);
		return row;
	}
	
	/**
	 * Creates a string dictionary value and returns it, populated with the given string value
	 */
	protected StringDictionaryValue createStringDictionaryValue(String stringValue) throws TplException {		
		StringDictionaryValue dictionaryValue = new StringDictionaryValue();
		dictionaryValue.setValue(stringValue);
		return dictionaryValue;
	}

}
