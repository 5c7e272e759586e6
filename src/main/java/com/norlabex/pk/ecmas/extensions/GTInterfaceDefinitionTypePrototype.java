/*
 * Wraps an InterfaceDefinition for scripts and answers four signature getters from lists built
 * once at construction. The definition-taking constructor gathers instance and static procedure
 * and field signatures. Each group is also pulled recursively from parent interfaces, and every
 * entry becomes a script object made by the globally registered procedure, reference-field or
 * field constructor. Script calls reach the public callInstanceBuiltInMethod, which tries the four
 * getters by hash and name and hands anything else to the superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ClassFieldSignatures;
import com.norlabex.common.bpd.base.ClassProcedureSignatures;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTField;
import com.norlabex.common.bpd.base.GTInterfaceDefinitionType;
import com.norlabex.common.bpd.base.GTProcedure;
import com.norlabex.common.bpd.base.GTReferenceField;
import com.norlabex.common.bpd.base.InstanceFieldSignatures;
import com.norlabex.common.bpd.base.InstanceProcedureSignatures;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.InterfaceDefinitionReference;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.ParentInterfaces;
import com.norlabex.common.bpd.base.ProcedureSignature;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;

public class GTInterfaceDefinitionTypePrototype extends GTObjectTypePrototype
{

     private static final long serialVersionUID = 1L;
     /**
      * The four lists are filled only by the definition-taking constructor; with the other
      * constructors they stay empty, and the getters return empty lists.
      */
     private List<GTProcedurePrototype> instanceProcedureSignaturesList = new ArrayList<GTProcedurePrototype>();
     private List<GTProcedurePrototype> staticProcedureSignaturesList = new ArrayList<GTProcedurePrototype>();
     private List<GTFieldPrototype> instanceFieldSignaturesList = new ArrayList<GTFieldPrototype>();
     private List<GTFieldPrototype> staticFieldSignaturesList = new ArrayList<GTFieldPrototype>();

     public GTInterfaceDefinitionTypePrototype(final ESObject objectPrototype, final GtEvaluator evaluator)
     {
          super(objectPrototype, evaluator);
     }

     public GTInterfaceDefinitionTypePrototype(final GTInterfaceDefinitionTypeConstructor constructor,
               final ESObject prototype, final Evaluator evaluator) throws EcmaScriptException
     {
          super(constructor, prototype, evaluator);
     }

     public GTInterfaceDefinitionTypePrototype(final GTInterfaceDefinitionTypeConstructor constructor,
               final ESObject prototype, final Evaluator evaluator, final InterfaceDefinition interfaceDefinition)
               throws EcmaScriptException
     {
          super(constructor, prototype, evaluator, interfaceDefinition);

          // Each add call walks the whole parent chain on its own, so parent references are
          // resolved once per group, four times in all.
          this.addInstanceProcedureSignatures(evaluator, interfaceDefinition);
          this.addStaticProcedureSignatures(evaluator, interfaceDefinition);
          this.addInstanceFieldSignatures(evaluator, interfaceDefinition);
          this.addStaticFieldSignatures(evaluator, interfaceDefinition);
     }

     private void addInstanceProcedureSignatures(final Evaluator evaluator,
               final InterfaceDefinition interfaceDefinition) throws EcmaScriptException
     {
          InstanceProcedureSignatures signatures = interfaceDefinition.getInstanceProcedureSignatures();
          // A missing group is skipped, but parents are still searched, so an interface with no
          // signatures of its own still inherits them.
          if (signatures != null)
          {
               ProcedureSignature[] procedures = signatures.getProceduress();
               this.addAllProcedureSignatures((GtEvaluator)evaluator, procedures, this.instanceProcedureSignaturesList);
          }
          // The name string selects which add method recurseThroughParentInterfaces re-runs on
          // each parent, so the result lists own entries first and then each parent's, depth
          // first, e.g. own x, parent y, grandparent z gives [x, y, z].
          this.recurseThroughParentInterfaces(interfaceDefinition, "getInstanceProcedureSignatures");
     }

     private void addStaticProcedureSignatures(final Evaluator evaluator,
               final InterfaceDefinition interfaceDefinition) throws EcmaScriptException
     {
          ClassProcedureSignatures signatures = interfaceDefinition.getClassProcedureSignatures();
          if (signatures != null)
          {
               ProcedureSignature[] procedures = signatures.getProceduress();
               this.addAllProcedureSignatures((GtEvaluator)evaluator, procedures, this.staticProcedureSignaturesList);
          }
          // recurseThroughParentInterfaces maps this name back to addStaticProcedureSignatures,
          // even though the group is read with getClassProcedureSignatures.
          this.recurseThroughParentInterfaces(interfaceDefinition, "getStaticProcedureSignatures");
     }

     private void addAllProcedureSignatures(final GtEvaluator evaluator, final ProcedureSignature[] procedures,
               final List<GTProcedurePrototype> procedureSignaturesList) throws EcmaScriptException
     {
          // The procedures array is iterated without a null check once its group exists.
          for (ProcedureSignature procedureSignature : procedures)
          {
               String classname = GTProcedure.getESClassname();
               // The constructor is looked up in the evaluator's globals for every signature by
               // class name and its hash; the cast throws ClassCastException if that global is of
               // another type.
               GTProcedureConstructor procedureConstructor = (GTProcedureConstructor)evaluator.lookupGlobal(classname,
                         classname.hashCode());
               // Each signature gets its own procedure prototype, and the list keeps the order of
               // the signature array.
               GTProcedurePrototype procedurePrototype = procedureConstructor.doConstruct(procedureSignature);
               procedureSignaturesList.add(procedurePrototype);
          }
     }

     private void addInstanceFieldSignatures(final Evaluator evaluator, final InterfaceDefinition interfaceDefinition)
               throws EcmaScriptException
     {
          InstanceFieldSignatures signatures = interfaceDefinition.getInstanceFieldSignatures();
          if (signatures != null)
          {
               FieldDefinition[] fieldDefinitions = signatures.getFields();
               this.addAllFieldSignatures((GtEvaluator)evaluator, fieldDefinitions, this.instanceFieldSignaturesList);
          }
          this.recurseThroughParentInterfaces(interfaceDefinition, "getInstanceFieldSignatures");
     }

     private void addStaticFieldSignatures(final Evaluator evaluator, final InterfaceDefinition interfaceDefinition)
               throws EcmaScriptException
     {
          ClassFieldSignatures signatures = interfaceDefinition.getClassFieldSignatures();
          if (signatures != null)
          {
               FieldDefinition[] fieldDefinitions = signatures.getFields();
               this.addAllFieldSignatures((GtEvaluator)evaluator, fieldDefinitions, this.staticFieldSignaturesList);
          }
          this.recurseThroughParentInterfaces(interfaceDefinition, "getStaticFieldSignatures");
     }

     private void addAllFieldSignatures(final GtEvaluator evaluator, final FieldDefinition[] fields,
               final List<GTFieldPrototype> fieldSignaturesList) throws EcmaScriptException
     {
          for (FieldDefinition fieldDefinition : fields)
          {
               GTFieldPrototype fieldPrototype;
               // ObjectField entries become reference-field prototypes; every other field
               // definition goes through the plain field constructor.
               if (fieldDefinition instanceof ObjectField)
               {
                    String classname = GTReferenceField.getESClassname();
                    GTFieldConstructor fieldConstructor = (GTReferenceFieldConstructor) evaluator.lookupGlobal(classname,
                              classname.hashCode());
                    ObjectField objectField = (ObjectField) fieldDefinition;
                    fieldPrototype = ((GTReferenceFieldConstructor) fieldConstructor).doConstruct(objectField);
               }
               else
               {
                    String classname = GTField.getESClassname();
                    GTFieldConstructor fieldConstructor = (GTFieldConstructor)evaluator.lookupGlobal(classname,
                              classname.hashCode());
                    fieldPrototype = fieldConstructor.doConstruct(fieldDefinition);
               }
               // Nothing is de-duplicated, so a parent reached through two paths contributes its
               // fields twice.
               fieldSignaturesList.add(fieldPrototype);
          }
     }

     // Returns null when the name is not one of the signature getters of this type.
     private ESValue callInstanceBuiltInMethod(final Evaluator evaluator, final String functionName, final int hash)
               throws EcmaScriptException
     {
          // Each branch compares the precomputed hash from GTInterfaceDefinitionType first and
          // checks the exact name only on a match.
          if ((hash == GTInterfaceDefinitionType.esIMgetInstanceFieldSignaturesHash)
                    && functionName.equals("getInstanceFieldSignatures"))
          {
               return this.getInstanceFieldSignatures(evaluator);
          }
          else if ((hash == GTInterfaceDefinitionType.esIMgetStaticFieldSignaturesHash)
                    && functionName.equals("getStaticFieldSignatures"))
          {
               return this.getStaticFieldSignatures(evaluator);
          }
          else if ((hash == GTInterfaceDefinitionType.esIMgetInstanceProcedureSignaturesHash)
                    && functionName.equals("getInstanceProcedureSignatures"))
          {
               return this.getInstanceProcedureSignatures(evaluator);
          }
          else if ((hash == GTInterfaceDefinitionType.esIMgetStaticProcedureSignaturesHash)
                    && functionName.equals("getStaticProcedureSignatures"))
          {
               return this.getStaticProcedureSignatures(evaluator);
          }
          // Null tells the public overload to fall back to the superclass's built-in methods.
          return null;
     }

     private ESValue getInstanceFieldSignatures(final Evaluator evaluator) throws EcmaScriptException
     {
          // Every call asks the evaluator for a new list and fills it with the prototypes
          // collected at construction.
          return this.createListForFields(evaluator, this.instanceFieldSignaturesList);
     }

     private ESValue getStaticFieldSignatures(final Evaluator evaluator) throws EcmaScriptException
     {
          return this.createListForFields(evaluator, this.staticFieldSignaturesList);
     }

     private ESValue getInstanceProcedureSignatures(final Evaluator evaluator) throws EcmaScriptException
     {
          return this.createListForProcedures(evaluator, this.instanceProcedureSignaturesList);
     }

     private ESValue getStaticProcedureSignatures(final Evaluator evaluator) throws EcmaScriptException
     {
          return this.createListForProcedures(evaluator, this.staticProcedureSignaturesList);
     }

     private ESValue createListForFields(final Evaluator evaluator, final List<GTFieldPrototype> fieldList)
               throws EcmaScriptException
     {
          // newGTList is cast to ListDefinitionPrototype so that addAll can take the Java list.
          ListDefinitionPrototype list = (ListDefinitionPrototype)((GtEvaluator)evaluator).newGTList();
          list.addAll(fieldList);
          return list;
     }

     private ESValue createListForProcedures(final Evaluator evaluator,
               final List<GTProcedurePrototype> procedureList) throws EcmaScriptException
     {
          ListDefinitionPrototype list = (ListDefinitionPrototype)((GtEvaluator)evaluator).newGTList();
          list.addAll(procedureList);
          return list;
     }

     private void recurseThroughParentInterfaces(final InterfaceDefinition interfaceDefinition, final String methodName)
               throws EcmaScriptException
     {
          // An interface with no parents ends this branch of the recursion.
          ParentInterfaces parentInterfaces = interfaceDefinition.getParentInterfaces();
          if (parentInterfaces == null)
               return;
          InterfaceDefinitionReference[] parentInterfaceRefs = parentInterfaces.getInterfaceDefinitionss();
          for (InterfaceDefinitionReference interfaceDefinitionRef : parentInterfaceRefs)
          {
               // The reference's scope is set to the child interface before it is resolved, so the
               // lookup runs in the child's context.
               interfaceDefinitionRef.setScopingType(interfaceDefinition);
               InterfaceDefinition parentInterfaceDef = interfaceDefinitionRef.getInterfaceDefinition();
               // An unresolved parent is logged and skipped, and the remaining parents are still
               // processed.
               if (parentInterfaceDef == null)
                    ShipsLog.out.asWarning("Could not find interface definition " + interfaceDefinitionRef.getName());
               else if (methodName.equals("getInstanceProcedureSignatures"))
                    this.addInstanceProcedureSignatures(this.getEvaluator(), parentInterfaceDef);
               else if (methodName.equals("getStaticProcedureSignatures"))
                    this.addStaticProcedureSignatures(this.getEvaluator(), parentInterfaceDef);
               else if (methodName.equals("getInstanceFieldSignatures"))
                    this.addInstanceFieldSignatures(this.getEvaluator(), parentInterfaceDef);
               else if (methodName.equals("getStaticFieldSignatures"))
                    this.addStaticFieldSignatures(this.getEvaluator(), parentInterfaceDef);
          }
     }

     @Override
     public ESValue callInstanceBuiltInMethod(final Evaluator evaluator, final ESObject target,
               final String functionName, final int hash, final ESValue[] arguments) throws EcmaScriptException
     {
          // The interface signature getters are tried before any inherited method, so they take
          // precedence over a superclass method of the same name.
          ESValue retval = this.callInstanceBuiltInMethod(evaluator, functionName, hash);
          if (retval == null)
          {
               retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
          }
          return retval;
     }

     @Override
     protected ESString getReflectionType()
     {
          // Reports this object to reflection as an interface type instead of the object-type
          // value.
          return GTReflectionObject.INTERFACE_TYPE_STRING;
     }
}
