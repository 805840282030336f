/*
 * Writes a finished restriction edit back to the table model, turning the combo label into the
 * restriction type name.
 */
package kaos.kpat.gui.util;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import kaos.kpat.gui.TargetTableModel;

public class RestrictionCellEditorListener implements CellEditorListener {
  public void editingStopped(ChangeEvent e) {
    RestrictionTypeEditor editor = (RestrictionTypeEditor)e.getSource();
    Object value = editor.getCellEditorValue();

    // Null means the editor showed an empty cell, so nothing is stored.
    if (value == null) {
      // There's no cell to edit.
      return;
    }

    // Get the table model
    TargetTableModel model = (TargetTableModel)editor._table.getModel();

    // Only rows backed by an entry in the model's role list are written.
    if (editor._row < model.getRole().size()) {
      String restriction;
      // Any other label maps to SomeValuesFromRestriction.
      if (value.equals("is subset of")) {
          restriction = "AllValuesFromRestriction";
      } else {
          restriction = "SomeValuesFromRestriction";
      }
      
      model.setResTypeAt(restriction, editor._row);
    }
  }

  public void editingCanceled(ChangeEvent e) {
      // do nothing
  }
}
