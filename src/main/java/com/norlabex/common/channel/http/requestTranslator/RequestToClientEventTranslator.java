package com.norlabex.common.channel.http.requestTranslator;

import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.HTMLPageBuilder;
import com.norlabex.common.channel.builder.IForm;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.comms.client.IHttpRequestProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Turns an HTTP request from a page the web client built into the client events the process sees:
 * an INPUT_CHANGED event for each field of the page's forms whose value the user changed (for the
 * entry chosen in a combo or list, with its line as sub-object), then an
 * ACTION event for the button pressed, or the command answering an affirmation.
 */
public class RequestToClientEventTranslator
{
	/** Request type: client events for the kernel. */
	public static final int CLIENT_EVENTS = 1;

	/** Request type: the page built last is sent again. */
	public static final int LOCAL_REFRESH = 4;

	/** Request type: the page is built again from the session state, in a session AJAX carries. */
	public static final int AJAX_LOCAL_REFRESH = 6;

	/** Request type: the request's parameters go to the process as a URL event. */
	public static final int URL_REQUEST = 7;

	/** The client-event parameters a page posts. */
	private static final String[] CLIENT_EVENT_PARAMETERS = { HTMLPageBuilder.ACTION_PARAMETER, "gtxReserved_noJavaScript_actionString",
		"gtxReserved_IEOnly_submitButton", "gtxReserved_listButton_", "gtxReserved_listImageButton_" };

	protected final HttpServletRequest request;
	protected final int requestType;
	protected final IPageBuilder pageBuilder;
	protected final IAgent agent;
	private final ISessionState sessionState;

	public RequestToClientEventTranslator(HttpServletRequest request, int requestType, IPageBuilder pageBuilder, IAgent agent)
	{
		this.request = request;
		this.requestType = requestType;
		this.pageBuilder = pageBuilder;
		this.agent = agent;
		HttpSession session = request == null ? null : request.getSession(false);
		sessionState = session == null ? null : (ISessionState) session.getAttribute("SessionState");
	}

	/**
	 * @return the kind of request: {@link #URL_REQUEST} when it carries a URLEvent parameter,
	 *         {@link #CLIENT_EVENTS} when it carries a client event or no page has been built yet,
	 *         else a refresh of the page built last ({@link #AJAX_LOCAL_REFRESH} of the page as
	 *         the session state now stands, in a session that AJAX carries)
	 */
	public static int calcRequestType(IHttpRequestProcessor processor) throws UnsupportedRequestTypeException
	{
		HttpServletRequest request = processor.getHttpServletRequest();
		if (request == null)
		{
			throw new UnsupportedRequestTypeException("No HTTP request");
		}
		if (request.getParameter("URLEvent") != null)
		{
			return URL_REQUEST;
		}
		if (isClientEvent(request))
		{
			return CLIENT_EVENTS;
		}
		if (processor.getUserSession() == null || processor.getUserSession().getAttribute("lastPageBuilder") == null)
		{
			return CLIENT_EVENTS;
		}
		// the AJAX acceptor marks each server call of a session it carries (serverPushRefresh): the
		// kernel's answers went to the AJAX client since the page was built, so a reload builds the
		// page again from the session state
		HttpSession session = processor.getUserSession();
		if (WebClientProperties.isAJAXOn((ISessionState) session.getAttribute("SessionState")) || session.getAttribute("serverPushRefresh") != null)
		{
			return AJAX_LOCAL_REFRESH;
		}
		return LOCAL_REFRESH;
	}

	/**
	 * @return whether the request carries one of the client-event parameters a page posts
	 */
	public static boolean isClientEvent(HttpServletRequest request)
	{
		for (int i = 0; i < CLIENT_EVENT_PARAMETERS.length; i++)
		{
			if (request.getParameter(CLIENT_EVENT_PARAMETERS[i]) != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return one descriptor (code 128) holding the request's client events, if it holds any, then
	 *         the answer to an affirmation (code 14), if it holds one
	 */
	protected ISendCommandDescriptorsList getClientEvents()
	{
		ISendCommandDescriptorsList descriptors = new SendCommandDescriptorList();
		List<CLIENT_EVENT_Transportable> events = new ArrayList<CLIENT_EVENT_Transportable>();
		IForm form = pageBuilder == null ? null : pageBuilder.getBuiltForm();
		IFormDescriptor[] forms = pageBuilder instanceof HTMLPageBuilder ? ((HTMLPageBuilder) pageBuilder).getPageForms()
			: new IFormDescriptor[] { form == null ? null : form.getFormDescriptor() };
		for (int f = 0; f < forms.length; f++)
		{
			IFormDescriptor ifd = forms[f];
			Object[] components = ifd == null ? null : ifd.getComponents();
			for (int i = 0; components != null && i < components.length; i++)
			{
				if (!HTMLPageBuilder.isField(components[i]))
				{
					continue;
				}
				FormItemTransportable field = (FormItemTransportable) components[i];
				String value = field.Name == null ? null : request.getParameter(HTMLPageBuilder.fieldName(sessionState, ifd, field));
				if (field.Name != null && HTMLPageBuilder.isCheckBox(field))
				{
					// a check box that is not ticked posts nothing
					value = String.valueOf(value != null);
				}
				String old = ifd.getValue(field.ObjectID);
				if (value != null && !value.equals(old == null ? "" : old))
				{
					CLIENT_EVENT_Transportable changed = event(EventType.INPUT_CHANGED, ifd.getID(), field.ObjectID, value);
					if (HTMLPageBuilder.isChoice(field))
					{
						// the line of the entry chosen, which the list selects
						changed.SubObjectID = Arrays.asList(ifd.getEntries(field.ObjectID)).indexOf(value);
					}
					events.add(changed);
				}
			}
		}
		String action = request.getParameter(HTMLPageBuilder.ACTION_PARAMETER);
		COMMAND_Transportable answer = null;
		if (HTMLPageBuilder.AFFIRM_YES.equals(action) || HTMLPageBuilder.AFFIRM_NO.equals(action))
		{
			// the answer to an affirmation: command 130 (positive) or 131 (negative)
			answer = new COMMAND_Transportable();
			answer.CommandID = HTMLPageBuilder.AFFIRM_YES.equals(action) ? 130 : 131;
		}
		else if (action != null)
		{
			int colon = action.indexOf(':');
			try
			{
				int formID = Integer.parseInt(action.substring(0, colon));
				int objectID = Integer.parseInt(action.substring(colon + 1));
				events.add(event(EventType.ACTION, formID, objectID, ""));
			}
			catch (RuntimeException e)
			{
				// not an action a page built here posts: no event
			}
		}
		if (!events.isEmpty())
		{
			descriptors.add(new SendCommandDescriptor(128, events.toArray(new CLIENT_EVENT_Transportable[events.size()])));
		}
		if (answer != null)
		{
			descriptors.add(new SendCommandDescriptor(14, new Transportable[] { answer }));
		}
		return descriptors;
	}

	private static CLIENT_EVENT_Transportable event(int type, int formID, int objectID, String param1)
	{
		CLIENT_EVENT_Transportable t = new CLIENT_EVENT_Transportable();
		t.EventType = type;
		t.ParentID = formID;
		t.ObjectID = objectID;
		t.SubObjectID = -1;
		t.Param1 = param1;
		t.Param2 = "";
		return t;
	}
}
