/*
 * Prepares the command descriptors queued for the client before MultipartJSON serialises them for
 * an AJAX response. processCommandDescriptors puts redeposited descriptors ahead of new ones, sets
 * window IDs on command transportables, and hands the list to the session state. It then prefixes
 * component names on control-setting and SO-message transportables in the list that call returns.
 * Finally it passes that list, with the session's "lastPageBuilder", to MultipartJSON. Subclasses
 * share this logic through the session field, which must hold the "SessionState" attribute.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.FormPath;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.CONTROL_SETTING_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.WEB_SO_MESSAGE_Transportable;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.httpClient.utils.MultipartJSON;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

public abstract class AJAXProcessor {

        /**
         * All state comes from this session's attributes, so the same processor sees whatever
         * earlier requests stored there.
         */
        protected final HttpSession session;

        public AJAXProcessor(HttpSession session) {
                this.session = session;
        }

        protected void processCommandDescriptors(ISendCommandDescriptorsList commandDescriptors,
                        ISendCommandDescriptorsList redepositedCommandDescriptors, IAJAXRequestProcessor requestProcessor,
                        Platform platform) throws IOException {
                ISessionState sessionState = (ISessionState) session.getAttribute("SessionState");
                ISendCommandDescriptorsList filteredDescriptors = null;

                // Redeposited descriptors come first and new ones are appended unless already
                // present: redeposited [A, B] with new [B, C] gives [A, B, C].
                if (redepositedCommandDescriptors.size() > 0) {
                        ISendCommandDescriptorsList descriptors = new SendCommandDescriptorList();
                        descriptors.addAll(redepositedCommandDescriptors);
                        Iterator descriptorIterator = commandDescriptors.iterator();
                        while (descriptorIterator.hasNext()) {
                                SendCommandDescriptor descriptor = (SendCommandDescriptor) descriptorIterator
                                                .next();
                                if (!redepositedCommandDescriptors.contains(descriptor)) {
                                        descriptors.add(descriptor);
                                }
                        }

                        // Window IDs are set before the list goes to the session state, so the
                        // list that call returns already carries them.
                        processRunFormTransportables(descriptors, sessionState, requestProcessor);
                        filteredDescriptors = (ISendCommandDescriptorsList) sessionState
                                        .setCommandDescriptors(descriptors, session);
                } else {
                        processRunFormTransportables(commandDescriptors, sessionState,
                                        requestProcessor);
                        filteredDescriptors = (ISendCommandDescriptorsList) sessionState
                                        .setCommandDescriptors(commandDescriptors, session);
                }
                IPageBuilder builder = (IPageBuilder) session
                                .getAttribute("lastPageBuilder");

                // Prefix component names on the filtered control settings and SO messages
                processUnfilteredTransportables(filteredDescriptors, sessionState);
                MultipartJSON.getInstance(platform).processCommandDescriptors(sessionState, filteredDescriptors,
                                requestProcessor, builder);
        }

        /**
         * Transport code 85 selects the control-setting remap and 151 the SO-message remap, and
         * other codes are left untouched. Each transportable under these codes is cast to the
         * matching type, and names are changed in place on the shared objects.
         */
        protected void processUnfilteredTransportables(
                        ISendCommandDescriptorsList commandDescriptors, ISessionState sessionState) {
                for (int i = 0; i < commandDescriptors.size(); i++) {
                        ISendCommandDescriptor sendCommandDescriptor = commandDescriptors
                                        .get(i);
                        switch (sendCommandDescriptor.getTransportCode()) {
                                case 85:
                                        remapControlSettingTransportable(sessionState, sendCommandDescriptor
                                                        .getTransportablesList());
                                        break;
                                case 151:
                                        remapSoMessageTransportable(sessionState, sendCommandDescriptor
                                                        .getTransportablesList());
                                        break;
                        }
                }
        }

        /**
         * Only transport code 14 is handled, using the window ID of the current request processor.
         */
        protected void processRunFormTransportables(
                        ISendCommandDescriptorsList commandDescriptors, ISessionState sessionState,
                        IAJAXRequestProcessor requestProcessor) {
                for (int i = 0; i < commandDescriptors.size(); i++) {
                        ISendCommandDescriptor sendCommandDescriptor = commandDescriptors
                                        .get(i);
                        switch (sendCommandDescriptor.getTransportCode()) {
                                case 14:
                                           updateWindowIDOnCommandTransportables(sessionState,
                                                        sendCommandDescriptor.getTransportablesList(), requestProcessor.getWindowID());
                                           break;
                        }
                }
        }

        /**
         * Names that already start with the form's prefix are left alone, as in the
         * control-setting remap, so repeated calls change nothing more.
         */
        private void remapSoMessageTransportable(ISessionState sessionState,
                        List<Transportable> transportablesList) {
                for (Transportable transportable : transportablesList) {
                        WEB_SO_MESSAGE_Transportable soMessage = (WEB_SO_MESSAGE_Transportable) transportable;
                        // A FormPath is built for each transportable, and its prefix depends on
                        // that message's form ID.
                        FormPath formPath = new FormPath(sessionState);
                        String prefix = formPath.getComponentNamePrefix(soMessage.getFormID());
                        if (soMessage.getObjectName() == null
                                        || !soMessage.getObjectName().startsWith(prefix)) {
                                soMessage.setObjectName(prefix + soMessage.getObjectName());
                        }
                }
        }

        private void remapControlSettingTransportable(ISessionState sessionState,
                        List<Transportable> transportablesList) {
                for (Transportable transportable : transportablesList) {
                        CONTROL_SETTING_Transportable csTrans = (CONTROL_SETTING_Transportable) transportable;
                        // Empty names are left empty; with prefix "f2_", the name "btn" becomes
                        // "f2_btn", and a second pass changes nothing.
                        if (csTrans.Name.length() > 0) {
                                String prefix = new FormPath(sessionState)
                                                .getComponentNamePrefix(csTrans.FormID);
                                if (!csTrans.Name.startsWith(prefix)) {
                                        csTrans.Name = prefix + csTrans.Name;
                                }
                        }
                }
        }

        private void updateWindowIDOnCommandTransportables(ISessionState sessionState,
                        List<Transportable> transportablesList, String windowID) {
                for (Transportable transportable : transportablesList) {
                        COMMAND_Transportable command = (COMMAND_Transportable) transportable;
                        // Commands 300 and 747 get the window ID only when that window has a base
                        // form whose ID differs from CommandArg. Command 746 never gets one, and
                        // every other command always does.
                        if((command.getCommandID() == 300) ||(command.getCommandID() == 747)) {
                        if ((sessionState.getBaseForm(windowID)!=null) && 
                                ((sessionState.getBaseForm(windowID).getID() != command.CommandArg))) {
                                command.setWindowID(windowID);
                                        }
                        }
                        else if(command.getCommandID() != 746) {
                        command.setWindowID(windowID);
                        }                          
                }
        }

}
