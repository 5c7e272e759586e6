/*
 * Handles a list-select request that is answered locally: it reads the action parameters, changes
 * the matching scrolling list box inside the form last built for this session, and writes that
 * builder's markup back. respondToDevice drives the flow, first calling updateSessionContext,
 * which picks a sort, next, previous or page handler from the _gtxReserved_listSelectAction
 * parameter and then hands the resulting form to updateForm. Every handler reads the session
 * attribute lastPageBuilder, looks up the component named by _gtxReserved_changedName in its built
 * form and acts on it as an IMarkupScroll. The session's agent and SessionState are read once at
 * construction and supply the pairs delimiter, content type and locale.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IForm;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.clean.IMarkupScroll;
import com.norlabex.common.channel.http.requestTranslator.ActionStringParser;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LocalListSelect implements ILocalEvent{

	private HttpServletResponse servletResponse = null;
	private HttpServletRequest servletRequest = null;
	private HttpSession userSession = null;
	
	private ISessionState sessionState = null;
	private IHttpRequestProcessor irp = null;
	
	private IAgent agent = null;
	
	/**
	 * Internal command tokens that updateSessionContext passes to updateForViewRefresh, which
	 * compares them with equals; any other string throws there.
	 */
	private static final String COM_NEXT = "next";
	private static final String COM_PREVIOUS = "previous";
	
	//constructor
	public LocalListSelect(IHttpRequestProcessor irp) {
	
		//initialize the input context
		servletResponse = irp.getHttpServletResponse();
		servletRequest = irp.getHttpServletRequest();
		userSession = irp.getUserSession();
		// Agent and session state are cached here, so both attributes must already be in the
		// session when this event is built; later methods use them directly.
		agent = (IAgent)userSession.getAttribute("agent");
		sessionState = (ISessionState)userSession.getAttribute("SessionState");
		this.irp = irp;
	}
	
	/**
	 * Both accessors return null: this event has no separate processor or listener and produces
	 * its reply itself in respondToDevice.
	 */
	@Override
	public IEventProcessor getEventProcessor() {
		return null;
	}

	@Override
	public IEventListener getEventListener() {
		return null;
	}
	
	//updates the session context
	private void updateSessionContext() {
	
		IForm newForm = null;
		
		//first, determine the type of this LIST_SELECT
		ShipsLog.out.asDebug("", "This is a local LIST_SELECT communication. Determining type...");
		
		ActionStringParser acp;
		
		try {
		
			// Any IllegalArgumentException from building the parser is treated as a form sent
			// without an action string.
			acp = new ActionStringParser(servletRequest, agent.getPairsDelimiter());
			
		}catch(IllegalArgumentException iae) {
		
			// In that case the last built form is re-registered unchanged and the method returns
			// early, so respondToDevice still sends the previous markup.
			newForm = updateForNoActionString();
			
			IPageBuilder pageBuilder = (IPageBuilder)userSession.getAttribute("lastPageBuilder");
			pageBuilder.updateForm(newForm);
			
			System.err.println(
			"LocalListSelect::updateSessionContext() - Form submitted without action string.");
			return;
		}
		
		// A missing action type and an unrecognised one both end in IllegalArgumentException; it
		// is not caught in this class, so respondToDevice writes no response.
		String actionType = acp.getActionParameter("_gtxReserved_listSelectAction");
		if(actionType == null)
			throw new IllegalArgumentException("Unknow local LIST_SELECT communication!");
		ShipsLog.out.asDebug("", new Object[]{actionType},
							"The type of this local communication is [{0}]. Processing...");
		
		// Exact string matches choose the handler: sort on a column, step the view forward or
		// back, or jump to a numbered page.
		if(actionType.equals("_gtxReserved_listSelectSortOnColumnAction")) {
		
			newForm = updateForSort(acp);
			
		}else if(actionType.equals("_gtxReserved_refreshViewActionNext")) {
		
			newForm = updateForViewRefresh(acp, COM_NEXT);
			
		}else if(actionType.equals("_gtxReserved_refreshViewActionPrevious")) {
		
			newForm = updateForViewRefresh(acp, COM_PREVIOUS);
			
		}else if(actionType.equals("_gtxReserved_refreshViewActionPage")) {
		
			newForm = updateForViewRefresh_Page(acp);
			
		}else {
			throw new IllegalArgumentException("Unknow local LIST_SELECT communication!");
		}
		
		//register the new updated form onto the last IPageBuilder
		IPageBuilder pageBuilder = (IPageBuilder)userSession.getAttribute("lastPageBuilder");
		// Each handler returns the form it got from getBuiltForm, already changed through its list
		// box, so this re-registers that same form object with the builder.
		pageBuilder.updateForm(newForm);
	}
	
	//updates for a sort called
	private IForm updateForSort(ActionStringParser acp) {
	
		// Both parameters are checked before parsing; a non-numeric colID still throws
		// NumberFormatException, itself an IllegalArgumentException, from parseInt.
		if(acp.getActionParameter("colID") == null)
			throw new IllegalArgumentException(
			"Bad or missing parameter [colID]!");
			
		if(acp.getActionParameter("_gtxReserved_changedName") == null)
			throw new IllegalArgumentException("Bad or missing parameter [_gtxReserved_changedName]!");
		
		int columnID = Integer.parseInt(
							acp.getActionParameter("colID"));
		String changedName = acp.getActionParameter("_gtxReserved_changedName");
		
		ShipsLog.out.asDebug("", new Object[]{"" + columnID}, "Sorting on column [{0}]...");
		ShipsLog.out.asDebug("", new Object[]{changedName}, "Finding component [{0}]...");
		
		//get the last IPageBuilder and then the form it has created
		IPageBuilder ipb = (IPageBuilder)userSession.getAttribute("lastPageBuilder");
		IForm lastForm = ipb.getBuiltForm();
		Object listBoxObj = lastForm.getFormDescriptor().getComponent(changedName);
		
		IMarkupScroll listBox = null;
		
		// A missing component and one of the wrong type raise separate messages, tagged (1) and
		// (2), so the two cases can be told apart in logs.
		if(listBoxObj == null)
			throw new IllegalArgumentException(
			"Cannot find list box [" + changedName + "]! Bad [" + 
			"_gtxReserved_changedName" + "] (1)");
			
		if(!(listBoxObj instanceof IMarkupScroll))
			throw new IllegalArgumentException(
			"Cannot find list box [" + changedName + "]! Bad [" + 
			"_gtxReserved_changedName" + "] (2)");
		
		listBox = (IMarkupScroll)listBoxObj;
		
		ShipsLog.out.asDebug("", new Object[]{changedName},"Found component [{0}]. Executing sort...");
		
		// sort returns nothing, so its effect lives in the list box held by lastForm, which is why
		// returning lastForm carries the new order.
		listBox.sort(columnID);
		
		ShipsLog.out.asDebug("", "Executed sort.");

		ShipsLog.out.asDebug("",
								new Object[]{"" + columnID}, "Finished sorting on column [{0}]...");
		
		return lastForm;
	
	}
	
	//updates for a viewport refresh
	private IForm updateForViewRefresh_Page(ActionStringParser acp) {
	
		if(acp.getActionParameter("_gtxReserved_changedName") == null)
			throw new IllegalArgumentException(
								"Bad or missing parameter [_gtxReserved_changedName]!");
		
		// The page number is required as well as the component name; as with colID, text that is
		// not an integer makes parseInt throw.
		if(acp.getActionParameter(
							"_gtxReserved_refreshViewActionPageNumber") == null)
			throw new IllegalArgumentException(
								"Bad or missing parameter [_gtxReserved_refreshViewActionPageNumber]!");
		
		String changedName = acp.getActionParameter("_gtxReserved_changedName");
		int pageNum = Integer.parseInt(
					acp.getActionParameter("_gtxReserved_refreshViewActionPageNumber"));
		
		ShipsLog.out.asDebug("",
								new Object[]{"" + pageNum}, "Refreshing viewport for page [{0}]...");
		ShipsLog.out.asDebug("", new Object[]{changedName},"Finding component [{0}]...");
		
		//get the last IPageBuilder and then the form it has created
		IPageBuilder ipb = (IPageBuilder)userSession.getAttribute("lastPageBuilder");
		IForm lastForm = ipb.getBuiltForm();
		Object listBoxObj = lastForm.getFormDescriptor().getComponent(changedName);
		
		IMarkupScroll listBox = null;
		
		if(listBoxObj == null)
			throw new IllegalArgumentException(
			"Cannot find list box [" + changedName + "]! Bad [" + 
			"_gtxReserved_changedName" + "] (1)");
			
		if(!(listBoxObj instanceof IMarkupScroll))
			throw new IllegalArgumentException(
			"Cannot find list box [" + changedName + "]! Bad [" + 
			"_gtxReserved_changedName" + "] (2)");
		
		listBox = (IMarkupScroll)listBoxObj;
		
		ShipsLog.out.asDebug("", new Object[]{changedName},
							"Found component [{0}]. Refreshing viewport...");
		
		// Unlike next and previous, this jumps straight to the page number taken from the request,
		// passed on exactly as parsed.
		listBox.viewExplicit(pageNum);
		
		ShipsLog.out.asDebug("", "Finished refreshing viewport.");
		
		return lastForm;
	}
	
	//returns the last form submitted, since this form submission did not have an action string
	private IForm updateForNoActionString() {
	
		//get the last form as-is from the last IPageBuilder and then return it
		IPageBuilder ipb = (IPageBuilder)userSession.getAttribute("lastPageBuilder");
		// No list box is touched here, so the form comes back exactly as the builder last built
		// it.
		return ipb.getBuiltForm();
	}
	
	//updates for a viewport refresh
	private IForm updateForViewRefresh(ActionStringParser acp, String command) {
	
		if(acp.getActionParameter("_gtxReserved_changedName") == null)
			throw new IllegalArgumentException(
								"Bad or missing parameter [_gtxReserved_changedName]!");
		
		String changedName = acp.getActionParameter("_gtxReserved_changedName");
		
		ShipsLog.out.asDebug("", new Object[]{command},
							"Refreshing viewport for command [{0}]...");
		ShipsLog.out.asDebug("", new Object[]{changedName},"Finding component [{0}]...");
		
		//get the last IPageBuilder and then the form it has created
		IPageBuilder ipb = (IPageBuilder)userSession.getAttribute("lastPageBuilder");
		IForm lastForm = ipb.getBuiltForm();
		Object listBoxObj = lastForm.getFormDescriptor().getComponent(changedName);
		
		IMarkupScroll listBox = null;
		
		if(listBoxObj == null)
			throw new IllegalArgumentException(
			"Cannot find list box [" + changedName + "]! Bad [" + 
			"_gtxReserved_changedName" + "] (1)");
			
		if(!(listBoxObj instanceof IMarkupScroll))
			throw new IllegalArgumentException(
			"Cannot find list box [" + changedName + "]! Bad [" + 
			"_gtxReserved_changedName" + "] (2)");
		
		listBox = (IMarkupScroll)listBoxObj;
		
		ShipsLog.out.asDebug("", new Object[]{changedName},
							"Found component [{0}]. Refreshing viewport...");
		
		if(command.equals(COM_NEXT))
			listBox.viewNext();
		else if(command.equals(COM_PREVIOUS))
			listBox.viewPrevious();
		else
			throw new IllegalArgumentException("Cannot handle command type [" + command + "]!");
		
		ShipsLog.out.asDebug("", "Finished refreshing viewport.");
		
		return lastForm;
	}
	
	@Override
	public void respondToDevice() {
		
		//update the session context
		updateSessionContext();
		
		//respond to the agent
		try {	
			// The markup is taken from the same session builder that updateSessionContext just
			// updated, so it reflects the sort or scroll just applied.
			IPageBuilder pageBuilder = (IPageBuilder)userSession.getAttribute("lastPageBuilder");
			String responseText = pageBuilder.getMarkup();
			
			ShipsLog.out.asDebug("", "Responding to agent's local LIST_SELECT...");
			
			OutputStream out = servletResponse.getOutputStream();
			// Content-Length is set from the encoded byte count, not the string length: a text
			// like "é" is one char but two UTF-8 bytes.
			byte[] responseBytes = responseText.getBytes("UTF-8");
			
			servletResponse.setHeader("Server", "GT-X7 1.8");
			long stopTime = System.currentTimeMillis();
			// Elapsed time since the request processor recorded its start; a start of 1000 ms and
			// a stop of 1250 ms give the header value "250".
			long serverTimeTaken = stopTime - irp.getStartTime();
			servletResponse.setHeader("ServerTimeTaken", serverTimeTaken + "");
			
			// These three headers together tell browsers and proxies not to cache the reply, so
			// each scroll or sort fetches fresh markup.
			servletResponse.setHeader("Cache-Control", "no-cache, no-store");
			servletResponse.setHeader("Pragma", "no-cache");
			servletResponse.setHeader("Expires", "0");
			
			servletResponse.setHeader("Content-Type",
										agent.getPlatform().getHttpContentType() + "; charset=UTF-8");
			servletResponse.setHeader("Content-Length", "" + responseBytes.length);
			
			// Content-Language is sent only when the session locale is non-null and not blank; a
			// locale of "  " trims to empty and is skipped.
			if(sessionState.getLocale() != null && 
										!sessionState.getLocale().trim().equals(""))
				servletResponse.setHeader("Content-Language", sessionState.getLocale());
				
			// All headers are set before the first write, because once the body starts to go out
			// the servlet container may ignore later header changes.
			out.write(responseBytes);
			
			out.flush();
			out.close();
			
			ShipsLog.out.asDebug("", "Responded to agent's local LIST_SELECT.");
			
		}catch(IOException ioe) {
			
			// An IOException while writing is only printed to standard error; the method still
			// returns normally.
			ioe.printStackTrace(System.err);

		}
	}			
}
