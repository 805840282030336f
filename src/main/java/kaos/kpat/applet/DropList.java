/*
 * A JList that accepts drops of DragObject and appends each one's _transString to its model, which
 * must be a DefaultListModel. It listens to its own selection and caches the selected value as a
 * String. getSelectedValue returns that cache in place of the JList's object value.
 */
package kaos.kpat.applet;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DropList
    extends JList
    implements ListSelectionListener, DropTargetListener {

    /**
     * Null until a selection settles, and null again once the selection is cleared.
     */
    protected String _selectedStr;
    
    /**
     *  Constructor
     */
    public DropList() {
	super();
	this.addListSelectionListener(this);
	new DropTarget(this, this);
    }

    /**
     * Returns the cached string, so it changes only after the selection stops adjusting.
     */
    public String getSelectedValue() {
	return _selectedStr;
    }

    /**
     * Drop action methods start
     */
    public void drop(DropTargetDropEvent dtde){
	// Reject any objects other than DragObject
	//
	DragObject dobj = null;
	try {
	    Transferable tr = dtde.getTransferable();
	    // Other flavors are refused, as are drops whose data cannot be read.
	    if(!(tr.isDataFlavorSupported(DragObject.INFO_FLAVOR))){
		System.out.println("flavor not supported.");
		dtde.rejectDrop();
		return;
	    }
	    dobj = ((DragObject) tr.getTransferData(DragObject.INFO_FLAVOR));

	}catch(IOException exceptionObj){
	    exceptionObj.printStackTrace();
	    dtde.rejectDrop();
	    return;
	}catch(UnsupportedFlavorException exceptionObj){
	    exceptionObj.printStackTrace();
	    dtde.rejectDrop();
	    return;
	}

	// Reading the data succeeded, so dobj holds the dropped object at this point.
	boolean isCopy = (dtde.getDropAction() == DnDConstants.ACTION_COPY);
	try{
	    // Accepts with the same copy or move action the user chose; an IllegalStateException from
	    // accepting turns into a rejection.
	    addString(dobj);
	    if (isCopy)
		dtde.acceptDrop(DnDConstants.ACTION_COPY); else 
		    dtde.acceptDrop(DnDConstants.ACTION_MOVE);
	}catch (java.lang.IllegalStateException obj){
	    System.out.println("<<<<Reject Drop>>>>");
	    dtde.rejectDrop();
	}

	dtde.getDropTargetContext().dropComplete(true);
    }
    public void dragEnter(DropTargetDragEvent dtde){}
    public void dragExit(DropTargetEvent dte){}
    public void dragOver(DropTargetDragEvent dtde){}
    public void dropActionChanged(DropTargetDragEvent dtde){}
    /**
     * Drop action methods end
     */

    public void addString(DragObject dobj) {
	((DefaultListModel) getModel()).addElement(dobj._transString);
    }

    public void valueChanged(ListSelectionEvent e) {
	// Skips the intermediate events fired while the user is still moving the selection.
	if(!e.getValueIsAdjusting()) {
	    // super is needed because this class's getSelectedValue returns the cache being updated
	    // here.
	    Object selected = super.getSelectedValue();
	    _selectedStr = (selected == null ? null : selected.toString());
	}
    } 
}
