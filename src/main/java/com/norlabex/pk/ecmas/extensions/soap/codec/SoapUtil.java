/*
 * Reads the SOAP-parser compatibility flag and resolves web-service request and response message
 * definitions. Messages are found as types scoped inside an object whose qualified path is built
 * from the initial process name.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ReferenceByScope;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.systemProperties.SystemProperties;

public class SoapUtil {

   public static boolean useBackwardsCompatibility() { 
      return SystemProperties.getInstance().getValueAsBoolean(
            "Kernel.backwardsCompatibility.useGTSoapParser"); 
   }
   
   
   public static ObjectDefinition getWebServiceRequestMessage(GtEvaluator evaluator, String typeName) {
      String service = evaluator.getInitialProcess().getName();
      // For initial process "Shop" and typeName "Order", the path is
      // Resources.WebServices.SOAP.ShopService.ShopServiceMessages.OrderRequest and the type
      // looked up there is "OrderRequest".
      return getWebServiceDefinition(typeName + "Request", "Resources.WebServices.SOAP." +
            service + "Service." + service + "ServiceMessages." + typeName + "Request");
   }
   

   public static ObjectDefinition getWebServiceResponseMessage(GtEvaluator evaluator, String typeName) {
      String service = evaluator.getInitialProcess().getName();
      // Built the same way as the request path, with the "Response" suffix.
      return getWebServiceDefinition(typeName + "Response", "Resources.WebServices.SOAP." +
            service + "Service." + service + "ServiceMessages." + typeName + "Response");
   }


   /**
    * Resolves the named type scoped within the object found at the given qualified path
    * @param typeName name of the scoped type
    * @param path qualified path of the scoping object
    */
   public static ObjectDefinition getWebServiceDefinition(String typeName, String path) {
      ObjectDefinition typeDefinition = null;
      ReferenceByScope rbs = new TypeDefinitionReference();
      rbs.setName(typeName);
      // The object at the path is cast to ObjectDefinition, so anything else there throws
      // ClassCastException.
      ObjectDefinition scopingType = (ObjectDefinition)Locator.getInstance().findQualifiedObject(path);
      rbs.setObject(Locator.getInstance().findScopedType(scopingType, typeName));
      // The reference is resolved relative to the scoping object, and the resolved definition is
      // returned.
      typeDefinition = (ObjectDefinition)Locator.getInstance().resolveReference(rbs, scopingType);
      return typeDefinition;
   }


}
