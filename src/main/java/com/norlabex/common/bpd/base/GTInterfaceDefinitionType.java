package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTInterfaceDefinitionType</code> of the business process model. Scripts know the type
 * as <code>GTInterfaceDefinitionType</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTInterfaceDefinitionType extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTInterfaceDefinitionType";
	public static final int esIMgetInstanceFieldSignaturesHash = "getInstanceFieldSignatures".hashCode();
	public static final int esIMgetInstanceProcedureSignaturesHash = "getInstanceProcedureSignatures".hashCode();
	public static final int esIMgetStaticFieldSignaturesHash = "getStaticFieldSignatures".hashCode();
	public static final int esIMgetStaticProcedureSignaturesHash = "getStaticProcedureSignatures".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
