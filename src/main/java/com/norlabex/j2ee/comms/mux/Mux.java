/*
 * Routes command descriptors between one client and up to ten channels, where slot 0 acts as the
 * master channel. For client input, handleClientInput stores the event under a unique ID and picks
 * a channel. Special codes go to slot 0, and any other input goes to the highest-numbered channel
 * whose mapper claims it. The state manager then records the input, and the decoder unmaps it and
 * sends it. For channel output, handleChannelOutput maps the descriptors through the channel,
 * stops on an unsubscribe, and updates the state. It then answers the pending event with that ID,
 * or else pushes the result to the master's push interface. Removing a channel asks the state
 * manager for tear-down descriptors and pushes them to the master before freeing the slot.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.STR_RESPONSE_Transportable;
import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.ISessionProxy;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;
import com.norlabex.common.j2ee.comms.mux.IMapperManager;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.j2ee.comms.mux.IMuxableEvent;
import com.norlabex.common.j2ee.comms.mux.SessionProxyException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.event.IKernelEventProcessor;
import com.norlabex.j2ee.comms.jms.JMSSessionProxy;
import com.norlabex.j2ee.comms.mux.mapper.MapperManagerFactory;
import com.norlabex.j2ee.comms.mux.state.IMuxStateManager;
import com.norlabex.j2ee.comms.mux.state.MuxStateManagerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//~--- classes ----------------------------------------------------------------

public class Mux implements IMux, IChannelFailureHandler {
    /**
     * Name of the built-in exception raised through the controller when a channel reports a send
     * failure; the channel's host node path and the failure reason go with it.
     */
    public static final String REMOTE_PLUGIN_STRUCTURE_BUILT_IN_EXCEPTION_NAME = "RemotePluginStructureException";
    /**
     * Name of the built-in event posted after an unsubscribe descriptor has removed a channel.
     */
    public static final String REMOTE_PLUGIN_UNSUBSCRIBE_EVENT_NAME            = "RemotePluginUnsubscribeEvent";

    //~--- fields -----------------------------------------------
    private int                nextChannelID = 0;
    /**
     * Slots indexed by channel ID: slot 0 is read as the master, routing scans from 9 down so
     * higher IDs win, and addChannel fills the lowest empty slot.
     */
    private final IMuxChannel  channels[]    = new IMuxChannel[10];
    private final MuxDecoder   decoder;
    private final MapperManagerFactory mapperManagerFactory;
    /**
     * Pending client events keyed by generated ID; every access synchronizes on the map itself,
     * and an entry leaves when output answers it or decoding fails.
     */
    private final Map          eventMap;
    /**
     * May stay null, in which case channel-failure exceptions and unsubscribe events are silently
     * skipped.
     */
    private IUniversalController controller;
    /**
     * Records client input per channel, rewrites channel output into the current state, and
     * returns tear-down descriptors when a channel is removed.
     */
    private IMuxStateManager     manager;
    /**
     * Tear-down descriptors from channel removals. The list is pushed and then emptied on each
     * cleanup.
     */
    private final List           cleanupGrasp;
    
    /**
     * Set by the remote addChannel overload and read by the next addChannel, which resets it to
     * false.
     */
    private boolean readOnly = false;

    //~--- constructors -----------------------------------------------------------------

    public Mux() {
        this.decoder      = new MuxDecoder();
        this.mapperManagerFactory = new MapperManagerFactory();
        this.eventMap     = new HashMap();
        this.cleanupGrasp = new ArrayList();
        // Default state manager; setMuxStateManager can replace it, and later calls use the
        // replacement.
        this.manager      = MuxStateManagerFactory.createMuxStateHandler();
    }

    //~--- methods -------------------------------------------------------------------------

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMux#handleChannelOutput(int, java.util.List, java.lang.String)
     */
    public boolean handleChannelOutput(int channelID, List unmappedDescriptors, String eventID) {
        // Mapping comes first so the unsubscribe check and the state update both see the channel's
        // mapped descriptors.
        SendCommandDescriptor[] mappedDescriptors = mapGraspForChannel(channelID, unmappedDescriptors);
        // Starts true so that an unsubscribe, which delivers nothing, still reports the output as
        // handled.
        boolean      handled           = true;

        if (!checkForUnsubscribe(channelID, mappedDescriptors)) {
            // What is delivered is the array returned by the state manager, not the freshly mapped
            // one.
            mappedDescriptors = this.manager.updateAndReturnCurrentState(channelID, mappedDescriptors);

            List mappedDescriptorsList = Arrays.asList(mappedDescriptors);

            // A pending event stored under eventID gets the output; an unknown ID such as the
            // empty one used by MuxChannelPushInterface falls through to the master push
            // interface.
            handled = handleOutputForEvent(eventID, mappedDescriptorsList);

            if (!handled) {
                handled = handleOutputForPushInterface(mappedDescriptorsList);
            }
        }

        return (handled);
    }

    private boolean checkForUnsubscribe(int channelID, SendCommandDescriptor[] descriptors) {
        // Only the first descriptor is examined: it must have transport code 154 and a SUBSCRIBE
        // transportable whose Subscribe field is 0, and an empty array is never an unsubscribe.
        if ((descriptors.length > 0) &&
                (descriptors[0].getTransportCode().intValue() == 154) &&
                (((SUBSCRIBE_Transportable) descriptors[0].getTransportable()).Subscribe == 0)) {
            SUBSCRIBE_Transportable unSubscribeTrans = (SUBSCRIBE_Transportable) descriptors[0].getTransportable();

            // Removing the channel pushes its tear-down descriptors to the master before the event
            // is posted.
            removeChannel(channelID,unSubscribeTrans.SubscriberSessionID);
            postUnsubscribeEvent();

            return (true);
        }

        return (false);
    }

    private boolean handleOutputForEvent(String eventID, List mappedDescriptorsList) {
        boolean         handled   = false;
        // Removing rather than reading makes each event answerable once; a second output for the
        // same ID goes to the push interface.
        IMuxableEvent   event     = removeEventFromMap(eventID);

        if (event != null) {
            IEventListener listener = event.getEventListener();
            IEventProcessor processor = event.getEventProcessor();

            // If the processor is not a kernel processor the event is still removed from the map,
            // but false is returned so the output is pushed to the master instead.
            if (processor instanceof IKernelEventProcessor) {
                IKernelEventProcessor transportableProcessor = (IKernelEventProcessor) processor;
                IEventResponse        response               = transportableProcessor.createResponse(mappedDescriptorsList);

                listener.eventProcessed(event, response);

                handled = true;
            }
        }

        return (handled);
    }

    private boolean handleOutputForPushInterface(List mappedDescriptorsList) {
        boolean         handled       = false;

        try {
            // Output from any channel reaches the client only through the master channel's push
            // interface, so slot 0 must be filled.
            IMuxChannel       masterChannel   = getMasterChannel();
            IClientInterface  pushInterface   = masterChannel.getPushInterface();

            pushInterface.update(mappedDescriptorsList);

            handled = true;
        } catch (ClientInterfaceException e) {
            ShipsLog.out.asError("MUX 82: ClientInterfaceException pushing command descriptors to client message," +
                                  e.getMessage());
        } catch (RemoteException e) {
            ShipsLog.out.asError("MUX 84: RemoteException pushing command descriptors to client message," +
                                  e.getMessage());
        }

        return (handled);
    }

    private String putEventInMap(IMuxableEvent event) {
        // Two events registered in the same millisecond would get the same ID, so a counter
        // suffix keeps the ID unique among pending events.
        String baseID  = this.createEventID();
        String eventID = baseID;

        // Checking and inserting under one lock keeps two threads from claiming the same ID; for
        // example, with h_5 and h_5_1 already taken, the loop settles on h_5_2.
        synchronized (this.eventMap) {
            for (int n = 1; this.eventMap.containsKey(eventID); n++) {
                eventID = baseID + "_" + n;
            }

            this.eventMap.put(eventID, event);
        }

        return (eventID);
    }

    private IMuxableEvent removeEventFromMap(String eventID) {
        IMuxableEvent event = null;

        synchronized (this.eventMap) {
            // Returns null when no event is stored under the ID, which handleOutputForEvent treats
            // as no pending event.
            event = (IMuxableEvent) this.eventMap.remove(eventID);
        }

        return (event);
    }

    private SendCommandDescriptor[] mapGraspForChannel(int channelID, List unmappedDescriptors) {
        // channelID must name an occupied slot from 0 to 9; an empty slot fails when mapGrasp is
        // called on it.
        IMuxChannel            channel     = getChannel(channelID);
        SendCommandDescriptor  origGrasp[] = (SendCommandDescriptor[]) unmappedDescriptors.toArray(new SendCommandDescriptor[]{});
        SendCommandDescriptor  mappedGrasp[];

        mappedGrasp = channel.mapGrasp(origGrasp);

        return (mappedGrasp);
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMux#handleClientInput(com.norlabex.common.j2ee.comms.mux.IMuxableEvent)
     */
    public boolean handleClientInput(IMuxableEvent event) {
        // Stored before routing so that output can find the event by ID. The event is removed
        // from the map if no channel is found or decoding fails.
        String                  eventID       = putEventInMap(event);
        SendCommandDescriptor[] grasp         = event.getSendCommandDescriptors();
        // Can be null, either when no channel claims the input or when special input arrives while
        // slot 0 is empty.
        IMuxChannel             channel       = getChannelForGrasp(grasp);
        boolean                 clientDecoded = false;

        if (channel != null) {
            ShipsLog.out.asDebug("Mux: Passing (demapped) grasp on to kernel on channel [" + channel.getChannelID() + "]");
            // The state is recorded before decoding, so it holds the input even if the send that
            // follows fails.
            this.manager.updateCurrentState(channel.getChannelID(), grasp);

            // The decoder returns false when the channel unmaps the input to null or the channel
            // send fails.
            clientDecoded = this.decoder.decode(channel, grasp, eventID);
        } else {
            ShipsLog.out.asError("MUX-47: Failed to find channel for client grasp");
        }

        if (!clientDecoded) {
            removeEventFromMap(eventID);
        }

        return (clientDecoded);
    }

    /**
     * @return the local host address followed by the current time in milliseconds
     */
    protected String createEventID() {
        // Fallback used when the local host address cannot be resolved; the exception is
        // swallowed.
        String      localhost = "127.0.0.1";

        try {
            InetAddress address = InetAddress.getLocalHost();

            localhost = address.getHostAddress();
        } catch (UnknownHostException e) {
        }

        return (localhost + "_" + System.currentTimeMillis());
    }

    private IMuxChannel getChannelForNormalGrasp(SendCommandDescriptor[] grasp) {
        IMuxChannel   channel       = null;
        IMuxChannel   localChannel;

        /*
         * for all other (non-special) grasp, we search for a channel to handle the command, where we start with 
         * the highest ID, in effect search for the most-specific channel first
         */
        for (int i = 9; i >= 0; i--) {
            // For example, if the channels in slots 0 and 3 both claim the input, slot 3 is
            // returned; null results when none claims it.
            localChannel = this.channels[i];

            if ((localChannel != null) && localChannel.isGraspForChannel(grasp)) {
                channel = localChannel;

                break;
            }
        }

        return (channel);
    }

    private IMuxChannel getChannelForGrasp(SendCommandDescriptor[] grasp) {
        IMuxChannel channel = null;

        // Special input goes to slot 0 without asking the mapper whether it belongs there.
        if (isSpecialGraspCommands(grasp)) {

            /*
             * for these (special) command grasp, we just send it to the master/first channel
             */
            channel = this.channels[0];
        } else {
            channel = getChannelForNormalGrasp(grasp);
        }

        return (channel);
    }

    /**
     * some command grasp are always directed to the master channel, not to the most remote/specific channel
     * @param grasp
     * @return true if any of the descriptors is a special command
     */
    private boolean isSpecialGraspCommands(SendCommandDescriptor[] grasp) {
        boolean specialGrasp = false;

        // The loop stops at the first special descriptor, so one special descriptor sends the
        // whole array to the master; an empty array is not special.
        for (int i = 0; (i < grasp.length) && !specialGrasp; i++) {
            SendCommandDescriptor   dsc  = grasp[i];
            int                     code = dsc.getTransportCode();

            switch (code) {
            case 16 :
                specialGrasp = true;

                break;

            case 155 :
                specialGrasp = true;

                break;

            case 14 :
                // Code 14 is special only for some contents, while codes 16, 155 and 157 always
                // are.
                specialGrasp = isSpecialCommandGrasp(dsc);

                break;

            case 157 :
                specialGrasp = true;

                break;
            }
        }

        return (specialGrasp);
    }

    /**
     * @param dsc
     * @return true if the descriptor holds a single command that must go to the master channel
     */
    private boolean isSpecialCommandGrasp(SendCommandDescriptor dsc) {
        boolean specialGrasp = false;
        // The cast assumes every code 14 descriptor carries COMMAND transportables.
        COMMAND_Transportable transports[] = (COMMAND_Transportable[]) dsc.getTransportables();

        // Only a descriptor holding exactly one command qualifies; two commands with ID 200 in one
        // descriptor are not special.
        if (transports.length == 1) {
            switch (transports[0].CommandID) {
                case 200 :
                    specialGrasp = true;

                    break;

                case 203 :
                    specialGrasp = true;

                    break;

                case 600 :
                    specialGrasp = true;

                    break;
            }
        }

        return (specialGrasp);
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMux#addChannel(com.norlabex.common.comms.IClientInterface)
     */
    public IMuxChannel addChannel(IClientInterface pushInterface) throws RemoteException, NoAvailableMuxChannelsException {
        // The flag is read and reset before the slot check, so even a failed allocation clears it
        // for the next call.
        boolean                 channelReadOnly = this.readOnly;

        this.readOnly = false;

        // The lowest empty slot, or -1 when all ten are taken.
        int                     channelID = getNextChannelID();

        if (channelID == -1) {
            throw new NoAvailableMuxChannelsException("MUX 272: No more Mux channels available");
        }

        // Uses the readOnly value set by the calling remote addChannel, or false otherwise.
        IMuxChannel channel = MuxChannelFactory.createMuxChannel(this, channelID, pushInterface, channelReadOnly);

        this.channels[channelID] = channel;

        // Each channel starts with a master mapper manager; the remote overload replaces it right
        // after this call returns.
        IMapperManager manager = this.mapperManagerFactory.createMasterChannelMapperManager(channelID);

        channel.setMapperManager(manager);

        return (channel);
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMux#addChannel(java.lang.String, com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier, com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier, int, boolean, java.lang.String)
     */
    public IMuxChannel addChannel(String hostNodePath, FormComponentIdentifier formholderID, 
			                      FormComponentIdentifier treeID, int parentNodeID,boolean readOnly,String sessionID) 
		throws RemoteException {
    	
    	// Stored on the mux for the addChannel call below, which reads it and resets it to false.
    	this.readOnly = readOnly;
    	
        // Remote channels get no push interface, so their output reaches the client only through
        // the master's.
        IMuxChannel channel = addChannel(null);

        // The parent form IDs are translated by the master's form mapper, so a master channel must
        // already exist in slot 0.
        int mappedTreeFormID = getTreeParentFormID(treeID.getParentFormID(), getMasterChannel());
        
        FormComponentIdentifier mappedtreeID = new FormComponentIdentifier(mappedTreeFormID, treeID.getFormComponentID(), treeID.getName());
       
        int mappedFormHolderFormID = getTreeParentFormID(formholderID.getParentFormID(), getMasterChannel());
        
        // The rebuilt form holder identifier keeps only the mapped form ID and the component ID;
        // its name is empty.
        FormComponentIdentifier formHolderID = new FormComponentIdentifier(mappedFormHolderFormID, formholderID.getFormComponentID(),"");       
        
        IMapperManager mapperManager = this.mapperManagerFactory
				.createRemoteChannelMapperManager(channel.getChannelID(),
						mappedtreeID, formHolderID, parentNodeID);        
        
        channel.setMapperManager(mapperManager);

        channel.setHostNodePath(hostNodePath);
        
        // The proxy is built from the remote session ID; on a proxy failure the channel built
        // above is removed again.
        ISessionProxy proxy = new JMSSessionProxy(sessionID);
        
        try {        
        	channel.setSessionProxy(proxy);
        } catch (SessionProxyException e) {
        	ShipsLog.out.asError("CTJMS 35: Failed to connection to JMS Topic with SessionProxyException, with error message:"+e.getMessage());
        	// The channel is removed from its slot and the failure rethrown as RemoteException.
        	removeChannel(channel.getChannelID(), sessionID);
        	throw new RemoteException(e.toString());
        }
        
        return (channel);
    }
    /**
     * get form ID for parent in tree holder
     * @param originalFormID
     * @param masterChannel
     * @return the form ID as mapped by the master channel
     */
    private int getTreeParentFormID(int originalFormID,IMuxChannel masterChannel) {
        // Reads the form mapper from the given channel's mapper manager; the remote overload
        // always passes the master.
        IMapperManager manager = masterChannel.getMapperManager();
        IMapper        formIDMapper = manager.getFormMapper();

        return formIDMapper.getMappedID(originalFormID); 
    }

    public IMuxChannel getChannel(int channelID) {
        // Out-of-range IDs throw ArrayIndexOutOfBoundsException; empty slots return null.
        return (this.channels[channelID]);
    }

    public IMuxChannel getMasterChannel() {
        return (this.channels[0]);
    }

    private int getNextChannelID() {
        // allChannelsAllocated stores the free slot in nextChannelID as a side effect; only a full
        // array sets it to -1. For example, with slots 0 and 2 taken and slot 1 freed, the result
        // is 1.
        if (allChannelsAllocated()) {
            ShipsLog.out.asError("MUX 338: All mux channels have been allocated");

            this.nextChannelID = -1;
        }

        return (this.nextChannelID);
    }

    /**
     * @return true if no free channel slot is left, otherwise stores the first free slot as the next channel ID
     */
    private boolean allChannelsAllocated() {
        boolean allAllocated = true;

        // Stops at the first null slot, so the lowest free ID is always reused first.
        for (int i = 0; i < this.channels.length; i++) {
            if (this.channels[i] == null) {
                allAllocated   = false;
                this.nextChannelID = i;

                break;
            }
        }

        return (allAllocated);
    }

    /**
     * for use by unit tests only - 
     * NOTE this method must NOT be used by clients - it is protected for unit tests
     * @param channelID
     * @param testChannel
     */
    protected void _setTestChannel(int channelID, IMuxChannel testChannel) {
        ShipsLog.out.asError("Invalid runtime method _setTestChannel called, " +
                              "should only be used by unit tests");
        // Puts the channel straight into the slot, with no mapper manager and no check that the
        // slot is empty.
        this.channels[channelID] = testChannel;
    }

    /**
     * for use by unit tests only - 
     * NOTE this method must NOT be used by clients - it is protected for unit tests
     * @return the number of stored cleanup descriptors
     */
    protected int _checkInternalGraspListSize() {
        ShipsLog.out.asError("Invalid runtime method _checkInternalGraspListSize() called, " +
                              "should only be used by unit tests");
        return (this.cleanupGrasp.size());
    }

    public void handleChannelFailure(SendCommandDescriptor[] descriptors, String eventID, int channelID, String reason) {
        // The order matters: raise the controller exception, answer the event with a failure
        // response, clean up the channel, then free its slot.
        IMuxChannel channel         = getChannel(channelID);
        String      channelHostNode = channel.getHostNodePath();

        throwRemotePluginStructureCommsException(channelHostNode, reason);

        // The failure response runs through handleChannelOutput, so it is mapped, passed through
        // the state manager and delivered to the event waiting under eventID.
        List failureResponse = createChannelFailureClientResponse();

        handleChannelOutput(channelID, failureResponse, eventID);
        channel.cleanup();
        // The eventID is passed as the session ID argument, which removeChannel only writes to its
        // log.
        removeChannel(channelID,eventID);
    }

    private List createChannelFailureClientResponse() {
        STR_RESPONSE_Transportable failureResponse = buildFailureResponse();
        SendCommandDescriptor      failureGrasp    = new SendCommandDescriptor(failureResponse);
        List                       failureDescriptors = new ArrayList();

        failureDescriptors.add(failureGrasp);

        return (failureDescriptors);
    }

    /**
     * @return a failure response with an empty supplemental text
     */
    private STR_RESPONSE_Transportable buildFailureResponse() {
        STR_RESPONSE_Transportable response = new STR_RESPONSE_Transportable();

        response.SuccessCode  = 1;
        response.Supplemental = "";

        return (response);
    }

    private void throwRemotePluginStructureCommsException(String hostNode, String reason) {
        // Without a controller the failure is only reported back to the client through the failure
        // response.
        if (this.controller != null) {
            controller.throwBuiltInException(hostNode, REMOTE_PLUGIN_STRUCTURE_BUILT_IN_EXCEPTION_NAME, reason);
        }
    }

    private void postUnsubscribeEvent() {
        if (this.controller != null) {
            this.controller.postBuiltInEvent(REMOTE_PLUGIN_UNSUBSCRIBE_EVENT_NAME, null);
        }
    }

    public void setUniversalController(IUniversalController controller) {
        this.controller = controller;
    }

    public void setMuxStateManager(IMuxStateManager manager) {
        this.manager = manager;
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMux#removeChannel(int, java.lang.String)
     */
    public void removeChannel(int channelID, String remoteSessionID) {
        ShipsLog.out.asTrace("Mux removing channel with ID [" + channelID + "] for session " + remoteSessionID);

        // State is cleaned first because cleanupStoredState reads the slot; freeing the slot last
        // lets addChannel reuse the ID. An empty slot is only logged, so removing a channel twice
        // does nothing more.
        if (this.channels[channelID] != null) {
            cleanupStoredState(channelID);
            this.channels[channelID].cleanup();
            this.channels[channelID] = null;
        } else {
            ShipsLog.out.asInfo("Mux attempted to cleanup null channel - ID [" + channelID + "]");
        }
    }

    /**
     * @param channelID
     */
    private void cleanupStoredState(int channelID) {
        IMuxChannel channel  = this.channels[channelID];
        // Each mapper with an identifier asks the state manager for that component's tear-down
        // descriptors; mappers without an identifier are skipped.
        Iterator    mappers  = channel.getMapperManager().getMappers();

        while ( mappers.hasNext() ) {
            IMapper next = (IMapper) mappers.next();

            FormComponentIdentifier identifier = next.getMappedComponentIdentifier();
			
            if(identifier != null) {
            	
                int parentFormID  = identifier.getParentFormID();
                int formComponentID = identifier.getFormComponentID();
                List tearDownGrasp  = this.manager.cleanUpChannel(parentFormID, formComponentID, channelID);

                this.cleanupGrasp.addAll(tearDownGrasp);
            }
        }

        // A copy is pushed to the master, and the list is then cleared even if the push failed and
        // was only logged.
        handleOutputForPushInterface(new ArrayList(this.cleanupGrasp));
        this.cleanupGrasp.clear();
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMux#cleanUp()
     */
    public void cleanUp() {
        // Slots are removed from the highest down, so the master in slot 0 is removed last and its
        // push interface can still carry the other channels' tear-down descriptors.
        for (int i = this.channels.length - 1; i >= 0; i--) {
            if (this.channels[i] != null) {
                removeChannel(i, "Local");
            }
        }
    }
}
