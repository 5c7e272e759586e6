/*
 * Drives CommonFormGenerator2 from a record descriptor or an object-view descriptor, then checks
 * the generated form and the bindings and event procedures the generator keeps afterwards. The
 * record test carries the form all the way to markup. FormGraspMapper turns the form into
 * transportable lists, and those lists plus a show command are queued as SendCommandDescriptors in
 * a SessionState. HTMLPageBuilder then renders the primary window's last displayed form.
 */
package com.norlabex.common.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ObjectViewProcedure;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.common.channel.builder.HTMLPageBuilder;
import com.norlabex.common.channel.grasp.FormGraspMapper;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.httpClient.cache.SessionState;
import com.norlabex.pk.ecmas.extensions.autoGeneration.FormDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The form generated for a record reaches the browser as an HTML page holding its fields; the form
 * of an object view gets a button for each procedure, and the generator keeps the bindings and
 * event procedures the object holder needs.
 */
public class CommonFormGenerator2Test
{
	/**
	 * Form number used both when mapping the form and as the show command's argument; page
	 * controls are named from it, as in f5_surname_1.
	 */
	private static final int FORM = 5;

	/**
	 * An object-view item called name, bound by reference to the record field fieldName.
	 */
	private static ObjectViewField field(String name, String fieldName)
	{
		ObjectViewField item = new ObjectViewField();
		item.setName(name);
		FieldDefinitionReference reference = new FieldDefinitionReference();
		reference.setName(fieldName);
		item.setField(reference);
		return item;
	}

	private static StringField stringField(String name)
	{
		StringField field = new StringField();
		field.setName(name);
		return field;
	}

	@Test
	public void recordFormReachesThePageWithItsFields()
	{
		RecordDefinition customer = new RecordDefinition();
		customer.setName("Customer");
		// InstanceFields is an inner class, so it is created through the record instance.
		RecordDefinition.InstanceFields fields = customer.new InstanceFields();
		fields.addField(stringField("surname"));
		fields.addField(stringField("city"));
		customer.setInstanceFields(fields);

		CommonFormGenerator2 generator = new CommonFormGenerator2();
		FormDescriptor formDescriptor = (FormDescriptor) generator.createForm(new FormDescriptor(null, null),
			new ObjectViewDescriptor(new RecordDescriptor(customer)));
		// For a record, each field gets a component name with a _1 suffix, and the bind mapping
		// leads from that name back to the field.
		assertEquals("surname", generator.getCurrentBindMapping().get("surname_1"));

		FormGraspMapper mapper = new FormGraspMapper(null, "en", null, null);
		// Mapping registers the form under number FORM so that the later show command can name it.
		mapper.processForm(formDescriptor.getForm(), FORM, "en", false);
		List descriptors = new ArrayList();
		// The form's transportables are queued before the show command that refers to the form by
		// number.
		descriptors.add(new SendCommandDescriptor(mapper.getTransportableListsList()));
		COMMAND_Transportable show = new COMMAND_Transportable();
		show.CommandID = 300;
		show.CommandArg = FORM;
		descriptors.add(new SendCommandDescriptor(show));
		// SessionState replays the queued commands, which is how the form becomes the primary
		// window's last displayed form.
		SessionState state = new SessionState(null, null);
		state.setCommandDescriptors(descriptors, null);

		// The markup holds each field as a label span and an input whose name joins f, the form
		// number and the component name.
		String page = new HTMLPageBuilder(state, state.getLastDisplayedForm(SessionState.PRIMARY_WINDOW), null, null, null, null, null, null).getMarkup();
		assertTrue(page, page.contains(">surname</span>"));
		assertTrue(page, page.contains("name=\"f5_surname_1\""));
		assertTrue(page, page.contains(">city</span>"));
		assertTrue(page, page.contains("name=\"f5_city_1\""));
	}

	@Test
	public void viewProcedureBecomesAButtonCallingIt()
	{
		ObjectViewDefinition view = new ObjectViewDefinition();
		view.setName("CustomerView");
		ObjectViewProcedure save = new ObjectViewProcedure();
		save.setName("saveButton");
		ProcedureReference procedure = new ProcedureReference();
		procedure.setName("save");
		save.setProcedure(procedure);
		view.setObjectViewItems(new ObjectViewItem[] {field("surnameItem", "surname"), save});

		CommonFormGenerator2 generator = new CommonFormGenerator2();
		FormDescriptor formDescriptor = (FormDescriptor) generator.createForm(new FormDescriptor(null, null),
			new ObjectViewDescriptor(view, "customer"));

		// For a view, the item's own name, with no suffix, maps to the bound field.
		assertEquals("surname", generator.getCurrentBindMapping().get("surnameItem"));
		assertTrue(formDescriptor.containsComponentNamed("saveButton"));
		// The button's press handler has the button name as its source and calls the referenced
		// procedure by name with no arguments.
		EventProcedureDescriptor pressed = (EventProcedureDescriptor) generator.getCurrentProcedures().iterator().next();
		assertEquals("saveButton", pressed.getSource());
		assertEquals("save()", pressed.getJavaScript());
	}
}
