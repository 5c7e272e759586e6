package com.norlabex.interactionManager.common.serviceObject.utils;

import java.util.List;

/**
 * Passes a list of user data from a storing thread to a thread that waits for it with a time
 * limit.
 */
public interface IUserDataStore {

    /**
     * Store the user data.
     *
     * @param theUserData the data to store.
     */
    void storeUserData(List<String> theUserData);

    /**
     * Retrieve the user data.
     *
     * @return the user data.
     */
    List<String> retrieveUserData();

    /**
     * Wait until user data has been stored.
     *
     * @param timeOut the length of time to wait.
     *
     * @return true if the wait succeeded.
     *
     * @throws InterruptedException if the Thread.wait is interupted.
     */
    boolean waitForUserData(long timeOut) throws InterruptedException;
}
