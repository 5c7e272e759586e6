/*
 * Routes each outgoing send-command descriptor to a per-type state holder, and collects
 * per-channel cleanup from the registered holders. The holder is chosen by asking the translator
 * for an ID for the descriptor's transportable and looking that ID up in the map. When nothing is
 * registered under that ID, the default holder is used. Holders must be added through
 * addStateHolder before matching descriptors arrive, or those descriptors go to the default
 * holder.
 */
package com.norlabex.j2ee.comms.mux.state;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.j2ee.comms.mux.mapper.TransportableToMapperTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MuxStateManager implements IMuxStateManager {
    private HashMap map = new HashMap();
    private IMuxStateHolder defaultHolder;
    /**
     * Holder IDs in registration order, read only by cleanUpChannel. The default holder is never
     * added here, so it is never asked for cleanup descriptors.
     */
    private List holderIDList = new ArrayList();

    private TransportableToMapperTranslator translator;

    public MuxStateManager() {
        this.defaultHolder = new DefaultStateHolder();
        this.translator = new TransportableToMapperTranslator();
        //insure that the defaultHolder can always be retrieved.
		map.put(IMuxStateManager.DEFAULT_HOLDER_INTEGER, defaultHolder);
    }


    public SendCommandDescriptor[] updateAndReturnCurrentState(int channelID, SendCommandDescriptor[] descriptors) {
        // The result is positional: element i is what the chosen holder returned for
        // descriptors[i].
        SendCommandDescriptor[] returnedDescriptors = new SendCommandDescriptor[descriptors.length];
        for (int i = 0; i < descriptors.length; i++) {
            SendCommandDescriptor current = descriptors[i];
            IMuxStateHolder holder = getStateHolder(current);
            returnedDescriptors[i] = holder.updateAndReturnCurrentState(channelID, current);
        }
        return returnedDescriptors;
    }

    public void updateCurrentState(int channelID, SendCommandDescriptor[] descriptors) {
        for (int i = 0; i < descriptors.length; i++) {
            SendCommandDescriptor current = descriptors[i];
            IMuxStateHolder holder = getStateHolder(current);
			holder.updateCurrentState(channelID, descriptors[i]);
        }
    }

    public List cleanUpChannel(int formID, int componentID, int channelID) {
        List cleanUpDescriptors = new ArrayList();
        for (int i = 0; i < holderIDList.size(); i++) {
            IMuxStateHolder holder = ((IMuxStateHolder) map.get(holderIDList.get(i)));
            cleanUpDescriptors.addAll(holder.getStateCleanUpDescriptorsForChannel(formID, componentID, channelID));
        }
        return cleanUpDescriptors;
    }

    public void addStateHolder(Integer holderID, IMuxStateHolder holder) {
        map.put(holderID, holder);
        // A duplicate ID overwrites the map entry but is appended to this list again, so that
        // holder is asked twice during cleanup.
        holderIDList.add(holderID);
    }

    protected IMuxStateHolder getMuxStateHolder(Integer key) {
        return (IMuxStateHolder)map.get(key);
    }

    private IMuxStateHolder getStateHolder(SendCommandDescriptor descriptor) {
        Integer holderID = this.translator.getMapperID(descriptor.getTransportable());
        IMuxStateHolder holder = (IMuxStateHolder)map.get(holderID);
        if (holder == null)
            holder = (IMuxStateHolder)map.get(IMuxStateManager.DEFAULT_HOLDER_INTEGER);

        return holder;

    }


}
