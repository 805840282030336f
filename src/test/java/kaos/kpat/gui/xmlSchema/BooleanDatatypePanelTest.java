/*
 * Checks that a BooleanDatatypePanel built over the XML Schema boolean type turns the string
 * "false" given to setValue into Boolean.FALSE from getValue.
 */
package kaos.kpat.gui.xmlSchema;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sun.msv.datatype.xsd.DatatypeFactory;

import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/** The boolean datatype panel's value. */
public class BooleanDatatypePanelTest {

    @Test
    public void settingFalseSelectsFalse() throws Exception {
        BooleanDatatypePanel panel = new BooleanDatatypePanel(
                new XMLSchemaBuilderImpl(DatatypeFactory.getTypeByName("boolean")));
        panel.setValue("false");
        assertEquals(Boolean.FALSE, panel.getValue());
    }
}
