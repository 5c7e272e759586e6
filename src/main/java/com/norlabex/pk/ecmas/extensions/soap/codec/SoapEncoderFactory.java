/*
 * Picks the encoder for a SOAP process. When the useGTSoapParser backwards-compatibility property
 * is set, it returns a GTSoapParserEncoder; otherwise it chooses by SOAP style, with 0 giving
 * DocumentLiteralEncoder, 1 giving SoapEncoder and any other style null. Each encoder receives the
 * process's element form default.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * A class to return the proper ISoapEncoder implementation for a SOAPProcess
 */
public class SoapEncoderFactory {

   // Get encoder object for process
   public ISoapEncoder createSoapEncoder(SOAPProcess soapProcess, GtEvaluator evaluator) {
      if (SoapUtil.useBackwardsCompatibility()) {
         return new GTSoapParserEncoder(evaluator, soapProcess.getElementFormDefault());
      } else {
         switch( soapProcess.getSoapStyle() ) {
         case 0:
            return new DocumentLiteralEncoder( evaluator, soapProcess.getElementFormDefault() );
         case 1:
            return new SoapEncoder( evaluator, soapProcess.getElementFormDefault() );
         default:
            return null;
         }
      }
   }


}
