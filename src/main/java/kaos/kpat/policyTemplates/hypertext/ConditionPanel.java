/*
 * Lets the user choose whether the policy being edited has no condition, a state condition, a
 * history condition or a compound condition, and shows the chosen condition as hypertext in one
 * editor. A combo box sits first in a hypertext container. Changing its selection runs
 * conditionChanged, which swaps the single condition container that follows the box and keeps the
 * peer RVM coordinator's property sets in step with it. getCondition and getState read whichever
 * container is current, and setState and setCondition first select the matching combo index so
 * that a container of the right type exists before data is pushed into it.
 */
package kaos.kpat.policyTemplates.hypertext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.hypertext.HypertextRenderer;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.policy.builder.CompoundConditionBuilderImpl;
import kaos.policy.builder.ConditionBuilder;
import kaos.policy.builder.ConditionBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.history.HistoryActionBuilderImpl;

/**
 * This panel allows users to specify the condition of the policy
 * currently being created.
 */

public class ConditionPanel extends JPanel {
    /**
     * Shared with every condition container created here; state and history containers register
     * their property sets with it while they are shown.
     */
    private HTPeerRVMCoordinator _peerRVMCoordinator;
    private Hashtable _treeModels;
    private TunnelClient _tunnelClient;
    
    /**
     * These values match the combo box indices used in conditionChanged: 1 state, 2 history, 3
     * compound, with NO_CONDITION as index 0.
     */
    public static final int STATE_CONDITION=1;
    public static final int HISTORY_CONDITION=2;
    public static final int COMPOUND_CONDITION=3;
    /**
     *  Special constant for use in indexing the condition combobox to indicate that
     *  no condition is currently specified
     */
    public static final int NO_CONDITION=0;
    private static final String APPLIES_TEXT="applies when";
    private static final String NOT_APPLIES_TEXT="does not apply when";
    /**
     * Text the combo box renderer shows for every entry except "always applies", so any chosen
     * condition reads "This policy applies when" or "This policy does not apply when".
     */
    private String _conditionText=APPLIES_TEXT;
    private boolean _showNegativeText=false;
    /**
     * Passed to each condition container when conditionChanged creates it; changing it later does
     * not reach the container already shown.
     */
    private boolean _expandClasses=false;
    
    protected HTComboBox _conditionBox;
    protected HTComboBox _addConditionBox;
    protected HTComboBox _allOfConditionBox;
    protected HTComboBox _anyOfConditionBox;
    /**
     * The condition currently shown, or null when index 0 is selected; it is always component 1 of
     * _container.
     */
    protected AbstractConditionContainer _condition;
    protected HypertextContainerImpl _container;
    
    public final static String HISTORY="history";
    public final static String STATE="state";
    public final static String COMPOUND="compound";
    
    protected String _policyID;
    protected JButton _addConditionBtn, _removeConditionBtn, _showDetailsBtn;
    protected JLabel _conditionLbl;
    protected JPopupMenu _addConditionMenu, _removeConditionMenu;
    protected JMenuItem _addStateItem, _addHistoryItem, _removeStateItem, _removeHistoryItem;
    
    protected static final String NO_CONDITION_TEXT="This policy always applies (no condition)";
    protected static final String HISTORY_TEXT="This policy applies when a history condition is satisfied";
    protected static final String STATE_TEXT="This policy applies when a state condition is satisfied";
    protected static final String HISTORY_AND_STATE_TEXT="This policy applies when a history condition and a state condition are satsified";
    protected static final String SHOW_DETAILS_TEXT="Show Details";
    protected static final String HIDE_DETAILS_TEXT="Hide Details";
    protected static final String STATE_LABEL="This policy applies when the system ";
    protected static final String STATE_LABEL_W_HIST="and when the system state";
    
    /**
     * Construct the panel
     *
     * @param tunnelClient A tunnelclient instance passed on to the condition containers.
     */
    public ConditionPanel(TunnelClient tunnelClient, Hashtable treeModels, HTPeerRVMCoordinator rvmCoordinator) {
        
        super();
        
        this.setBorder(new TitledBorder(" Condition "));
        this.setLayout(new GridBagLayout());
        
        _tunnelClient=tunnelClient;
        _treeModels=treeModels;
        
        _peerRVMCoordinator = rvmCoordinator;
        
        _conditionBox=new HTComboBox(null);    
        
        // Only the "always applies" entry is drawn with its own text. The other three entries show
        // _conditionText instead, because the added condition container spells out which kind it
        // is.
        _conditionBox.setRenderer( new HypertextRenderer() {
                public String getText(Object obj) {
                    if (obj.equals("always applies"))
                        return obj.toString();
                    else return _conditionText;
                }
        
                public String getToolTipText(Object obj) {
                    return "";
                }
        }, false);
        
        _conditionBox.setPrefix("This policy ");
        Vector vec=new Vector();
        // The order of these entries fixes the indices that conditionChanged, setState and
        // setCondition depend on.
        vec.add("always applies"); vec.add("has state condition"); vec.add("has history condition"); vec.add("has compound condition");
        
        _conditionBox.setValues(vec);
        
        _conditionBox.addListener(new HypertextListener() {
                public void textChanged(HypertextComponent source) {
                    conditionChanged();
                }
        });
        
        _container=new HypertextContainerImpl();
        _container.setPrefix("");
        
        _container.addComponent(_conditionBox);

        // Any text change in the combo box or the condition container can change the editor's
        // size, so the panel is laid out again.
        _container.addListener(new HypertextListener() {
            	public void textChanged(HypertextComponent component) { revalidate(); }
         });
        
        HypertextEditor textArea=new HypertextEditor();
        textArea.setHypertext(_container);
        // The editor is the panel's only child, and it stretches in both directions to fill the
        // titled border.
        GridBagConstraints gbc=new GridBagConstraints(); 
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.weighty=1.; gbc.weightx=1.;
        gbc.gridx=0; gbc.gridy=0;
        gbc.insets=new Insets(5,5,5,5);
        add(textArea, gbc);
    }
    
    public void setExpandAllClasses(boolean val) {
        _expandClasses=val;
    }
    
    /**
     * The new text is used the next time the combo box renders; the condition container itself is
     * not changed.
     */
    public void setShowNegativeText(boolean val) {
        if (val)
            _conditionText=NOT_APPLIES_TEXT;
        else
            _conditionText=APPLIES_TEXT;
    }
    
    public void selectCondition(int index) {
        _conditionBox.setSelectedIndex(index);
    }
    
    public HypertextContainer getHypertext() {
        return _container;
    }
    
    /**
     * Returns null for "always applies" so that callers can leave the condition out of the policy
     * text entirely.
     */
    public String getDisplayText() {
        if (_conditionBox.getSelectedIndex()==0)
            return null;
        else
            return _container.getDisplayText();
    }
    
    /**
     * Builds a fresh container on every selection, so any condition the user had entered is lost
     * when the selection changes, even when the same kind is chosen again.
     */
    protected void conditionChanged() {
        int temp=_conditionBox.getSelectedIndex();
        // Drop the previously shown condition (always the component after the combo box)
        if (_container.getComponentCount()>=2) {
            // The old container's property set is removed from the coordinator before the
            // component is dropped, so the coordinator stops tracking a container that is no
            // longer shown. Compound containers register nothing here, so nothing is removed for
            // them.
            HypertextComponent comp=_container.getComponentAt(1);
            if (comp instanceof StateContainer)
                _peerRVMCoordinator.removePropertySet(((StateContainer)comp).getPropertySet());
            if (comp instanceof HistoryContainer)
                _peerRVMCoordinator.removePropertySet(((HistoryContainer)comp).getPropertySet());
            _container.removeComponentAt(1);
        }
        switch (temp) {
            case 0:
                _condition=null;
                break;
            case 1:
                _condition=new StateContainer(_policyID, this, _peerRVMCoordinator, _tunnelClient);
                _peerRVMCoordinator.addPropertySet(((StateContainer)_condition).getPropertySet());
                break;
            case 2:
                _condition=new HistoryContainer(_policyID, this, _peerRVMCoordinator, _tunnelClient, _treeModels);
                _peerRVMCoordinator.addPropertySet(((HistoryContainer)_condition).getPropertySet());
                break;
            case 3:
                // A compound condition starts as an AND connective whose first member is a history
                // condition.
                _condition=new CompoundConditionContainer(_policyID, HypertextPolicyTemplate.CONNECTIVE_TYPE.AND, null, 
                    HypertextPolicyTemplate.CONDITION_TYPE.HISTORY, this, _peerRVMCoordinator, _tunnelClient, _treeModels);
                break;       
        } /*end switch*/
            
        if (_condition!=null) {
            // The line break and spaces place the condition on its own indented line below "This
            // policy ...".
            _condition.setPrefix("<br>&nbsp; &nbsp; &nbsp;");
            _condition.setExpandAllClasses(_expandClasses);
            _container.addComponent(_condition);
        }
    }
    
    public AbstractConditionContainer getConditionContainer() {
        return _condition;
    }
    
    /**
     * Get the condition ConditionBuilder corresponding to the options currently selected
     *
     * @return The ConditionBuilder, or null if no condition is currently specified
     */
    public ConditionBuilder getCondition() throws ConditionBuilder.ConditionBuildingNotCompleted {
        // The compound container builds its own ConditionBuilder. A build failure is rethrown as
        // ConditionBuildingNotCompleted with the same message, so callers deal with a single
        // exception type.
        if (_condition instanceof CompoundConditionContainer) {
            Object result=null;
            try {
                return ((CompoundConditionContainer)_condition).getResult(true);
            } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted pnce) {
                throw new ConditionBuilder.ConditionBuildingNotCompleted(pnce.getMessage());
            }
        } else {
            boolean stateCondpresent=_condition instanceof StateContainer;
            boolean historyCondPresent=_condition instanceof HistoryContainer;
            // Returns null when "always applies" is selected.
            if (!stateCondpresent && !historyCondPresent) return null;
            // The condition class name is derived from _policyID, so setPolicyId should be called
            // before the condition is built.
            ConditionBuilder condBuilder=new ConditionBuilderImpl(KAoSPolicyBuilderUtil.generateClassNameForPolicy("Condition", "Condition", _policyID));
            if (historyCondPresent)
                try {
                    condBuilder.setConditionClass(((HistoryContainer)_condition).getResult(true));
                } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted pnce) {
                    throw new ConditionBuilder.ConditionBuildingNotCompleted(pnce.getMessage());
                }
            if (stateCondpresent)
                try {
                    condBuilder.setConditionClass(((StateContainer)_condition).getResult(true));
                } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted pnce) {
                    throw new ConditionBuilder.ConditionBuildingNotCompleted(pnce.getMessage());
                }
            return condBuilder;
        }
    }
    
    public Object getState() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted {
        boolean isState=_condition instanceof StateContainer;
        boolean isHistory=_condition instanceof HistoryContainer;
        boolean isCompound=_condition instanceof CompoundConditionContainer;
        if (!isState && !isHistory && !isCompound)
            return null;
        // The table holds one entry, keyed HISTORY, STATE or COMPOUND depending on the container's
        // type; setState reads the same keys back.
        Hashtable result=new Hashtable();
        if (isHistory)
            result.put(HISTORY, ((HistoryContainer)_condition).getState());
        if (isState)
            result.put(STATE, ((StateContainer)_condition).getState());
        if (isCompound) {
            // A compound without conditions has a null state and counts as no condition.
            Object compoundState=((CompoundConditionContainer)_condition).getState();
            if (compoundState==null)
                return null;
            result.put(COMPOUND, compoundState);
        }
        return result;
    }
    
    /**
     * Selecting the index first runs conditionChanged, which puts a new container of the matching
     * type in _condition. The cast on the next line relies on that container existing. When the
     * table holds none of the three keys, nothing changes.
     */
    public void setState(Object state) {
        Hashtable hst=(Hashtable)state;
        if (hst.containsKey(HISTORY)) {
            _conditionBox.setSelectedIndex(2);
            ((HistoryContainer)_condition).setState(hst.get(HISTORY));
        } else if (hst.containsKey(STATE)) {
            _conditionBox.setSelectedIndex(1);
            ((StateContainer)_condition).setState(hst.get(STATE));
        } else if (hst.containsKey(COMPOUND)) {
            _conditionBox.setSelectedIndex(3);
            ((CompoundConditionContainer)_condition).setState(hst.get(COMPOUND));
        }
    }

    /**
     * Only the container shown now receives the editor; containers created later by
     * conditionChanged do not.
     */
    public void setTemplateEditor(HypertextEditor textEditor) {
        if (_condition!=null)
            _condition.setTemplateEditor(textEditor);
    }

    /**
     * The order of the checks matters. A compound builder is recognized by its own type, but
     * history and state are told apart by the type of the condition class. Because cc is declared
     * as KAoSOntClassBuilder, the last test matches any non-null class, so the history test must
     * come before it. If cc is null and the builder is not compound, nothing is selected.
     */
    public void setCondition(ConditionBuilder condition) throws Exception {
        KAoSOntClassBuilder cc=condition.getConditionClass();
        if (condition instanceof CompoundConditionBuilderImpl) {
            _conditionBox.setSelectedIndex(3);
            ((CompoundConditionContainer)_condition).setCondition((CompoundConditionBuilderImpl)condition);
        } else if (cc instanceof HistoryActionBuilderImpl) {
            _conditionBox.setSelectedIndex(2);
            ((HistoryContainer)_condition).setHistory((HistoryActionBuilderImpl)cc);
        } else if (cc instanceof KAoSOntClassBuilder) {
            _conditionBox.setSelectedIndex(1);
            ((StateContainer)_condition).setPertinentState(cc);
        } 
    }
    
    /**
     * The current container gets the new id directly; containers created later receive _policyID
     * in their constructors.
     */
    public void setPolicyId(String name) {
        _policyID=name;
        if (_condition!=null) {
            _condition.setPolicyId(name);
        }
    }

    /**
     * Selecting index 0 runs conditionChanged, which removes the shown container, unregisters its
     * property set and sets _condition to null.
     */
    public void clearCondition() {
        _conditionBox.setSelectedIndex(0);
    }
}
