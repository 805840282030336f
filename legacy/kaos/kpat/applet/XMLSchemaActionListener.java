/*
 * Derives a restricted XML Schema datatype from a menu item's base type. It locates the frame and
 * opens the string dialog for "string" or the numeric dialog for integer, positiveInteger or
 * decimal. If the dialog is confirmed, it copies the base schema, applies each facet, derives a
 * uniquely named type, stores that type in the repository and adds it as a class target row. Any
 * other datatype name opens no dialog and changes nothing.
 */
package kaos.kpat.applet;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

import kaos.core.util.UniqueIdentifier;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

class XMLSchemaActionListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.XMLSchemaMenuItem menuItem;
  private final ClassBuilderUtils.PropertiesPanel panel;

  XMLSchemaActionListener (ClassBuilderUtils.PropertiesPanel.XMLSchemaMenuItem menuItem,
                           ClassBuilderUtils.PropertiesPanel panel) {
    this.menuItem = menuItem;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {
    if (panel._frame==null) {
      Component parent;
      for (parent = panel.getParent() ; ;
          parent = parent.getParent()) {
        if (parent==null) break;
        if (parent instanceof JFrame) break;
      }
      panel._frame = (JFrame)parent;
    }
    // restrictions stays null after a cancel or for an unsupported type, which skips everything
    // below; a confirmed but empty Vector still derives a new type.
    Vector restrictions = null;
    if (menuItem._dataTypeName.equals("string")) {
      ClassBuilderUtils.PropertiesPanel.StringRestrictionDialog dlg =
        new ClassBuilderUtils.PropertiesPanel.StringRestrictionDialog(panel,
                                                    panel._frame,
                                                    menuItem._schema);
      // The dialog is placed 20 pixels right of and below the panel's screen position.
      Point p = panel.getLocationOnScreen();
      p.x+=20;
      p.y+=20;
      dlg.setLocation(p);
      int selection = dlg.showDlg();
      if (selection==1) {
        restrictions = dlg.getRestrictions();
      }
    } else if (menuItem._dataTypeName.equals("integer") ||
               menuItem._dataTypeName.equals("positiveInteger") ||
               menuItem._dataTypeName.equals("decimal")) {
      ClassBuilderUtils.PropertiesPanel.NumericRestrictionDialog dlg =
        new ClassBuilderUtils.PropertiesPanel.NumericRestrictionDialog(panel,
                                                     panel._frame,
                                                     menuItem._schema);
      Point p = panel.getLocationOnScreen();
      p.x+=20;
      p.y+=20;
      dlg.setLocation(p);
      int selection = dlg.showDlg();
      if (selection==1) {
        restrictions = dlg.getRestrictions();
      }
    }
    if (restrictions!=null) {
      try {
        // The base schema is serialised and re-parsed into a new builder, so the facets are
        // applied to that copy and not to menuItem._schema.
        String origSchemaStr = menuItem._schema.convertToSchema();
        Vector schemaV = new Vector(1);
        schemaV.addElement(origSchemaStr);
        XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaV);
        Iterator it = restrictions.iterator();
        while (it.hasNext()) {
          String[] restrict= (String[]) it.next();
          // Element 0 is the facet name and element 1 its value, as the OK listeners build them.
          schema.setRestrictionValue(restrict[0], restrict[1]);
        }
        // Dropping the last character turns "urn:KAoSXMLScheme#" into "urn:KAoSXMLScheme", which
        // is the namespace passed to deriveDataType.
        String namespace = "urn:KAoSXMLScheme#";
        namespace = namespace.substring(0,namespace.length() - 1);
        // The derived name is "id" followed by a generated UID, so each confirmation creates a new
        // type instead of replacing an earlier one.
        schema.deriveDataType(namespace,
                              "id"+UniqueIdentifier.GenerateUID());
        String schemaStr = schema.convertToSchema();
        // The schema is stored under the derived name before the target row refers to that name.
        panel._xmlRepository.putSchema(schema.getCurrentDataTypeName(),
                                       schemaStr);
        panel._targetTableModel.addTarget(menuItem._tcd.
            getTargetRoleName(), schema.getCurrentDataTypeName(), menuItem._tcd.
            getTargetClassName(), new Boolean(false), new Boolean(true),
            panel._resType);
        // The item is disabled only after the whole chain succeeds; if any step throws, it stays
        // enabled and can be tried again.
        menuItem.setEnabled(false);
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
  }
}
