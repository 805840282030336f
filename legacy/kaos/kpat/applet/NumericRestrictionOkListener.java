/*
 * Validates the min and max fields of a numeric restriction dialog according to its mode, and on
 * success turns them into facet name and value pairs stored on the dialog before hiding it with
 * selection 1. Combo box index 0 means an exclusive bound and any other index means inclusive.
 * Invalid input shows a message and returns, leaving the dialog open and _restrictions untouched.
 */
package kaos.kpat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

class NumericRestrictionOkListener implements ActionListener {

  private final ClassBuilderUtils.PropertiesPanel.NumericRestrictionDialog dialog;
  private final ClassBuilderUtils.PropertiesPanel panel;

  NumericRestrictionOkListener(ClassBuilderUtils.PropertiesPanel.NumericRestrictionDialog
                               dialog, ClassBuilderUtils.PropertiesPanel panel) {
    this.dialog = dialog;
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent ae) {
    String errMsg = null;
    // The parsed min and max are used only for validation; the stored facets take the trimmed
    // field text instead.
    int min, max;
    // 1 = integer, 2 = positive integer, 3 = decimal
    switch (dialog._mode) {
      case 1:
        try {
          // An empty field is an open bound, so the widest int value is used and the ordering
          // checks pass; the parse uses the untrimmed text, so an integer typed with surrounding
          // spaces fails with the integers message.
          if (dialog._minFld.getText().trim().length()==0) {
            min = Integer.MIN_VALUE;
          } else {
            min = Integer.parseInt(dialog._minFld.getText());
          }
          if (dialog._maxFld.getText().trim().length()==0) {
            max = Integer.MAX_VALUE;
          } else {
            max = Integer.parseInt(dialog._maxFld.getText());
          }
          // Equal bounds are accepted only when both operators are inclusive; for example, min 5
          // inclusive with max 5 exclusive is rejected, while both inclusive allows exactly 5.
          if (min==max) {
            if (dialog._minBox.getSelectedIndex()==0 ||
                dialog._maxBox.getSelectedIndex()==0) {
              errMsg = "The max value must be greater than the min value " +
                "when used with exclusive operators";
            }
          } else if (max<min) {
            errMsg = "The max value must be greater than or equal to the " +
              "min value";
          }
        } catch (NumberFormatException nfe) {
          errMsg = "The min and/or max values must be integers";
        }
        break;
      case 2:
        try {
          if (dialog._minFld.getText().trim().length()==0) {
            // For positive integers an empty min defaults to 1 so that it passes the positivity
            // check; an entered "0" is rejected.
            min = 1;
          } else {
            min = Integer.parseInt(dialog._minFld.getText());
          }
          if (dialog._maxFld.getText().trim().length()==0) {
            max = Integer.MAX_VALUE;
          } else {
            max = Integer.parseInt(dialog._maxFld.getText());
          }
          // Positivity is checked before ordering, so a range such as -3 to -1 reports the
          // positive-integer message rather than an ordering error.
          if (min<1 || max<1) {
            errMsg = "The min and/or max values must be positive integers";
          } else if (min==max) {
            if (dialog._minBox.getSelectedIndex()==0 ||
                dialog._maxBox.getSelectedIndex()==0) {
              errMsg = "The max value must be greater than the min value " +
                "when used with exclusive operators";
            }
          } else if (max<min) {
            errMsg = "The max value must be greater than or equal to the " +
              "min value";
          }
        } catch (NumberFormatException nfe) {
          errMsg = "The min and/or max values must be integers";
        }
        break;
      case 3:
        try {
          double minDec, maxDec;
          if (dialog._minFld.getText().trim().length()==0) {
            // -Double.MAX_VALUE is the most negative finite double, whereas Double.MIN_VALUE is
            // the smallest positive one, so it is the correct open lower bound.
            minDec = -Double.MAX_VALUE;
          } else {
            minDec = Double.parseDouble(dialog._minFld.getText());
          }
          if (dialog._maxFld.getText().trim().length()==0) {
            maxDec = Double.MAX_VALUE;
          } else {
            maxDec = Double.parseDouble(dialog._maxFld.getText());
          }
          if (minDec==maxDec) {
            if (dialog._minBox.getSelectedIndex()==0 ||
                dialog._maxBox.getSelectedIndex()==0) {
              errMsg = "The max value must be greater than the min value " +
                "when used with exclusive operators";
            }
          } else if (maxDec<minDec) {
            errMsg = "The max value must be greater than or equal to the " +
              "min value";
          }
        } catch (NumberFormatException nfe) {
          errMsg = "The min and/or max values must be decimals";
        }
        break;
    }
    // A mode outside 1 to 3 runs no validation, leaves errMsg null and goes straight to building
    // the facets.
    if (errMsg!=null) {
      JOptionPane.showMessageDialog(dialog, errMsg, "Invalid restriction",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // A new Vector replaces any earlier result, and only non-empty fields add a pair; if both
    // fields are blank, the result is an empty Vector that is still confirmed with selection 1.
    dialog._restrictions = new Vector();
    String minVal = dialog._minFld.getText().trim();
    if (minVal.length()>0) {
      String restrict;
      if (dialog._minBox.getSelectedIndex()==0) {
        restrict = "minExclusive";
      } else {
        restrict = "minInclusive";
      }
      dialog._restrictions.addElement(new String[]{restrict, minVal});
    }
    String maxVal = dialog._maxFld.getText().trim();
    if (maxVal.length()>0) {
      String restrict;
      if (dialog._maxBox.getSelectedIndex()==0) {
        restrict = "maxExclusive";
      } else {
        restrict = "maxInclusive";
      }
      dialog._restrictions.addElement(new String[]{restrict, maxVal});
    }
    // Callers treat a selection of 1 from showDlg as confirmation and only then read the
    // restrictions.
    dialog._selection = 1;
    dialog.hide();
  }
}
