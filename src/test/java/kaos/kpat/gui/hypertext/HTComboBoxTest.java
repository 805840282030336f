/*
 * Checks that a value inserted at index 1, after the single value given to setValues, can then be
 * selected there; the selected item and the selected index must both report it.
 */
package kaos.kpat.gui.hypertext;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The hypertext combo box's values and their indexes. */
public class HTComboBoxTest {

    @Test
    public void anInsertedValueCanBeSelected() {
        HTComboBox box = new HTComboBox(null);
        box.setValues(Arrays.asList("are"));
        box.insertValue("relate to", 1);
        box.setSelectedIndex(1);
        assertEquals("relate to", box.getSelectedItem());
        assertEquals(1, box.getSelectedIndex());
    }
}
