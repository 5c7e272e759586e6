/*
 * Supplies jMock constraints for tests of the run-user-defined statements.
 * CheckDefinitionNameConstraint accepts a RemoteProcedure whose name equals the expected name.
 * ServiceObjectProviderConstraint accepts an IRemoteObjectService whose object definition and own
 * name are both SOObject and whose evaluator is the exact instance given.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService;

import org.jmock.core.Constraint;

public abstract class RunUserDefinedTestCase extends CallStatementTestCase {
	protected static class CheckDefinitionNameConstraint implements Constraint {
		private Object m_name;

		public CheckDefinitionNameConstraint(String name) {
			m_name = name;
		}

		public boolean eval(Object object) {
			// The argument is cast without a type check, so anything that is not a RemoteProcedure
			// throws ClassCastException rather than returning false.
			RemoteProcedure proc = (RemoteProcedure) object;

			return proc.getName().equals(m_name);
		}

		public StringBuffer describeTo(StringBuffer buffer) {
			return buffer.append("NameConstraint: " + m_name);
		}
	}
	
	protected static class ServiceObjectProviderConstraint implements Constraint {
		GtEvaluator m_gtEvaluator;
		
		public ServiceObjectProviderConstraint(GtEvaluator evaluator) {
			m_gtEvaluator = evaluator;
		}
		
	    public boolean eval(Object object)
	    {
	        IRemoteObjectService provider = (IRemoteObjectService)object;
	        
	        // The evaluator is compared with ==, so an equal but distinct evaluator does not
	        // match.
	        return(provider.getServiceObjdef().getName().equals("SOObject") &&
	               provider.getName().equals("SOObject") &&
	               (provider.getEvaluator() == m_gtEvaluator));
	    }

	    public StringBuffer describeTo(StringBuffer buffer)
	    {
	        return buffer.append("SOPConstraint");
	    }
	}
	
	public RunUserDefinedTestCase(String name) {
		super(name);
	}
}
