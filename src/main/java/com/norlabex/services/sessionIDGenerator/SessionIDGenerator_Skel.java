/*
 * Receives remote calls for a SessionIDGenerator and runs the one operation it exposes,
 * getNextSessionID. dispatch first checks the method number and hash, then casts the target,
 * releases the argument stream, calls the generator and writes the returned string to the result
 * stream.
 */
package com.norlabex.services.sessionIDGenerator;

public final class SessionIDGenerator_Skel implements java.rmi.server.Skeleton {
    private static final java.rmi.server.Operation[] operations = { new java.rmi.server.Operation("java.lang.String getNextSessionID()") };
    private static final long interfaceHash = 7538898045541607367L;

    @Override
    public java.rmi.server.Operation[] getOperations() {
        // Returns a copy so callers can't change the shared static array.
        return operations.clone();
    }

    @Override
    public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call,
                         int methodNumber, long hash)
            throws java.lang.Exception {
        final long interfaceHashForOldSkeleton = 2010853898082732993L;
        // a negative method number means the hash identifies the method itself
        if (methodNumber < 0) {
            // Only this hash is accepted on the negative path, and it maps to operation 0.
            if (hash != interfaceHashForOldSkeleton) {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
            methodNumber = 0;
        } else if (hash != interfaceHash) {
            throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        com.norlabex.services.sessionIDGenerator.SessionIDGenerator server =
            (com.norlabex.services.sessionIDGenerator.SessionIDGenerator) remote;
        switch (methodNumber) {
        case 0: // java.lang.String getNextSessionID()
        {
            
            // The operation takes no arguments, so the input stream is released before the call.
            call.releaseInputStream();
            java.lang.String result = server.getNextSessionID();
            try {
                // true marks a normal return rather than a thrown exception.
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        default:
            throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
}
