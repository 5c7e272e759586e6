/*
 * Hands out int IDs in sequence starting at 1.
 */
package com.norlabex.pk.ecmas.common;

public class IdGenerator implements IIdGenerator
{

    private int id;

    @Override
    public int getNextId()
    {
        // Pre-increment from the initial 0 gives 1, then 2, then 3.
        return ++id;
    }

    public IdGenerator()
    {
        id = 0;
    }
}
