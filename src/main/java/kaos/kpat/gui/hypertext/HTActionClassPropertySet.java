package kaos.kpat.gui.hypertext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.swing.JOptionPane;

import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * This class is an extension of HTClassPropertySet that provides support for building/editing positive
 * authorization policies regarding action classes.  See HTClassPropertySet and HTPropertySet for more
 * information.
 */
public class HTActionClassPropertySet extends HTClassPropertySet
{
    // Instance variables

    private ActionClassDescription _acd;

    private String _policyId;

    // Class constants

    public static final String ACTION_CLASS = "actionClass";

    /**
     * Constructor for HTActionClassPropertySet
     * @param title title describing this HTActionClassPropertySet
     * @param ontInt ontology interface
     * @param ontType the type of ontology (authorization, speech, communication)
     */
    public HTActionClassPropertySet(String title, TunnelClient ontInt, String ontType)
    {
       super(ontInt, ontType);
    }

    /**
     * Set the policy id for this set of properties
     * @param policyId the identifier of the corresponding policy
     */
    public void setPolicyId(String policyId)
    {
       _policyId = policyId;
    }


    /**
     * Builds a new class whose main superclass is the selected action and whose property ranges
     * come from the current properties. Its name is made from the action, the ontology type and
     * the policy id, so setPolicyId should be called first.
     */
    public KAoSOntClassBuilder getResult(boolean generatePolicy) throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
    {
        if (_acd == null)
            throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted("Please select an action");

        String baseActionClass = _acd.getActionClassName();

        String actionClass = KAoSPolicyBuilderUtil.generateClassNameForPolicy
           (baseActionClass, _ontType, _policyId);

        KAoSOntClassBuilder classBuilder = new KAoSOntClassBuilderImpl(actionClass);
        try
        {
            classBuilder.setMainSuperClass(baseActionClass);
            getProperties(classBuilder, generatePolicy);
        }
        catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted e)
        {
            // Rethrown as is so its message reaches the user unchanged; any other failure is
            // wrapped and keeps only its message.
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted(e.getMessage());
        }

        return classBuilder;
    }

    @Override
    public Object getState()
        throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
    {
        Hashtable stateTable = new Hashtable();

        // if the action is not selected - avoid further data reading and return the current
        // state information
        if (_acd == null)
           return stateTable;

        stateTable.put(ACTION_CLASS, _acd.getActionClassName());

        // Inherited entries are merged after the action class, so the result is one flat table.
        stateTable.putAll((Map) super.getState());

        return stateTable;
    }

    @Override
    public void setState(Object o)
    {
        Map stateTable = (Map) o;

        String baseActionClass = (String)stateTable.get(ACTION_CLASS);
        // Without an action class entry the current action is kept.
        if (baseActionClass != null)
            setAction(new ActionClassDescription(baseActionClass, (Vector) null));

        super.setState(stateTable);
    }

    /**
     *  Set the selected action class and load its target properties.
     *
     *  @param acd action class description.
     */
    public void setAction(ActionClassDescription acd)
    {
        // This is an identity check, not equals, so an equal but distinct description still
        // reloads the targets.
        if (_acd == acd)
           return;
        
        _acd = acd;
        // load all the triples for the selected action class
        List targets = null;
        if (acd != null)
        {
            targets = acd.getTargets();
            if (targets == null)
            {
               try
               {
                   // On failure the passed description is kept, targets stay null and only a stack
                   // trace is printed.
                   _acd =  _ontInt.getActionDesc(acd.getActionClassName());
                   targets = _acd.getTargets();
               }
               catch (DirectoryFailure e)
               {
                   e.printStackTrace();
               }
               catch (QueryState.UnknownConceptException e)
               {
                   e.printStackTrace();
               }
            }
            if (targets != null)
                Collections.sort(targets, new TCDComparator());
        }

        // A null action clears the targets.
        setTargets(targets);
    }

    public boolean checkAddTargetOK()
    {
       boolean checkOK = true;

       if (_acd == null)
       {
          checkOK = false;
          JOptionPane.showMessageDialog(null, "Please select an action", "No action selected",
             JOptionPane.INFORMATION_MESSAGE);
       }
       return checkOK;
    }

    public static class TCDComparator
       implements Comparator
    {
         /**
          * Each comparator has its own collator; elements must be ActionPropertyDescription.
          */
         JTPStringCollator _collator = new JTPStringCollator();

        public int compare(Object o1, Object o2)
        {
           return _collator.compare(((ActionPropertyDescription) o1).getTargetRoleName(),
              ((ActionPropertyDescription) o2).getTargetRoleName());
        }
    }
}
