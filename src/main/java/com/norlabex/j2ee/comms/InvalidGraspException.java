/*
 * Checked exception carrying only a message; IRemoteGraspInterface.publish declares it.
 */
package com.norlabex.j2ee.comms;

public class InvalidGraspException extends Exception {
    private static final long serialVersionUID = -3145520028666884393L;

    public InvalidGraspException(String message) {
        super(message);
    }
}
