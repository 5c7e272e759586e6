package com.norlabex.j2ee.comms.mux;

/**
 * Maps IDs from one domain to IDs in another domain
 */
public interface IIDMap
{
    /**
     * Lookups return this when an ID has no pair.
     */
    public static final int NO_ID = -1;

    public int getOriginalID(int mappedID);

    public int getMappedID(int originalID);

    public void addIDPair(int originalID, int mappedID);

    public int getNextMappedID();

}
