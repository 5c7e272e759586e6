/*
 * Rebuilds the results of an asynchronous process in a process tree. It finds the child reference
 * by the transportable's child id, copies each decodable parameter into that child's process, and
 * marks the child awake. It also exposes the error that the process stored among the parameters.
 * Equality and hash depend only on the transportable.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.client.grasp.ASYNC_PROC_Transportable;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.Map;

/*
 * This class is responsible for taking asycnchronous processing
 * transportable and reconstructing proces tree details.
 **/
public class AsyncProcessRebuilder {

  private ASYNC_PROC_Transportable asyncProcTransportable;

  public AsyncProcessRebuilder(ASYNC_PROC_Transportable async_proc_transportable) {
    this.asyncProcTransportable = async_proc_transportable;
  }

  public ChildReference getUpdatedChildRefFromTree(ProcessTree processTree) throws EcmaScriptException {
    ChildReference childReference = processTree.getChildReferenceFromTree(asyncProcTransportable.getChildRefId());
    // A missing child is returned as null, and no parameter is decoded.
    if(childReference != null){
      updateChildRefResults(childReference, asyncProcTransportable.getParametersMap());
      // Sleeping is cleared only after all results are stored, and not at all if a put throws.
      childReference.setSleeping(false);
    }
    return childReference;
  }

  public ESValueAsyncError getException(){
    // Any value under this key must be an ESValueAsyncError; an absent key gives null.
    return (ESValueAsyncError)asyncProcTransportable.getParametersMap().get("ESValueAsyncException");
  }

  private void updateChildRefResults(ChildReference childReference,
                                     Map<String, ESValue> paramsMap) throws EcmaScriptException {
    // Only values that are ESValueDecoderWrapper instances are stored, each under its own key with
    // that key's String hash. Example: a map with a wrapper under "total" and a plain value under
    // "x" stores only "total".
    for (Map.Entry<String, ESValue> entry : paramsMap.entrySet()){
       ESValue decodedESValue = getEsValueFromWrapper(childReference.getGtEvaluator(),entry.getValue());
      if(decodedESValue != null){
        childReference.putPropertyInProcess(entry.getKey(),
            getEsValueFromWrapper(childReference.getGtEvaluator(),entry.getValue()),
            entry.getKey().hashCode());
      }
    }
  }

   /**
   * Retrieves the fully valued ESValue from an internal ESValueDecoderWrapper, decoded
   * with the given {@link IEcmascriptInterpreter}.
   * <p/>
   * If the value is not an ESValueDecoderWrapper, null is returned.
   *
   * @param evaluator
   * @param esValue
   * @return ESValue
   */
  protected ESValue getEsValueFromWrapper(IEcmascriptInterpreter evaluator, ESValue esValue) {
   // Decoding uses the evaluator passed in, which is the child's own, so the values are rebuilt in
   // the target process's interpreter.
   return (esValue instanceof ESValueDecoderWrapper)?  ESValueDecoderWrapper
         .getESValue(esValue, evaluator) : null;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AsyncProcessRebuilder{");
    sb.append("asyncProcTransportable=").append(asyncProcTransportable);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    AsyncProcessRebuilder that = (AsyncProcessRebuilder) o;

    if(asyncProcTransportable != null ? !asyncProcTransportable
        .equals(that.asyncProcTransportable) : that.asyncProcTransportable != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return (asyncProcTransportable != null ? asyncProcTransportable.hashCode() : 0);
  }


}
