package com.norlabex.common.channel.grasp;

import com.norlabex.common.bpd.base.ClientRule;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Layout;
import com.norlabex.common.bpd.base.TabOrder;
import com.norlabex.common.bpd.interfaces.IComponentTable;
import com.norlabex.common.bpd.interfaces.IDialogueExtension;
import com.norlabex.common.bpd.interfaces.IFormComponent;
import com.norlabex.common.bpd.interfaces.IPane;
import com.norlabex.common.bpd.interfaces.IPlatform;
import com.norlabex.common.bpd.interfaces.IRepresentation;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;
import com.norlabex.common.bpd.interfaces.ITranslationCatalogueKey;
import com.norlabex.common.bpd.interfaces.IViewDefinition;
import com.norlabex.common.channel.IPaneDescriptor;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.translation.IFormItemTranslation;
import com.norlabex.common.util.StyleManager;
import com.norlabex.pk.bpd.grasp.GraspForm;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Map;

public interface IModelProvider
{

}
