package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.RemotePluginStructureObject;
import com.norlabex.pk.ecmas.extensions.mux.command.CommandFailureException;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandState;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandStateFactory;
import com.norlabex.pk.ecmas.extensions.mux.command.LocalSessionData;

/**
 * This class is the RemotePluginStructureRunnerConnectionReference version for
 * Monitor deployment. There are many common features so that class was used as
 * a base.
 * <P>
 */
public class RemotePluginStructureMonitorConnectionReference extends RemotePluginStructureRunnerConnectionReference {

    /** Need for java serialisation */
    private static final long serialVersionUID = -4829122004896996933L;

    /**
     * Standard constructor for a reference class
     * 
     * @param navigationNode
     *            is the model node that this reference governs
     * @param ownerProcess
     *            is the enclosing navigation process, or null if none.
     * @param evaluator
     *            is the evaluator system which this reference will interface
     *            with.
     */
    public RemotePluginStructureMonitorConnectionReference(ExecutableNavigationNode navigationNode,
            IEcmascriptProcess ownerProcess, IEcmascriptInterpreter evaluator) {

        // All shared connection behaviour comes from the runner version. Only connect differs.
        super(navigationNode, ownerProcess, evaluator);
    }

    /*
     * Connects to the remote plugin structure with the steps required for
     * MONITOR
     */
    @Override
    public void connect() throws CommandFailureException {

        // Retrieve the RPS from the property element.
        RemotePluginStructureObject remotePluginStructureObject = this.getRemotePluginStructureObject();

        // retrieve the parentNodeID for the local connection
        int parentNodeID = this.getIntFromFieldValue("parentNodeID");

        // create all the data objects that we need to save
        // these structures are basically all structs for adding to the connect
        // map.
        FormComponentIdentifier thisTreeIdentifier = createTreeIdentifier();
        FormComponentIdentifier parentTreeIdentifier = createFormHolderIdentifier();
        // The remote consumer session ID is read from the remote plugin structure object.
        String remoteConsumerSessionID = getSessionIDFromRPS(remotePluginStructureObject);
        // The local session data carries this node's path in the tree, the parent and own
        // identifiers, and parentNodeID.
        LocalSessionData localSessionData = new LocalSessionData(this.getProcessTreeNodePath(),
                parentTreeIdentifier, thisTreeIdentifier, parentNodeID, "", true);

        // obtain a new factory for handling the connection
        IMuxConnectionCommandStateFactory mccsf = getFactory(2);
        // The remote session ID is set before the first connect state is requested. Each following
        // state is then requested with the previous state until the factory returns null.
        mccsf.setRemoteSessionID(remoteConsumerSessionID);

        // execute each connect state in turn
        for (IMuxConnectionCommandState state = mccsf.getNextConnectState(localSessionData, null); state != null; state = mccsf
                .getNextConnectState(localSessionData, state)) {

            // execute it
            state.executeState();
        }

    }
}
