package com.norlabex.pk.ecmas.extensions.soap.codec;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.XScomplexType;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * Response element and result types follow the "<method>ResponseBody" naming, mirroring the
 * decoder's "RequestBody" postfix.
 */
public class DocumentLiteralEncoder extends SoapEncoder
{

	/**
	 * @param eval
	 * @param eFD
	 */
	public DocumentLiteralEncoder(GtEvaluator eval, int eFD)
	{
		super(eval, eFD);
	}

	/*
	 * @return the operation name with the 'ResponseBody' postfix
	 */
	protected String getResponseElementName(String serviceName)
	{
		// e.g. "Place" gives "PlaceResponseBody".
		return serviceName + "ResponseBody";
	}

	/**
	 * Returns an example value FieldDefinition for resultIndex for the given operation
	 * @param methodName given method name
	 * @param resultIndex given result index of the method
	 * @return an example Value FieldDefinition for the result index 
	 */	
	protected FieldDefinition getExampleValueForResult(String methodName, int resultIndex)
	{
		String processName = evaluator.getInitialProcess().getName();
		// For process "Order" and method "Place" this looks up
		// "Resources.WebServices.SOAP.OrderService.OrderServiceTypes.PlaceResponseBodyType".
		// getResultXmlSchemaFields builds the same path, so keep both in step.
		XScomplexType complexType = (XScomplexType) Locator
				.getInstance()
				.findQualifiedObject(
						"Resources.WebServices.SOAP." + processName
								+ "Service." + processName
								+ "ServiceTypes." + methodName
								+ "ResponseBodyType");
		return complexType.getInstanceFields().getField(resultIndex);
	}
	
	/**
	 * Returns the FieldDefinitions for a given operation
	 * @param methodName given method name
	 * @return the FieldDefinitions for a given operation
	 */	
	protected FieldDefinition[] getResultXmlSchemaFields(String methodName)
	{	
	    String processName = evaluator.getInitialProcess().getName();
		XScomplexType complexType = (XScomplexType) Locator
				.getInstance()
				.findQualifiedObject(
						"Resources.WebServices.SOAP." + processName
								+ "Service." + processName
								+ "ServiceTypes." + methodName
								+ "ResponseBodyType");
		return complexType.getInstanceFields().getFields();
	}	
}
