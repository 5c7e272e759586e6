package com.norlabex.pk.nav.KernelTestHelper;

import com.norlabex.common.bpd.base.ExceptionDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionDefinitionPrototype;

import java.util.ArrayList;

/**
 * A simple test prototype for a component needing a prototype when the test
 * has no complete BPD.  This prototype can be given any arbitrary exception
 * definition so that the test can get on and run.
 */
public class TestExceptionDefinitionPrototype
                        extends ExceptionDefinitionPrototype
{
    private static final long serialVersionUID = -4549925286456364724L;
    private final ExceptionDefinition exceptionDefinition;
    
    /**
     * Create us given an exception to associate with, and add that exception
     * to the 'inherited URLs' list in the ExceptionDefinitionPrototype.
     * @param exceptionDefinition The exception to store.
     */
    public TestExceptionDefinitionPrototype(ExceptionDefinition exceptionDefinition)
    {
        // The superclass gets null for both arguments. The two lists are then set here so they are
        // never null.
        super(null,null);
        this.exceptionDefinition = exceptionDefinition;
        inheritedURLs = new ArrayList<>();
        // The list holds exactly one entry, the definition's own logical URL. A null
        // exceptionDefinition fails here with a NullPointerException.
        inheritedURLs.add(exceptionDefinition.getLogicalUrl());
        // Starts empty; no processes are attached.
        processes = new ArrayList<>();
    }
    
    
    /**
     * Quite simple - just return the exception passed in on construction.
     * @return The exception definition passed in at construction
     */
    @Override
    public TypeDefinition getTypeDefinition()
    {
        return exceptionDefinition;
    }
}
