/*
 * Exposes a data node to scripts as an object. Named property reads go to the node's getField, and
 * indexed reads go to the instance object of a record node. Method calls are forwarded to the
 * node's instance for a record node, and for a value node only when its instance is an object;
 * otherwise the call yields null. Property writes are ignored.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import java.util.Enumeration;

public class ESDataNodeWrapper extends ESObject {
   private static final long serialVersionUID = 2547340405886427149L;
   IDataNodeModel node;

   protected ESDataNodeWrapper(ESObject prototype, Evaluator evaluator, IDataNodeModel node) {
      super(prototype, evaluator);
      this.node = node;
   }

   public Enumeration getProperties() {
      return super.getProperties();
   }

   public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
      // A record node's instance is cast to ESObject, so it must be an object here.
      if (this.node instanceof RecordNode) {
         return ((ESObject)this.node.getInstance()).doIndirectCall(evaluator, target, functionName, arguments);
      } else {
         if (this.node instanceof ValueNode) {
            ESValue value = this.node.getInstance();
            if (value instanceof ESObject) {
               return ((ESObject)value).doIndirectCall(evaluator, target, functionName, arguments);
            }
         }

         return ESNull.theNull;
      }
   }

   public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
      if (this.node instanceof RecordNode) {
         return ((ESObject)this.node.getInstance()).doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
      } else {
         if (this.node instanceof ValueNode) {
            ESValue value = this.node.getInstance();
            if (value instanceof ESObject) {
               return ((ESObject)value).doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
            }
         }

         return ESNull.theNull;
      }
   }

   /**
    * Non-record nodes, and record nodes with no instance, return null.
    */
   public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException {
      if (this.node instanceof RecordNode) {
         ESObject instance = (ESObject)this.node.getInstance();
         if (instance != null) {
            return instance.getProperty(index);
         }
      }

      return null;
   }

   /**
    * The hash is ignored; names such as ".instance" reach getField unchanged.
    */
   public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
      return this.node.getField(propertyName);
   }

   /**
    * Writes are discarded, so scripts cannot change node state through this wrapper.
    */
   public void putProperty(int index, ESValue propertyValue) throws EcmaScriptException {
   }

   public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
   }
}
