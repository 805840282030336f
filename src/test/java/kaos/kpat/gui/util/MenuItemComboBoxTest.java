/*
 * Checks that MenuItemComboBox, built from two menu items and a ScrollableMenu, fires each item's
 * action listeners exactly once when the combo box selects that item; the clicks are counted per
 * item.
 */
package kaos.kpat.gui.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;

import org.junit.Test;

/** Choosing menu items from the scrolling menu's combo box. */
public class MenuItemComboBoxTest {

    @Test
    public void eachChoiceClicksItsItemOnce() {
        // One counter per item, kept in an array so the anonymous listeners can increment it; each
        // listener uses its own captured index n.
        final int[] clicks = new int[2];
        Vector items = new Vector();
        for (int i = 0; i < 2; i++) {
            final int n = i;
            JMenuItem item = new JMenuItem("item" + i);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clicks[n]++;
                }
            });
            items.add(item);
        }
        MenuItemComboBox box = new MenuItemComboBox(items, new ScrollableMenu("menu"));
        box.setSelectedIndex(0);
        box.setSelectedIndex(1);
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }
}
