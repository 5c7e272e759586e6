/*
 * Drives SessionState through setCommandDescriptors, the call the kernel's replies go through, and
 * through its page-token methods. Each test builds a fresh state from null constructor arguments.
 * Only the descriptors feed the state, plus, in the token test, a FakeWeb session.
 */
package com.norlabex.httpClient.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.httpClient.FakeWeb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The session state follows the kernel's commands: forms shown and taken down, the URL event token.
 */
public class SessionStateTest
{
	/**
	 * Same helpers as in DivFragmentFormsTest: a command wrapped under code 14 and a form head
	 * under code 43.
	 */
	private static SendCommandDescriptor command(int id, int arg, String charArg)
	{
		COMMAND_Transportable c = new COMMAND_Transportable();
		c.CommandID = id;
		c.CommandArg = arg;
		c.CommandCharArg = charArg;
		return new SendCommandDescriptor(14, new Transportable[] { c });
	}

	private static SendCommandDescriptor head(int formID, String title)
	{
		FORM_HEAD_Transportable h = new FORM_HEAD_Transportable();
		h.FormID = formID;
		h.Title = title;
		return new SendCommandDescriptor(43, new Transportable[] { h });
	}

	@Test
	public void popupOverFormAndPopdownReturnsToIt()
	{
		SessionState state = new SessionState(null, null);
		List descriptors = new ArrayList();
		descriptors.add(head(1, "Main"));
		descriptors.add(command(300, 1, null));
		descriptors.add(head(2, "Popup"));
		descriptors.add(command(300, 2, null));
		// Both forms are shown by command 300, so form 2 sits over form 1: the base form stays
		// Main, and Popup is the only popup.
		state.setCommandDescriptors(descriptors, null);
		assertEquals("Popup", state.getLastDisplayedForm(SessionState.PRIMARY_WINDOW).getTitle());
		assertEquals("Main", state.getBaseForm(SessionState.PRIMARY_WINDOW).getTitle());
		assertEquals(1, state.getPopupForms(SessionState.PRIMARY_WINDOW).length);

		List popdown = new ArrayList();
		popdown.add(command(68, 2, null));
		// Command 68 with form 2's id removes the popup, leaving Main as the last displayed form
		// and the only one counted.
		state.setCommandDescriptors(popdown, null);
		assertEquals("Main", state.getLastDisplayedForm(SessionState.PRIMARY_WINDOW).getTitle());
		assertEquals(1, state.getDisplayedFormsNumber(SessionState.PRIMARY_WINDOW));
	}

	@Test
	public void urlEventTokenCommandReachesTheSession()
	{
		FakeWeb web = new FakeWeb();
		SessionState state = new SessionState(null, null);
		List descriptors = new ArrayList();
		descriptors.add(command(742, 0, "t0k"));
		// With a session passed in, command 742 stores its char argument under the session
		// attribute URLEventToken, read back here from FakeWeb's map.
		state.setCommandDescriptors(descriptors, web.session);
		assertEquals("t0k", web.sessionAttributes.get("URLEventToken"));
	}

	@Test
	public void pageTokenOfAnOlderPageIsRefused()
	{
		SessionState state = new SessionState(null, null);
		// A new state already has a current token. Generating another makes the earlier one
		// invalid, and null is refused as well.
		String first = state.getCurrentPageToken();
		assertTrue(state.isValidPageToken(first));
		state.generateNewPageToken();
		assertFalse(state.isValidPageToken(first));
		assertFalse(state.isValidPageToken(null));
	}
}
