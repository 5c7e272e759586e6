package com.norlabex.common.channel;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.channel.dialogue.DynamicPrompt;
import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.translation.IFormItemTranslation;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptFormHolder;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.extensions.FormConstructor;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IBoundFieldReference;
import com.norlabex.pk.ecmas.extensions.IDeferredEventProcessor;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IConstants
{

}
