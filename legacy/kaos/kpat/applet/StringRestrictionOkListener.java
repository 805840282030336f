/*
 * Validates a string length restriction dialog in either between mode (an optional min and max) or
 * equal mode (one exact length). On success it records length, minLength or maxLength pairs on the
 * dialog and hides it with selection 1; on error it shows a message and keeps the dialog open.
 */
package kaos.kpat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

class StringRestrictionOkListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.StringRestrictionDialog dialog;
  private final ClassBuilderUtils.PropertiesPanel panel;

  StringRestrictionOkListener(ClassBuilderUtils.PropertiesPanel.StringRestrictionDialog
                              dialog, ClassBuilderUtils.PropertiesPanel panel) {
    this.dialog = dialog;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {
    String errMsg = null;
    // These flags record which fields were actually entered, so the defaults used in the
    // comparisons (0 and Integer.MAX_VALUE) never become facets.
    boolean minSet = false;
    boolean maxSet = false;
    if (dialog._betweenBtn.isSelected()) {
      try {
        int min;
        if (dialog._minFld.getText().trim().length()==0) {
          min = 0;
        } else {
          min = Integer.parseInt(dialog._minFld.getText());
          minSet = true;
        }
        int max;
        if (dialog._maxFld.getText().trim().length()==0) {
          max = Integer.MAX_VALUE;
        } else {
          max = Integer.parseInt(dialog._maxFld.getText());
          maxSet = true;
        }
        // At least one bound is required; for example, a blank min with max "10" compares 0 to 10,
        // passes, and stores only maxLength 10.
        if (!minSet && !maxSet) {
          errMsg = "Please enter a min and/or max length";
        } else if (min<0 || max<0) {
          errMsg = "The min and/or max length must be greater than or equal " +
            "to 0";
        } else if (max < min) {
          errMsg = "The max length must be greater than min length";
        } else if (min==max) {
          errMsg = "The min and max length must not be equal (use the equal " +
            "option instead)";
        }
      } catch (NumberFormatException nfe) {
        errMsg = "The min and/or max length must be an integer";
      }
    } else {
      try {
        // A blank equal field fails parseInt and produces the "must be an integer" message.
        int length = Integer.parseInt(dialog._equalFld.getText());
        if (length<0) {
          errMsg = "The length must be greater than or equal to 0";
        }
      } catch (NumberFormatException nfe) {
        errMsg = "The length must be an integer";
      }
    }
    if (errMsg!=null) {
      JOptionPane.showMessageDialog(dialog, errMsg, "Invalid restriction",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    dialog._restrictions = new Vector();
    // Validation tested _betweenBtn but this step tests _equalBtn, so the two steps agree only
    // when exactly one of the two buttons is selected.
    if (dialog._equalBtn.isSelected()) {
      dialog._restrictions.addElement(new String[] {"length", dialog._equalFld.
          getText().trim()});
    } else {
      if (minSet) {
        dialog._restrictions.addElement(new String[] {"minLength", dialog.
            _minFld.getText().trim()});
      }
      if (maxSet) {
        dialog._restrictions.addElement(new String[] {"maxLength", dialog.
            _maxFld.getText().trim()});
      }
    }
    dialog._selection = 1;
    dialog.hide();
  }
}
