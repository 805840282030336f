package kaos.kpat.gui.util;

import javax.swing.DefaultListSelectionModel;

/**
 * A list selection model that never selects anything, for read-only lists.
 */
public class DisableListSelectionModel extends DefaultListSelectionModel {

    /**
     * Ignoring both calls means clicks never select. Clearing the selection still works.
     */
    public void setSelectionInterval(int index0, int index1) {
    }

    public void addSelectionInterval(int index0, int index1) {
    }
}
