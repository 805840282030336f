/*
 * Holds the GUI-side state of one policy, built either from a PolicyMsg or by copying another
 * ModelPolicy. The message constructor copies scalar fields, takes scope and subject id from the
 * first subject only, and wraps each AttributeMsg in a ModelAttribute. It also keeps the message
 * so that toPolicyMsg can return it with the current in-force flag. The copy constructor, used by
 * clone, gives the copy a fresh identifier and rebuilds its attribute list. Sorting puts higher
 * priority first and breaks ties by name, and the Transferable methods let a policy be dragged as
 * itself under INFO_FLAVOR.
 */
package kaos.kpat.models;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.tree.TreeModel;

import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.SymbolNotFoundException;
import kaos.core.util.UniqueIdentifier;

/**
 * Defines the information about a Policy that is necessary
 * for displaying & manipulating Policy information in the GUI.
 */	
public class ModelPolicy implements iModelPolicy, Serializable, Cloneable, Comparable,Transferable {
    //general info
    private String _id;
    private String _name;
    private String _description;
    private String _scope;
    private String _subjectId;
    private String _subjectName;
    private String _targetId;
    private String _targetName;
    private String _type;
    private boolean _inForce;
    private boolean _harmonized;
    private boolean _isFixedSet;
    private boolean _isSingleValued;
    private ModelAttributeList _attributeList;
    private String _policyTemplate = null;
    private String _priority;
    
    /**
     * Set only by the message constructor, so a copy made by the copy constructor or clone keeps
     * it null and its toPolicyMsg returns null.
     */
    public PolicyMsg _originalPolicyMsg;
    public TreeModel _analysisTreeModel;
    
    /**
     * Its representation class is ModelPolicy, so a drop target that asks for this flavor gets the
     * ModelPolicy object itself.
     */
    public static final DataFlavor INFO_FLAVOR = new DataFlavor(ModelPolicy.class,"ModelPolicy");
    /**
     * getTransferDataFlavors returns this same static array to every caller.
     */
    static DataFlavor flavors[] = {INFO_FLAVOR};
    private String _forwardedBy = null;
    private String _policyText = null;
    private String _transferablePolicySetId;
	/**
	 * Constructs a new ModelPolicy.
	 * 
	 * 
	 * @param msg
	 *            a PolicyMsg
	 */
    public ModelPolicy(PolicyMsg msg) {
        _id = msg.getId();
        _name = msg.getName();
        _description = msg.getDescription();
		// firstElement throws NoSuchElementException on an empty Vector, so the message must carry
		// at least one subject.
		Vector subjects = msg.getSubjects();
        /*
         * We'll assume that a Policy only has a single subject user or group.
         */
        _scope = ((SubjectMsg) subjects.firstElement()).getScope();
        _subjectId = ((SubjectMsg) subjects.firstElement()).getId();
        // The target id and name start empty rather than null, while the subject name stays null
        // until setSubjectName is called.
        _targetId = "";
        _targetName = "";
        _type = msg.getType();
        _inForce = msg.isInForce();
        _harmonized = msg.isHarmonized();
       
        /* Make sure that these values all start out false. */
        _isSingleValued = false;
        _isFixedSet = false;
        
       
        Vector attributes = msg.getAttributes();
        _attributeList = new ModelAttributeList();
        // Attributes are wrapped in the order the message lists them.
        for (int i = 0; i < attributes.size(); i++) {
            AttributeMsg attributeMsg = (AttributeMsg) attributes.elementAt(i);
            _attributeList.add(new ModelAttribute(attributeMsg));
        }
        //fill policy template
        _policyTemplate = msg.getUsedPolicyTemplate();
        // The priority is kept as text, for example 5 becomes "5", and getPriorityInt parses it
        // back.
        _priority = String.valueOf(msg.getPriority());
        _originalPolicyMsg = msg;
        try {
        	// If the message has no such named string, the exception is swallowed and _forwardedBy
        	// stays null.
        	_forwardedBy = msg.getNamedString("forwardedByObservableId");
        }catch(SymbolNotFoundException e) {
        	//do nothing
        }
    	
    }

    public String getForwardedBy() {
		return _forwardedBy;
	}

	public ModelPolicy(ModelPolicy orig) {
        // The copy gets a new UniqueIdentifier, so ModelPolicyList.getPolicy and remove, which
        // match by id, will not treat it as the original.
        _id = new UniqueIdentifier().toString();
        // new String(...) rejects null, so the original must have a non-null name and description.
        _name = new String(orig.getName());
        _description = new String(orig.getDescription());
        _scope = orig.getScope();
        _subjectId = orig.getSubjectID();
        _subjectName = orig.getSubjectName();
        _targetId = orig.getTargetID();
        _targetName = orig.getTargetName();
        _type = orig.getType();
        _inForce = orig.isInForce();
        _isSingleValued = orig.isSingleValued();
        _isFixedSet = orig.isFixedSet();
        _policyTemplate = orig.getPolicyTemplate();
        _priority = orig.getPriority();
        _forwardedBy =  orig.getForwardedBy();
	
        _attributeList = new ModelAttributeList();
        //copy the full list of attributes
        for(ModelAttribute current : (Iterable<ModelAttribute>)orig.getAttributeList()) {
        	ModelAttribute temp = current;
        	_attributeList.add(new ModelAttribute(temp.getName(), temp.getValue(), temp.isSelected()));
        }
       
    }

    public int getPriorityInt() {
    	// Integer.valueOf throws NumberFormatException when no priority was set, because
    	// getPriority then returns "N/A".
    	return Integer.valueOf(getPriority());
    }
	public void setAnalysisTreeModel(TreeModel model) {
		_analysisTreeModel = model;
	}
	
	public TreeModel getAnalysisTreeModel() {
		return _analysisTreeModel;
	}
	
	public Object clone() {
        return(new ModelPolicy(this));
    }
	/**
	 * Returns the original PolicyMsg this ModelPolicy was built from, with its
	 * in-force flag updated.
	 * @return a PolicyMsg, or null if there is no original message.
	 */
	public PolicyMsg toPolicyMsg() {
	    if(_originalPolicyMsg != null) {
	        // This updates the stored message in place and returns that same object rather than a
	        // new one.
	        _originalPolicyMsg.setIsInForce(_inForce);
	        return(_originalPolicyMsg);
	    } else {
	        return(null);
	    }
	}
	
	public ModelAttributeList getAttributeList() {
        return(_attributeList);
    }

	public String getID() {
	    return(_id);
	}
    
    public void setID(String id) {
    	_id = id;
    }


    public String getName() {
        return (_name);
    }


    public void setName(String name) {
        _name = name;
    }

    public String getScope() { return(_scope); }
    public void setScope(String scope) { _scope = scope; }
    public String getSubjectID() { return(_subjectId); }
    public void setSubjectID(String id) { _subjectId = id; }
    public String getSubjectName() { return(_subjectName); }
    public void setSubjectName(String name) { _subjectName = name; }
    public String getTargetID() { return(_targetId); }
    public void setTargetID(String id) { _targetId = id; }
    public String getTargetName() { return(_targetName); }
    public void setTargetName(String name) { _targetName = name; }
    public String getType() { return(_type); }
    public void setType(String type) { _type = type; }
    public void setInForce(boolean b) { _inForce = b; }
    public boolean isInForce() { return(_inForce); }
    
    public void setHarmonized(boolean h) { _harmonized = h; }
    public boolean isHarmonized() {return _harmonized;}
    public String getPriority() {
    	// A missing priority is shown as "N/A" instead of null.
    	if(_priority == null) return "N/A";
    	else return _priority;
    }
    
    public void setSingleValued(boolean b) { _isSingleValued = b; }
    public boolean isSingleValued() { return(_isSingleValued); }
   
    public void setFixedSet(boolean b) { _isFixedSet =b; }
    public boolean isFixedSet() {return(_isFixedSet);}

    public String getDescription() { return(_description); }
    public void setDescription(String desc) { _description = desc; }

    public String toString(){
        return _name;
    }
    
    public void setPolicyTemplate(String ptId) {
    	_policyTemplate = ptId;
    }
    
    public String getPolicyTemplate() {
    	return _policyTemplate;
    }
    
	/**
	 * The text is only stored here and is kept until it is overwritten.
	 */
	public void setCachedPolicyText(String text) {
		_policyText = text;
	}
	
	public String getCachedPolicyText() {
		return _policyText;
	}

	public int compareTo(Object obj) {
		if(obj instanceof ModelPolicy) {
			ModelPolicy second = (ModelPolicy)obj;
			// This is the other priority minus this one, so higher priorities sort first. For
			// example, if this policy has 2 and the other has 5, the result is 3, and this policy
			// sorts after the other.
			int comp = second.getPriorityInt()-getPriorityInt();
			if(comp==0)
				return toString().compareTo(second.toString());
			return comp;
		}
		else if(obj instanceof ModelPolicySet)
			return 1;
		// Against a ModelPolicySet the result is 1, which puts policies after sets, and any other
		// object compares as equal.
		return 0;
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

	public String getTransferablePolicySetId() {
		return _transferablePolicySetId;
	}

	public void setTransferablePolicySetId(String _transferablePolicySetId) {
		this._transferablePolicySetId = _transferablePolicySetId;
	}
}
