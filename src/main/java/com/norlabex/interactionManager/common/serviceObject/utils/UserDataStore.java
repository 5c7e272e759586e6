/*
 * Passes one list of user data between threads under the object lock. Storing wakes one waiter,
 * and retrieving takes the list and clears it.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

import java.util.List;

public class UserDataStore implements IUserDataStore {

    private List<String> userData;

    public synchronized void storeUserData(List<String> theUserData) {
        notify();
        userData = theUserData;
    }

    public synchronized List<String> retrieveUserData() {
        List<String> result = userData;
        userData = null;
        return result;
    }

    public synchronized boolean waitForUserData(long timeOut) throws InterruptedException {
        long elapsedTime;
        final long start = System.currentTimeMillis();
        // Waits again only for the time left, so an early wake-up does not end the wait. A timeout
        // of zero or less goes straight to the final check.
        for (elapsedTime = 0; elapsedTime < timeOut; elapsedTime = System.currentTimeMillis() - start) {
            if (userData != null) {
                return true;
            }
            wait(timeOut - elapsedTime);
        }
        if (userData != null) {
            return true;
        }

        return false;

    }
}
