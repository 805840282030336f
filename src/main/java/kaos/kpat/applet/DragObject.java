/*
 * Wraps a string so it can be dragged between lists by Swing data transfer. The single flavor is
 * built on this class itself, so a drop target asking for INFO_FLAVOR gets this object and reads
 * _transString from it; any other flavor is refused.
 */
package kaos.kpat.applet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

/**
 * A string dragged from one list to another (see DropList).
 * getTransferData hands over this same object.
 */
public class DragObject implements Transferable, Serializable {

    public static final DataFlavor INFO_FLAVOR = new DataFlavor(DragObject.class, "DragObject");
    static DataFlavor flavors[] = {INFO_FLAVOR};

    public String _transString;

    public DragObject(String s) {
        _transString = s;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(INFO_FLAVOR);
    }

    /**
     * Returns the object itself, with no conversion; any other flavor throws
     * UnsupportedFlavorException.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(INFO_FLAVOR))
            return this;
        throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public String toString() {
        return _transString;
    }
}
