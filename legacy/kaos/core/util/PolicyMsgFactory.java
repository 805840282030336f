package kaos.core.util;

import java.util.Vector;

import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.information.OntologyConditionContainer;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.KAoSConditionBuilder;
import kaos.policy.util.KAoSPolicyBuilderImpl;

/** Translates a PolicyMsg containing an OntologyPolicyContainer
 * (described in an earlier version of KAoS) into one
 * containing a PolicyInformation object (this the newer version
 * of KAoS).
 *
 */
public class PolicyMsgFactory {

    /** Translates a PolicyMsg containing an OntologyPolicyContainer
     * (described in an earlier version of KAoS) into one
     * containing a PolicyInformation object (this the newer version
     * of KAoS).
     *
     */
    static public PolicyMsg createPolicyMsg(PolicyMsg originalPolicyMsg) {
        //Clone PolicyMsg
        PolicyMsg myPolicyMsg = (PolicyMsg) originalPolicyMsg.clone();
        //Check if is old PolicyMsg; if is, then create a new one
        try {
            // Removing "Attributes" doubles as the format test: only the old message layout
            // carries that symbol.
            myPolicyMsg.removeSymbol("Attributes");
        }
        catch (SymbolNotFoundException e) {
            //If the removeSymbol fails, it means that is the newer
            //version of PolicyMsg is the one that was received
            return myPolicyMsg;
        }
        //If an OntologyPolicyContainer exists, it will replace it by
        //a serialized PolicyInformation object
        Vector attribs = originalPolicyMsg.getAttributes();
        // Attributes are read from the original message, so the loop never sees the replacements
        // it writes into the copy.
        for (int i = 0; i < attribs.size(); i++) {
            AttributeMsg currentAttributeMsg = (AttributeMsg) attribs.
                elementAt(i);
            //If it holds ontology content
            if (currentAttributeMsg.getName().equals("ONTOLOGY_CONTENT")) {
                //Build a PolicyInformation object
            	OntologyPolicyContainer dpc = (OntologyPolicyContainer)
                    currentAttributeMsg.getValue();
                //Create an OntologyPolicyBuilderImpl as intermediate step for
                //building a PolicyInformation object
                KAoSPolicyBuilderImpl myOntPolicyBuilder = new
                    KAoSPolicyBuilderImpl();
                //Read from model
                myOntPolicyBuilder.readPolicyFromModel(dpc.getPolicyModel());
                // The control action is always read; the trigger and the condition are read only
                // when their class name is not null.
                String name = dpc.getControlsClassName();
                SerializableOntModelImpl temp = dpc.getControlActionModel();
                myOntPolicyBuilder.readControlActionFromModel(temp,
                    name);
                name = null;
                // Reset to null and read again so a trigger name never carries over from the
                // control class name.
                name = dpc.getTriggerClassName();
                if(name != null){
                    temp = dpc.getTriggerActionModel();
                    myOntPolicyBuilder.readTriggerActionFromModel(temp,
                            name);
                    name = null;
                }
                name = dpc.getConditionClassName();
                if(name != null){
                  // The condition builder is filled here but never passed to the policy builder,
                  // so it does not reach the resulting PolicyInformation.
                  OntologyConditionContainer occ = dpc.getCondition();
                  KAoSConditionBuilder kcb = new KAoSConditionBuilder();
                  kcb.readFromOntologyConditionContainer(occ);
                  name = null;
                }
                //This call that glues the pieces together
                PolicyInformation myPolicyInformation =
                        PolicyInformationManager.readPolicyFromBuilder(myOntPolicyBuilder);
                // The RVM values are copied from the container after building, since the builder
                // does not supply them.
                myPolicyInformation.setPolicyRVM(dpc.getPolicyRVM());
                myPolicyInformation.setControlRVM(dpc.getControlRVM());
                myPolicyInformation.setTriggerRVM(dpc.getTriggerRVM());
                //Replace the AttributeMsg with one holding the PolicyInformation
                currentAttributeMsg = new AttributeMsg("POLICY_INFORMATION",
                    myPolicyInformation, true);
            }
            //Add all the attributes with the modification
            myPolicyMsg.setAttribute(currentAttributeMsg);
        }
        // Every attribute is written back to the copy, with each ONTOLOGY_CONTENT entry swapped
        // for a POLICY_INFORMATION one.
        return myPolicyMsg;
    }

}
