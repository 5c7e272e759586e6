package com.norlabex.pk.ecmas.common;

import java.util.HashSet;

/**
 * Hands out ascending form ids and skips any marked in use. Ids below the last one issued are
 * never revisited.
 */
public class FormIdGenerator implements IIdGenerator
{

    /**
     * Marks the given form ids as used so they are never handed out.
     * 
     * @param formIDsInUse the form ids already in use
     */
    public void setFormIDsInUse(int[] formIDsInUse)
    {
        for (int i = 0; i < formIDsInUse.length; i++)
        {
            formIDSet.add(formIDsInUse[i]);
        }
    }

    /**
     * Starting at 0 makes 1 the first candidate.
     */
    private int lastFormID = 0;

    public int getNextId()
    {
        // With 1, 2 and 4 in use, the first call returns 3 and the next returns 5.
        Integer toTest = lastFormID + 1;
        while (formIDSet.contains(toTest))
        {
            toTest++;
        }
        lastFormID = toTest;
        formIDSet.add(toTest);
        return lastFormID;
    }

    private final HashSet formIDSet = new HashSet();
}
