/*
 * Table cell renderer that turns each string in a Vector cell value into display text, then hands
 * the new Vector to VectorRenderer. Schema identifiers are looked up in the XMLRepository and
 * described through ClassBuilderUtils. Bound class and bound instance identifiers get a label plus
 * their short name, and all other strings show just their short name.
 */
package kaos.kpat.gui.xmlSchema;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.VectorRenderer;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public class XMLSchemaCellRenderer extends VectorRenderer {
    private XMLRepository _xmlServ;

    public XMLSchemaCellRenderer(XMLRepository xmlServ) {
        _xmlServ = xmlServ;
    }

    public Component getTableCellRendererComponent(JTable table,Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,int column) {
        // The cell value must be a Vector of Strings: any other type fails the cast, and null
        // fails at size() in getUserFriendlyStrings.
        return super.getTableCellRendererComponent(table,
                                                   getUserFriendlyStrings((Vector)value),
                                                   isSelected,
                                                   hasFocus,row,column);
    }

    public Vector getUserFriendlyStrings(Vector vals) {
        Vector values = vals;
        Vector result = new Vector(values.size());

        for (String val : (Vector<String>)values) {
            // Prefixes are tested in this order; the schema prefix has no "#", so it matches any
            // identifier that begins with that text.
            if (val.startsWith("urn:KAoSXMLSchema")) {
                result.addElement(getStringForSchema(val));
            } else if (val.startsWith("urn:KAoSBoundClass#")) {
                result.addElement("Bound Class: "+KAoSPolicyBuilderUtil.getShortName(val));
            } else if (val.startsWith("urn:KAoSBoundInstance#")) {
                result.addElement("Bound Instance: "+KAoSPolicyBuilderUtil.getShortName(val));
            } else {
                result.addElement(KAoSPolicyBuilderUtil.getShortName(val));
            }
        }

        return result;
    }

    /**
     * Any exception while fetching or parsing the schema is printed and replaced by the fixed
     * error text, so a bad schema does not stop the cell from rendering.
     */
    public String getStringForSchema(String schemaName) {
        try {
            List schemaList = _xmlServ.getSchema(schemaName);
            XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaList);
            return ClassBuilderUtils.getStringForSchema(schema);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{XMLSchema :: error}";
    }
}
