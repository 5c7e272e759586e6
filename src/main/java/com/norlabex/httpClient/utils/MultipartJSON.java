package com.norlabex.httpClient.utils;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.INNER_FORM_Transportable;
import com.norlabex.common.client.grasp.POPUP_FORM_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.json.JSONArray;
import com.norlabex.common.client.json.JSONUtil;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.util.ByteCountingOutputStream;
import com.norlabex.common.util.DecimalFormatUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IDisplayMessageFormMapReadOnly;
import com.norlabex.httpClient.events.IAJAXRequestProcessor;
import com.norlabex.httpClient.utils.transportableStructure.RunFormInFormHolderCommandTransportableFilter;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Sends transportables to the client as a series of JSON arrays (JSONArray objects) in a multipart-style response.<br><br>
 *
 * Each packet is separated by the characters "--rn9012" and the response ends with "--rn9012--".<br><br>
 *
 * A JSON packet looks like this:<br><br>
 *
 * --rn9012<br>
 * Content-type: text/plain<br>
 * <br>
 * JSON data goes here (unbroken)<br>
 * [JSONArray]<br><br>
 *
 * Transportables that contain HTMLData (inner forms and popup forms) have their HTML replaced by a placeholder
 * in the JSON array. The HTML is then sent as its own text packet straight after the JSON packet:<br><br>
 *
 * --rn9012<br>
 * Content-type: text/plain<br>
 * <br>
 * JSON data goes here (unbroken)<br>
 * [JSONArray]--rn9012<br>
 * <br>
 * Very large chunk of HTMLData<br>
 * [HTMLData]--rn9012--<br>
 */
public class MultipartJSON implements IJSONEncoder {
    /**
     * Boxed so that equals() matches the Integer returned by getTransportCode(). This is the code
     * given to descriptors that carry plain COMMAND_Transportables.
     */
    final static Integer COMMAND_TRANSPORTABLE_CODE = Integer.valueOf(14);
    /**
     * One encoder per platform name. A null platform is stored under NULL_PLATFORM. Two platforms
     * with the same name share whichever encoder was created first.
     */
    private static Map<String, IJSONEncoder> instances = new Hashtable<>();
    private final JSONTransportableFilter jsonFilter;
    private final Platform platform;

    private static final String TRAFFIC_PREFIX = "MultipartJSON Traffic: ";
    private static final String NULL_PLATFORM = "NULL_PLATFORM";
    /**
     * Goes into the JSON in place of inner form and popup form HTML. The real HTML follows in its
     * own HTMLData packet.
     */
    public static final String HTML_DUMMY = "_______dummy_to_avoid_json_reference___+-=-=-=+140509";

    private MultipartJSON(final Platform platform) {
        this.platform = platform;
        this.jsonFilter = JSONTransportableFilter.getInstance();
    }

    /**
     * @return the platform
     */
    public Platform getPlatform() {
        return platform;
    }

    /**
     * Retrieve the platform that is being used for the current user
     * @param request
     * @return the platform of the session's agent, or null if there is no session
     */
    public static Platform retrievePlatform(final HttpServletRequest request) {
        // Passing false means a request without a session gets null back, so no session is created
        // here.
        final HttpSession session = request.getSession(false); // Don't want to create a new session if there isn't one.

        // No session, so no platform.
        if (session == null) {
            return null;
        }

        // There is a session. Get it.
        final IAgent agent = (IAgent) session.getAttribute("agent");

        // The platform is taken from the IAgent stored under the "agent" session attribute.
        return agent.getPlatform();
    }

    public static IJSONEncoder getInstance(final Platform platform) {
        String platformName = null;

        if (platform != null) {
            platformName = platform.getName();
        }
        else {
            platformName = NULL_PLATFORM;
        }

        // The encoder is created lazily on first use. Later calls return the stored one, including
        // one put there by setInstance.
        IJSONEncoder instance = instances.get(platformName);

        if (instance == null) {
            instance = new MultipartJSON(platform);

            instances.put(platformName, instance);
        }

        return instance;
    }

    static void clearInstances() {
        instances.clear();
    }

    public static void setInstance(final String name, final IJSONEncoder encoder) {
        // Replaces any encoder stored under this name. To be found by getInstance, the name must
        // equal platform.getName() or NULL_PLATFORM.
        instances.put(name, encoder);
    }

    /**
     * Sets the standard response headers followed by any custom ones.
     * @param requestProcessor
     * @return long - Number of header bytes sent
     */
    protected long setResponseHeaders(final IAJAXRequestProcessor requestProcessor) {
        long bytesSent = 0L;
        final HttpServletResponse response = requestProcessor.getResponse();

        bytesSent += HttpTrafficCalculator.setResponseHeader(response, "Content-Type", "text/plain;charset=UTF-8");
        // The subtraction is evaluated before the string concatenation. The value is fixed when
        // headers are set, so it excludes the time spent writing the body.
        bytesSent += HttpTrafficCalculator.setResponseHeader(response, "WebClientTimeTaken", System.currentTimeMillis() - requestProcessor.getStartTime() + "");
        bytesSent += HttpTrafficCalculator.setResponseHeader(response, "EventInteractionID", requestProcessor.getEventInteractionID() + "");

        //All browsers, and any caches should refresh the result from the server and not retrieve an old version from the cache.
        bytesSent += HttpTrafficCalculator.setResponseHeader(response, "Cache-Control", "no-cache, no-store");
        bytesSent += HttpTrafficCalculator.setResponseHeader(response, "Pragma", "no-cache");
        bytesSent += HttpTrafficCalculator.setResponseHeader(response, "Expires", "0");

        // Custom headers are set after the standard ones.
        bytesSent += setCustomResponseHeaders(requestProcessor);

        return bytesSent;
    }

    /**
	 * This adds any arbitrary (custom) HTTP Response Headers to the HTTP response.
     * @param requestProcessor
     * @return long - Number of bytes sent
	 */
	private long setCustomResponseHeaders(final IAJAXRequestProcessor requestProcessor) {
		long customHeaderBytesSent = 0;

        final HttpServletResponse response = requestProcessor.getResponse();

        // additional headers configured under webClient.responseHeaders are set after the default headers.
        final Map responseHeaders = SystemProperties.getInstance().getPropertyMap("webClient.responseHeaders");
        // The property map is null when nothing is configured. Keys and values are cast to String,
        // so a non-String entry throws ClassCastException.
        if (responseHeaders != null) {
            final Iterator entrySetIter = responseHeaders.entrySet().iterator();
            while (entrySetIter.hasNext()) {
                java.util.Map.Entry headerEntry = (Map.Entry) entrySetIter.next();
                String key = (String) headerEntry.getKey();
                String value = (String) headerEntry.getValue();
                customHeaderBytesSent += HttpTrafficCalculator.setResponseHeader(response, key, value);
            }
        }

        return customHeaderBytesSent;
	}

    /**
     * Collects the inner form IDs targeted by the given form holder commands.
     * A command whose form ID can't be parsed gets its ID reset to -1.
     *
     * @param commandTransportables
     * @return the inner form IDs
     */
    private HashSet<Integer> getInnerFormIDsFromRunFormInFormHolderCommandTransportables(final List commandTransportables) {
        final Set<Integer> innerFormIDs = new HashSet<>();

        for (int i = 0; i < commandTransportables.size(); i++) {
            final COMMAND_Transportable command = (COMMAND_Transportable) commandTransportables.get(i);

            // form holder commands
            if ((command.CommandID == 692) || (command.CommandID == 716)) {
                // Integer.valueOf also throws NumberFormatException for a null argument. Both null
                // and unparsable arguments are therefore rewritten to "-1" on the command itself,
                // and that command is sent later with -1.
                Integer innerFormID;
                try {
                    innerFormID = Integer.valueOf(command.CommandCharArg);
                }
                catch (final NumberFormatException e) {
                    // Couldn't parse the number. Therefore just assume its -1.
                    command.CommandCharArg = "-1";

                    innerFormID = Integer.valueOf(command.CommandCharArg);
                }

                // Duplicate form IDs collapse into one entry.
                innerFormIDs.add(innerFormID);
            }
            else {
                // Other commands are only logged. They are neither added nor removed from the
                // list.
                ShipsLog.out.asError("MultipartJSON: Not RUN_FORM_IN_HOLDER command. Ignoring...");
            }
        }

        // Returns a new set, so the caller can add to it (see the addAll of inherited inner form
        // IDs in processCommandDescriptors) without touching
        // innerFormIDs.
        return new HashSet<>(innerFormIDs);
    }

    /**
     * Processes the command descriptors with popup forms enabled when AJAX is on, and sends them to the client.
     * See also JSONTransportableFilter.getJSONCommandDescriptors().
     *
     * @param sessionState
     * @param commandDescriptors
     * @param requestProcessor
     * @param builder
     * @return the command descriptors that were sent
     * @throws IOException
     */
    @Override
    public ISendCommandDescriptorsList processCommandDescriptors(final ISessionState sessionState, final ISendCommandDescriptorsList commandDescriptors, final IAJAXRequestProcessor requestProcessor, final IPageBuilder builder) throws IOException {
        final boolean popupFormEnabled = WebClientProperties.isAJAXOn(sessionState);
        return processCommandDescriptors(sessionState, commandDescriptors, requestProcessor, builder, popupFormEnabled);
    }

    /**
     * Turns the run form commands into HTML form transportables, filters the command descriptors and sends them to the client.
     *
     * @param sessionState
     * @param commandDescriptors
     * @param requestProcessor
     * @param builder
     * @param popupFormEnabled - whether popup form commands are processed into popup forms
     * @return the command descriptors that were sent
     * @throws IOException
     */
    public ISendCommandDescriptorsList processCommandDescriptors(final ISessionState sessionState, final ISendCommandDescriptorsList commandDescriptors, final IAJAXRequestProcessor requestProcessor, final IPageBuilder builder, final boolean popupFormEnabled) throws IOException {
        final CommandHolder holder = jsonFilter.findRunFormCommandTransportables(commandDescriptors, popupFormEnabled, sessionState);
        ISendCommandDescriptorsList runFormCommandDescriptors = holder.getCommandDescriptors();
        // counter is the insertion point at the front of runFormCommandDescriptors. Generated
        // descriptors therefore go ahead of the existing ones in this order: inner forms,
        // already-sent form commands, popups, popdown tab contents, then popdowns.
        int counter = 0;

        //Add RUN_FORM_IN_HOLDER commands
        List commandTransps = holder.getRunFormInFormHolderCommandTransportables(sessionState);
        // These IDs are collected before the popup commands are combined in.
        HashSet<Integer> innerFormIDs = getInnerFormIDsFromRunFormInFormHolderCommandTransportables(commandTransps);
        // Popup commands join the form holder filter only when there is at least one form holder
        // command. Otherwise popups are handled only in the "Add popup forms" block below.
        if (commandTransps.size() > 0) {
            //Add popup form commands
            if (popupFormEnabled) {
                final List popupTransps = holder.getRunFormAsPopupFormCommandTransportables();
                final List combine = new ArrayList(popupTransps);
                combine.addAll(commandTransps);
                commandTransps = combine;
            }

            // Filled by the filter with the forms already sent to client
            final HashSet<Integer> formsAlreadySent = new HashSet<>();
            final IDisplayMessageFormMapReadOnly displayedMessages = sessionState.getDisplayMessageFormMapReadOnly();

            // Filter the RUN_FORM_IN_HOLDER commands
            commandTransps = RunFormInFormHolderCommandTransportableFilter.filterTransportables(commandTransps, formsAlreadySent, innerFormIDs, sessionState);
            // Recomputed from the filtered list. When popups were combined in, any command other
            // than 692/716 is logged by the helper and left out of the set.
            innerFormIDs = getInnerFormIDsFromRunFormInFormHolderCommandTransportables(commandTransps);

            // Process RUN_FORM_IN_HOLDER commands
            final Iterator commandTranspsIter = commandTransps.iterator();
            while (commandTranspsIter.hasNext()) {
	            final COMMAND_Transportable commandTransp = (COMMAND_Transportable) commandTranspsIter.next();
	            final INNER_FORM_Transportable transport = RunFormInFormHolderProcessor.processRunInFormHolderCommand(sessionState, commandTransp, builder);

                if (transport != null) {
                    // 150 is the inner form transport code, also tested in isContainingHTML.
                    final SendCommandDescriptor commandDescriptor = new SendCommandDescriptor(150, new Transportable[]{transport});
                    runFormCommandDescriptors.add(counter++, commandDescriptor);
                    // Inserts the displayed-message transportables for the child form right after
                    // the inner form and returns the next insertion index. That return value must
                    // replace counter, or later inserts land in the wrong place.
                    counter = displayedMessages.appendTransportablesForForm(runFormCommandDescriptors, counter, transport.getChildFormID());
                }
            }

            // Send the commands for forms that were already sent
            final Iterator formsAlreadySentIter = formsAlreadySent.iterator();
            while (formsAlreadySentIter.hasNext()) {
                final COMMAND_Transportable commandTransp = (COMMAND_Transportable) formsAlreadySentIter.next();
                final SendCommandDescriptor commandDescriptor = new SendCommandDescriptor(COMMAND_TRANSPORTABLE_CODE, new Transportable[]{commandTransp});
                runFormCommandDescriptors.add(counter++, commandDescriptor);
            }
        }

        //Add popup forms
        if (popupFormEnabled) {
	        // When no popup form transportable is produced, the original command is sent unchanged
	        // with COMMAND_TRANSPORTABLE_CODE.
	        final List popupTransps = holder.getRunFormAsPopupFormCommandTransportables();
	        if (popupTransps.size() > 0) {
	        	final Iterator iter = popupTransps.iterator();
	            while (iter.hasNext()) {
	                final COMMAND_Transportable element = (COMMAND_Transportable) iter.next();
	                final POPUP_FORM_Transportable transport = RunFormAsPopupFormProcessor.processRunAsPopupFormCommand(sessionState, element, builder);

	                if (transport != null) {
	                    // 159 is the popup form transport code.
	                    final SendCommandDescriptor commandDescriptor = new SendCommandDescriptor(159, new Transportable[]{transport});
	                    runFormCommandDescriptors.add(counter++, commandDescriptor);
	                }
	                else {
	                    final SendCommandDescriptor commandDescriptor = new SendCommandDescriptor(COMMAND_TRANSPORTABLE_CODE, new Transportable[]{element});
	                    runFormCommandDescriptors.add(counter++, commandDescriptor);
	                }
	        	}
	        }
        }

        // Popdown output is inserted starting at counter, after every form descriptor added above.
        processPopdownTransportables(sessionState, runFormCommandDescriptors, builder, holder, counter);

        // Inherit nested inner forms.
		Set inheritedInnerFormIDs = sessionState.getAllInnerFormIDs(innerFormIDs);
        // getAllInnerFormIDs may return null. Nested inner forms are added before filtering, so
        // getJSONCommandDescriptors sees them too.
        if (inheritedInnerFormIDs != null) {
            innerFormIDs.addAll(inheritedInnerFormIDs);
        }

        final Set allowedFormIDs = sessionState.getAllowedFormIDs();

        // Filter out commands we don't want the client to see...
        runFormCommandDescriptors = jsonFilter.getJSONCommandDescriptors(runFormCommandDescriptors, innerFormIDs, allowedFormIDs, sessionState);

        // The current page token travels only in the last packet; see sendToClient.
        return sendCommandDescriptors(runFormCommandDescriptors, requestProcessor, sessionState.getCurrentPageToken());
    }

    /**
     * @param sessionState
     * @param commandDescriptors
     * @param builder
     * @param holder
     * @param initialCount - position to insert the new command descriptors at
     */
    private void processPopdownTransportables(final ISessionState sessionState, final ISendCommandDescriptorsList commandDescriptors, final IPageBuilder builder, final CommandHolder holder, final int initialCount) {
	    int counter = initialCount;
	    /*
         * Create a separate tab contents SendCommandDescriptor for each popdown command
         * and insert it into the list of CommandDescriptors.
         */
        final List popdownTransps = holder.getPopDownCommandTransportables();

        // Every popdown command is kept for the parent-form pass, even when no tab contents were
        // created for it.
        final List<ISendCommandDescriptor> pdCommandsToBeProcessed = new ArrayList(popdownTransps.size());

        for (final Iterator iterator = popdownTransps.iterator(); iterator.hasNext();) {
            final ISendCommandDescriptor sendCommand = (ISendCommandDescriptor) iterator.next();
            final COMMAND_Transportable commandTransp = (COMMAND_Transportable) sendCommand.getTransportable();
            final Transportable transport = RunFormInFormHolderProcessor.createFirstTabContentsFromPopdownCommand(sessionState, commandTransp, builder);

            if (transport != null) {
                // The descriptor code comes from the transportable itself, because
                // createFirstTabContentsFromPopdownCommand returns the general Transportable type.
                final SendCommandDescriptor commandDescriptor = new SendCommandDescriptor(transport.code(), new Transportable[]{transport});
                commandDescriptors.add(counter++, commandDescriptor);
            }

            pdCommandsToBeProcessed.add(sendCommand);
        }

        // Scanned after the tab contents insertions, so it reflects the list as it now stands.
        List<Integer> formIDsPopdown = getFormIDsPopdown(commandDescriptors);
        final ISendCommandDescriptorsList processedCommands = extractPopdownsForParentForms(pdCommandsToBeProcessed, formIDsPopdown);
        insertCommandsBeforeStringResponse(processedCommands, commandDescriptors, counter);
    }

    private List<Integer> getFormIDsPopdown(final ISendCommandDescriptorsList commandDescriptor) {
        // Collects the CommandArg of every CommandID 68 command found in code-14 descriptors.
        // Every transportable in such a descriptor is cast to COMMAND_Transportable. Duplicate IDs
        // are kept.
        final List<Integer> retVal = new ArrayList<>();
    	for (final Iterator<ISendCommandDescriptor> iterator = commandDescriptor.iterator(); iterator.hasNext();) {
            final ISendCommandDescriptor desc = iterator.next();
            if (COMMAND_TRANSPORTABLE_CODE.equals(desc.getTransportCode())) {
                final Transportable[] transportables = desc.getTransportables();
                for (int i = 0; i < transportables.length; i++) {
                    final COMMAND_Transportable popdown = (COMMAND_Transportable) transportables[i];
                    // popdown command
                    if (popdown.CommandID == 68) {
                        retVal.add(popdown.CommandArg);
                    }
                }
            }
        }
    	return retVal;
    }

    // Process the commands before the string response (ie html).
    private void insertCommandsBeforeStringResponse(final ISendCommandDescriptorsList processedCommands, final List<ISendCommandDescriptor> commandDescriptors, final int initialCounter) {
        // Inserts at consecutive positions, so the processed commands keep their relative order.
        // The advanced counter is not returned.
        int counter = initialCounter;
        for (final Iterator<ISendCommandDescriptor> iterator = processedCommands.iterator(); iterator.hasNext();) {
            commandDescriptors.add(counter++, iterator.next());
        }
    }

    public ISendCommandDescriptorsList extractPopdownsForParentForms(final List<ISendCommandDescriptor> pdCommandsToBeProcessed, final List<Integer> formIDsPopdown) {
	    final ISendCommandDescriptorsList allSendCommandDescriptors = new SendCommandDescriptorList(pdCommandsToBeProcessed.size());
        /*
         * Keep only the popdowns whose parent form is not among the forms being popped down
         * and whose form is not already in the list of popped down form IDs.
         */
        for (int i = 0; i < pdCommandsToBeProcessed.size(); i++) {

            // Rebuilt for each input descriptor, so each one yields at most one code-14 output
            // descriptor.
            final List<COMMAND_Transportable> popdownsForParentForms = new ArrayList(pdCommandsToBeProcessed.size());

            final SendCommandDescriptor descriptor = (SendCommandDescriptor) pdCommandsToBeProcessed.get(i);
            final Transportable[] transportables = descriptor.getTransportables();
            for (int j = 0; j < transportables.length; j++) {
                final COMMAND_Transportable popdown = (COMMAND_Transportable) transportables[j];

                // Getting the parent formID for the popup
                final int parentIDToBeDeleted = getParentID(popdown);

                // This is true when no popdown in the batch has the parent ID as its CommandArg. A
                // parent ID of -1 from an unparsable argument takes this path unless some popdown
                // targets -1.
                if (isParentFormBeingPoppedDown(pdCommandsToBeProcessed, parentIDToBeDeleted)) {
                    // A popdown whose form is already in formIDsPopdown is dropped.
                    if (formIDsPopdown.contains(popdown.CommandArg)) {
                    	continue;
                    }
                    popdownsForParentForms.add(popdown);
                }
            }

            if (popdownsForParentForms.size() > 0) {
                final SendCommandDescriptor commandDescriptor = new SendCommandDescriptor(COMMAND_TRANSPORTABLE_CODE, popdownsForParentForms.toArray(new Transportable[0]));
                allSendCommandDescriptors.add(commandDescriptor);
            }
        }
        return allSendCommandDescriptors;
    }

    /**
     * Checks the popdown commands for the parent form of a popped down popup form.
     * @param pdCommandsToBeProcessed
     * @param parentIDToBeDeleted
     * @return false if the parent form is among the forms being popped down, true otherwise
     */
    private boolean isParentFormBeingPoppedDown(final List<ISendCommandDescriptor> pdCommandsToBeProcessed, final int parentIDToBeDeleted) {
        // Searches every transportable of every descriptor and returns on the first match.
        for (int y = 0; y < pdCommandsToBeProcessed.size(); y++) {
            final SendCommandDescriptor descriptor = (SendCommandDescriptor) pdCommandsToBeProcessed.get(y);
            final Transportable[] popdownTransportables = descriptor.getTransportables();

            for (int i = 0; i < popdownTransportables.length; i++) {
                final COMMAND_Transportable popdownIndex = (COMMAND_Transportable) popdownTransportables[i];
                final int formID = popdownIndex.CommandArg;

                if (formID == parentIDToBeDeleted) {
                    // Found the parent form pop down.
                    return false;
                }
            }
        }
        return true;
    }

    private int getParentID(final COMMAND_Transportable popdown) {
        // -1 is returned when CommandCharArg can't be parsed. The failure is logged, not thrown.
        int parentIDToBeDeleted = -1;

        try {
            parentIDToBeDeleted = Integer.parseInt(popdown.CommandCharArg);
        }
        catch (final NumberFormatException e) {
            ShipsLog.out.asError("Try to popping down an invalid formID : " + e.getMessage());
        }
        return parentIDToBeDeleted;
    }

    /**
     * Writes the command descriptors to the client as multipart JSON, without a page token.
     */
    @Override
    public ISendCommandDescriptorsList sendCommandDescriptors(final ISendCommandDescriptorsList commandDescriptors, final IAJAXRequestProcessor requestProcessor) throws IOException {
    	return sendCommandDescriptors(commandDescriptors, requestProcessor, null);
    }

    public ISendCommandDescriptorsList sendCommandDescriptors(final ISendCommandDescriptorsList commandDescriptors, final IAJAXRequestProcessor requestProcessor, final String pageToken) throws IOException {
        // Read once, so the wrapping in a ByteCountingOutputStream and the cast back to it for
        // the byte count always agree.
        final boolean isTrafficLoggingEnabled = HttpTrafficCalculator.getIsLoggingEnabled();
        // Header bytes are counted on every call but logged only when traffic logging is enabled.
        long bytesSent = setResponseHeaders(requestProcessor);

        final long startTime = System.currentTimeMillis();
        final HttpServletResponse response = requestProcessor.getResponse();
        OutputStream outputStream = response.getOutputStream();
        if (isTrafficLoggingEnabled) {
            outputStream = new ByteCountingOutputStream(outputStream);
        }

        // Opening boundary. Each packet after it ends with "--rn9012" unless it is the last one.
        // With two descriptors the body is "--rn9012", packet 1, "--rn9012", packet 2, then
        // "--rn9012--" and a newline.
        write(outputStream, "--rn9012");

        // Only the final index is passed lastPacket = true, so only that packet omits the trailing
        // boundary and carries the page token.
        for (int i = 0; i < commandDescriptors.size(); i++) {
            final ISendCommandDescriptor sendCommand = commandDescriptors.get(i);
            try {
	            //Send each SendCommand as a JSON string with MutiPartJSON <code, transportable> or <code, transportables[]>
				sendToClient(sendCommand, outputStream, i == commandDescriptors.size() - 1, pageToken);
			}
			catch (final IOException e) {
				// i is the number of descriptors fully written before the failure. The exception
				// is rethrown after logging.
				ShipsLog.out.asDebug("Managed to send " + i + "/" + commandDescriptors.size()+ " command descriptors");
				throw e;
			}
        }

        // An empty list still gets a single packet marked last, so the opening and closing
        // boundaries enclose one packet.
        if (commandDescriptors.size() == 0) {
            outputJSONText(outputStream, "{ZERO_COMMAND_DESCRIPTORS}", true, "JSONArray");
        }

        write(outputStream, "--rn9012--");

        // The stream is closed after this, so nothing more can be written to the response body.
        write(outputStream, "\n");
        outputStream.flush();

        outputStream.close();

        if (isTrafficLoggingEnabled) {
            // Adds the counted body bytes to the header bytes from setResponseHeaders.
            bytesSent += ((ByteCountingOutputStream) outputStream).getCount();
            ShipsLog.kernel.asInfo(TRAFFIC_PREFIX + DecimalFormatUtil.formatWithThousandsSeparator(bytesSent) + " bytes sent.");
        }

        final long endTime = System.currentTimeMillis();
        ShipsLog.out.asDebug("Time taken to write out " + commandDescriptors.size() + " command descriptors was " + (endTime - startTime) + "ms.");

        return commandDescriptors;
    }

    private void write(final OutputStream out, final String text) throws UnsupportedEncodingException, IOException {
        // UTF-8 matches the charset in the Content-Type header.
        out.write(text.getBytes("UTF-8"));
    }

    private void outputJSONText(final OutputStream out, final String jsonText, final boolean lastPacket, final String DataDescription) throws IOException {
        // Only JSON packets get a Content-type line. HTML packets start directly with the blank
        // line.
        if ("JSONArray".equals(DataDescription)) {
            write(out, "Content-type: text/plain\n");
        }
        //Write the empty line
        write(out, "\n");

        //Write the json-ized command descriptor
        write(out, jsonText);
        // Packet layout: optional Content-type line, blank line, payload, newline, then
        // "[JSONArray]" or "[HTMLData]", then the boundary unless this is the last packet.
        write(out, "\n");
        write(out, "[" + DataDescription + "]");

        if (!lastPacket) {
            write(out, "--rn9012");
        }

        // Flushed after every packet, so each one is pushed out as soon as it is complete.
        out.flush();
    }

    /*
     * @param sendCommand
     */
    void sendToClient(final ISendCommandDescriptor sendCommand, final OutputStream out, final boolean lastPacket, final String pageToken) throws IOException {
        final Integer transportCode = sendCommand.getTransportCode();
        final Transportable[] transportables = sendCommand.getTransportables();
        // A descriptor with null transportables writes nothing.
        if (transportables != null) {
            sendToClient(transportCode.intValue(), transportables, out, lastPacket, pageToken);
        }
    }

    void sendToClient(final int transportCode, final Transportable[] transports, final OutputStream out, final boolean lastPacket, final String pageToken) throws IOException {
        if (isContainingHTML(transportCode)) {

            // Extraction replaces the HTML on the transportables themselves. After sending, the
            // same objects, including those in the returned descriptor list, hold HTML_DUMMY.
            final String[] htmlFragments = extractsHTMLFragments(transportCode, transports);
            final JSONArray[] jsonArrays = createIndividualJSONArrays(transportCode, transports, lastPacket, pageToken);

            sendJSONArraysAndHTMLToClient(jsonArrays, htmlFragments, out);
        }
        else {
            // Non-HTML codes go out as a single packet holding the whole transportable array.
            final JSONArray jsonArray = new JSONArray();
            jsonArray.setCode(transportCode);
            jsonArray.setTransportables(transports);
            jsonArray.setLastPacket(lastPacket);
            if (lastPacket) {
            	jsonArray.setPageToken(pageToken);
            }

            outputJSONText(out, JSONUtil.getInstance().toJSON(jsonArray), lastPacket, "JSONArray");
        }
    }

    /**
     * Sends each JSON array followed by its HTML fragment.
     * @param jsonArrays
     * @param htmlFragments
     * @param out
     * @throws IOException
     */
    private void sendJSONArraysAndHTMLToClient(final JSONArray[] jsonArrays, final String[] htmlFragments, final OutputStream out) throws IOException {
        for (int i = 0; i < jsonArrays.length; i++) {
            outputJSONText(out, JSONUtil.getInstance().toJSON(jsonArrays[i]), false, "JSONArray");
            // The JSON packet is never last. Its HTML packet carries the last flag, so the HTML
            // always follows its JSON before the closing boundary.
            outputJSONText(out, htmlFragments[i], jsonArrays[i].getLastPacket(), "HTMLData");
        }
    }

    /**
     * Takes the HTML out of the inner form and popup form transportables, leaving a placeholder in its place.
     * @param transportCode
     * @param transports
     * @return the HTML fragments, one per transportable
     */
    private String[] extractsHTMLFragments(final int transportCode, final Transportable[] transports) {
        final String[] htmlfragments = new String[transports.length];

        for (int t = 0; t < transports.length; t++) {
            // Only codes 150 and 159 reach this method; other codes would leave null fragments.
            if (transportCode == 159) {
                final POPUP_FORM_Transportable transportable = (POPUP_FORM_Transportable) transports[t];
                htmlfragments[t] = transportable.getPopupFormHTML();
                transportable.setPopupFormHTML(HTML_DUMMY);
            }
            else if (transportCode == 150) {
                final INNER_FORM_Transportable transportable = (INNER_FORM_Transportable) transports[t];
                htmlfragments[t] = transportable.getInnerFormHTML();
                transportable.setInnerFormHTML(HTML_DUMMY);
            }
        }
        return htmlfragments;
    }

    /**
     * @param transportCode
     * @param transports
     * @param lastPacket
     * @param pageToken
     * @return one JSON array per transportable
     */
    private JSONArray[] createIndividualJSONArrays(final int transportCode, final Transportable[] transports, final boolean lastPacket, final String pageToken) {
        final JSONArray[] jsonArrays = new JSONArray[transports.length];
        boolean lastJSONArray = false;

        for (int i = 0; i < transports.length; i++) {
            final JSONArray jsonArray = new JSONArray();
            jsonArray.setCode(transportCode);
            // Each array is given only entry i, so each one is followed by its own fragment i.
            jsonArray.setTransportables(new Transportable[]{transports[i]});

            // Only the final entry is flagged, and only when the whole descriptor is last. With 3
            // transportables and lastPacket true, the flags are false, false, true.
            if (isLastTransportable(transports, i) && lastPacket) {
                lastJSONArray = true;
            }

            jsonArray.setLastPacket(lastJSONArray);
            if (lastJSONArray) {
            	jsonArray.setPageToken(pageToken);
            }
            jsonArrays[i] = jsonArray;
        }
        return jsonArrays;
    }

    private boolean isLastTransportable(final Transportable[] transports, final int i) {
        return i == transports.length - 1;
    }

    // Inner form (150) and popup form (159) transportables carry HTML.
    private boolean isContainingHTML(final int transportCode) {
        return transportCode == 159 || transportCode == 150;
    }

    /**
     * Sends the transportables using the code of the first one.
     * @param transports
     * @param out
     * @param lastPacket
     * @param pageToken
     * @throws IOException
     */
    void sendToClient(final Transportable[] transports, final OutputStream out, final boolean lastPacket, final String pageToken) throws IOException {
        if (transports != null && transports.length > 0) {
            // The code of the first transportable is used for all of them. A null or empty array
            // writes nothing.
            this.sendToClient(transports[0].code(), transports, out, lastPacket, pageToken);
        }
    }
}
