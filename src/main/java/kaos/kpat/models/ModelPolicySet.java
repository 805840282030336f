/*
 * Wraps a PolicySetMsg and reads every property from it on each call instead of copying fields. A
 * clone wraps the same message, and sorting goes by name with sets placed before other objects.
 * The Transferable methods let a set be dragged as itself under INFO_FLAVOR.
 */
package kaos.kpat.models;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import kaos.core.util.PolicySetMsg;
import kaos.core.util.SymbolNotFoundException;

/**
 * Defines the information about a PolicySet that is necessary
 * for displaying & manipulating PolicySet information in the GUI.
 */
public class ModelPolicySet implements iModelPolicySet, Serializable, Cloneable, Comparable,Transferable
{
	public PolicySetMsg _policySetMsg;
	public static final DataFlavor INFO_FLAVOR = new DataFlavor(ModelPolicySet.class,"ModelPolicySet");
    static DataFlavor flavors[] = {INFO_FLAVOR};


	public ModelPolicySet(PolicySetMsg msg)
	{
		_policySetMsg = msg;
	}
	
	public String getForwardedBy() {
		try {
			// If the message has no such named string, the exception is caught and the result is
			// null.
			return _policySetMsg.getNamedString("forwardedByObservableId");
		} catch(SymbolNotFoundException e) {
			return null;
		}
	}
	public Object clone()
	{
		// The clone shares the same PolicySetMsg, so a change made through either object is seen
		// by both.
		return new ModelPolicySet(_policySetMsg);
	}
	
    public PolicySetMsg toPolicySetMsg()
    {
        return(_policySetMsg);
    }
    
    public String getSetId() { return _policySetMsg.getId(); }
    
	public String getDescription() { return _policySetMsg.getDescription(); }
    
    public String getName() { return _policySetMsg.getName(); }
    
    public String toString()
	{
    	
		return _policySetMsg.getName();
	}

	public Vector<String> getPolicyIDs() {
		Vector tempIDs = _policySetMsg.getPoliciesIDs();
		
		// A null id list from the message is replaced by an empty Vector, so callers can iterate
		// without a null check.
		if(tempIDs == null) {
			tempIDs = new Vector();
		}
		
		return tempIDs;
	}

	@Override
	public int compareTo(Object obj) {
		if(obj instanceof ModelPolicySet) {
			ModelPolicySet second = (ModelPolicySet)obj;
			return toString().compareTo(second.toString());
		}
		// Any non-set object gives -1, which matches ModelPolicy returning 1 against a set and
		// puts sets before policies.
		return -1;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(INFO_FLAVOR);
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// The transfer hands over this very instance, not a copy.
		if(flavor.equals(INFO_FLAVOR))
			return this;
		throw new UnsupportedFlavorException(flavor);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}
}
