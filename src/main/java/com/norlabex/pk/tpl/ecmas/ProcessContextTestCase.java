/*
 * Builds a scripted process fixture for unit tests by parsing process XML into a
 * ProcessDefinition, wrapping it in an Ecmascript constructor bound to the inherited evaluator,
 * and constructing a ProcessDefinitionPrototype from it. setUp then completes the process by hand.
 * It points import declaration 0 at a second parsed process and import declaration 1 at a parsed
 * object definition, and it replaces the constructor's first field with a record built from XML.
 * Every process definition created here gets the same m_kernelPackage attached to its containing
 * entry. The process must exist before its imports or fields can be patched.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PackageEntryReference;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.dictionary.ContextTestCase;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This test case support class contains unit test code to instantiate
 * the process script context for unit testing process scripts
 */
public abstract class ProcessContextTestCase extends ContextTestCase
{
    /**
     * The test process declares two imports, Test1 and then SAMPLE_RECORD, so they sit at import
     * indexes 0 and 1. Its first listed class field is the ObjectField SCRIPT_LOCAL_record, whose
     * initial value script is new SCRIPT_LOCAL().
     */
    protected static final String s_testProcessXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE ProcessDefinition [] >  <PackageEntry>    <ImportDeclaration        name=\"Test1\">      <PackageSpecifier>        <PackageName            name=\"Scratch\" />      </PackageSpecifier>      <PackageEntryReference          name=\"Test1\" />    </ImportDeclaration>    <ImportDeclaration        name=\"SAMPLE_RECORD\">      <PackageSpecifier>        <PackageName            name=\"Scratch\" />      </PackageSpecifier>      <PackageEntryReference          name=\"SAMPLE_RECORD\" />    </ImportDeclaration>    <ProcessDefinition        appearsInHistory=\"true\"        cyclic=\"false\"        designNotes=\"Undefined\"        exceptionStrategy=\"1\"        icon=\"\"        isPrivate=\"false\"        logicalDatabaseConnection=\"\"        name=\"TestProcess\"        nested=\"false\"        pointOfNoReturn=\"false\"        transactionBehaviour=\"TX_INTERNALLY_MANAGED\"        version=\"2.0.0_M0\"        waitOnChildren=\"false\">      <ClassProcedures>        <Procedure            name=\"TestName\"            nested=\"true\" />        <Procedure            name=\"CalledFromIncludedScript\"            nested=\"true\" />      </ClassProcedures>      <RecordDefinition        name=\"SCRIPT_LOCAL\"        nested=\"true\" />      <ClassFields>        <ObjectField          name=\"SCRIPT_LOCAL_record\">          <ObjectField_loc            locale=\"\">            <Format />            <JavascriptFunction              name=\"\"              text=\"new SCRIPT_LOCAL()\" />          </ObjectField_loc>          <TypeDefinitionReference            name=\"SCRIPT_LOCAL\" />        </ObjectField>        <FormField            isAttribute=\"false\"            name=\"testFormField\">          <FormField_loc              locale=\"\">            <Format />          </FormField_loc>          <TypeDefinitionReference              name=\"TestForm\" />          <Bind />        </FormField>      </ClassFields>      <BuilderInfo />    </ProcessDefinition>  </PackageEntry>";

    /**
     * Record installed by setUp as the test process's SCRIPT_LOCAL type and value, with a single
     * string field TITLE of length 10.
     */
    protected static final String s_testProcessScriptLocalXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
              "<!DOCTYPE RecordDefinition [] >\n" + 
              "  <RecordDefinition\n" + 
              "    designNotes=\"Undefined\"\n" + 
              "    isPrivate=\"true\"\n" + 
              "    name=\"SCRIPT_LOCAL\"\n" + 
              "    nested=\"true\"\n" + 
              "    version=\"2.0.0_M4\">\n" + 
              "    <InstanceFields>\n" + 
              "      <StringField\n" + 
              "        length=\"10\"\n" + 
              "        name=\"TITLE\">\n" + 
              "        <StringField_loc\n" + 
              "          name=\"\">\n" + 
              "          <Format />\n" + 
              "        </StringField_loc>\n" + 
              "      </StringField>\n" + 
              "    </InstanceFields>\n" + 
              "  </RecordDefinition>\n";
    
    
    /**
     * Process named Test1 with no imports of its own; setUp installs it as the target of the test
     * process's import 0.
     */
    protected static final String s_test1XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE ProcessDefinition [] >  <PackageEntry>    <ProcessDefinition        appearsInHistory=\"true\"        cyclic=\"false\"        designNotes=\"Undefined\"        exceptionStrategy=\"1\"        icon=\"\"        isPrivate=\"false\"        logicalDatabaseConnection=\"\"        name=\"Test1\"        nested=\"false\"        pointOfNoReturn=\"false\"        transactionBehaviour=\"TX_INTERNALLY_MANAGED\"        version=\"2.0.0_M0\"        waitOnChildren=\"false\">      <ClassProcedures>        <Procedure            name=\"IncludedProcedure\"            nested=\"true\" />        <Procedure            name=\"TestName\"            nested=\"true\" />      </ClassProcedures>      <RecordDefinition        name=\"SCRIPT_LOCAL\"        nested=\"true\" />      <ClassFields>        <ObjectField          name=\"SCRIPT_LOCAL_record\">          <ObjectField_loc            locale=\"\">            <Format />            <JavascriptFunction              name=\"\"              text=\"new SCRIPT_LOCAL()\" />          </ObjectField_loc>          <TypeDefinitionReference            name=\"SCRIPT_LOCAL\" />        </ObjectField>        <FormField            isAttribute=\"false\"            name=\"testFormField\">          <FormField_loc              locale=\"\">            <Format />          </FormField_loc>          <TypeDefinitionReference              name=\"IncludedTestForm\" />          <Bind />        </FormField>      </ClassFields>      <BuilderInfo />    </ProcessDefinition>  </PackageEntry>";

    /**
     * Same record shape as s_testProcessScriptLocalXML, but its single length-10 string field is
     * named TEST1.
     */
    protected static final String s_test1ScriptLocalXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
              "<!DOCTYPE RecordDefinition [] >\n" + 
              "  <RecordDefinition\n" + 
              "    designNotes=\"Undefined\"\n" + 
              "    isPrivate=\"true\"\n" + 
              "    name=\"SCRIPT_LOCAL\"\n" + 
              "    nested=\"true\"\n" + 
              "    version=\"2.0.0_M4\">\n" + 
              "    <InstanceFields>\n" + 
              "      <StringField\n" + 
              "        length=\"10\"\n" + 
              "        name=\"TEST1\">\n" + 
              "        <StringField_loc\n" + 
              "          name=\"\">\n" + 
              "          <Format />\n" + 
              "        </StringField_loc>\n" + 
              "      </StringField>\n" + 
              "    </InstanceFields>\n" + 
              "  </RecordDefinition>\n";
    
    /**
     * Object definition named GtDictionary with one ObjectField, system, typed by a reference to
     * TplSystem; setUp installs it as the target of import 1.
     */
    protected static final String s_objectXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE ObjectDefinition [] >  <PackageEntry>    <ObjectDefinition        designNotes=\"Undefined\"        isPrivate=\"false\"        name=\"GtDictionary\"        nested=\"false\"        version=\"1.9.0_M3\">      <ClassFields>        <ObjectField            isAttribute=\"false\"            name=\"system\">          <ObjectField_loc              locale=\"\">            <Format />          </ObjectField_loc>          <TypeDefinitionReference              name=\"TplSystem\"              nested=\"false\" />        </ObjectField>      </ClassFields>    </ObjectDefinition>  </PackageEntry>";
    
    /**
     * Rebuilt by every setUp call, so each test starts from a freshly constructed prototype with
     * freshly patched imports.
     */
    protected ProcessDefinitionPrototype m_currentProcess;

	public ProcessContextTestCase(String name) {
		super(name);
	}
	
    
    /**
     * The order is fixed: the process is constructed first, then its imports are pointed at local
     * definitions, then its script-local record is swapped in.
     */
    protected void setUp() throws Exception 
    {
        // The parent fixture is prepared before any process is built on top of it.
        super.setUp();
        m_currentProcess = createProcess(s_testProcessXML);
        
        ProcessDefinition testProcessDefinition = createProcessDefinition(s_test1XML);
        
        // Import 0 (Test1) now resolves to the locally parsed Test1 process instead of a package
        // lookup.
        patchEntryInProcess(m_currentProcess,testProcessDefinition,0);
        
        // The constructor's field 0 receives both the type and the value of the SCRIPT_LOCAL
        // record parsed from s_testProcessScriptLocalXML.
        patchScriptLocalInProcess(s_testProcessScriptLocalXML,(ProcessDefinitionConstructor) m_currentProcess.getConstructor());
        
        ObjectDefinition objectDefinition = createObjectDefinition(s_objectXML);
        // Import 1 receives the GtDictionary object definition.
        patchEntryInProcess(m_currentProcess,objectDefinition,1);
    }
    
    /** patches the type definition of an imported, external type into the Prototype/Definition pair into the named PackageEntry
     * 
     * @param currentProcess the containing process Prototype/Definition pair
     * @param definition the external type to patch in
     * @param importNumber the index of the import index to patch into (0 based index)
     */
    protected void patchEntryInProcess(ProcessDefinitionPrototype currentProcess, TypeDefinition definition, int importNumber) {
        // The definition is wrapped in a new PackageEntry, which a PackageEntryReference then
        // points to; the import declaration takes that reference.
        PackageEntry test1Entry = new PackageEntry();
        test1Entry.setTypeDefinition(definition);
        
        PackageEntryReference reference = new PackageEntryReference();
        reference.setObject(test1Entry);
        
        // The import declarations belong to the entry that contains the process's type definition,
        // not to the prototype itself.
        PackageEntry entry = currentProcess.getTypeDefinition().getContainingEntry();
        ImportDeclaration[] imports = entry.getImportedTypes();
        // imports is a plain array, so an importNumber outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException; with the test process XML, only 0 and 1 are valid.
        imports[importNumber].setEntryReference(reference);
    }  
    /**
     * Creates a record from the XML and installs it as the value and type of the
     * first field of the process constructor.
     *
     * @param scriptLocalXML the XML defining the record
     * @param processConstructor the constructor whose first field is patched
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws EcmaScriptException
     */
    protected void patchScriptLocalInProcess(String scriptLocalXML, ProcessDefinitionConstructor processConstructor) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
        // The record prototype supplies both the TypeDefinition used for the field's type and the
        // object stored as the field's value.
        RecordDefinitionPrototype recordPrototype = createRecordForRecordDefinition(new String[0], scriptLocalXML);
        int index = 0;
        // Field 0 must be an ObjectField, otherwise the cast throws ClassCastException.
        ObjectField field = (ObjectField)processConstructor.getField(index);
        // A new reference replaces the field's existing type reference and is aimed at the
        // record's definition, so the declared type matches the value set just below.
        TypeDefinitionReference reference = new TypeDefinitionReference();
        field.setTypeDefinition(reference);
        reference.setObject(recordPrototype.getTypeDefinition());
        // The value goes into the same index as the field whose type was just replaced.
        processConstructor.setVariableValue(index,recordPrototype);
    }

    /**
     * This sub-routine creates a ProcessDefinition, its Ecmascript Constructor, and an Ecmascript Prototype
     * constructed from it.
     *
     * @param processDefinitionXML the XML defining the ProcessDefinitionPrototype
     * @param processTypeName the name of the XML node with the Process definition
     * @return the constructed ProcessDefinitionPrototype
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws EcmaScriptException
     */
    protected ProcessDefinitionPrototype createProcess(String processDefinitionXML, String processTypeName)
        throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
        ProcessDefinition processDefinition = createProcessDefinition(processDefinitionXML, processTypeName);
        // The constructor is built against the inherited evaluator, so the prototype runs in the
        // test's script context.
        ProcessDefinitionConstructor processConstructor = (ProcessDefinitionConstructor)
                ProcessDefinitionConstructor.initializeConstructor(processDefinition, m_evaluator);
        // A wrapper around a plain Object serves as the script this, and construction is called
        // with null arguments.
        ESWrapper thisObject = new ESWrapper(new Object(),m_evaluator) ;
        return (ProcessDefinitionPrototype)(processConstructor.doConstruct( thisObject, null));
    }


    protected ProcessDefinitionPrototype createProcess(String processDefinitionXML)
        throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
            // Defaults the XML node name to ProcessDefinition, which matches the root child
            // element used by s_testProcessXML and s_test1XML.
            return createProcess(processDefinitionXML,"ProcessDefinition");
    }

    protected ProcessDefinition createProcessDefinition(String processDefinitionXML, String processTypeName) throws ParserConfigurationException, SAXException, IOException
    {
        // TestSupport parses the XML and hands the node for processTypeName, together with a
        // Converter, to this callback, which builds the ProcessDefinition.
        ProcessDefinition processDefinition = (ProcessDefinition) TestSupport.createObject(processDefinitionXML, processTypeName, new TestSupport.Constructor()
            {
                public Object construct(Node n, Converter converter)
                {
                    return new ProcessDefinition(n, converter);
                }
            });
        
        // Attaches the shared kernel package to the definition's containing entry before the
        // definition is returned.
        processDefinition.getContainingEntry().setKernelPackage(m_kernelPackage);
        return processDefinition;
    }
    
    protected ProcessDefinition createProcessDefinition(String processDefinitionXML) throws ParserConfigurationException, SAXException, IOException
    {
        ProcessDefinition processDefinition = createProcessDefinition(processDefinitionXML,"ProcessDefinition");
        processDefinition.getContainingEntry().setKernelPackage(m_kernelPackage);
        return processDefinition;
    }


    /**
     * Create an ObjectDefinition from the XML representation
     * 
     * @param objectDefinitionXML the XML defining the ObjectDefinition
     * @return the created ObjectDefinition
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    protected ObjectDefinition createObjectDefinition(String objectDefinitionXML) throws ParserConfigurationException, SAXException, IOException
    {
        // Built the same way as a process definition, but no kernel package is attached to an
        // object definition.
        ObjectDefinition objectDefinition = (ObjectDefinition) TestSupport.createObject(objectDefinitionXML, "ObjectDefinition", new TestSupport.Constructor()
            {
                public Object construct(Node n, Converter converter)
                {
                    return new ObjectDefinition(n, converter);
                }
            });
        
        return objectDefinition;
    }


    /**
     * One KernelPackage per test case instance, shared by every process definition created through
     * createProcessDefinition.
     */
    private KernelPackage m_kernelPackage = new KernelPackage(); 
}
