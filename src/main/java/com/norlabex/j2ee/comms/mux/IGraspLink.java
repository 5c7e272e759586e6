package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;

/**
 * An implementation of <code>IGraspLink</code> provides a mechanism by which
 * a user can send INPUT Grasps.
 */
public interface IGraspLink
{

    /**
     * Sends an INPUT Grasp(s).
     *
     * @param commands The commands representing the Grasp.
     * @param transactionID The ID of the transaction.
     * @throws SendGraspException When an error occurs sending the Grasp.
     */
    public void sendInputGrasp(SendCommandDescriptor commands[], String transactionID)
        throws SendGraspException;

    /**
     * Stops the GraspLink.
     */
    public void stop();

    /**
     * Stops the listening mechanism in the GraspLink.
     */
    public void stopListening();
}
