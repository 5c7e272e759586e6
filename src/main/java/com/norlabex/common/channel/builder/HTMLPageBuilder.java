package com.norlabex.common.channel.builder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.norlabex.common.channel.IAffirmationDescriptor;
import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.IInformationDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.web.html.HTMLForm;
import com.norlabex.common.client.grasp.FORM_BUTTONS_Transportable;
import com.norlabex.common.client.grasp.FORM_FIELD_Transportable;
import com.norlabex.common.client.grasp.FORM_LABELS_Transportable;
import com.norlabex.common.client.grasp.FORM_OBJECT_Transportable;
import com.norlabex.common.client.grasp.FORM_PANE_SPLITTER_Transportable;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.util.AppendableFactory;

/**
 * Builds the HTML page for the form a browser session shows: the form's title, a control for each
 * of its fields (a text field, a check box, a select of a combo's or list's entries) holding the
 * value the process set, its labels and its buttons, in a form that
 * posts back to the acceptor with the session's page token. The page is the window's base form; the
 * forms shown in its divs and then the forms popped up over it are drawn inside the same form
 * ({@link HTMLForm}), so that their fields post back with it.
 * <p>
 * A field is posted under its component name with its form's prefix ({@link FormPath}), a select
 * with the entry chosen, a check box with "true" when it is ticked; a button
 * posts {@link #ACTION_PARAMETER} as "formID:objectID". An affirmation the process asks is shown
 * above the form with a button for each answer, a message (information) above that.
 */
public class HTMLPageBuilder implements IHTMLBuilder
{
	/** The request parameter a pressed button posts. */
	public static final String ACTION_PARAMETER = "gtxReserved_actionString";

	/** The action a page posts for the positive answer to an affirmation. */
	public static final String AFFIRM_YES = "affirm:yes";

	/** The action a page posts for the negative answer to an affirmation. */
	public static final String AFFIRM_NO = "affirm:no";

	/** The request parameter carrying the page token. */
	public static final String PAGE_TOKEN_PARAMETER = "_gtxReserved_pageToken";

	private final ISessionState sessionState;
	private final BuilderProperties builderProperties;
	private final IFormDescriptor baseForm;
	private final IFormDescriptor[] popupForms;
	private final IFormDescriptor[] divForms;
	private final IAffirmationDescriptor affirmation;
	private final IInformationDescriptor information;
	private IForm builtForm;
	private String markup;

	public HTMLPageBuilder(ISessionState sessionState, IFormDescriptor form, BuilderProperties builderProperties, IFormDescriptor baseForm,
		IFormDescriptor[] popupForms, IFormDescriptor[] divForms, IAffirmationDescriptor affirmation, IInformationDescriptor information)
	{
		this.affirmation = affirmation;
		this.information = information;
		this.sessionState = sessionState;
		this.builderProperties = builderProperties == null ? new BuilderProperties() : builderProperties;
		this.baseForm = baseForm == null ? form : baseForm;
		this.popupForms = popupForms == null ? new IFormDescriptor[0] : popupForms;
		this.divForms = divForms == null ? new IFormDescriptor[0] : divForms;
		this.builtForm = form == null ? null : new BuiltForm(form);
	}

	public IFormDescriptor getBaseFormDescriptor()
	{
		return baseForm;
	}

	public BuilderProperties getBuilderProperties()
	{
		return builderProperties;
	}

	public IForm getBuiltForm()
	{
		return builtForm;
	}

	public void updateForm(IForm form)
	{
		if (form != null)
		{
			builtForm = form;
		}
		markup = null;
	}

	/**
	 * Forgets the markup built, so that the next {@link #getMarkup()} builds it again from the form.
	 */
	public void clearFormState()
	{
		markup = null;
	}

	/**
	 * @return the forms the page draws: its base form, the forms in its divs, then the forms popped
	 *         up over it
	 */
	public IFormDescriptor[] getPageForms()
	{
		List<IFormDescriptor> forms = new ArrayList<IFormDescriptor>();
		if (builtForm != null)
		{
			forms.add(baseForm);
			forms.addAll(Arrays.asList(divForms));
			forms.addAll(Arrays.asList(popupForms));
		}
		return forms.toArray(new IFormDescriptor[forms.size()]);
	}

	public String getMarkup()
	{
		if (markup == null)
		{
			markup = build();
		}
		return markup;
	}

	private String build()
	{
		IFormDescriptor form = builtForm == null ? null : baseForm;
		String title = form == null ? "" : escape(form.getTitle() == null ? form.getName() : form.getTitle());
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>").append(title).append("</title>\n</head>\n<body>\n");
		if (form != null)
		{
			sb.append("<form method=\"post\" id=\"form").append(form.getID()).append("\" action=\"").append(escape(action())).append("\">\n");
			hidden(sb, PAGE_TOKEN_PARAMETER, sessionState == null ? null : sessionState.getCurrentPageToken());
			hidden(sb, "window", form.getWindowID());
			if (information != null)
			{
				sb.append("<div class=\"gtxInformation\">\n<p>").append(escape(information.getText())).append("</p>\n<p>")
					.append(escape(information.getPrompt())).append("</p>\n</div>\n");
			}
			if (affirmation != null)
			{
				appendAffirmation(sb);
			}
			appendFormBody(sb, sessionState, form);
			ScriptSeparationAppendable out = new ScriptSeparationAppendable(AppendableFactory.createAppendable(16, 1024));
			for (int i = 0; i < divForms.length; i++)
			{
				new HTMLForm(divForms[i], sessionState, 0, 0, null, this, builderProperties, form.getName(), false)
					.getMarkupAsInner(divForms[i].getWidth(), divForms[i].getHeight(), out);
			}
			for (int i = 0; i < popupForms.length; i++)
			{
				new HTMLForm(popupForms[i], sessionState, 0, 0, null, this, builderProperties, popupForms[i].getName(), false).getMarkupAsPopup(out);
			}
			sb.append(out.toString());
			sb.append("</form>\n");
		}
		sb.append("</body>\n</html>\n");
		return sb.toString();
	}

	/**
	 * Appends the affirmation: its text, its question and a button for each answer.
	 */
	private void appendAffirmation(StringBuffer sb)
	{
		sb.append("<div class=\"gtxAffirmation\">\n<p>").append(escape(affirmation.getText())).append("</p>\n<p>")
			.append(escape(affirmation.getQuestion())).append("</p>\n");
		sb.append("<button type=\"submit\" name=\"").append(ACTION_PARAMETER).append("\" value=\"").append(AFFIRM_YES).append("\">")
			.append(escape(affirmation.getPositiveText())).append("</button>\n");
		sb.append("<button type=\"submit\" name=\"").append(ACTION_PARAMETER).append("\" value=\"").append(AFFIRM_NO).append("\">")
			.append(escape(affirmation.getNegativeText())).append("</button>\n</div>\n");
	}

	/**
	 * Appends the form's title and its components.
	 */
	public static void appendFormBody(StringBuffer sb, ISessionState sessionState, IFormDescriptor form)
	{
		sb.append("<h1>").append(escape(form.getTitle() == null ? form.getName() : form.getTitle())).append("</h1>\n");
		Object[] components = form.getComponents();
		for (int i = 0; components != null && i < components.length; i++)
		{
			if (components[i] instanceof FormItemTransportable)
			{
				component(sb, sessionState, form, (FormItemTransportable) components[i]);
			}
		}
	}

	private String action()
	{
		String query = builderProperties.getProperty("UnifiedAcceptorQueryString");
		if (builderProperties.getProperty("UnifiedAcceptorRequest") != null && builderProperties.getProperty("forwardedFrom") != null)
		{
			// a page of the unified acceptor goes back to the address it came from, in its logical
			// session and window
			return builderProperties.getProperty("forwardedFrom") + (query == null || query.length() == 0 ? "" : "?" + query);
		}
		String context = builderProperties.getProperty("context");
		String servlet = builderProperties.getProperty("servlet");
		// the page goes back to its process's window; the acceptor answers a request with neither
		// query nor path with its status page
		String process = builderProperties.getProperty("initial process");
		return (context == null ? "" : context) + (servlet == null ? "" : servlet)
			+ (process == null || process.length() == 0 ? "" : "?gtxInitialProcess=" + URLEncoder.encode(process, StandardCharsets.UTF_8));
	}

	private static void component(StringBuffer sb, ISessionState sessionState, IFormDescriptor form, FormItemTransportable item)
	{
		String value = form.getValue(item.ObjectID);
		String id = "c" + form.getID() + "_" + item.ObjectID;
		if (item instanceof FORM_LABELS_Transportable)
		{
			sb.append("<span id=\"").append(id).append("\">").append(escape(value == null ? item.Name : value)).append("</span><br>\n");
		}
		else if (item instanceof FORM_BUTTONS_Transportable)
		{
			sb.append("<button type=\"submit\" id=\"").append(id).append("\" name=\"").append(ACTION_PARAMETER).append("\" value=\"")
				.append(form.getID()).append(':').append(item.ObjectID).append("\">").append(escape(value == null ? item.Name : value))
				.append("</button>\n");
		}
		else if (isCheckBox(item))
		{
			String label = ((FORM_FIELD_Transportable) item).Label;
			sb.append("<input type=\"checkbox\" id=\"").append(id).append("\" name=\"").append(escape(fieldName(sessionState, form, item)))
				.append("\" value=\"true\"").append("true".equals(value) ? " checked" : "").append("> <label for=\"").append(id).append("\">")
				.append(escape(label == null ? item.Name : label)).append("</label><br>\n");
		}
		else if (isChoice(item))
		{
			sb.append("<label for=\"").append(id).append("\">").append(escape(item.Name)).append("</label> ");
			sb.append("<select id=\"").append(id).append("\" name=\"").append(escape(fieldName(sessionState, form, item))).append('"')
				.append("ListBox".equals(((FORM_FIELD_Transportable) item).Type) ? " size=\"5\"" : "").append(">\n");
			String[] entries = form.getEntries(item.ObjectID);
			for (int i = 0; i < entries.length; i++)
			{
				sb.append("<option value=\"").append(escape(entries[i])).append('"').append(entries[i].equals(value) ? " selected" : "").append('>')
					.append(escape(entries[i])).append("</option>\n");
			}
			sb.append("</select><br>\n");
		}
		else if (isField(item))
		{
			sb.append("<label for=\"").append(id).append("\">").append(escape(item.Name)).append("</label> ");
			sb.append("<input type=\"text\" id=\"").append(id).append("\" name=\"").append(escape(fieldName(sessionState, form, item)))
				.append("\" value=\"")
				.append(escape(value)).append("\"><br>\n");
		}
	}

	/**
	 * @return whether the component is a check box: it posts "true" when it is ticked and nothing
	 *         when it is not
	 */
	public static boolean isCheckBox(Object component)
	{
		return component instanceof FORM_FIELD_Transportable && "CheckBox".equals(((FORM_FIELD_Transportable) component).Type);
	}

	/**
	 * @return whether the component offers a choice of the entries listed on it (a combo or a list),
	 *         drawn as a select that posts the entry chosen
	 */
	public static boolean isChoice(Object component)
	{
		String type = component instanceof FORM_FIELD_Transportable ? ((FORM_FIELD_Transportable) component).Type : null;
		return "Combo".equals(type) || "PopdownCombo".equals(type) || "ListBox".equals(type);
	}

	/**
	 * @return whether the component is a field a user types into: not a label, a button, a form
	 *         holder or a pane splitter
	 */
	public static boolean isField(Object component)
	{
		return component instanceof FormItemTransportable && !(component instanceof FORM_LABELS_Transportable)
			&& !(component instanceof FORM_BUTTONS_Transportable) && !(component instanceof FORM_OBJECT_Transportable)
			&& !(component instanceof FORM_PANE_SPLITTER_Transportable);
	}

	/**
	 * @return the request parameter a field of the form is posted under
	 */
	public static String fieldName(ISessionState sessionState, IFormDescriptor form, FormItemTransportable item)
	{
		return new FormPath(sessionState).getComponentNamePrefix(form.getID()) + item.Name;
	}

	private static void hidden(StringBuffer sb, String name, String value)
	{
		sb.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(value)).append("\">\n");
	}

	/**
	 * @return the text with the characters that HTML gives a meaning written as entities
	 */
	public static String escape(String text)
	{
		if (text == null)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The form a page was built for.
	 */
	static class BuiltForm implements IForm
	{
		private final IFormDescriptor descriptor;

		BuiltForm(IFormDescriptor descriptor)
		{
			this.descriptor = descriptor;
		}

		public IFormDescriptor getFormDescriptor()
		{
			return descriptor;
		}
	}
}
