/*
 * Checks that a string type restricted by a pattern and then maxLength still validates after being
 * written as schema text and read back, and that a repository lookup under another namespace
 * matches a type's whole local name.
 */
package kaos.xmlschema.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import kaos.xmlschema.repository.XMLRepositoryImpl;

import org.junit.Test;

import com.sun.msv.datatype.xsd.DatatypeFactory;

/** Writing a derived type out as a schema and reading it back. */
public class XMLSchemaBuilderImplTest {

    @Test
    public void aPatternBeforeAnotherFacetSurvivesTheSchemaText() throws Exception {
        XMLSchemaBuilderImpl builder = new XMLSchemaBuilderImpl(DatatypeFactory.getTypeByName("string"));
        // The pattern is set before maxLength so the order of facets is exercised.
        builder.setRestrictionValue("pattern", "a.*");
        builder.setRestrictionValue("maxLength", "5");
        builder.deriveDataType("urn:test", "Short");
        XMLSchemaBuilderImpl read = new XMLSchemaBuilderImpl(Collections.singletonList(builder.convertToSchema()));
        // "abc" starts with a and has three characters, within five.
        assertTrue(read.isValid("abc"));
    }

    @Test
    public void aTypeFromAnotherNamespaceIsFoundByItsWholeLocalName() throws Exception {
        XMLRepositoryImpl repository = new XMLRepositoryImpl();
        repository.putSchema("urn:test#Port", "port schema");
        repository.putSchema("urn:test#PortRange", "port range schema");
        // PortRange shares the prefix Port, so its schema must not be first.
        assertEquals("port schema", repository.getSchema("urn:other#Port").get(0));
    }
}
