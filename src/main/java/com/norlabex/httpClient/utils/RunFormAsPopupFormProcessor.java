/*
 * Turns a command to run a form as a popup into a popup-form transportable that carries the form's
 * generated HTML. processRunAsPopupFormCommand looks up the form by the command's first argument
 * and renders it through HTMLForm into a script-separating appendable. It may then optimize and
 * log the markup before passing it, with the command's window ID, to createPopupFormTransportable.
 */
package com.norlabex.httpClient.utils;

import FESI.Util.IAppendable;

import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IHTMLBuilder;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.builder.ScriptSeparationAppendable;
import com.norlabex.common.channel.web.html.HTMLForm;
import com.norlabex.common.channel.web.optimizer.HTMLOptimizerFilter;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.POPUP_FORM_Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

/**
 * Helper class containing methods for transforming requests and data structures used in the client
 * to analogous transportables used for communication with the server.
 * 
 */
public class RunFormAsPopupFormProcessor
{

    public static POPUP_FORM_Transportable processRunAsPopupFormCommand(ISessionState sessionState, COMMAND_Transportable transport,
        IPageBuilder builder)
    {

        int formID = transport.CommandArg;
        IFormDescriptor ifd = sessionState.getFormWithID(formID);

        // An unknown form ID returns null instead of a transportable, so callers must handle a
        // null result.
        if (ifd == null)
        {
            return null;
        }

        // The builder is cast to IHTMLBuilder, so a builder that does not implement it causes a
        // ClassCastException here.
        HTMLForm form = new HTMLForm(ifd, sessionState, 0, 0, null, builder, ((IHTMLBuilder) builder).getBuilderProperties(), ifd.getName(), false);

        IAppendable markupHolder = AppendableFactory.createAppendable(16, 1024);
        ScriptSeparationAppendable scriptAppendable = new ScriptSeparationAppendable(markupHolder);
        // Incremental loading is switched on or off according to the connecting agent's platform
        // name.
        scriptAppendable.setIncrementalLoader(WebClientProperties.getIsIncrementalLoaderEnabled(sessionState.getConnectingAgent().getSpecificPlatformName()));
        
        form.getMarkupAsPopup(scriptAppendable);
        
        String markup = scriptAppendable.toString(); 

        // Optimization is applied to the complete markup string after rendering, and only when
        // output stripping is enabled.
        if (WebClientProperties.isStripOutput())
        {
            markup = HTMLOptimizerFilter.optimizeHTML(markup);
        }

        if (SystemProperties.getValueAsBoolean("WebClient.debug.logGeneratedMarkup"))
        {
            ShipsLog.out.asDebug(markup);
        }

        return createPopupFormTransportable(formID, markup, transport.WindowID);
    }

    public static POPUP_FORM_Transportable createPopupFormTransportable(int formID, String popupHTML, String windowID)
    {

        // The factory result is cast, so this type code must produce a POPUP_FORM_Transportable.
        POPUP_FORM_Transportable popup = (POPUP_FORM_Transportable) TransportableFactory.newTransportable(159);

        popup.FormID = formID;
        popup.PopupFormHTML = popupHTML;
        
        popup.WindowID = windowID;
        
        return popup;
    }
}
