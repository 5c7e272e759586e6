package com.norlabex.common.channel.web.html;

import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.BuilderProperties;
import com.norlabex.common.channel.builder.HTMLPageBuilder;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.builder.ScriptSeparationAppendable;

/**
 * The HTML of one form shown inside a page already built: a popup form, or an inner form in a form
 * holder. It is a block placed at the form's position, holding the form's title and components as
 * the page builder writes them.
 */
public class HTMLForm
{
	private final IFormDescriptor form;
	private final ISessionState sessionState;
	private final int x;
	private final int y;
	private final IPageBuilder builder;
	private final BuilderProperties builderProperties;
	private final String name;

	/**
	 * @param container the form holding this one, unused
	 * @param scrolling unused
	 */
	public HTMLForm(IFormDescriptor form, ISessionState sessionState, int x, int y, Object container, IPageBuilder builder,
		BuilderProperties builderProperties, String name, boolean scrolling)
	{
		this.form = form;
		this.sessionState = sessionState;
		this.x = x;
		this.y = y;
		this.builder = builder;
		this.builderProperties = builderProperties;
		this.name = name;
	}

	public void getMarkupAsPopup(ScriptSeparationAppendable out)
	{
		append(out, "gtxPopupForm", form.getWidth(), form.getHeight());
	}

	public void getMarkupAsInner(int width, int height, ScriptSeparationAppendable out)
	{
		append(out, "gtxInnerForm", width, height);
	}

	private void append(ScriptSeparationAppendable out, String kind, int width, int height)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"").append(kind).append("\" id=\"form").append(form.getID()).append("\" title=\"")
			.append(HTMLPageBuilder.escape(name)).append("\" style=\"position:absolute;left:").append(x).append("px;top:").append(y)
			.append("px;width:").append(width).append("px;height:").append(height).append("px\">\n");
		HTMLPageBuilder.appendFormBody(sb, sessionState, form);
		sb.append("</div>\n");
		out.append(sb.toString());
	}
}
