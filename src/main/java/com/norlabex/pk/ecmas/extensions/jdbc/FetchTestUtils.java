/*
 * Supplies test fixtures for Fetch and DatabaseObject definitions as XML strings, and helpers that
 * turn those strings into scriptable fetch and record prototypes. A fetch string is parsed by
 * createFetch and passed to FetchConstructor.initializeConstructor. Its master prototype then
 * seeds a FetchPrototype. Rows reach that prototype in one of two ways: records built by
 * createRecord from a DatabaseObject string are added with add, or doFetch reads them from a
 * wrapped PreparedStatement. Each FieldSelection in a fetch string names a DatabaseObject by its
 * name attribute, so fetch and record strings are used in pairs. The last two methods build a
 * one-selection Fetch in code rather than from XML.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RequiredField;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.MockGtEvaluator;
import com.norlabex.pk.ecmas.extensions.PrototypeUtils;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;

import java.io.IOException;
import java.sql.PreparedStatement;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Has only static members and keeps no mutable state; every fixture is a final string and every
 * helper builds fresh objects on each call.
 */
public class FetchTestUtils {

	/**
	 * ADDR_FORMAT record with four fields in this order: the integer ID, the name, the description
	 * and a ROWID object field, each mapped to an SQL type, with the ID as primary key.
	 * createRecord fills fields by position, so the order here decides which value lands where.
	 * For example, createAddrFetch's three values go to indexes 0 to 2, and ROWID at index 3 is
	 * left for the generated wrapper.
	 */
	private static final String s_addrFormatDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n" + " <DatabaseObject\n"
			+ "   designNotes=\"Undefined\"\n" + "   name=\"ADDR_FORMAT\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <IntegerField\n" + "     name=\"ADDR_FORMAT_ID\" />\n"
			+ "   <StringField\n" + "     name=\"ADDR_FORMAT_NAME\" />\n" + "   <StringField\n" + "     name=\"ADDR_FORMAT_DESC\" />\n" + "   <ObjectField\n" + "     name=\"ROWID\" />\n"
			+ "   </InstanceFields>\n" + "   <DBTypeMapping\n" + "     name=\"ADDR_FORMAT_ID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"DECIMAL\" />\n"
			+ "   </DBTypeMapping>\n" + "   <DBTypeMapping\n" + "     name=\"ADDR_FORMAT_NAME\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n"
			+ "   </DBTypeMapping>\n" + "   <DBTypeMapping\n" + "     name=\"ADDR_FORMAT_DESC\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n"
			+ "   </DBTypeMapping>\n" + "   <DBTypeMapping\n" + "     name=\"ROWID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"ROWID\" />\n"
			+ "   </DBTypeMapping>\n" + "   <PrimaryKey\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getAddrFormatDefinition() {
		return s_addrFormatDefinition;
	}

	/**
	 * Fetch over ADDR_FORMAT that requires all four of its fields, ROWID included; createAddrFetch
	 * pairs it with the ADDR_FORMAT record string above.
	 */
	private static final String s_addressFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"FetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n" + "    name=\"ADDR_FORMAT\">\n"
			+ "   <RequiredField\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_NAME\" />\n" + "   <RequiredField\n"
			+ "     name=\"ADDR_FORMAT_DESC\" />\n" + "   <RequiredField\n" + "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getAddressFetchDefinition() {
		return s_addressFetchDefinition;
	}

	/**
	 * Same ADDR_FORMAT selection as the full address fetch minus ROWID, under its own fetch name,
	 * so a test can hold two differently named fetches over one table.
	 */
	private static final String s_anotherAddressFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"AnotherFetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"ADDR_FORMAT\">\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_NAME\" />\n"
			+ "   <RequiredField\n" + "     name=\"ADDR_FORMAT_DESC\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getAnotherAddressFetchDefinition() {
		return s_anotherAddressFetchDefinition;
	}

	/**
	 * Field list is identical to the "another" fetch above; only the fetch name differs, giving a
	 * third distinct name over the same three ADDR_FORMAT columns.
	 */
	private static final String s_alternateAddressFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"AlternateFetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"ADDR_FORMAT\">\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_NAME\" />\n"
			+ "   <RequiredField\n" + "     name=\"ADDR_FORMAT_DESC\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getAlternateAddressFetchDefinition() {
		return s_alternateAddressFetchDefinition;
	}

	/**
	 * Reuses the fetch name FetchAddressFormat but selects only the ID and name columns, so it can
	 * be compared with the full fetch of the same name.
	 */
	private static final String s_partialFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"FetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"ADDR_FORMAT\">\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_NAME\" />\n"
			+ "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getPartialFetchDefinition() {
		return s_partialFetchDefinition;
	}

	/**
	 * Selects all five SAMPLE_RECORD fields, in the same order as the record string below declares
	 * them.
	 */
	private static final String s_sampleFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"SampleFetch\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n" + "    name=\"SAMPLE_RECORD\">\n"
			+ "   <RequiredField\n" + "     name=\"aString\" />\n" + "   <RequiredField\n" + "     name=\"aNumber\" />\n" + "   <RequiredField\n" + "     name=\"aDate\" />\n"
			+ "   <RequiredField\n" + "     name=\"aDecimal\" />\n" + "   <RequiredField\n" + "     name=\"aInteger\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getSampleFetchDefinition() {
		return s_sampleFetchDefinition;
	}

	/**
	 * SAMPLE_RECORD record with string, number, date, decimal (scale 3) and integer fields, keyed
	 * on aNumber. Only aNumber, aString and aDate have a DBTypeMapping entry; the decimal and
	 * integer fields have none. There is no ROWID field, so createRecord's ROWID lookup returns -1
	 * for this record and no wrapper is set.
	 */
	private static final String s_sampleRecordDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n"
			+ " <DatabaseObject\n" + "   designNotes=\"Undefined\"\n" + "   name=\"SAMPLE_RECORD\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <StringField\n"
			+ "     name=\"aString\" />\n" + "   <NumberField\n" + "     name=\"aNumber\" />\n" + "   <DateField\n" + "     name=\"aDate\" />\n" + "   <DecimalField\n"
			+ "     name=\"aDecimal\" \n" + "     scale=\"3\"\n" + " />   <IntegerField\n" + "     name=\"aInteger\" />\n" + "   </InstanceFields>\n" + "   <DBTypeMapping\n"
			+ "     name=\"aNumber\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"DECIMAL\" />\n" + "   </DBTypeMapping>\n" + "   <DBTypeMapping\n"
			+ "     name=\"aString\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n" + "   <DBTypeMapping\n"
			+ "     name=\"aDate\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"DATE\" />\n" + "   </DBTypeMapping>\n" + "   <PrimaryKey\n"
			+ "     name=\"aNumber\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getSampleRecordDefinition() {
		return s_sampleRecordDefinition;
	}

	/**
	 * Two-table fetch: the ID and name from ADDR_FORMAT, then aString from SAMPLE_RECORD, each in
	 * its own FieldSelection.
	 */
	private static final String s_joinedFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"JoinAddrFormatSample\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"ADDR_FORMAT\">\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_NAME\" />\n" + "  </FieldSelection>\n"
			+ "  <FieldSelection\n" + "    name=\"SAMPLE_RECORD\">\n" + "   <RequiredField\n" + "     name=\"aString\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getJoinedFetchDefinition() {
		return s_joinedFetchDefinition;
	}

	/**
	 * Two-selection fetch that asks for a column spelled ASTRING, first from SECOND_RECORD and
	 * then from SAMPLE_RECORD.
	 */
	private static final String s_joinedFetchDefinition2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"JoinSampleSecondSample\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"SECOND_RECORD\">\n" + "   <RequiredField\n" + "     name=\"ASTRING\" />\n" + "  </FieldSelection>\n" + "  <FieldSelection\n"
			+ "    name=\"SAMPLE_RECORD\">\n" + "   <RequiredField\n" + "     name=\"ASTRING\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getJoinedFetchDefinition2() {
		return s_joinedFetchDefinition2;
	}

	/**
	 * A second ADDR_FORMAT record with the same name but different fields: an integer ID, a date
	 * and a decimal, all typed and keyed on the ID. It has no ROWID field. It is meant to be
	 * paired with the simple fetch string below, not with the address fetches.
	 */
	private static final String s_simpleFormatDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n"
			+ " <DatabaseObject\n" + "   designNotes=\"Undefined\"\n" + "   name=\"ADDR_FORMAT\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <IntegerField\n"
			+ "     name=\"ADDR_FORMAT_ID\" />\n" + "   <DateField\n" + "     name=\"ADDR_FORMAT_DATE\" />\n" + "   <DecimalField\n" + "     name=\"ADDR_FORMAT_DECI\" />\n"
			+ "   </InstanceFields>\n" + "   <DBTypeMapping\n" + "     name=\"ADDR_FORMAT_ID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"DECIMAL\" />\n"
			+ "   </DBTypeMapping>\n" + "   <DBTypeMapping\n" + "     name=\"ADDR_FORMAT_DATE\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"DATE\" />\n"
			+ "   </DBTypeMapping>\n" + "   <DBTypeMapping\n" + "     name=\"ADDR_FORMAT_DECI\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"DECIMAL\" />\n"
			+ "   </DBTypeMapping>\n" + "   <PrimaryKey\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getSimpleFormatDefinition() {
		return s_simpleFormatDefinition;
	}

	/**
	 * Selects exactly the three columns declared by the simple ADDR_FORMAT record above, under the
	 * shared name FetchAddressFormat.
	 */
	private static final String s_simpleFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"FetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"ADDR_FORMAT\">\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_ID\" />\n" + "   <RequiredField\n" + "     name=\"ADDR_FORMAT_DATE\" />\n"
			+ "   <RequiredField\n" + "     name=\"ADDR_FORMAT_DECI\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getSimpleFetchDefinition() {
		return s_simpleFetchDefinition;
	}

	/**
	 * Non-nested, non-distinct fetch over _GT_SERVES that requires OID and ROWID. Unlike the other
	 * fetch strings it carries a distinct attribute and no designNotes attribute.
	 */
	private static final String s_simpleBrokerFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + "    <Fetch\n" + "      distinct=\"false\"\n"
			+ "      isPrivate=\"false\"\n" + "      name=\"GTServesFetch\"\n" + "      nested=\"false\"\n" + "      version=\"2.2.0\">\n"
			+ "      <FieldSelection\n" + "        name=\"_GT_SERVES\">\n" + "        <RequiredField\n" + "          name=\"OID\" />\n" + "        <RequiredField\n"
			+ "          name=\"ROWID\" />\n" + "      </FieldSelection>\n" + "    </Fetch>\n";

	public static String getSimpleBrokerFetchDefinition() {
		return s_simpleBrokerFetchDefinition;
	}

	/**
	 * MEMORY_TABLE record: two string columns and a ROWID object field, keyed on STRING. The
	 * single-table memory fetches and both joined memory fetches select from it.
	 */
	private static final String s_memoryFormatDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n"
			+ " <DatabaseObject\n" + "   designNotes=\"Undefined\"\n" + "   name=\"MEMORY_TABLE\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <StringField\n"
			+ "     name=\"STRING\" />\n" + "   <StringField\n" + "     name=\"STRING2\" />\n" + "   <ObjectField\n" + "     name=\"ROWID\" />\n" + "   </InstanceFields>\n"
			+ "   <DBTypeMapping\n" + "     name=\"STRING\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"STRING2\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"ROWID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"ROWID\" />\n" + "   </DBTypeMapping>\n"
			+ "   <PrimaryKey\n" + "     name=\"STRING\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getMemoryFormatDefinition() {
		return s_memoryFormatDefinition;
	}

	/**
	 * Record named _GT_SERVES, with the same three fields, type mappings and key as MEMORY_TABLE.
	 */
	private static final String s_GT_SERVESFormatDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n"
			+ " <DatabaseObject\n" + "   designNotes=\"Undefined\"\n" + "   name=\"_GT_SERVES\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <StringField\n"
			+ "     name=\"STRING\" />\n" + "   <StringField\n" + "     name=\"STRING2\" />\n" + "   <ObjectField\n" + "     name=\"ROWID\" />\n" + "   </InstanceFields>\n"
			+ "   <DBTypeMapping\n" + "     name=\"STRING\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"STRING2\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"ROWID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"ROWID\" />\n" + "   </DBTypeMapping>\n"
			+ "   <PrimaryKey\n" + "     name=\"STRING\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getGT_SERVESFormatDefinition() {
		return s_GT_SERVESFormatDefinition;
	}

	/**
	 * Same shape as MEMORY_TABLE under the name MEMORY_TABLE_MC. Its first instance field is
	 * spelled String, while its type mapping and primary key name it STRING. Name comparisons such
	 * as the String.equals check in setFieldIndices are case-sensitive, so they treat the two
	 * spellings as different names.
	 */
	private static final String s_memoryFormatDefinitionMixedCase = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n"
			+ " <DatabaseObject\n" + "   designNotes=\"Undefined\"\n" + "   name=\"MEMORY_TABLE_MC\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <StringField\n"
			+ "     name=\"String\" />\n" + "   <StringField\n" + "     name=\"STRING2\" />\n" + "   <ObjectField\n" + "     name=\"ROWID\" />\n" + "   </InstanceFields>\n"
			+ "   <DBTypeMapping\n" + "     name=\"STRING\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"STRING2\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"ROWID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"ROWID\" />\n" + "   </DBTypeMapping>\n"
			+ "   <PrimaryKey\n" + "     name=\"STRING\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getMemoryFormatDefinitionMixedCase() {
		return s_memoryFormatDefinitionMixedCase;
	}

	/**
	 * MEMORY_TABLE2 record with an integer column, a decimal column and ROWID, keyed on INTEGER;
	 * it is the second table in both joined memory fetches.
	 */
	private static final String s_memoryFormatDefinition2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n"
			+ " <DatabaseObject\n" + "   designNotes=\"Undefined\"\n" + "   name=\"MEMORY_TABLE2\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <IntegerField\n"
			+ "     name=\"INTEGER\" />\n" + "   <DecimalField\n" + "     name=\"DECIMAL\" />\n" + "   <ObjectField\n" + "     name=\"ROWID\" />\n" + "   </InstanceFields>\n"
			+ "   <DBTypeMapping\n" + "     name=\"INTEGER\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"INTEGER\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"DECIMAL\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"DECIMAL\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"ROWID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"ROWID\" />\n" + "   </DBTypeMapping>\n"
			+ "   <PrimaryKey\n" + "     name=\"INTEGER\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getMemoryFormatDefinition2() {
		return s_memoryFormatDefinition2;
	}

	/**
	 * MEMORY_TABLE3 record with two string columns and ROWID, keyed on VALUE1; only the three-way
	 * join and the MEMORY_TABLE3 fetch use it.
	 */
	private static final String s_memoryFormatDefinition3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE DatabaseObject [] >\n" + " <PackageEntry>\n"
			+ " <DatabaseObject\n" + "   designNotes=\"Undefined\"\n" + "   name=\"MEMORY_TABLE3\"\n" + "   version=\"1.7.0_M1\">\n" + "  <InstanceFields>\n" + "   <StringField\n"
			+ "     name=\"VALUE1\" />\n" + "   <StringField\n" + "     name=\"VALUE2\" />\n" + "   <ObjectField\n" + "     name=\"ROWID\" />\n" + "   </InstanceFields>\n"
			+ "   <DBTypeMapping\n" + "     name=\"VALUE1\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"VALUE2\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"VARCHAR\" />\n" + "   </DBTypeMapping>\n"
			+ "   <DBTypeMapping\n" + "     name=\"ROWID\">\n" + "    <SQLType\n" + "      supportedType=\"\"\n" + "      type=\"ROWID\" />\n" + "   </DBTypeMapping>\n"
			+ "   <PrimaryKey\n" + "     name=\"VALUE1\" />\n" + "  </DatabaseObject>\n" + " </PackageEntry>\n";

	public static String getMemoryFormatDefinition3() {
		return s_memoryFormatDefinition3;
	}

	/**
	 * Joins MEMORY_TABLE and MEMORY_TABLE2 and selects every field of both. Each selection
	 * requires its own ROWID, so a row carries one ROWID per table.
	 */
	private static final String s_joinedMemoryFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"JoinedMemoryTable\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"MEMORY_TABLE\">\n" + "   <RequiredField\n" + "     name=\"STRING\" />\n" + "   <RequiredField\n" + "     name=\"STRING2\" />\n" + "   <RequiredField\n"
			+ "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + "  <FieldSelection\n" + "    name=\"MEMORY_TABLE2\">\n" + "   <RequiredField\n" + "     name=\"INTEGER\" />\n"
			+ "   <RequiredField\n" + "     name=\"DECIMAL\" />\n" + "   <RequiredField\n" + "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getJoinedMemoryFetchDefinition() {
		return s_joinedMemoryFetchDefinition;
	}

	/**
	 * Extends the two-table memory join with a third selection over MEMORY_TABLE3. Again each of
	 * the three selections requires its own ROWID.
	 */
	private static final String s_joinedMemoryFetchDefinition3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"JoinMemoryFormatSample\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"MEMORY_TABLE\">\n" + "   <RequiredField\n" + "     name=\"STRING\" />\n" + "   <RequiredField\n" + "     name=\"STRING2\" />\n" + "   <RequiredField\n"
			+ "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + "  <FieldSelection\n" + "    name=\"MEMORY_TABLE2\">\n" + "   <RequiredField\n" + "     name=\"INTEGER\" />\n"
			+ "   <RequiredField\n" + "     name=\"DECIMAL\" />\n" + "   <RequiredField\n" + "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + "  <FieldSelection\n"
			+ "    name=\"MEMORY_TABLE3\">\n" + "   <RequiredField\n" + "     name=\"VALUE1\" />\n" + "   <RequiredField\n" + "     name=\"VALUE2\" />\n" + "   <RequiredField\n"
			+ "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getJoinedMemoryFetchDefinition3() {
		return s_joinedMemoryFetchDefinition3;
	}

	/**
	 * Single-column fetch over MEMORY_TABLE that selects only STRING, under the reused name
	 * FetchAddressFormat.
	 */
	private static final String s_memoryFetchDefinitionOneField = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n"
			+ "   designNotes=\"Undefined\"\n" + "   isPrivate=\"false\"\n" + "   name=\"FetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n"
			+ "  <FieldSelection\n" + "    name=\"MEMORY_TABLE\">\n" + "   <RequiredField\n" + "     name=\"STRING\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getMemoryFetchDefinitionOneField() {
		return s_memoryFetchDefinitionOneField;
	}

	/**
	 * Single-column counterpart of the fetch above; it selects only STRING2 so a test can read the
	 * other column on its own.
	 */
	private static final String s_memoryFetchDefinitionSecondField = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n"
			+ "   designNotes=\"Undefined\"\n" + "   isPrivate=\"false\"\n" + "   name=\"FetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n"
			+ "  <FieldSelection\n" + "    name=\"MEMORY_TABLE\">\n" + "   <RequiredField\n" + "     name=\"STRING2\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getMemoryFetchDefinitionSecondField() {
		return s_memoryFetchDefinitionSecondField;
	}

	/**
	 * Selects all three MEMORY_TABLE fields in declaration order, so with no database object given
	 * setFieldIndices yields the same indexes as the record's own field positions.
	 */
	private static final String s_memoryFetchDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"FetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"MEMORY_TABLE\">\n" + "   <RequiredField\n" + "     name=\"STRING\" />\n" + "   <RequiredField\n" + "     name=\"STRING2\" />\n" + "   <RequiredField\n"
			+ "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getMemoryFetchDefinition() {
		return s_memoryFetchDefinition;
	}

	/**
	 * Selects all three MEMORY_TABLE3 fields in declaration order.
	 */
	private static final String s_memoryFetchDefinition3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE Fetch [] >\n" + " <Fetch\n" + "   designNotes=\"Undefined\"\n"
			+ "   isPrivate=\"false\"\n" + "   name=\"FetchAddressFormat\"\n" + "   nested=\"true\"\n" + "   version=\"1.7.0_M1\">\n" + "  <FieldSelection\n"
			+ "    name=\"MEMORY_TABLE3\">\n" + "   <RequiredField\n" + "     name=\"VALUE1\" />\n" + "   <RequiredField\n" + "     name=\"VALUE2\" />\n" + "   <RequiredField\n"
			+ "     name=\"ROWID\" />\n" + "  </FieldSelection>\n" + " </Fetch>\n";

	public static String getMemoryFetchDefinition3() {
		return s_memoryFetchDefinition3;
	}

	/**
	 * Parses the fetch XML, builds its constructor and wraps the constructor's master prototype in
	 * a FetchPrototype that takes no script arguments. Rows are added afterwards by callers such
	 * as createFetchPrototypeWithValues and createAddrFetch. Malformed XML surfaces as the parser
	 * exceptions in the throws clause, before any constructor is created.
	 */
	public static FetchPrototype createFetchPrototype(String fetchDefinitionXML, GtEvaluator gtEvaluator) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		Fetch fetchDefinition = createFetch(fetchDefinitionXML);

		// The cast assumes that initializeConstructor, given a Fetch definition, returns a
		// FetchConstructor; any other type would fail here with a ClassCastException.
		FetchConstructor fetchConstructor = (FetchConstructor) FetchConstructor.initializeConstructor(fetchDefinition, gtEvaluator);

		return new FetchPrototype(fetchConstructor, fetchConstructor.getMasterPrototype(), gtEvaluator, ArgumentsValidator.NO_ARGS, null);
	}

	/**
	 * Same parse-and-construct path as the two-argument overload, but it calls the longer
	 * FetchPrototype constructor. That call passes the fetch XML in two argument positions, false
	 * and 0 in two more, and the caller's record constructors as the last argument.
	 */
	public static FetchPrototype createFetchPrototype(String fetchDefinitionXML, GtEvaluator gtEvaluator, DatabaseObjectConstructor[] cons) throws ParserConfigurationException, SAXException, IOException,
			EcmaScriptException {
		Fetch fetchDefinition = createFetch(fetchDefinitionXML);

		FetchConstructor fetchConstructor = (FetchConstructor) FetchConstructor.initializeConstructor(fetchDefinition, gtEvaluator);

		return new FetchPrototype(fetchConstructor, fetchConstructor.getMasterPrototype(), gtEvaluator, ArgumentsValidator.NO_ARGS, null, null, fetchDefinitionXML, fetchDefinitionXML,
				false, 0, cons);
	}

	/**
	 * Delegates to TestSupport.createObject, passing the element name Fetch and a callback that
	 * builds a Fetch from the parsed node and converter. The cast relies on createObject returning
	 * what that callback built.
	 */
	public static Fetch createFetch(String objectXML) throws ParserConfigurationException, SAXException, IOException {
		Fetch fetch = (Fetch) TestSupport.createObject(objectXML, "Fetch", new TestSupport.Constructor() {
			public Object construct(Node node, Converter converter) {
				return new Fetch(node, converter);
			}
		});
		return fetch;
	}

	/**
	 * Indexes each required field by its position within its own selection. For a selection
	 * requiring ADDR_FORMAT_NAME then ROWID, the indexes are 0 and 1.
	 */
	public static void setFieldIndices(Fetch fetch) {
		setFieldIndices(fetch, null);
	}

	/**
	 * When a database object is given, each required field gets the position of the instance field
	 * with the same name. With the ADDR_FORMAT record, ADDR_FORMAT_NAME and ROWID get 1 and 3
	 * instead of 0 and 1. The same object is searched for every selection, so in a join, fields of
	 * other tables only match if that object has a field of the same name.
	 */
	public static void setFieldIndices(Fetch fetch, DatabaseObject databaseObject) {
		FieldSelection[] fieldSelections = fetch.getFieldSelections();
		for (int selection = 0; selection < fieldSelections.length; selection++) {
			// Selections are visited by index up to the length of the array from
			// getFieldSelections; getFieldSelection is assumed to use the same order.
			FieldSelection fieldSel = fetch.getFieldSelection(selection);
			for (int j = 0; j < fieldSel.getNumberRequiredFields(); j++) {
				RequiredField requiredField = fieldSel.getRequiredField(j);
				if (databaseObject == null) {
					requiredField.setFieldIndex(j);
				} else {
					RecordDefinition.InstanceFields instanceFields = databaseObject.getInstanceFields();
					// The scan does not stop at the first match, so if several instance fields
					// share the name, the last one sets the index.
					for (int i = 0; i < instanceFields.getNumberFields(); i++) {
						FieldDefinition field = instanceFields.getField(i);
						// Matching uses exact, case-sensitive String.equals. A required field with
						// no matching instance field keeps whatever index it had before.
						if (field.getName().equals(requiredField.getName())) {
							requiredField.setFieldIndex(i);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one record prototype from DatabaseObject XML and fills it by position. values[i] goes
	 * to field i, and ROWID always gets a fresh wrapper rather than a caller value. Values stay
	 * strings even for numeric fields, such as the ADDR_FORMAT ID.
	 */
	public static RecordDefinitionPrototype createRecord(String[] values, String databaseObjectXML, GtEvaluator gtEvaluator) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		DatabaseObject dbObject = TestSupport.createDatabaseObject(databaseObjectXML);
		// The logical URL is set on the database object before the constructor is initialized from
		// it.
		dbObject.setLogicalUrl("");

		RecordDefinitionConstructor constructor = (RecordDefinitionConstructor) RecordDefinitionConstructor.initializeConstructor(dbObject, gtEvaluator);

		// doConstruct yields the record instance, and the cast assumes a RecordDefinitionPrototype
		// comes back.
		RecordDefinitionPrototype record = (RecordDefinitionPrototype) constructor.doConstruct();

		// Only as many fields as there are values are written. With ADDR_FORMAT and three values,
		// indexes 0 to 2 are set and ROWID at index 3 is left to the step below.
		for (int i = 0; i < values.length; i++) {
			FieldDefinition field = record.getField(i);
			// If ROWID falls within the range of values, the value given at that position is
			// ignored, so callers may pass any placeholder there.
			if (!field.getName().equals("ROWID")) {
				record.setInstanceVariableValue(i, values[i]);
			}
		}

		// The lookup takes both the name's hashCode and the name itself. A return of -1 means the
		// record has no ROWID field, as with SAMPLE_RECORD and the simple ADDR_FORMAT record, and
		// the step is then skipped.
		int index = record.findAttributeIndex("ROWID".hashCode(), "ROWID");
		if (index != -1) {
			// Each call wraps a new Object, so every record built here gets a ROWID value with its
			// own identity.
			record.setVariableValue(index, new ESWrapper(new Object(), gtEvaluator));
		}

		return record;
	}

	/**
	 * Convenience for a fetch holding exactly one row: it builds the prototype through the
	 * two-argument overload and then adds the given record.
	 */
	public static FetchPrototype createFetchPrototypeWithValues(String fetchDefinitionXML, GtEvaluator gtEvaluator, RecordDefinitionPrototype record) throws ParserConfigurationException, SAXException, IOException,
			EcmaScriptException {
		FetchPrototype fetchPrototype = createFetchPrototype(fetchDefinitionXML, gtEvaluator);
		fetchPrototype.add(record);

		return fetchPrototype;
	}

	/**
	 * Builds a fetch whose rows come from the given statement rather than from add. Overload
	 * resolution picks this version when the second argument is statically a MockGtEvaluator and
	 * the third a PreparedStatement.
	 */
	public static FetchPrototype createFetchPrototype(String fetchDefinitionXML, MockGtEvaluator gtEvaluator, PreparedStatement statement) throws ParserConfigurationException, SAXException, IOException,
			EcmaScriptException {
		Fetch fetchDefinition = createFetch(fetchDefinitionXML);

		FetchConstructor fetchConstructor = (FetchConstructor) FetchConstructor.initializeConstructor(fetchDefinition, gtEvaluator);

		// The record constructors are built from the same parsed definition before the prototype
		// exists, because the prototype takes them in its constructor and doFetch then runs with
		// them in place.
		DatabaseObjectConstructor[] databaseObjectConstructors = FetchConstructor.createDatabaseObjectConstructors(fetchDefinition, gtEvaluator);
		// Every optional argument is null, false or 0 here; unlike the array overload, no XML
		// string is passed along.
		FetchPrototype fetchPrototype = new FetchPrototype(fetchConstructor, fetchConstructor.getMasterPrototype(), gtEvaluator, ArgumentsValidator.NO_ARGS, null, null, null, null, false, 0,
				databaseObjectConstructors);

		// The rows are read during this call through the statement wrapper, so any exception from
		// the statement surfaces from this factory method rather than later.
		fetchPrototype.doFetch(gtEvaluator, PreparedStatementWrapper.wrap(statement), fetchDefinition);
		return fetchPrototype;
	}

	/**
	 * Builds an address fetch with rows numbered from 1 up to records; each row is a new
	 * ADDR_FORMAT record. For records = 2 the rows are ("1", "Name 1", "Desc 1") and ("2", "Name
	 * 2", "Desc 2"), each with its own ROWID wrapper. Zero or a negative count gives a fetch with
	 * no rows added.
	 */
	public static FetchPrototype createAddrFetch(int records, GtEvaluator evaluator) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
		FetchPrototype fetch = FetchTestUtils.createFetchPrototype(s_addressFetchDefinition, evaluator);

		for (int i = 1; i <= records; i++) {
			final String[] addr1Values = { "" + i, "Name " + i, "Desc " + i };
			// The record XML is parsed again for every row, so setup cost grows linearly with the
			// requested count.
			RecordDefinitionPrototype record1 = FetchTestUtils.createRecord(addr1Values, s_addrFormatDefinition, evaluator);
			fetch.add(record1);
		}

		return fetch;
	}
	
	/**
	 * Builds, without XML, a selection named after the table, whose database object definition
	 * comes from PrototypeUtils and is tied to the given logical connection. The required-field
	 * array has one entry per column, so an empty column list gives a selection with no required
	 * fields.
	 */
	private static FieldSelection createFieldSelection(String table, String[] columns, String databaseConnectionSource) throws Exception {
		// Only the table name and columns are supplied; the remaining three arguments are passed
		// as null.
		DatabaseObject object = PrototypeUtils.getInstance().createDatabaseObjectDefinition(table, columns, null, null, null);
		object.setLogicalDatabaseConnection(databaseConnectionSource);
		RequiredField[] requiredFields = new RequiredField[columns.length];
		for (int i = 0; i < columns.length; i++) {
			requiredFields[i] = new RequiredField();
			// The required field name is the full column name, the same name the database
			// object definition gets.
			requiredFields[i].setName(columns[i]);
			// These indexes count from 1, unlike the 0-based indexes from setFieldIndices. For
			// columns A and B they are 1 and 2.
			requiredFields[i].setFieldIndex(i + 1);
		}
		FieldSelection fieldSelection = new FieldSelection();
		fieldSelection.setName(table);
		fieldSelection.setRequiredFields(requiredFields);
		// The selection carries its database object directly, rather than having it resolved from
		// the name at parse time.
		fieldSelection.setObject(object);
		return fieldSelection;
	}
	
	/**
	 * Programmatic counterpart of the XML createFetch that builds a named Fetch with a single
	 * selection over one table. It marks the fetch as loaded before attaching the selection. Any
	 * failure while building the selection, or its database object definition, propagates as the
	 * declared Exception.
	 */
	public static Fetch createFetch(String fetchName, String dboName, String[] columns, String databaseConnectionSource) throws Exception {
		Fetch fetch = new Fetch();
		fetch.setName(fetchName);
		fetch.setLoaded(true);
		FieldSelection createFieldSelection = createFieldSelection(dboName, columns, databaseConnectionSource);
		FieldSelection[] fieldSelection = new FieldSelection[] {createFieldSelection};
		fetch.setFieldSelections(fieldSelection);
		return fetch;
	}

}
