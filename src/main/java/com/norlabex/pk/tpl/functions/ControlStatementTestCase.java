/*
 * JUnit base for control statement tests that uses jMock 1 mocks in place of the evaluator's
 * client interface and the context's form finder. It builds a real Form of Label items inside a
 * FormPrototype and stubs findForm, so FORM_NAME in m_context resolves to that prototype.
 * Subclasses supply the statement through createStatement, call a setup method to record the
 * expected client calls, execute it, then call checkMocks. Every subclass inherits
 * testSetControlForInvalidForm, which checks the form-not-found message.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Label;
import com.norlabex.common.bpd.implementation.Form;
import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.pk.bpd.grasp.GraspFormType;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.extensions.FormConstructor;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.LiteralValue;
import com.norlabex.pk.tpl.types.TplException;

import org.jmock.Mock;

public abstract class ControlStatementTestCase extends CallStatementTestCase {

    /**
     * Recreated by each setup method; carries the expected sendAttributeControlSetting calls that
     * checkMocks verifies.
     */
    protected Mock m_mockClient;
    protected Mock m_mockFormFinder;
    /**
     * Only this name is stubbed on the form finder, so a statement must name it, as
     * addComponentIdentifier does, to find any form.
     */
    protected static final String FORM_NAME = "FormName";
    /**
     * The prototype built by the most recent setup call.
     */
    protected FormPrototype formPrototype;

    public ControlStatementTestCase(String name) {
        super(name);
    }

    /**
     * Check each mock to make sure that the expect calls were met
     */
    protected void checkMocks() {
        // Fails the test if an expects(once()) call recorded on either mock did not happen.
        m_mockClient.verify();
        m_mockFormFinder.verify();
    }

    /**
     * @param attributeName The name of the attribute expected to be sent to the client
     * @param attributeValue The value of the attribute expected to be sent to the client
     * @throws EcmaScriptException
     */
    protected void setUpMocksForValidForm(String attributeName, String attributeValue) 
    throws EcmaScriptException {
        // Example: ("VISIBLE", "TRUE") expects one sendAttributeControlSetting("FormObject", 12,
        // "VISIBLE", "TRUE"), where 12 is the id given to setUpMockClient.
        setMocksForValidForm(true);
        m_mockClient.expects(once()).method("sendAttributeControlSetting")
                .with(eq("FormObject"), eq(12), eq(attributeName), eq(attributeValue));
    }
    
    protected void setMocksForValidForm(boolean expectFormCacheCall)
    throws EcmaScriptException{
        // Runs first so m_evaluator already holds the mock client when createFormPrototype builds
        // the prototype against it.
        setUpMockClient(12, expectFormCacheCall);
        createMockFormFinder(12);
        //Setup the forms with some controls on them
        Form form = new Form();
        // A single Label named FormObject, matching the component parameter that
        // addComponentIdentifier adds.
        FormItem item = new Label();
        item.setName("FormObject");
        form.addItem(item);
        formPrototype = createFormPrototype(form);
        Mock mockFormLocation = mock(IFormLocation.class);
        Mock mockFormInstance = mock(IFormInstance.class);
        // findForm returns the location, whose getFormInstance returns the instance mock, whose
        // getFormInstance returns the real prototype, matching the two calls in
        // ControlStatement.getFormPrototype.
        mockFormInstance.stubs().method("getFormInstance").will(returnValue(formPrototype));
        mockFormLocation.stubs().method("getFormInstance").will(returnValue(mockFormInstance.proxy()));
        m_mockFormFinder.stubs().method("findForm").with(eq(FORM_NAME), same(m_context)).will(returnValue(mockFormLocation.proxy()));
        setMocksOnContext();
    }

    /**
     * Create new mocks for the client and client form instance, ready to be used by the tests.
     * @param formId The form ID of the client form instance required
     */
    private void setUpMockClient(int formId, boolean expectFormCacheCall) {
        // When expectFormCacheCall is true, setFormCacheable(false) must happen exactly once; when
        // false, no call to it is stubbed or expected.
        m_mockClientFormInstance = mock(IClientFormInstance.class);
        m_mockClientFormInstance.stubs().method("getFormID").will(returnValue(formId));
        if (expectFormCacheCall)
        	m_mockClientFormInstance.expects(once()).method("setFormCacheable").with(eq(false));
        m_mockClient = mock(IClient.class);
        m_mockClient.stubs().method("newFormType").will(returnValue(new GraspFormType()));
        m_mockClient.stubs().method("newFormInstance").will(returnValue(m_mockClientFormInstance.proxy()));
        m_evaluator.setClientInterface((IClient)m_mockClient.proxy());
    }


    private Mock m_mockClientFormInstance;

    /**
     * Labels FormObject_1 and FormObject_2 both match a component name of FormObject through the
     * name-underscore-digits pattern, and one client call is expected per label.
     */
    protected void setUpMocksForFormWithDuplicateComponents(String attributeName, String attributeValue) throws EcmaScriptException {
        setUpMockClient(12, true);
        m_mockClientFormInstance.expects(once()).method("setFormCacheable").with(eq(false));
        createMockFormFinder(12);
        Form form = new Form();
        FormItem item = new Label();
        item.setName("FormObject_1");
        form.addItem(item);
        item = new Label();
        item.setName("FormObject_2");
        form.addItem(item);
        formPrototype = createFormPrototype(form);
        Mock mockFormLocation = mock(IFormLocation.class);
        Mock mockFormInstance = mock(IFormInstance.class);
        mockFormInstance.stubs().method("getFormInstance").will(returnValue(formPrototype));
        mockFormLocation.stubs().method("getFormInstance").will(returnValue(mockFormInstance.proxy()));
        m_mockFormFinder.stubs().method("findForm").with(eq(FORM_NAME), same(m_context)).will(returnValue(mockFormLocation.proxy()));
        m_mockClient.expects(once()).method("sendAttributeControlSetting").with(eq("FormObject_1"), eq(12), eq(attributeName), eq(attributeValue));
        m_mockClient.expects(once()).method("sendAttributeControlSetting").with(eq("FormObject_2"), eq(12), eq(attributeName), eq(attributeValue));
        setMocksOnContext();
    }

    private FormPrototype createFormPrototype(Form form) throws EcmaScriptException {
        // One fresh ProcessDefinitionPrototype fills both process arguments of the FormPrototype.
        ProcessDefinitionPrototype process = new ProcessDefinitionPrototype(m_evaluator);
        FormConstructor constructor = (FormConstructor)FormConstructor.initializeConstructor(form, m_evaluator);
        return new FormPrototype(constructor, m_evaluator.getObjectPrototype(), m_evaluator, process, process, false, false);
    }

    /**
     * Adds the mocks to the context so that they will be accessed 
     */
    protected void setMocksOnContext() {
        // Replaces the client on the evaluator reached through m_context and the context's form
        // finder, so the statement reaches only mocks.
        m_context.getEvaluator().setClientInterface((IClient)m_mockClient.proxy());
        m_context.setFormFinder((IFormFinder)m_mockFormFinder.proxy());
    }

    /**
     * @param formIdReturned The form ID to return for the form objects
     */
    protected void createMockFormFinder(int formIdReturned) {
        m_mockFormFinder = mock(IFormFinder.class);
        // getFormId for FORM_NAME returns the given id, such as -1 in
        // testSetControlForInvalidForm.
        m_mockFormFinder.stubs().method("getFormId").with(eq(FORM_NAME), same(m_context)).will(returnValue(formIdReturned));
    }

    /**
     * Must return the statement under test with its parameters already added, since the tests
     * execute it directly.
     */
    protected abstract CallStatement createStatement() throws ParseException;

    public void testSetControlForInvalidForm() throws Exception {
        // This client mock records no expectations, so any client call during execution fails the
        // test.
        m_mockClient = mock(IClient.class);
        createMockFormFinder(-1);
        // A null location drives the statement down its form-not-found path.
        m_mockFormFinder.stubs().method("findForm").with(eq(FORM_NAME), same(m_context)).will(returnValue(null));
        setMocksOnContext();
        CallStatement statement = createStatement();
        try {
            statement.execute(m_context);
            fail("Should have thrown exception");
        } catch (TplException e) {
            assertEquals("Checking message in exception", "Could not locate form FormName to set control on",  e.getMessage());
        }
        checkMocks();
    }
    
    /**
     * Adds two params to the statement, specifying the name of the form and the form object
     * @param statement The statement to add the params to
     * @throws ParseException
     */
    protected void addComponentIdentifier(CallStatement statement)
            throws ParseException {
        // Same order that setControlFromParameters reads: form name first, component name second.
        statement.addParam(new LiteralValue(FORM_NAME));
        statement.addParam(new LiteralValue("FormObject"));
    }

}
