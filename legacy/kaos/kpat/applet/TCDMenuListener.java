/*
 * Fills a target class description menu lazily the first time it is selected. It fetches the XML
 * Schema for the menu's target class name from the panel's repository, wraps it in a schema
 * builder and adds a single XMLSchemaMenuItem. _init is set only after success, so a failed lookup
 * is tried again on the next selection. Deselect and cancel do nothing.
 */
package kaos.kpat.applet;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

class TCDMenuListener implements MenuListener {

  private final ClassBuilderUtils.PropertiesPanel.TCDMenu menu;
  private final ClassBuilderUtils.PropertiesPanel panel;

  TCDMenuListener(ClassBuilderUtils.PropertiesPanel.TCDMenu menu,
                  ClassBuilderUtils.PropertiesPanel panel) {
    this.menu = menu;
    this.panel = panel;
  }

  public void menuSelected(MenuEvent me) {
    if (!menu._init) {
      // Clearing the menu first discards anything added before initialisation succeeded.
      menu.removeAll();
      String dataType = menu._tcd.getTargetClassName();
      try {
        // XMLSchema data type
        Vector schema = panel._xmlRepository.getSchema(dataType);
        XMLSchemaBuilderImpl builder =
          new XMLSchemaBuilderImpl(schema);
        menu._xmlMenuItem =
          new ClassBuilderUtils.PropertiesPanel.XMLSchemaMenuItem(
                                                panel, menu._tcd, builder);
        menu.add(menu._xmlMenuItem);
        menu._init = true;
      } catch (Exception xcp) {
        // Only a DatatypeException produces a user message; any other exception is only printed.
        if (xcp instanceof DatatypeException) {
          JOptionPane.showMessageDialog(menu, "XMLSchema datatype " + dataType +
              " not found in repository", "Datatype Not Found",
              JOptionPane.ERROR_MESSAGE);
        }
        xcp.printStackTrace();
      }
    }
  }

  public void menuDeselected(MenuEvent me) {
  }

  public void menuCanceled(MenuEvent me) {
  }
}
