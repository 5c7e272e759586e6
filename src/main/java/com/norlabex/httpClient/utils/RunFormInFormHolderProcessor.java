package com.norlabex.httpClient.utils;

import FESI.Util.IAppendable;

import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.IFormDescriptorVO;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.FormPath;
import com.norlabex.common.channel.builder.IHTMLBuilder;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.builder.ScriptSeparationAppendable;
import com.norlabex.common.channel.web.html.HTMLForm;
import com.norlabex.common.channel.web.optimizer.HTMLOptimizerFilter;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.FORM_OBJECT_Transportable;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.client.grasp.INNER_FORM_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.client.grasp.TransportableUtils;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.key.IntIntKey;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.awt.Rectangle;

/**
 * Helper class containing methods for transforming requests and data structures used in the client
 * to analogous transportables used for communication with the server.
 * 
 */
public class RunFormInFormHolderProcessor
{

    /**
     * Function to create a HTML markup of an inner form. If it is for a tabbed pane, we keep a record of the currently selected tab
     * 
     * @param sessionState
     * @param parentFormID
     * @param childFormID
     * @param formHolderID
     * @param index
     * @param builder
     * @param isTabbedFormHolder
     * @return the inner form transportable, or null if there is nothing to show
     */
    private static INNER_FORM_Transportable processRunInFormHolderCommand(ISessionState sessionState, int parentFormID, int childFormID,
        int formHolderID, int index, IPageBuilder builder, boolean isTabbedFormHolder)
    {
        // Get the inner forms that have been added to the form holder
        IFormDescriptor[] descriptors = sessionState.getInnerFormFor(parentFormID, formHolderID);

        // Nothing is rendered when the holder has no inner forms.
        if (descriptors == null || descriptors.length == 0)
        {
            return null;
        }
        else
        {
            // No child form ID was given
            if (childFormID == -1)
            {
                // The public overload passes -1 when CommandCharArg is not a number.
                return null;
            }

            // Change index for Popdown component
            int indexToUse = index;
            if (!isTabbedFormHolder)
            {
                // Non-tabbed holders ignore the index and use the last inner form. With 3 forms
                // this gives index 2.
                indexToUse = descriptors.length - 1;
            }

            // ***** Find the active tab and persist it
            IntIntKey key = new IntIntKey(parentFormID, formHolderID);
            // The stored active tab is the position of childFormID in this list, not the index
            // argument. If the ID is absent, the stored tab stays unchanged.
            Integer[] tabbedIDs = sessionState.getRequestedFormIDsForTabbedHolder(key);
            for (int i=0; i<tabbedIDs.length; ++i)
            {
                if (tabbedIDs[i].intValue() == childFormID)
                {
                    sessionState.putActiveTab(key, i);
                    break;
                }
            }
            // ***** Find the active tab
            
            // if we have a popdown component, get pick the top inner form
            // otherwise pick the most recent form, form holder, or the specified form
            IFormDescriptor active = descriptors[0];
            try
            {
                // An index past the end, such as 5 with 3 forms, is logged and falls back to
                // descriptors[0].
                active = descriptors[indexToUse]; //lets make this the last inner form
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                ShipsLog.out.asError(e);
            }

            
            // See if we can find the desired descriptor 
            for (int i = 0; i < descriptors.length; ++i)
            {
                // A descriptor whose ID equals childFormID overrides the choice made by index.
                if (descriptors[i].getID() == childFormID)
                {
                    active = descriptors[i];
                    break;
                }
            }

            // Set on the descriptor before the form head is read, and on the head below, so the
            // stored copy carries the window.
            String windowID = sessionState.getWindowIDForForm(active.getID());
            active.setWindowID(windowID);
            
            // getUpdatedFormHead changes the descriptor's own head before it is copied.
            FORM_HEAD_Transportable formHead = getUpdatedFormHead(active, sessionState);
            
            if (formHead != null)
            {
                formHead.setWindowID(windowID);

                // Copy the form head and store the copy in the session state
                formHead = (FORM_HEAD_Transportable) TransportableUtils.copyTransportable(formHead);
                sessionState.updateFormHeadTransportable(formHead);
    
                FormPath formPath = new FormPath(sessionState);
    
                // TabButtonName is set on the copy after it has been handed to the session state.
                // The same copy goes into the result.
                formHead.TabButtonName = formPath.getComponentNamePrefix(childFormID) + "tabButton";
            }

            IHTMLBuilder htmlBuilder = (IHTMLBuilder) builder;
            
            
            // Null when the parent form has no component with formHolderID.
            FORM_OBJECT_Transportable transportable = getTransportableForFormholder(sessionState, parentFormID, formHolderID);
            // Determine the size of the form holder

            int width;
            int height;
            int x;
            int y;
            Rectangle formHolderDims = sessionState.getFormHolderDimension(parentFormID, formHolderID);

            if (formHolderDims != null)
            {
                width = formHolderDims.width;
                height = formHolderDims.height;
                if (!isTabbedFormHolder && transportable != null)
                {
                    // Grow the form holder dimension to the inner form dimension
                    if (((transportable.Flags & 0x20) != 0) && (width < active.getWidth()))
                    {
                        width = active.getWidth();
                    }
                    if (((transportable.Flags & 0x40) != 0) && (height < active.getHeight()))
                    {
                        height = active.getHeight();
                    }
                }
                x = formHolderDims.x;
                y = formHolderDims.y;
            }
            else
            {
                // Without stored dimensions the position comes from the holder component, or 0,0
                // if there is none. Width and height are passed as -1.
                x = (transportable == null) ? 0 : transportable.getX();
                y = (transportable == null) ? 0 : transportable.getY();
                width = -1;
                height = -1;
            }

            String formHolderName = (transportable != null) ? transportable.getName() : "";

            // The form is named after the outermost ancestor, not the direct parent.
            int topFormID = getTopLevelFormID(sessionState, parentFormID);
            IFormDescriptor parentForm = getParentFormWithID(sessionState, topFormID);
            String topFormName = parentForm!= null ? parentForm.getName() : "";

            HTMLForm form = new HTMLForm(active, sessionState, x, y, null, builder, htmlBuilder.getBuilderProperties(), topFormName, false);

            // Earlier records for this child and window are cleared before the child is recorded
            // as sent under the parent.
            sessionState.clearSentInnerFormIDs(childFormID, active.getWindowID());
            sessionState.putSentInnerForm(parentFormID, childFormID, active.getWindowID());
            
            IAppendable markupHolder = AppendableFactory.createAppendable(16, 1024);
            ScriptSeparationAppendable scriptAppender = new ScriptSeparationAppendable(markupHolder);
    		scriptAppender.setIncrementalLoader(WebClientProperties.getIsIncrementalLoaderEnabled(sessionState.getConnectingAgent().getSpecificPlatformName()));
            
            form.getMarkupAsInner(width, height, scriptAppender);
            
            String markup = scriptAppender.toString(); 

            if (WebClientProperties.isStripOutput())
            {
                markup = HTMLOptimizerFilter.optimizeHTML(markup);
            }

            if (SystemProperties.getValueAsBoolean("WebClient.debug.logGeneratedMarkup"))
            {
                ShipsLog.out.asDebug(markup);
            }

            return createInnerFormTransportable(parentFormID, formHolderID, childFormID, formHolderName,
                markup, isTabbedFormHolder ? index : -1, formHead, sessionState);
        }
    }

    private static FORM_HEAD_Transportable getUpdatedFormHead (IFormDescriptor active, ISessionState sessionState)
    {
        IFormDescriptorVO fd = (IFormDescriptorVO) active;
        // The head is taken through IFormDescriptorVO, so the descriptor must implement it.
        FORM_HEAD_Transportable formHead = fd.getFormHead();
        
        // if there are tab images in the session, then set them on the form head
        String tabImageURL = sessionState.getActualControlSetting(active.getID(), "","TAB_IMAGE");
        // Session settings replace the head's tab images. A null setting leaves the image
        // unchanged.
        if (tabImageURL != null && formHead != null)
        {
            formHead.setTabImage(tabImageURL);
        }

        String tabSelectedImageURL = sessionState.getActualControlSetting(active.getID(), "", "TAB_SELECTED_IMAGE");
        if (tabSelectedImageURL != null && formHead != null)
        {
            formHead.setTabSelectedImage(tabSelectedImageURL);
        }

        return formHead;        
    }
    
    /**
     * Function to create the first tab's transportable for the tabbed pane
     * 
     * @param sessionState
     *            the session state
     * @param transport
     *            the request command
     * @param builder
     *            to be used to transform the data structures
     */
    public static Transportable createFirstTabContentsFromPopdownCommand(ISessionState sessionState, COMMAND_Transportable transport,
        IPageBuilder builder)
    {
        int formHolderID = transport.CommandArg2;
        String commandCharArg2 = transport.CommandCharArg2;
        // Returns null unless a holder ID is given and the second char argument is "10".
        if (formHolderID == 0) {
            return null;
        }
        // Only continue when the second char argument is "10"
        if (!commandCharArg2.equals("10")) { 
            return null;
        }
        int parentID = 0;
        try { 
            // An unparsable parent ID is logged, and the code continues with parent 0.
            parentID = Integer.parseInt(transport.CommandCharArg); 
        } catch (NumberFormatException e) { 
            ShipsLog.out.asError("Try to popping down an invalid formID : " + e.getMessage());
        }
        
        //check if the inner form was sent
        if (sessionState.isActiveInnerFormSent(parentID, formHolderID, transport.WindowID)) {
            COMMAND_Transportable setActiveTabTransportable = (COMMAND_Transportable) TransportableFactory.newTransportable(14);
            setActiveTabTransportable.CommandID = 695;
            setActiveTabTransportable.CommandArg = parentID;
            setActiveTabTransportable.CommandArg2 = formHolderID;
            
            IntIntKey key = new IntIntKey(parentID, formHolderID);
            setActiveTabTransportable.CommandCharArg = "" + sessionState.getActiveTabForTabbedHolder(key);
            // Addressed to the parent form's window.
            setActiveTabTransportable.WindowID = sessionState.getWindowIDForForm(parentID);
            return setActiveTabTransportable;
        }
        IFormDescriptor[] innerForms = sessionState.getInnerFormFor(parentID, formHolderID);
        int childID = 0;
        if (innerForms == null || innerForms.length == 0)
        {
            // This value is never rendered: the private method returns null for an empty list.
            childID = 0;
        }
        else {
            childID = innerForms[0].getID();
        }
        // Always treated as tabbed and as tab 0.
        return processRunInFormHolderCommand(sessionState, parentID, childID, formHolderID, 0, builder, true);
    }

    /**
     * Function to create the inner form transportable for a run in form holder command
     * 
     * @param sessionState
     *            the session state
     * @param transport
     *            the request command
     * @param builder
     *            to be used to transform the data structures
     */
    public static INNER_FORM_Transportable processRunInFormHolderCommand(ISessionState sessionState, COMMAND_Transportable transport,
        IPageBuilder builder)
    {

        int index = 0;
        int parentID = transport.CommandArg;
        int formHolderID = transport.CommandArg2;
        int childID = -1;
        try
        {
            // commandCharArg is the form ID
            childID = Integer.parseInt(transport.CommandCharArg);
        }
        catch (NumberFormatException nfe)
        {
        }

        boolean isTabbedFormHolder = false;
        // Only command 716 is treated as a tabbed holder. Every other command is a popdown.
        if (transport.CommandID == 716)
        {
            isTabbedFormHolder = true;
            try
            {
                // commandCharArg2 is the tab index
                index = Integer.parseInt(transport.CommandCharArg2);
            }
            catch (NumberFormatException nfe)
            {
            }

        }

        // Recorded before rendering, even when rendering then returns null.
        sessionState.putFirstPaneInInnerForm(childID);
        return processRunInFormHolderCommand(sessionState, parentID, childID, formHolderID, index, builder, isTabbedFormHolder);
    }

    private static INNER_FORM_Transportable createInnerFormTransportable(int parentID, int formHolderID, int childID, String formHolderName,
        String markup, int index, FORM_HEAD_Transportable formHead, ISessionState sessionState)
    {

        FormPath innerFormPath = new FormPath(sessionState);

        INNER_FORM_Transportable innerFormTransportable = (INNER_FORM_Transportable) TransportableFactory.newTransportable(150);
        innerFormTransportable.ChildFormID = childID;
        innerFormTransportable.FormHolderID = formHolderID;
        innerFormTransportable.ParentFormID = parentID;
        innerFormTransportable.InnerFormHTML = markup;

        // Prefix the form holder name with the component name prefix of the parent form
        innerFormTransportable.FormHolderName = innerFormPath.getComponentNamePrefix(parentID) + formHolderName;
        innerFormTransportable.TabIndex = index;
        // The head is wrapped in a one-element array. It may be null.
        innerFormTransportable.FormHead = new FORM_HEAD_Transportable[] { formHead };

        // The window of the parent form, not the child's.
        innerFormTransportable.WindowID = sessionState.getWindowIDForForm(parentID);
                
        return innerFormTransportable;

    }

    /**
     * This method locates a componentID in the parent form
     * 
     * @param sessionState
     * @param parentID
     * @param formHolderID
     * @return the form holder transportable, or null if not found
     */
    private static FORM_OBJECT_Transportable getTransportableForFormholder(ISessionState sessionState, int parentID, int formHolderID)
    {

        IFormDescriptor parentDescriptor = getParentFormWithID(sessionState, parentID);

        if (parentDescriptor != null)
        {
            Object[] transportables = parentDescriptor.getComponents();
            for (int i = 0; i < transportables.length; i++)
            {

                // Every component must be a FormItemTransportable, and the matching one must be a
                // FORM_OBJECT_Transportable, or the cast throws.
                FormItemTransportable transport = (FormItemTransportable) transportables[i];
                if (transport.getObjectID() == formHolderID)
                {
                    return (FORM_OBJECT_Transportable) transport;
                }
            }
        }
        return null;
    }

    /**
     * This method finds the form with the given ID
     * 
     * @param sessionState
     * @param parentID
     * @return the form descriptor
     */
    private static IFormDescriptor getParentFormWithID(ISessionState sessionState, int parentID)
    {
        return sessionState.getFormWithID(parentID);
    }

    /**
     * Method getTopLevelFormID.
     * 
     * @param sessionState
     *            ISessionState
     * @param formID
     *            int
     * @return int
     */
    private static int getTopLevelFormID(ISessionState sessionState, int formID)
    {
        // Follows parent IDs up to the first -1. With 7 → 3 → -1 the result is 3. A form without a
        // parent returns itself.
        int parentID = formID;
        int tempParentID = parentID;
        
        // -1 means there is no parent form
        while (tempParentID != -1)
        {
            tempParentID = sessionState.getParentFormID(tempParentID);
            if (tempParentID != -1)
            {
                parentID = tempParentID;
            }

        }
        return parentID;
    }

}
