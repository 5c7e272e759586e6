/*
 * Keeps a two-way mapping between original and mapped integer IDs in a pair of hash maps, plus a
 * counter that hands out successive mapped IDs. Lookups in either direction return -1, the NO_ID
 * value, when no pair exists.
 */
package com.norlabex.j2ee.comms.mux;

import java.util.HashMap;

/**
 * Maps IDs from one domain to IDs in another domain
 */
public class IDMap implements IIDMap
{
    private HashMap originalToMapped;
    private HashMap mappedToOriginal;
    private int lastMappedID;


    public IDMap(int mapCapacity, int initialID)
    {
        this.originalToMapped = new HashMap(mapCapacity);
        this.mappedToOriginal = new HashMap(mapCapacity);
        this.lastMappedID = initialID;
    }


    public int getOriginalID(int mappedID)
    {
        int originalID = -1;
        Object key = mappedID;
        if (this.mappedToOriginal.containsKey(key))
        {
            originalID = ((Integer) this.mappedToOriginal.get(key)).intValue();
        }
        return originalID;
    }

    public int getMappedID(int originalID)
    {

        int mappedID = -1;
        Integer key = originalID;
        if (this.originalToMapped.containsKey(key))
        {
            Integer value = (Integer) this.originalToMapped.get(key);
            mappedID = value.intValue();
        }
        return mappedID;
    }

    /**
     * Keeps the mapping one-to-one by removing any older pair that uses either ID from the
     * opposite map. Example: with 1↔10 stored, adding 1↔20 removes 10→1 and leaves only 1↔20.
     */
    public void addIDPair(int originalID, int mappedID)
    {
        Integer orginalIDObj = new Integer(originalID);
        Integer mappedIDObj = new Integer(mappedID);
        Integer currentMappedID = (Integer)this.originalToMapped.get(orginalIDObj);
        Integer currentOriginalID = (Integer)this.mappedToOriginal.get(mappedIDObj);
        if (currentMappedID != null)
        {
            this.mappedToOriginal.remove(currentMappedID);
        }
        if (currentOriginalID != null)
        {
            this.originalToMapped.remove(currentOriginalID);
        }
        this.originalToMapped.put(orginalIDObj, mappedIDObj);
        this.mappedToOriginal.put(mappedIDObj, orginalIDObj);
    }

    public int getNextMappedID()
    {
        // Post-increment returns the current value and then advances it, so with initialID 5 the
        // calls yield 5, 6, 7.
        return this.lastMappedID++;
    }

}
