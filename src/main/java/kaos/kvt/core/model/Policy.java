package kaos.kvt.core.model;

import Pixies.Registry.Registry;

import kaos.kvt.core.policy.IPolicyRepresentation;
import kaos.kvt.core.policy.PolicyGraphRepresentation;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;

/**
 * a policy model
 */
public class Policy {

    private KAoSPolicyBuilder _model = null;
    private Registry<IPolicyRepresentation> _representation = new Registry<IPolicyRepresentation>();

    /**
     * constructor  : build a policy
     *
     * @param kpb : the KAoSPolicyBuilder concerned by this visualization
     */
    public Policy(KAoSPolicyBuilder kpb) {
        _model = kpb;
    }

    /**
     * get the KAoSPolicyBuilder
     * @return KAoSPolicyBuilder : the model
     */
    public KAoSPolicyBuilder getModel() {
        return _model;
    }

    /**
     * create a representation of the policy
     * @param type : the representation type, {@link IPolicyRepresentation}
     * @return the representation, or null if the type is not supported
     */
    public IPolicyRepresentation createRepresentation(String type) throws ValueNotSet, RangeIsBasedOnInstances, RangeIsBasedOnAClass {
        IPolicyRepresentation pr = null;
        // Only the graph 2D type is built here; any other type, including the Swing one, gives
        // null, and a null type throws a NullPointerException.
        if (type.equals(IPolicyRepresentation.GRAPH2D_REPRESENTATION)) {
            //build the required representation
            KAoSPolicyBuilder kcb = _model;
            String actors = "";
            // When the performedBy range is a set of instances, the actor label joins them with ",
            // "; otherwise it is the range's base class name.
            if (!kcb.getControlActionClass().isPropertyRangeBasedOnClass(ActionConcepts.performedBy)) {
                for (String value : kcb.getControlActionClass().getPropertyRangeInstance(ActionConcepts.performedBy))
                    actors += value + ", ";
                // Drops the trailing ", ", so "a, b, " becomes "a, b"; an empty instance set
                // leaves an empty string, and substring(0, -2) then throws.
                actors = actors.substring(0, actors.length() - 2);
            }
            else actors += kcb.getControlActionClass().getBasePropertyRangeClass(ActionConcepts.performedBy);
            pr = new PolicyGraphRepresentation(kcb.getPolicyName(), actors, kcb.getControlActionClass().getMainSuperClass());
        }
        return pr;
    }

}
