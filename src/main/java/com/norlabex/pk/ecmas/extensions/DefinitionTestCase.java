/*
 * Base for tests of definition prototypes. Each test gets a fresh GtEvaluator and a jMock ILocator
 * installed as the Locator instance, which tearDown removes again. The mock answers
 * getTypeDefinitionAddress with the argument's logical URL and findInPackage with null.
 * stubLocatorForDefinition adds lookups that return a given record definition.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.implementation.RecordDefinition;
import com.norlabex.common.systemProperties.SystemPropertiesTestCase;

import org.jmock.Mock;
import org.jmock.core.Constraint;
import org.jmock.core.Invocation;
import org.jmock.core.Stub;

public abstract class DefinitionTestCase extends SystemPropertiesTestCase
{
    protected GtEvaluator evaluator;
    protected Mock mockLocator;
    
    /**
     * Serves as both argument constraint and stub: eval records the TypeDefinition it matches, and
     * invoke returns that definition's logical URL.
     */
    private static class TypeDefinitionAddressRecorder 
        implements Constraint, Stub
    {
        private TypeDefinition typeDefinition; 
        public TypeDefinitionAddressRecorder()
        {
        }

        public boolean eval(Object object)
        {
            if (object instanceof TypeDefinition)
            {
                typeDefinition = (TypeDefinition)object;
                
                return true;
            }
            
            return false;
        }

        public StringBuffer describeTo(StringBuffer buffer)
        {
            return buffer.append("TypeDefinition");
        }

        public Object invoke( Invocation invocation )
            throws Throwable
        {
            // Depends on eval having matched the current call's argument first; arguments that are
            // not a TypeDefinition fail the match, so invoke is not reached for them.
            return typeDefinition.getLogicalUrl();
        }
    }

    public DefinitionTestCase( String name )
    {
        super(name);
    }
    
    protected void setUp()  throws Exception
    {
        super.setUp();
        evaluator = new GtEvaluator();
        mockLocator = mock(ILocator.class);
        Locator.overrideInstance((ILocator)mockLocator.proxy());
        TypeDefinitionAddressRecorder recordType = new TypeDefinitionAddressRecorder();
        mockLocator.stubs().method("getTypeDefinitionAddress")
            .with(recordType)
            .will(recordType);
        mockLocator.stubs().method("findInPackage").will(returnValue(null));
    }
    
    protected void tearDown() throws Exception
    {
        // Removes the mock instance so it does not carry over into later tests.
        Locator.unsetInstance();
        super.tearDown();
    }

    protected void stubLocatorForDefinition(RecordDefinition recordDefinition)
    {
        mockLocator.stubs().method("findQualified")
        .with(same(recordDefinition))
        .will(returnValue(recordDefinition));
        mockLocator.stubs().method("validateDefinition")
        .with(same(recordDefinition))
        .will(returnValue(recordDefinition));
    }
}
