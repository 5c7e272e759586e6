/*
 * Builds the script constructor for a use case. initializeConstructor looks up the use case's
 * generated process by name, stores the result on the reference, and wraps a master
 * UseCaseRunnerPrototype in this constructor. The superclass receives that generated process
 * definition. doConstruct makes a runner from the master prototype and calls it at once with no
 * arguments. createPrototype makes one from the arguments it is given.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.UseCase;

public class UseCaseRunnerConstructor
  extends ProcessDefinitionConstructor
{
  private static final long serialVersionUID = -7152234792833094053L;
  private UseCase useCase = null;

  public UseCaseRunnerConstructor(ESObject objectPrototype, Evaluator evaluator, UseCaseRunnerPrototype userp, UseCase pdef)
  {
    // Reads the generated process definition from the use case, so that reference has to be
    // resolved before this constructor runs.
    super(objectPrototype, evaluator, userp, pdef.getGeneratedProcess().getProcessDefinition());
    this.useCase = pdef;
  }

  protected ObjectDefinitionPrototype createPrototype(ESValue[] args, ESObject protoFunction)
    throws EcmaScriptException
  {
    return new UseCaseRunnerPrototype(this, protoFunction, getEvaluator(), args);
  }

  public ESObject doConstruct()
    throws EcmaScriptException
  {
    UseCaseRunnerPrototype theUD = new UseCaseRunnerPrototype(this, getMasterPrototype(), getEvaluator());

    // The new runner is invoked straight away with itself as the receiver and an empty argument
    // array.
    theUD.callFunction(theUD, new ESObject[0]);
    return theUD;
  }

  public static TypeDefinitionConstructor initializeConstructor(UseCase objdef, Evaluator evaluator)
  {
    ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();

    FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();

    ProcessDefinitionReference generatedProcess = objdef.getGeneratedProcess();
    // Slashes in the reference name become dots for the lookup; for example, "a/b/c" is looked up
    // as "a.b.c".
    ProcessDefinition processDefinition = (ProcessDefinition)((GtEvaluator)evaluator).lookupProcess(generatedProcess.getName()
      .replace('/', '.'));

    // Done before the constructor is created below, because that constructor reads the process
    // definition from this same reference.
    generatedProcess.setObject(processDefinition);

    UseCaseRunnerPrototype userp = null;
    userp = new UseCaseRunnerPrototype(op, evaluator);
    return new UseCaseRunnerConstructor(fp, evaluator, userp, objdef);
  }

  public UseCase getUseCase()
  {
    return this.useCase;
  }
}
