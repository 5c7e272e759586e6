/*
 * Abstract test base that builds a script evaluator wired to a mocked kernel session and a minimal
 * Question, then offers helpers that create a QuestionConstructor and attach a main, info or
 * response area form. setUp swaps in a TestLocator, and tearDown puts the previous locator back.
 * createForm also installs a client session and a mocked session-type lookup, so that the form can
 * be resolved to its FormConstructor through the evaluator.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.InfoAreaForm;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MainAreaForm;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Question;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.ResponseAreaForm;
import com.norlabex.common.bpd.base.initialise.TestLocator;
import com.norlabex.common.bpd.implementation.Form;
import com.norlabex.common.channel.platform.WinAgent;
import com.norlabex.pk.comms.ClientSession;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.pk.nav.TopicScopeResolver;

import java.util.HashMap;

import org.jmock.Mock;

/**
 * base test case uses stubbed logging
 *
 */
public abstract class QuestionTestCase extends StubbedLogTestCase {

	protected GtEvaluator m_evaluator;
	private ILocator m_oldLocator;
	protected Question m_question;
	protected Mock m_mockKernelSession;

	public QuestionTestCase(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
		m_evaluator = new GtEvaluator(true);
		
		// jMock stubs allow any number of calls without verifying them; methods stubbed without
		// will() simply return, and the rest return fixed values such as the "tester" user name.
		this.m_mockKernelSession = mock(IGtEvaluatorClient.class);
		m_mockKernelSession.stubs().method("getBranchingNode").will(returnValue(null));
		m_mockKernelSession.stubs().method("debugEnabled").will(returnValue(false));
		m_mockKernelSession.stubs().method("pushExecutableOnStack");
		m_mockKernelSession.stubs().method("popExecutableFromStack");
		m_mockKernelSession.stubs().method("getProcedureName").will(returnValue("expandPlaceholders"));
		m_mockKernelSession.stubs().method("getUsername").will(returnValue("tester"));
		m_mockKernelSession.stubs().method("getBrokerSession").will(returnValue(null));
		m_mockKernelSession.stubs().method("setPosition");
		m_mockKernelSession.stubs().method("shouldRetainFormsOnExit").will(returnValue(false));
		m_mockKernelSession.stubs().method("getAspectsEnabled").will(returnValue(false));
		m_mockKernelSession.stubs().method("getAspectsForProcedure").will(returnValue(null));

		final Mock mockTopicScopeResolver = mock(TopicScopeResolver.class);
		mockTopicScopeResolver.stubs().method("removeTopicScope");
		m_mockKernelSession.stubs().method("getTopicScopeResolver").will(returnValue(mockTopicScopeResolver.proxy()));

		m_evaluator.setKernelSession((IGtEvaluatorClient) this.m_mockKernelSession.proxy());

		// The previous locator is saved so tearDown can restore it and later tests do not see the
		// TestLocator.
		this.m_oldLocator = Locator.overrideInstance(new TestLocator());

		this.m_question = new Question();
		m_question.setConstructorIndex(1);
		PackageEntry packageEntry = new PackageEntry();
		packageEntry.setTypeDefinition(this.m_question);
		packageEntry.setKernelPackage(new KernelPackage());
		this.m_question.setContainingEntry( packageEntry );

		// An empty field array gives the question class fields with no fields.
		RecordDefinition.ClassFields classFields = new RecordDefinition.ClassFields(this.m_question);
		classFields.setFields(new FieldDefinition[0]);
		this.m_question.setClassFields(classFields);

		KernelProperties.init();
	}

	protected void tearDown() throws Exception {
		Locator.overrideInstance(this.m_oldLocator);
		super.tearDown();
	}

	protected QuestionConstructor createQuestionWithMainArea( MainAreaForm mainAreaForm ) {
		// The constructor is initialised before the main area form is set on the question.
		QuestionConstructor questionConstructor = (QuestionConstructor) QuestionConstructor.initializeConstructor(this.m_question, this.m_evaluator);
		m_question.setMainAreaForm(mainAreaForm);
		return questionConstructor;
	}

	protected QuestionConstructor createQuestionWithInfoArea(InfoAreaForm infoAreaForm) {
		QuestionConstructor questionConstructor = (QuestionConstructor) QuestionConstructor.initializeConstructor(this.m_question, this.m_evaluator);
		m_question.setInfoAreaForm(infoAreaForm);
		return questionConstructor;
	}

	protected QuestionConstructor createQuestionWithResponseAreaDefined() {
		// The form is created first because createForm installs the client session and the
		// session-type mock that the evaluator uses.
		Form form = createForm();
		QuestionConstructor questionConstructor = (QuestionConstructor) QuestionConstructor.initializeConstructor(this.m_question,this.m_evaluator);
		ResponseAreaForm responseAreaForm = new ResponseAreaForm();
		responseAreaForm.setObject(form);
		m_question.setResponseAreaForm(responseAreaForm);
		return questionConstructor;
	}

	protected Form createForm() {
		ClientSession clientInterface = new ClientSession(new WinAgent(), new HashMap());
		clientInterface.setKernelSession(new KernelSession());
		this.m_evaluator.setClientInterface(clientInterface);
		
		Mock mockSessionTypes = mock(ISessionTypes.class);
		m_evaluator.setSessionTypesForTest((ISessionTypes) mockSessionTypes.proxy());

		ProcessDefinition processDefinition = new ProcessDefinition();
		processDefinition.setConstructorIndex(2);
		PackageEntry packageEntry = new PackageEntry();
		packageEntry.setTypeDefinition(processDefinition);
		packageEntry.setKernelPackage(new KernelPackage());

		Form form = new Form();
		form.setLocale(new com.norlabex.common.bpd.base.Form.Locale(form));
		form.setContainingEntry(packageEntry);
		FormItem[] emptyFormItems = new FormItem[0];
		form.setItems(emptyFormItems );

		FormConstructor formConstructor = (FormConstructor) FormConstructor.initializeConstructor(form, this.m_evaluator);
		// The lookup answers only for this exact evaluator and form instance, matched by identity,
		// and returns the constructor built just above.
		mockSessionTypes.stubs().method("lookup").with(same(this.m_evaluator), same(form)).will(returnValue(formConstructor));
		return form;
	}

}
