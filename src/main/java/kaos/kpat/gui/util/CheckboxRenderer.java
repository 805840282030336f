/*
 * Supplies the checkbox that displays one list value.
 */
package kaos.kpat.gui.util;

import javax.swing.JCheckBox;

public interface CheckboxRenderer {
    JCheckBox getCheckBox(Object value);
}
