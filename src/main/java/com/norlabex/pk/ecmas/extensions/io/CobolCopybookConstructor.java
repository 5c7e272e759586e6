/*
 * Builds the script-side constructor for one copybook type definition and produces
 * CobolCopybookPrototype instances from it. initializeConstructor makes a template prototype based
 * on the evaluator's Object prototype and ties it, together with the Function prototype, to the
 * CopybookObject. Each construction then goes through createPrototype, which passes that call's
 * arguments to a new instance. matchesTypename lets callers test a type name cheaply against the
 * copybook class name.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CopybookObject;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class CobolCopybookConstructor extends ObjectDefinitionConstructor
{
  private static final long serialVersionUID = 5342492055406117793L;

  protected CobolCopybookConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject proto, CopybookObject od)
  {
    super(functionPrototype, evaluator, proto, od);
  }

  protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
  {
    return new CobolCopybookPrototype(this, prototype, getEvaluator(), arguments);
  }

  public static TypeDefinitionConstructor initializeConstructor(CopybookObject td, Evaluator evaluator)
  {
    ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
    FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

    CobolCopybookPrototype userp = new CobolCopybookPrototype(op, evaluator);

    return new CobolCopybookConstructor(fp, evaluator, userp, td);
  }

  /**
   * Computed once when the class loads. matchesTypename compares this int first and the full
   * string only when the hashes agree, so callers must pass name.hashCode() as nameHash.
   */
  private static int classNameHash = CopybookObject.getESClassname().hashCode();

  public static boolean matchesTypename(final String name, final int nameHash)
  {
    return classNameHash == nameHash && CopybookObject.getESClassname().equals(name);
  }
}
