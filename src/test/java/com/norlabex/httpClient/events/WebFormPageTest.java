/*
 * Runs the web client's two directions end to end against FakeWeb. respond deposits descriptors
 * with a ServerPushController owned by a proxy controller, puts that controller in the session and
 * has a ClientEventListener answer the request, so the form is rendered into FakeWeb's body. The
 * post-back tests copy the first FakeWeb's session attributes into a second one, fill in
 * parameters and translate that request into an event whose descriptors are then inspected. setUp
 * runs first and places the Agent and the SessionState in the session under the keys agent and
 * SessionState.
 */
package com.norlabex.httpClient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.bpd.base.EndPageDefinition;
import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.platform.Agent;
import com.norlabex.common.client.grasp.AFFIRMATION_Transportable;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FORM_BUTTONS_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.FORM_LABELS_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_VALUE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.comms.client.IHttpClientEventResponse;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.httpClient.FakeWeb;
import com.norlabex.httpClient.cache.SessionState;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.j2ee.comms.ServerPushController;
import com.norlabex.systemProperties.SystemProperties;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * A form the kernel pops up reaches the browser as an HTML page, and the page posted back reaches
 * the kernel as client events.
 */
public class WebFormPageTest
{
	/**
	 * Form id used by the form's head, label, button, value and commands; the page uses it in
	 * names such as f7_surname and button values such as 7:2.
	 */
	private static final int FORM = 7;

	private FakeWeb web;
	private SessionState sessionState;

	/**
	 * Platform at index 0 of the agent's platforms table, with a fixed name and an HTML content
	 * type.
	 */
	private static class WebPlatform extends Platform
	{
		public String getName()
		{
			return "GT_WEB";
		}

		public String getHttpContentType()
		{
			return "text/html";
		}
	}

	/**
	 * Table holding one platform at index 0; any other index gives null.
	 */
	private static class Platforms extends PlatformsTable
	{
		public Platform getPlatform(int i)
		{
			return i == 0 ? new WebPlatform() : null;
		}
	}

	/**
	 * Processor over the given FakeWeb. Session, request, response and context come from it. The
	 * rest return fixed values: no client controller, start time 0, interaction id 1, no URL
	 * rewriting, cookies supported and no 204 expected. canContinue and setSessionReleaseRequired
	 * do nothing.
	 */
	private IHttpRequestProcessor processor(final FakeWeb w)
	{
		return new IHttpRequestProcessor()
		{
			public HttpSession getUserSession()
			{
				return w.session;
			}

			public HttpServletRequest getHttpServletRequest()
			{
				return w.request;
			}

			public HttpServletResponse getHttpServletResponse()
			{
				return w.response;
			}

			public void canContinue()
			{
			}

			public ServletContext getAcceptorContext()
			{
				return w.context;
			}

			public long getStartTime()
			{
				return 0;
			}

			public void setSessionReleaseRequired(boolean required)
			{
			}

			public IClientController getClientController()
			{
				return null;
			}

			public boolean getUrlRewriteSetting()
			{
				return false;
			}

			public boolean hasNoCookieSupport()
			{
				return false;
			}

			public long getEventInteractionID()
			{
				return 1;
			}

			public boolean expects204()
			{
				return false;
			}
		};
	}

	@Before
	public void setUp()
	{
		// Turns off collection of performance data for the code under test.
		SystemProperties.setOverrideValue("webClient.collectPerformanceData", "false");
		web = new FakeWeb();
		// as the acceptor leaves them
		web.contextAttributes.put("com.norlabex.ContextName", "/GTConnect");
		web.contextAttributes.put("com.norlabex.ServletMapping", "/HttpAcceptor");
		web.requestAttributes.put("forwardedFrom", "/GTConnect/HttpAcceptor");
		// The agent is built from the fake request, and its platform table is replaced by the
		// single web platform.
		Agent agent = new Agent(web.request);
		agent.setPlatformsTable(new Platforms());
		// The same SessionState object is kept in this field and in the session, so a test can
		// read the page token the rendered page should carry.
		sessionState = new SessionState(agent, null);
		web.sessionAttributes.put("SessionState", sessionState);
		web.sessionAttributes.put("agent", agent);
	}

	/** The transportables a client session sends when a process pops up a form. */
	private static List kernelPopsUpForm()
	{
		// Every part names form 7. The parts are a head, a label, an OK button with object id 2,
		// command 69 and a surname value with object id 3; command 300, added last, pops the form
		// up.
		FORM_HEAD_Transportable head = new FORM_HEAD_Transportable();
		head.FormID = FORM;
		head.Title = "Customer";
		FORM_LABELS_Transportable label = new FORM_LABELS_Transportable();
		label.FormID = FORM;
		label.ObjectID = 1;
		// The ampersand checks that the page escapes label text, as Surname &amp; title.
		label.Name = "Surname & title";
		FORM_BUTTONS_Transportable button = new FORM_BUTTONS_Transportable();
		button.FormID = FORM;
		button.ObjectID = 2;
		button.Name = "OK";
		COMMAND_Transportable complete = new COMMAND_Transportable();
		complete.CommandID = 69;
		complete.CommandArg = FORM;
		FORM_TEXT_VALUE_Transportable value = new FORM_TEXT_VALUE_Transportable();
		value.FormID = FORM;
		value.ObjectID = 3;
		value.Fieldname = "surname";
		value.Filename = "this";
		// The post-back tests compare the submitted surname against this value.
		value.Value = "Smith";
		COMMAND_Transportable popup = new COMMAND_Transportable();
		popup.CommandID = 300;
		popup.CommandArg = FORM;
		// Built as a SendCommandDescriptorList, the list type handed to the push controller.
		List descriptors = new SendCommandDescriptorList();
		descriptors.add(new SendCommandDescriptor(43, new Transportable[] { head }));
		descriptors.add(new SendCommandDescriptor(44, new Transportable[] { label }));
		descriptors.add(new SendCommandDescriptor(45, new Transportable[] { button }));
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { complete }));
		descriptors.add(new SendCommandDescriptor(49, new Transportable[] { value }));
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { popup }));
		return descriptors;
	}

	/** Adds the transportables that show a form with one field, by command 300 (popup) or 747 (div). */
	private static void kernelShowsForm(List descriptors, int form, String field, int commandID, String div)
	{
		FORM_HEAD_Transportable head = new FORM_HEAD_Transportable();
		head.FormID = form;
		// The field name doubles as the title. The only field has object id 1 and an empty value,
		// and div is null for a popup.
		head.Title = field;
		FORM_TEXT_VALUE_Transportable value = new FORM_TEXT_VALUE_Transportable();
		value.FormID = form;
		value.ObjectID = 1;
		value.Fieldname = field;
		value.Value = "";
		COMMAND_Transportable show = new COMMAND_Transportable();
		show.CommandID = commandID;
		show.CommandArg = form;
		show.CommandCharArg = div;
		descriptors.add(new SendCommandDescriptor(43, new Transportable[] { head }));
		descriptors.add(new SendCommandDescriptor(49, new Transportable[] { value }));
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { show }));
	}

	/**
	 * The kernel deposits its commands with the session's controller, then the listener of the
	 * event answers the browser with them.
	 */
	private String respond(List descriptors)
	{
		// The one-element array lets the proxy's handler return a push controller that is created
		// after the proxy, since that controller's constructor takes the proxy.
		final ServerPushController[] push = new ServerPushController[1];
		IUniversalController controller = (IUniversalController) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { IUniversalController.class }, (p, m, a) -> m.getName().equals("getServerPushController") ? push[0] : null);
		push[0] = new ServerPushController(controller);
		// The descriptors wait in the push controller, and the listener's reply carries none of
		// its own, so the page comes from them alone.
		push[0].depositPushDescriptors(descriptors);
		// Put under controller in the session, replacing any earlier one, so each respond call
		// uses a fresh controller.
		web.sessionAttributes.put("controller", controller);
		// With a null event and an empty reply, the listener writes the page into FakeWeb's body,
		// which is returned decoded as UTF-8.
		new ClientEventListener(processor(web)).eventProcessed(null, new IHttpClientEventResponse()
		{
			public List getReturnedDescriptors()
			{
				return new ArrayList();
			}

			public Object getReturnValue()
			{
				return null;
			}
		});
		return web.body();
	}

	@Test
	public void poppedUpFormBecomesPageWithFieldsAndValues()
	{
		String page = respond(kernelPopsUpForm());
		assertTrue(page, page.contains("<title>Customer</title>"));
		// Checks the form action built from the context and servlet paths, and the escaped label.
		// A field is named f + form id + _ + field name and holds its value; a button is valued
		// form:object (7:2). The page carries the current page token.
		assertTrue(page, page.contains("action=\"/GTConnect/HttpAcceptor\""));
		assertTrue(page, page.contains("Surname &amp; title"));
		assertTrue(page, page.contains("name=\"f7_surname\" value=\"Smith\""));
		assertTrue(page, page.contains("value=\"7:2\">OK</button>"));
		assertTrue(page, page.contains("name=\"_gtxReserved_pageToken\" value=\"" + sessionState.getCurrentPageToken() + "\""));
		// The content type is expected through setHeader, with a UTF-8 charset.
		assertEquals("text/html; charset=UTF-8", web.responseHeaders.get("Content-Type"));
	}

	@Test
	public void formTakenDownShowsTheEndPage()
	{
		List descriptors = kernelPopsUpForm();
		COMMAND_Transportable popdown = new COMMAND_Transportable();
		popdown.CommandID = 68;
		popdown.CommandArg = FORM;
		// Command 68 for form 7 after the popup leaves no form to draw, so the page is the default
		// end page, without the form's title.
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { popdown }));
		String page = respond(descriptors);
		assertFalse(page, page.contains("Customer"));
		assertTrue(page, page.contains("The process has finished."));
	}

	@Test
	public void endPageSetByProcessIsShown()
	{
		EndPageDefinition endPage = new EndPageDefinition();
		endPage.setMarkupText("<p>Thank you</p>");
		List descriptors = kernelPopsUpForm();
		// Command 723 carries argument 57, the process name and the end page as XML. Once form 7
		// is taken down, the body is exactly that page's markup.
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { new Command(723, 57, "Main.Forms.Customer", endPage.toXMLString()) }));
		COMMAND_Transportable popdown = new COMMAND_Transportable();
		popdown.CommandID = 68;
		popdown.CommandArg = FORM;
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { popdown }));
		assertEquals("<p>Thank you</p>", respond(descriptors));
	}

	@Test
	public void redirectSetByProcessReplacesThePage()
	{
		List descriptors = kernelPopsUpForm();
		COMMAND_Transportable redirect = new COMMAND_Transportable();
		redirect.CommandID = 719;
		redirect.CommandCharArg = "http://localhost/next";
		// Command 719 carries the URL as its char argument. The response redirects there, which
		// sets FakeWeb's status to 302, and writes no body.
		descriptors.add(new SendCommandDescriptor(14, new Transportable[] { redirect }));
		String page = respond(descriptors);
		assertEquals("http://localhost/next", web.redirect);
		assertEquals("", page);
	}

	@Test
	public void affirmationIsAskedAndItsAnswerSentBack() throws Exception
	{
		List descriptors = kernelPopsUpForm();
		AFFIRMATION_Transportable affirmation = new AFFIRMATION_Transportable();
		affirmation.AffirmationText = "Delete customer";
		affirmation.AffirmationQuestion = "Are you sure?";
		affirmation.PositiveText = "Yes";
		affirmation.NegativeText = "No";
		// The descriptor code comes from the transportable's own code().
		descriptors.add(new SendCommandDescriptor(affirmation.code(), new Transportable[] { affirmation }));
		String page = respond(descriptors);
		assertTrue(page, page.contains("Are you sure?"));
		// The page shows the question, and its No button posts the value affirm:no.
		assertTrue(page, page.contains("value=\"affirm:no\">No</button>"));

		// A second FakeWeb acts as the next request. It shares the session attributes, and so the
		// same SessionState, agent and controller, and posts only the action string.
		FakeWeb post = new FakeWeb();
		post.sessionAttributes.putAll(web.sessionAttributes);
		post.parameters.put("gtxReserved_actionString", "affirm:no");
		IEvent event = RequestTranslatorFactory.createRequestTranslator(processor(post)).translateRequest();
		SendCommandDescriptor[] sent = ((MultipleClientRequestsEvent) event).getSendCommandDescriptors();
		// The answer goes to the kernel as the last descriptor, which carries command 131.
		assertEquals(131, ((COMMAND_Transportable) sent[sent.length - 1].getTransportable()).CommandID);
	}

	@Test
	public void submittedPageBecomesClientEvents() throws Exception
	{
		respond(kernelPopsUpForm());
		FakeWeb post = new FakeWeb();
		post.sessionAttributes.putAll(web.sessionAttributes);
		// Only this post sets POST; the other post-backs keep FakeWeb's GET default and are still
		// translated.
		post.method = "POST";
		// Field f7_surname changes from Smith to Jones and button 7:2 is pressed, so two events
		// come back: the input change, then the action.
		post.parameters.put("f7_surname", "Jones");
		post.parameters.put("gtxReserved_actionString", "7:2");

		IEvent event = RequestTranslatorFactory.createRequestTranslator(processor(post)).translateRequest();

		CLIENT_EVENT_Transportable[] events = null;
		SendCommandDescriptor[] descriptors = ((MultipleClientRequestsEvent) event).getSendCommandDescriptors();
		// Picks the descriptor with transport code 128, which holds the client events; if there
		// were several, the last would win.
		for (int i = 0; i < descriptors.length; i++)
		{
			if (((ISendCommandDescriptor) descriptors[i]).getTransportCode().intValue() == 128)
			{
				events = (CLIENT_EVENT_Transportable[]) descriptors[i].getTransportables();
			}
		}
		assertEquals(2, events.length);
		assertEquals(EventType.INPUT_CHANGED, events[0].EventType);
		// The input event names form 7 as parent, object 3 (the surname value) and the new text;
		// the action names object 2, the OK button.
		assertEquals(FORM, events[0].ParentID);
		assertEquals(3, events[0].ObjectID);
		assertEquals("Jones", events[0].Param1);
		assertEquals(EventType.ACTION, events[1].EventType);
		assertEquals(2, events[1].ObjectID);
	}

	@Test
	public void unchangedFieldRaisesNoEvent() throws Exception
	{
		respond(kernelPopsUpForm());
		FakeWeb post = new FakeWeb();
		post.sessionAttributes.putAll(web.sessionAttributes);
		// Posting the value the form was drawn with raises no input event, which leaves only the
		// action.
		post.parameters.put("f7_surname", "Smith");
		post.parameters.put("gtxReserved_actionString", "7:2");

		IEvent event = RequestTranslatorFactory.createRequestTranslator(processor(post)).translateRequest();

		SendCommandDescriptor[] descriptors = ((MultipleClientRequestsEvent) event).getSendCommandDescriptors();
		// Here the client events are taken from the last descriptor instead of being searched for
		// by code.
		CLIENT_EVENT_Transportable[] events = (CLIENT_EVENT_Transportable[]) descriptors[descriptors.length - 1].getTransportables();
		assertEquals(1, events.length);
		assertEquals(EventType.ACTION, events[0].EventType);
	}

	@Test
	public void divAndPopupFormsAreDrawnOnTheBaseFormsPageAndPostToTheirForms() throws Exception
	{
		List descriptors = kernelPopsUpForm();
		// Form 8 goes into div address by command 747, and form 9 pops up by command 300 over form
		// 7, which stays the base form and owns the page.
		kernelShowsForm(descriptors, 8, "city", 747, "address");
		kernelShowsForm(descriptors, 9, "phone", 300, null);
		String page = respond(descriptors);
		assertTrue(page, page.contains("<title>Customer</title>"));
		assertTrue(page, page.contains("name=\"f7_surname\" value=\"Smith\""));
		// On form 7's page, div forms are drawn in gtxInnerForm divs and popups in gtxPopupForm
		// divs, each with the id form + form id.
		assertTrue(page, page.contains("<div class=\"gtxInnerForm\" id=\"form8\""));
		assertTrue(page, page.contains("name=\"f8_city\""));
		assertTrue(page, page.contains("<div class=\"gtxPopupForm\" id=\"form9\""));
		assertTrue(page, page.contains("name=\"f9_phone\""));

		FakeWeb post = new FakeWeb();
		post.sessionAttributes.putAll(web.sessionAttributes);
		// Fields of forms 8 and 9 change from their empty values, f7_surname is not posted, and
		// button 7:2 is pressed. That gives three events: form 8's change, form 9's change, then
		// the action.
		post.parameters.put("f8_city", "Leeds");
		post.parameters.put("f9_phone", "0123");
		post.parameters.put("gtxReserved_actionString", "7:2");
		IEvent event = RequestTranslatorFactory.createRequestTranslator(processor(post)).translateRequest();

		SendCommandDescriptor[] sent = ((MultipleClientRequestsEvent) event).getSendCommandDescriptors();
		CLIENT_EVENT_Transportable[] events = (CLIENT_EVENT_Transportable[]) sent[sent.length - 1].getTransportables();
		assertEquals(3, events.length);
		assertEquals(8, events[0].ParentID);
		assertEquals("Leeds", events[0].Param1);
		assertEquals(9, events[1].ParentID);
		assertEquals("0123", events[1].Param1);
	}
}
