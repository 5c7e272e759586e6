/*
 * RMI remote contract that publishes a list of names under a JMS session ID.
 */
package com.norlabex.j2ee.comms;

import java.rmi.Remote;
import java.util.List;

public interface IRemoteGraspInterface extends Remote {
    public void publish(List raspNames, String JMSSessionID) throws InvalidGraspException;
}
