/*
 * Keeps one web session's client-side picture of the kernel's forms, plus its page token and
 * assorted session settings. setCommandDescriptors walks each descriptor's transportables in
 * order, and update routes each by type. Form heads, items, values and list entries fill lazily
 * created SentForm records, commands change the window stacks, div maps, holder maps or platform
 * configuration, and any other transportable goes to displayMessages. Page builders then read
 * through the getters; the form and page-token methods synchronize on the instance, while the
 * plain flags and settings do not. The controller is transient, so a deserialized state holds null
 * there.
 */
package com.norlabex.httpClient.cache;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.channel.IAffirmationDescriptor;
import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.IInformationDescriptor;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.configuration.IClientSidePlatformConfigurable;
import com.norlabex.common.channel.configuration.WebConfigured;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.client.grasp.AFFIRMATION_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.COOKIE_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_VALUE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_VALUE_Transportable;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.client.grasp.INFORMATION_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.key.IntIntKey;

import java.awt.Rectangle;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * What a web session keeps between requests. The kernel's commands pass through
 * {@link #setCommandDescriptors(List, HttpSession)}: form heads, components, values and list
 * entries build the forms sent; command 300 shows a form in its window and command 68 takes it down again. The page
 * builder then reads the forms shown; command 747 shows a form in a div of the page. Command 742 sets the token URL events must carry; command
 * 719 and COOKIE transportables give the next responses a redirect and the process's cookies,
 * commands 720, 722 and 723 the process's platform settings; an
 * AFFIRMATION or INFORMATION is shown until the kernel's next commands.
 */
public class SessionState implements ISessionState, Serializable
{
	private static final long serialVersionUID = 1L;

	/** The window a form is shown in when the kernel names none. */
	public static final String PRIMARY_WINDOW = "primaryWindow";

	/**
	 * Shared by every instance; only generateNewPageToken draws from it, 64 bits per token.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final IAgent agent;
	/**
	 * Not serialized, so it is null after the session state is restored from a serialized form.
	 */
	private final transient IUniversalController controller;

	/**
	 * Every form any transportable or caller has named, by form ID; entries are only added here
	 * and only removed by clear, so a form that is taken down keeps its record and values.
	 */
	private final Map<Integer, SentForm> forms = new HashMap<Integer, SentForm>();
	/**
	 * Window ID to the forms shown in it, base form first and popups after in the order shown; the
	 * LinkedHashMap keeps windows in the order they were first used.
	 */
	private final Map<String, List<Integer>> displayed = new LinkedHashMap<String, List<Integer>>();
	/** The form shown in each div, by div id, window by window. */
	private final Map<String, Map<String, Integer>> divForms = new HashMap<String, Map<String, Integer>>();
	/**
	 * Keyed by parent form and holder; the value indexes that holder's list in holderForms, and a
	 * missing entry means tab 0.
	 */
	private final Map<IntIntKey, Integer> activeTabs = new HashMap<IntIntKey, Integer>();
	/**
	 * Inner form ID to its parent form ID, fed by commands 692 and 716 and by putSentInnerForm; a
	 * later entry for the same child replaces the parent.
	 */
	private final Map<Integer, Integer> innerFormParents = new HashMap<Integer, Integer>();
	/**
	 * Parent form and holder to the forms run in that holder, in first-run order with no
	 * duplicates, so tab indexes stay stable.
	 */
	private final Map<IntIntKey, List<Integer>> holderForms = new HashMap<IntIntKey, List<Integer>>();
	/**
	 * Keys of the form "parent/form/window" built by innerKey, one per inner form already sent to
	 * a window's page.
	 */
	private final Set<String> sentInnerForms = new HashSet<String>();
	/**
	 * Flat string-keyed properties: getActualControlSetting reads "formID.component.setting" keys
	 * and setFocusComponentId writes "focus.window" keys.
	 */
	private final Map<String, String> customContainerProperties = new HashMap<String, String>();
	private final DisplayMessageFormMap displayMessages = new DisplayMessageFormMap();

	/**
	 * Starts as WebConfigured; commands 719, 720, 722 and 723 and cookie transportables act only
	 * while it is WebConfigured, so after setPlatformConfiguration installs another type they are
	 * skipped.
	 */
	private IClientSidePlatformConfigurable platformConfiguration = new WebConfigured();
	private String currentPageToken;
	private String sessionID;
	private String logicalSessionID;
	private String kernelHost;
	private String kernelPort;
	private String clientServletContext;
	private String locale;
	private int browserWidth;
	private int browserHeight;
	private boolean affirmationShowed;
	private boolean processingDisablingEvent;
	private boolean sendingToClientFailed;
	private boolean uncaughtException;
	private boolean firstPaneInSnSFromOtherLM;
	/**
	 * Both are replaced or reset by each call of setCommandDescriptors, so they describe the
	 * latest batch only.
	 */
	private IAffirmationDescriptor affirmation;
	private IInformationDescriptor information;

	public SessionState(IAgent agent, IUniversalController controller)
	{
		this.agent = agent;
		this.controller = controller;
		// Sets a token before anything can call isValidPageToken, which would otherwise throw on a
		// null currentPageToken.
		generateNewPageToken();
	}

	// ------------------------------------------------------------------------------------------
	// commands from the kernel
	// ------------------------------------------------------------------------------------------

	/**
	 * Takes in the kernel's commands for this session.
	 * 
	 * @return the descriptors given
	 */
	public synchronized List setCommandDescriptors(List descriptors, HttpSession session)
	{
		// an affirmation or information stands until the kernel sends commands without one
		affirmation = null;
		information = null;
		// A null list is treated as empty, though the affirmation and information are still
		// cleared.
		for (int i = 0; descriptors != null && i < descriptors.size(); i++)
		{
			Object descriptor = descriptors.get(i);
			// Objects that are neither send-command descriptors nor transportables are skipped; a
			// descriptor whose transportable array is null contributes nothing.
			if (descriptor instanceof ISendCommandDescriptor)
			{
				Transportable[] transportables = ((ISendCommandDescriptor) descriptor).getTransportables();
				for (int j = 0; transportables != null && j < transportables.length; j++)
				{
					update(transportables[j], session);
				}
			}
			else if (descriptor instanceof Transportable)
			{
				update((Transportable) descriptor, session);
			}
		}
		// The list is handed back as given, so a caller can pass it on after the state has been
		// updated.
		return descriptors;
	}

	/**
	 * Routes one transportable to the first branch its type matches. Command transportables with
	 * IDs none of these branches handle are dropped, while a cookie that arrives when the
	 * configuration is not WebConfigured falls through to displayMessages.
	 */
	private void update(Transportable t, HttpSession session)
	{
		if (t instanceof FORM_HEAD_Transportable)
		{
			FORM_HEAD_Transportable head = (FORM_HEAD_Transportable) t;
			// sentForm creates the record if needed, so a head may arrive before or after the
			// form's components.
			sentForm(head.FormID).head = head;
		}
		else if (t instanceof FormItemTransportable)
		{
			FormItemTransportable item = (FormItemTransportable) t;
			// Keyed by ObjectID: a resent item replaces the earlier one but keeps its original
			// place in the LinkedHashMap.
			sentForm(item.FormID).components.put(Integer.valueOf(item.ObjectID), item);
		}
		else if (t instanceof FORM_TEXT_VALUE_Transportable)
		{
			FORM_TEXT_VALUE_Transportable value = (FORM_TEXT_VALUE_Transportable) t;
			// The value is unescaped before it is stored, and the field name is kept only the
			// first time it is seen for that object.
			sentForm(value.FormID).setValue(value.ObjectID, value.Fieldname, text(value.Value));
		}
		else if (t instanceof FORM_TEXT_UPDATE_Transportable)
		{
			FORM_TEXT_UPDATE_Transportable value = (FORM_TEXT_UPDATE_Transportable) t;
			// An update is stored exactly like a full value, replacing what the component held.
			sentForm(value.FormID).setValue(value.ObjectID, value.Fieldname, text(value.Value));
		}
		else if (t instanceof FORM_LIST_VALUE_Transportable)
		{
			FORM_LIST_VALUE_Transportable entry = (FORM_LIST_VALUE_Transportable) t;
			// Any nonzero Selected marks the entry as the component's value as well.
			sentForm(entry.FormID).setEntry(entry.ObjectID, entry.LinePos, text(entry.Value), entry.Selected != 0);
		}
		else if (t instanceof COMMAND_Transportable)
		{
			COMMAND_Transportable command = (COMMAND_Transportable) t;
			// Command 300 shows the form named by CommandArg in WindowID, or in the primary window
			// when WindowID is empty.
			if (command.CommandID == 300)
			{
				show(command.CommandArg, command.WindowID);
			}
			else if (command.CommandID == 68)
			{
				// Command 68 removes the form from every window and div but keeps its SentForm
				// data.
				takeDown(command.CommandArg);
			}
			else if (command.CommandID == 747)
			{
				// Command 747 carries the div ID in CommandCharArg.
				showInDiv(command.CommandArg, command.CommandCharArg, command.WindowID);
			}
			else if (command.CommandID == 692 || command.CommandID == 716)
			{
				// Both command IDs record the form run in a form holder in the same way.
				runInFormHolder(command);
			}
			else if ((command.CommandID == 720 || command.CommandID == 723) && platformConfiguration instanceof WebConfigured)
			{
				((WebConfigured) platformConfiguration).setSetting(command.CommandArg, command.CommandCharArg, command.CommandCharArg2);
			}
			else if (command.CommandID == 722 && platformConfiguration instanceof WebConfigured)
			{
				((WebConfigured) platformConfiguration).removeSetting(command.CommandArg, command.CommandCharArg);
			}
			else if (command.CommandID == 719 && platformConfiguration instanceof WebConfigured)
			{
				// the next response redirects to the URL
				((WebConfigured) platformConfiguration).setRedirectUrl(command.CommandCharArg);
			}
			else if (command.CommandID == 742 && session != null)
			{
				// the token a URL event must carry from now on (the acceptor checks it)
				session.setAttribute("URLEventToken", command.CommandCharArg);
			}
		}
		else if (t instanceof AFFIRMATION_Transportable)
		{
			// A later affirmation in the same batch replaces an earlier one.
			affirmation = new Affirmation((AFFIRMATION_Transportable) t);
		}
		else if (t instanceof INFORMATION_Transportable)
		{
			information = new Information((INFORMATION_Transportable) t);
		}
		else if (t instanceof COOKIE_Transportable && platformConfiguration instanceof WebConfigured)
		{
			// a cookie the process sets on the browser
			COOKIE_Transportable cookie = (COOKIE_Transportable) t;
			// The process's cookie is copied field by field into a definition the platform
			// configuration collects.
			CookieDefinition definition = new CookieDefinition();
			definition.setName(cookie.Name);
			definition.setValue(cookie.Value);
			definition.setExpires(cookie.Expires);
			definition.setPath(cookie.Path);
			definition.setDomain(cookie.Domain);
			// Only the text "true", in any case, makes the cookie secure; any other text, null
			// included, leaves it not secure.
			definition.setSecure("true".equalsIgnoreCase(cookie.Secure));
			((WebConfigured) platformConfiguration).addProcessCookie(definition);
		}
		else
		{
			// Everything the branches above do not take, cookies included when the configuration
			// is not WebConfigured.
			displayMessages.update(t);
		}
	}

	/**
	 * @return the text of a value the kernel sent: a web session's values come sanitised as HTML
	 *         (TransportableSanitiser), and the page escapes the text it draws
	 */
	private static String text(String html)
	{
		// Null passes through unchanged; otherwise entities are decoded, so "a &amp; b" is stored
		// as "a & b".
		return html == null ? null : StringEscapeUtils.unescapeHtml(html);
	}

	/**
	 * Records the form a command runs in a form holder: CommandArg the parent form, CommandArg2 the
	 * holder, CommandCharArg the form.
	 */
	private void runInFormHolder(COMMAND_Transportable command)
	{
		int childID;
		try
		{
			// Surrounding blanks are allowed, so " 42 " gives form 42.
			childID = Integer.parseInt(command.CommandCharArg.trim());
		}
		catch (RuntimeException e)
		{
			// A null CommandCharArg or non-numeric text both raise runtime exceptions here, so the
			// command is ignored and nothing is recorded.
			return;
		}
		// The child's parent is overwritten when the same form is run under another parent.
		innerFormParents.put(Integer.valueOf(childID), Integer.valueOf(command.CommandArg));
		IntIntKey holder = new IntIntKey(command.CommandArg, command.CommandArg2);
		List<Integer> forms = holderForms.get(holder);
		if (forms == null)
		{
			forms = new ArrayList<Integer>();
			holderForms.put(holder, forms);
		}
		// Running a form in the holder again keeps its first position instead of adding it twice.
		if (!forms.contains(Integer.valueOf(childID)))
		{
			forms.add(Integer.valueOf(childID));
		}
	}

	/**
	 * Returns the existing record or creates and stores an empty one, so every caller, getters
	 * included, may add an entry to forms.
	 */
	private SentForm sentForm(int formID)
	{
		Integer key = Integer.valueOf(formID);
		SentForm form = forms.get(key);
		if (form == null)
		{
			form = new SentForm(formID);
			forms.put(key, form);
		}
		return form;
	}

	private void show(int formID, String windowID)
	{
		String window = (windowID == null || windowID.length() == 0) ? PRIMARY_WINDOW : windowID;
		// Taking the form down first means it appears at most once across all windows and divs;
		// showing a shown form moves it to the top, so [1,2,3] becomes [1,3,2] on showing 2.
		takeDown(formID);
		sentForm(formID).setWindowID(window);
		List<Integer> list = displayed.get(window);
		if (list == null)
		{
			list = new ArrayList<Integer>();
			displayed.put(window, list);
		}
		// The last entry is the topmost form, which getLastDisplayedForm returns.
		list.add(Integer.valueOf(formID));
	}

	private void takeDown(int formID)
	{
		for (Iterator<List<Integer>> it = displayed.values().iterator(); it.hasNext();)
		{
			// The boxed Integer makes this List.remove(Object), removing the form by value rather
			// than by index; only its first occurrence goes, and show keeps at most one.
			it.next().remove(Integer.valueOf(formID));
		}
		for (Iterator<Map<String, Integer>> it = divForms.values().iterator(); it.hasNext();)
		{
			// Removes a div's entry for the form, leaving the div itself unmapped.
			it.next().values().remove(Integer.valueOf(formID));
		}
	}

	/**
	 * Shows the form in the div of the window's page, in place of the form the div showed.
	 */
	private void showInDiv(int formID, String divID, String windowID)
	{
		String window = (windowID == null || windowID.length() == 0) ? PRIMARY_WINDOW : windowID;
		// Also removes the form from any window stack, so a form is either in a div or in a stack,
		// not both.
		takeDown(formID);
		sentForm(formID).setWindowID(window);
		Map<String, Integer> divs = divForms.get(window);
		if (divs == null)
		{
			// A LinkedHashMap keeps divs in the order first filled; replacing a div's form keeps
			// its position.
			divs = new LinkedHashMap<String, Integer>();
			divForms.put(window, divs);
		}
		// The form the div showed before is no longer shown anywhere, but its SentForm record
		// stays.
		divs.put(divID, Integer.valueOf(formID));
	}

	private List<Integer> shown(String windowID)
	{
		// Only null maps to the primary window here, so an empty window ID finds no forms. The
		// window's live list is returned, not a copy.
		List<Integer> list = displayed.get(windowID == null ? PRIMARY_WINDOW : windowID);
		return list == null ? new ArrayList<Integer>() : list;
	}

	// ------------------------------------------------------------------------------------------
	// forms shown
	// ------------------------------------------------------------------------------------------

	public synchronized IFormDescriptor getFormWithID(int formID)
	{
		// Also returns forms taken down; null only for a form never named.
		return forms.get(Integer.valueOf(formID));
	}

	public synchronized int getDisplayedFormsNumber(String windowID)
	{
		return shown(windowID).size();
	}

	public synchronized IFormDescriptor getLastDisplayedForm(String windowID)
	{
		List<Integer> list = shown(windowID);
		// The last form in the window's list is the topmost one, or null when the window shows
		// none.
		return list.isEmpty() ? null : forms.get(list.get(list.size() - 1));
	}

	public synchronized IFormDescriptor getBaseForm(String windowID)
	{
		List<Integer> list = shown(windowID);
		// The first form in the window's list is its base form.
		return list.isEmpty() ? null : forms.get(list.get(0));
	}

	/**
	 * @return the forms shown over the window's base form, oldest first
	 */
	public synchronized IFormDescriptor[] getPopupForms(String windowID)
	{
		List<Integer> list = shown(windowID);
		List<IFormDescriptor> popups = new ArrayList<IFormDescriptor>();
		// Starts at 1 to skip the base form: a window showing [5,7,9] gives forms 7 and 9.
		for (int i = 1; i < list.size(); i++)
		{
			popups.add(forms.get(list.get(i)));
		}
		return popups.toArray(new IFormDescriptor[popups.size()]);
	}

	/**
	 * @return the forms shown in the divs of the window's page (command 747), a form a div
	 */
	public synchronized IFormDescriptor[] getDivFragmentForms(String windowID)
	{
		Map<String, Integer> divs = divForms.get(windowID == null ? PRIMARY_WINDOW : windowID);
		List<IFormDescriptor> shown = new ArrayList<IFormDescriptor>();
		// A window with no divs yields a null iterator and an empty array.
		for (Iterator<Integer> it = divs == null ? null : divs.values().iterator(); it != null && it.hasNext();)
		{
			shown.add(forms.get(it.next()));
		}
		return shown.toArray(new IFormDescriptor[shown.size()]);
	}

	public synchronized String getWindowIDForForm(int formID)
	{
		SentForm form = forms.get(Integer.valueOf(formID));
		// An unknown form, or one never shown, is reported as being in the primary window.
		return form == null || form.getWindowID() == null ? PRIMARY_WINDOW : form.getWindowID();
	}

	public synchronized FormItemTransportable getComponentWithID(int formID, int objectID)
	{
		SentForm form = forms.get(Integer.valueOf(formID));
		// Only components actually sent; the synthesized text fields from getComponents are not
		// found here.
		return form == null ? null : form.components.get(Integer.valueOf(objectID));
	}

	public synchronized void updateFormHeadTransportable(FORM_HEAD_Transportable head)
	{
		// Same as a head transportable arriving: the form is created if needed and its head
		// replaced.
		sentForm(head.FormID).head = head;
	}

	public synchronized Set getAllowedFormIDs()
	{
		Set<Integer> ids = new HashSet<Integer>();
		// Only forms in window stacks count; forms shown in divs are added only when they are
		// inner forms of one of these.
		for (Iterator<List<Integer>> it = displayed.values().iterator(); it.hasNext();)
		{
			ids.addAll(it.next());
		}
		return getAllInnerFormIDs(ids);
	}

	/**
	 * @return the forms given with every inner form they hold, however deep
	 */
	public synchronized Set getAllInnerFormIDs(Set formIDs)
	{
		// Works on a copy, so the caller's set is left unchanged.
		Set<Integer> all = new HashSet<Integer>(formIDs);
		boolean added = true;
		// Repeats passes until one adds nothing. With 20 inner to 10 and 30 inner to 20, starting
		// from {10} it reaches {10,20,30}; it ends because the set only grows and is bounded by
		// the parent map.
		while (added)
		{
			added = false;
			for (Iterator<Map.Entry<Integer, Integer>> it = innerFormParents.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<Integer, Integer> e = it.next();
				if (all.contains(e.getValue()) && all.add(e.getKey()))
				{
					added = true;
				}
			}
		}
		return all;
	}

	public synchronized int getParentFormID(Integer formID)
	{
		// -1 when the form has no recorded parent.
		Integer parent = innerFormParents.get(formID);
		return parent == null ? -1 : parent.intValue();
	}

	public synchronized boolean isInnerForm(int formID)
	{
		return innerFormParents.containsKey(Integer.valueOf(formID));
	}

	/**
	 * @return the forms run in the form holder, in the order they were first run
	 */
	public synchronized IFormDescriptor[] getInnerFormFor(int parentFormID, int formHolderID)
	{
		List<IFormDescriptor> list = new ArrayList<IFormDescriptor>();
		List<Integer> forms = holderForms.get(new IntIntKey(parentFormID, formHolderID));
		for (int i = 0; forms != null && i < forms.size(); i++)
		{
			// Goes through sentForm, so a holder form not yet named gets an empty record here.
			list.add(sentForm(forms.get(i).intValue()));
		}
		return list.toArray(new IFormDescriptor[list.size()]);
	}

	private static String innerKey(int parentFormID, int formID, Object windowID)
	{
		// For example (10, 20, "w1") gives "10/20/w1"; a null window gives "10/20/null".
		return parentFormID + "/" + formID + "/" + windowID;
	}

	public synchronized void putSentInnerForm(int parentFormID, int formID, Object windowID)
	{
		// Records parentage as well, but does not add the form to any holder's list.
		innerFormParents.put(Integer.valueOf(formID), Integer.valueOf(parentFormID));
		sentInnerForms.add(innerKey(parentFormID, formID, windowID));
	}

	public synchronized boolean isInnerFormSent(int parentFormID, int formID, String windowID)
	{
		return sentInnerForms.contains(innerKey(parentFormID, formID, windowID));
	}

	/**
	 * @return whether the form shown in the form holder (its active tab) has been sent
	 */
	public synchronized boolean isActiveInnerFormSent(int parentFormID, int formHolderID, String windowID)
	{
		// When the active tab index is past the holder's forms, the form ID is -1, and the result
		// is false unless "parent/-1/window" was itself recorded.
		return isInnerFormSent(parentFormID, getActiveFormIDForTabbedHolder(parentFormID, formHolderID), windowID);
	}

	public synchronized void removeSentInnerForm(int parentFormID, int formID, String windowID)
	{
		sentInnerForms.remove(innerKey(parentFormID, formID, windowID));
	}

	/**
	 * Forgets that the form was sent as an inner form, under any parent, in the window.
	 */
	public synchronized void clearSentInnerFormIDs(int formID, Object windowID)
	{
		// Matches any parent: form 2 in window "w" clears "10/2/w" and "11/2/w" alike.
		String part = "/" + formID + "/" + windowID;
		for (Iterator<String> it = sentInnerForms.iterator(); it.hasNext();)
		{
			if (it.next().endsWith(part))
			{
				it.remove();
			}
		}
	}

	public synchronized void resetSentInnerForms(String windowID)
	{
		// Clears every inner form recorded for the window, whatever its parent or form.
		String suffix = "/" + windowID;
		for (Iterator<String> it = sentInnerForms.iterator(); it.hasNext();)
		{
			if (it.next().endsWith(suffix))
			{
				it.remove();
			}
		}
	}

	public synchronized void putFirstPaneInInnerForm(int formID)
	{
		// Only makes sure the form has a record.
		sentForm(formID);
	}

	public void firstPaneInSnSFromOtherLM(boolean value)
	{
		firstPaneInSnSFromOtherLM = value;
	}

	public synchronized void putActiveTab(IntIntKey holder, int index)
	{
		activeTabs.put(holder, Integer.valueOf(index));
	}

	public synchronized int getActiveTabForTabbedHolder(IntIntKey holder)
	{
		Integer index = activeTabs.get(holder);
		return index == null ? 0 : index.intValue();
	}

	public synchronized int getActiveFormIDForTabbedHolder(int parentFormID, int formHolderID)
	{
		IFormDescriptor[] inner = getInnerFormFor(parentFormID, formHolderID);
		int index = getActiveTabForTabbedHolder(new IntIntKey(parentFormID, formHolderID));
		// The index comes from activeTabs (0 by default); when it lies past the holder's forms,
		// for example tab 3 of 2 forms, the result is -1.
		return index < inner.length ? inner[index].getID() : -1;
	}

	public synchronized int getTabFormIDForTabbedHolder(int parentFormID, int formHolderID, int index)
	{
		IFormDescriptor[] inner = getInnerFormFor(parentFormID, formHolderID);
		// Any index outside 0 to the number of forms minus one gives -1.
		return index >= 0 && index < inner.length ? inner[index].getID() : -1;
	}

	public synchronized Integer[] getRequestedFormIDsForTabbedHolder(IntIntKey holder)
	{
		IFormDescriptor[] inner = getInnerFormFor(holder.getFirstInt(), holder.getSecondInt());
		Integer[] ids = new Integer[inner.length];
		for (int i = 0; i < inner.length; i++)
		{
			ids[i] = Integer.valueOf(inner[i].getID());
		}
		return ids;
	}

	public synchronized Rectangle getFormHolderDimension(int parentFormID, int formHolderID)
	{
		FormItemTransportable holder = getComponentWithID(parentFormID, formHolderID);
		// A holder never sent gives an empty rectangle at 0,0 with zero size.
		return holder == null ? new Rectangle() : new Rectangle(holder.X, holder.Y, holder.Width, holder.Height);
	}

	public synchronized String getActualControlSetting(Object formID, String componentName, String setting)
	{
		// Reads the key built as "formID.component.setting", so (12, "grid", "width") reads
		// "12.grid.width"; null when unset.
		return customContainerProperties.get(formID + "." + componentName + "." + setting);
	}

	public synchronized void putCustomContainerPropertyObject(String name, String value)
	{
		customContainerProperties.put(name, value);
	}

	public synchronized void setFocusComponentId(int componentID, String windowID)
	{
		// The component ID is stored as text under "focus." plus the window ID.
		customContainerProperties.put("focus." + windowID, Integer.toString(componentID));
	}

	/**
	 * Forgets every form sent.
	 */
	public synchronized void clear()
	{
		// Only the form structures are cleared: custom properties, display messages, the page
		// token, platform configuration, affirmation and information stay.
		forms.clear();
		displayed.clear();
		divForms.clear();
		innerFormParents.clear();
		holderForms.clear();
		sentInnerForms.clear();
		activeTabs.clear();
	}

	public boolean shouldRetainAllDisplayedForms()
	{
		// Always false.
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// page tokens
	// ------------------------------------------------------------------------------------------

	/**
	 * Starts a new page token: events from a page carrying an older one are refused.
	 */
	public synchronized void generateNewPageToken()
	{
		// The random long is written as unsigned hex of up to 16 digits, so -1 becomes
		// "ffffffffffffffff".
		currentPageToken = Long.toHexString(RANDOM.nextLong());
	}

	public synchronized String getCurrentPageToken()
	{
		return currentPageToken;
	}

	public synchronized boolean isValidPageToken(String token)
	{
		// A null token never matches, since currentPageToken is set in the constructor.
		return currentPageToken.equals(token);
	}

	/**
	 * @return a manager accepting, for server push requests, the current page token
	 */
	public IPushTokenManager getPushTokenManager()
	{
		// Each call returns a new checker bound to this state, comparing against whatever page
		// token is current at the time of the check.
		return new IPushTokenManager()
		{
			public boolean isValidPushToken(String token)
			{
				return isValidPageToken(token);
			}
		};
	}

	// ------------------------------------------------------------------------------------------
	// session values
	// ------------------------------------------------------------------------------------------

	public IAgent getConnectingAgent()
	{
		return agent;
	}

	public IUniversalController getController()
	{
		return controller;
	}

	public IDisplayMessageFormMapReadOnly getDisplayMessageFormMapReadOnly()
	{
		return displayMessages;
	}

	public IClientSidePlatformConfigurable getPlatformConfiguration()
	{
		return platformConfiguration;
	}

	public void setPlatformConfiguration(IClientSidePlatformConfigurable platformConfiguration)
	{
		this.platformConfiguration = platformConfiguration;
	}

	public IAffirmationDescriptor getAffirmation()
	{
		return affirmation;
	}

	public IInformationDescriptor getInformation()
	{
		return information;
	}

	public boolean isAffirmationShowed()
	{
		return affirmationShowed;
	}

	public void setAffirmationShowed(boolean affirmationShowed)
	{
		this.affirmationShowed = affirmationShowed;
	}

	public boolean isUncaughtException()
	{
		return uncaughtException;
	}

	public void setUncaughtException(boolean uncaughtException)
	{
		this.uncaughtException = uncaughtException;
	}

	public void setProcessingDisablingEvent(boolean processingDisablingEvent)
	{
		this.processingDisablingEvent = processingDisablingEvent;
	}

	public void setSendingToClientFailed(boolean sendingToClientFailed)
	{
		this.sendingToClientFailed = sendingToClientFailed;
	}

	public String getLocale()
	{
		return locale;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}

	public String getLogicalSessionID()
	{
		return logicalSessionID;
	}

	public void setLogicalSessionID(String logicalSessionID)
	{
		this.logicalSessionID = logicalSessionID;
	}

	public String getKernelHost()
	{
		return kernelHost;
	}

	public void setKernelHost(String kernelHost)
	{
		this.kernelHost = kernelHost;
	}

	public String getKernelPort()
	{
		return kernelPort;
	}

	public void setKernelPort(String kernelPort)
	{
		this.kernelPort = kernelPort;
	}

	public String getClientServletContext()
	{
		return clientServletContext;
	}

	public void setClientServletContext(String clientServletContext)
	{
		this.clientServletContext = clientServletContext;
	}

	public void setNewBrowserWidth(int width)
	{
		browserWidth = width;
	}

	public void setNewBrowserHeight(int height)
	{
		browserHeight = height;
	}

	public int getBrowserWidth()
	{
		return browserWidth;
	}

	public int getBrowserHeight()
	{
		return browserHeight;
	}

	/**
	 * A form as the kernel sent it: its head, its components and the values set on them.
	 */
	static class SentForm implements IFormDescriptor, Serializable
	{
		private static final long serialVersionUID = 1L;

		private final int formID;
		/**
		 * Set directly by SessionState; null until the head arrives, and the getters below fall
		 * back when it is missing.
		 */
		FORM_HEAD_Transportable head;
		/**
		 * Insertion-ordered, so getComponents lists components in the order first sent.
		 */
		final Map<Integer, FormItemTransportable> components = new LinkedHashMap<Integer, FormItemTransportable>();
		/**
		 * The latest value set on each object, from text values, updates or selected list entries.
		 */
		private final Map<Integer, String> values = new HashMap<Integer, String>();
		/**
		 * First non-null field name per object, in first-seen order; getComponents makes a text
		 * field for each name whose object was never sent as a component.
		 */
		private final Map<Integer, String> valueNames = new LinkedHashMap<Integer, String>();
		/**
		 * The entries of each list component, by line.
		 */
		private final Map<Integer, List<String>> entries = new HashMap<Integer, List<String>>();
		private String windowID;

		SentForm(int formID)
		{
			this.formID = formID;
		}

		void setValue(int objectID, String name, String value)
		{
			values.put(Integer.valueOf(objectID), value);
			// Selected list entries pass a null name, so they never create a synthesized field.
			if (name != null && !valueNames.containsKey(Integer.valueOf(objectID)))
			{
				valueNames.put(Integer.valueOf(objectID), name);
			}
		}

		/**
		 * Sets the entry at the line of a list the kernel sends line by line, from line 0 (line -1:
		 * the list is empty); a selected entry is the component's value.
		 */
		void setEntry(int objectID, int line, String value, boolean selected)
		{
			List<String> list = entries.get(Integer.valueOf(objectID));
			if (list == null || line <= 0)
			{
				list = new ArrayList<String>();
				entries.put(Integer.valueOf(objectID), list);
			}
			// Line -1 leaves the list empty and sets no value.
			if (line < 0)
			{
				return;
			}
			while (list.size() <= line)
			{
				list.add("");
			}
			// A null entry is stored as an empty string.
			list.set(line, value == null ? "" : value);
			if (selected)
			{
				// The selected value is stored as given, null included.
				setValue(objectID, null, value);
			}
		}

		public String[] getEntries(int objectID)
		{
			List<String> list = entries.get(Integer.valueOf(objectID));
			// Returns a copy, and an empty array for a component with no entries, never null.
			return list == null ? new String[0] : list.toArray(new String[list.size()]);
		}

		public int getID()
		{
			return formID;
		}

		public String getName()
		{
			// Without a head or tab-button name, form 12 is named "form12".
			return head == null || head.TabButtonName == null ? "form" + formID : head.TabButtonName;
		}

		public String getTitle()
		{
			return head == null ? null : head.Title;
		}

		public int getWidth()
		{
			return head == null ? 0 : head.Width;
		}

		public int getHeight()
		{
			return head == null ? 0 : head.Height;
		}

		/**
		 * @return the components sent, then a text field for each value set on no component sent
		 */
		public Object[] getComponents()
		{
			// Rebuilt on each call, so the synthesized text fields are new objects each time and
			// come after the components actually sent.
			List<FormItemTransportable> list = new ArrayList<FormItemTransportable>(components.values());
			for (Iterator<Map.Entry<Integer, String>> it = valueNames.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<Integer, String> e = it.next();
				if (!components.containsKey(e.getKey()))
				{
					FormItemTransportable field = new FORM_TEXT_FIELD(formID, e.getKey().intValue(), e.getValue());
					list.add(field);
				}
			}
			return list.toArray();
		}

		public Object getComponent(String name)
		{
			Object[] all = getComponents();
			for (int i = 0; i < all.length; i++)
			{
				// The first match wins, and sent components are checked before synthesized fields.
				if (name.equals(((FormItemTransportable) all[i]).Name))
				{
					return all[i];
				}
			}
			return null;
		}

		public String getValue(int objectID)
		{
			// Null when no value was ever set on the object.
			return values.get(Integer.valueOf(objectID));
		}

		public String getWindowID()
		{
			return windowID;
		}

		public void setWindowID(String windowID)
		{
			this.windowID = windowID;
		}

		public FORM_HEAD_Transportable getFormHead()
		{
			return head;
		}
	}

	/**
	 * An affirmation the kernel sent.
	 */
	static class Affirmation implements IAffirmationDescriptor, Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The getters read the transportable's fields at call time.
		 */
		private final AFFIRMATION_Transportable transportable;

		Affirmation(AFFIRMATION_Transportable transportable)
		{
			this.transportable = transportable;
		}

		public String getText()
		{
			return transportable.AffirmationText;
		}

		public String getQuestion()
		{
			return transportable.AffirmationQuestion;
		}

		public String getPositiveText()
		{
			return transportable.PositiveText;
		}

		public String getNegativeText()
		{
			return transportable.NegativeText;
		}
	}

	/**
	 * A message the kernel sent.
	 */
	static class Information implements IInformationDescriptor, Serializable
	{
		private static final long serialVersionUID = 1L;

		private final INFORMATION_Transportable transportable;

		Information(INFORMATION_Transportable transportable)
		{
			this.transportable = transportable;
		}

		public String getText()
		{
			return transportable.InformationText;
		}

		public String getPrompt()
		{
			return transportable.InformationPrompt;
		}
	}

	/**
	 * A field known only from the values set on it.
	 */
	static class FORM_TEXT_FIELD extends FormItemTransportable
	{
		private static final long serialVersionUID = 1L;

		FORM_TEXT_FIELD(int formID, int objectID, String name)
		{
			// Sets the inherited fields directly so the field looks like a sent component with the
			// given name.
			FormID = formID;
			ObjectID = objectID;
			Name = name;
		}

		public int code()
		{
			// A fixed code of -1.
			return -1;
		}
	}
}
