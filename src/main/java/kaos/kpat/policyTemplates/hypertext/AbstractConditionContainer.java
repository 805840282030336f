/*
 * Base for hypertext containers that hold one policy condition, keeping the policy id, the owning
 * condition panel, a peer role-value-map coordinator and a tunnel client for subclasses.
 * Role-value map reads and writes go to _propertySet, which this class never assigns itself. When
 * change is allowed, a trailing combo box shown as a plus-minus mark lets the user remove the
 * condition. Removal takes the container out of its parent, resets the panel's selector when it
 * was the top condition, and lifts a lone remaining sub-condition into its group's place.
 */
package kaos.kpat.policyTemplates.hypertext;

import java.util.Vector;

import kaos.kpat.gui.hypertext.HTClassPropertySet;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.hypertext.HypertextRenderer;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.policy.builder.KAoSPolicyBuilder;

public abstract class AbstractConditionContainer
        extends HypertextContainerImpl {
    
    /** 
     * Reference to the propertySet of the (sub)class that this
     * object is a part of.
     */
    protected HTClassPropertySet _propertySet;
    
    /**
     * String representing the policy ID.
     */
    protected String _policyId;
    
    /**
     * Reference to the panel that contains this conditionContainer.
     */
    protected ConditionPanel _conditionPanel;
    
    protected HTPeerRVMCoordinator _peerRVMCoordinator;
    
    protected TunnelClient _tunnelClient;
    
//  	An extra box to use for changing the condition.
    private HTComboBox _addCondition = null;
    
	public static final String ADD_CONDITION_LABEL = "(\u00B1)";
    
    
    public AbstractConditionContainer(
            String policyId, 
            ConditionPanel conditionPanel,
            HTPeerRVMCoordinator peerRVMCoordinator,
            TunnelClient tunnelClient,
            boolean allowChangeCondition) {
        super();
        
        _policyId = policyId;
        _conditionPanel = conditionPanel;
        _peerRVMCoordinator = peerRVMCoordinator;
        _tunnelClient = tunnelClient;
        
        if(allowChangeCondition) {
        	
        	_addCondition = new HTComboBox(null);
        	
    		// The renderer gives the same label for every value, so the box always shows the
    		// plus-minus mark whatever is selected.
    		_addCondition.setRenderer(new HypertextRenderer ()
				{
					public String getText(Object value) {
						return ADD_CONDITION_LABEL;
					}
					public String getToolTipText(Object value)
					{
						return "";
					}
				}
			, false);
    		
    		_addCondition.setPrefix("&nbsp;");
        	
    		Vector values = new Vector();

    		values.add("Do nothing");
    		values.add("Remove this condition");
    		    		
    		_addCondition.setValues(values);
    		
			_addCondition.addListener(new HypertextListener ()
			{
				public void textChanged(HypertextComponent comp)
				{
					int index = _addCondition.getSelectedIndex();
					// With the two values added above, the last index is 1, the remove option. It
					// is mapped to 5 because performSelectedOption treats only 5 as removal, while
					// index 0 falls through to its default case and does nothing.
					if (index == _addCondition.getItemCount() - 1)
					{
						// index is last combo item: the remove option
						index = 5;
					}
					performSelectedOption(index);
					_addCondition.setSelectedIndex(0);
					
					AbstractConditionContainer.this._conditionPanel.revalidate();
				}
			} );
    		
        	this.addComponent(_addCondition);    	
        }
    }
	
	public void setExpandAllClasses (boolean expand) {
		if (_propertySet != null) {
			_propertySet.setExpandAllClasses(expand);
		}
	}
    
    /**
     * Return a KAoSRoleValueMapContainer representing the current values
     * of this container.
     * 
     * @return KAoSRoleValueMapContainer representing the current container state.
     */
    public KAoSRoleValueMapContainer getRVMContainer()
    throws KAoSPolicyBuilder.PolicyBuildingNotCompleted {
        
        // Without a property set there is no map to build, so callers get null.
        if(_propertySet == null) return null;
        
        return _propertySet.getRVMContainer();
    }

    public HTClassPropertySet getPropertySet() {
        return _propertySet;
    }
    
    /**
     * Allows you to set the role-value Map from the outside.
     * 
     * @param rvmc Role-value map container
     */
    public void setRVMContainer(KAoSRoleValueMapContainer rvmc) {
        _propertySet.setRVMContainer(rvmc);
    }
    
    public void setPolicyId(String id) {
        _policyId = id;
    }
    
    public void performSelectedOption(int selected_option)
    {
    	HypertextContainer parent = this.getParent();
		int index = 0;
		if (parent != null)
		{

			index = parent.getComponentCount() - 1;
			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				if (parent.getComponentAt(i) == this)
				{
					index = i;
					break;
				}
			}
		}
    	switch (selected_option)
    	{
    	case 5:
    		// removes this
    		parent.removeComponent(this);
    		
    		// A parent equal to the panel's top container means this was the single top-level
    		// condition, so the panel's condition selector goes back to its first entry.
    		if (parent == this._conditionPanel._container)
    		{
    			// removed last one
    			_conditionPanel._conditionBox.setSelectedIndex(0);
    		}
    		else if (parent.getComponentCount() == 2)
    		// only one sub condition left: replace its container with it
    		{
    			// With two components left, the one at index 1 is taken as the surviving
    			// sub-condition that will replace its group.
    			HypertextComponent kid = parent.getComponentAt(1);
    			
    			HypertextContainer p =parent.getParent();
    			// Find the group's position within its own parent, falling back to the last slot,
    			// so the survivor is inserted where the group stood.
    			int i = p.getComponentCount() - 1;
    			for (int j = 0; j < p.getComponentCount(); j++)
    			{
    				if (p.getComponentAt(j) == parent)
    				{
    					i = j;
    					break;
    				}
    			} 
    			
    			p.removeComponent(parent);
    			
    			// The survivor takes the grandparent's prefix plus one more indent; an empty
    			// grandparent prefix gets a line break before the indent instead.
    			if (p.getPrefix().equals(""))
    			{
    				kid.setPrefix("<br>&nbsp; &nbsp; &nbsp;");
    			}
    			else
    			{
    				kid.setPrefix(p.getPrefix() + "&nbsp; &nbsp; &nbsp;");
    			}
    			
    			p.addComponent(kid, i);
    		}
    		break;
    		
    	// Any other option, including 0 for "Do nothing", leaves the structure as it is.
    	default:
    		
    		break;
    	}
    	
    }
    

}
