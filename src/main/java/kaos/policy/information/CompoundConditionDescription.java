package kaos.policy.information;

import java.util.ArrayList;
import java.util.Iterator;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.policy.builder.CompoundConditionBuilder;
import kaos.policy.history.HistoryActionBuilder;
import kaos.policy.history.HistoryActionDescriptionImpl;
import kaos.policy.util.SerializableOntDescription;

/**
 *    CompoundConditionDescription contains precomputed information on compound
 *    policy conditions.  These conditions can be either history based or they
 *    can be non-history based and can also be the union of several simple
 *    condition elements.  HistoryActionDescriptions are still fairly primative
 *    and are more true containers than more compmelx OntClassDescription
 *    classes. 
 *  
 */

public class CompoundConditionDescription 
  implements SerializableOntDescription {

  private static final long serialVersionUID = 3276088289134142618L;

  private ArrayList<SerializableOntDescription> _conditions;

  // default connective type if none if passed in
  private HypertextPolicyTemplate.CONNECTIVE_TYPE _connectionType = HypertextPolicyTemplate.CONNECTIVE_TYPE.AND;

  public CompoundConditionDescription(CompoundConditionBuilder ccb) {
    // Created before the try so listConditions never returns null, even if the builder throws part
    // way.
    _conditions = new ArrayList<>();
    try {
      // On failure here the default AND connective is kept and no conditions are added.
      _connectionType = ccb.getConnectiveType();

      // the conditions will be returned as KAoSOntClassBuilders
      for (Iterator it = ccb.getConditions().iterator(); it.hasNext();) {
        KAoSOntClassBuilder builder = (KAoSOntClassBuilder) it.next();

        if (builder instanceof HistoryActionBuilder) {
          // precompute HistoryActionBuilder elements
          HistoryActionBuilder hab = (HistoryActionBuilder) builder;

          _conditions.add(new HistoryActionDescriptionImpl(hab));
        // nested compound conditions are precomputed recursively
        } else if (builder instanceof CompoundConditionBuilder) {
			// Nested compound conditions are precomputed so the whole condition tree is kept.
			_conditions.add(new CompoundConditionDescription((CompoundConditionBuilder) builder));
        } else {
          // precopmute regular KAoSOntClassBuilder elements
          OntClassDescription ocdesc = ClassPreComputer.precomputeClass(builder);
          // precomputeClass may return null, so the list can contain null entries and toString
          // would then throw on them.
          _conditions.add(ocdesc);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public HypertextPolicyTemplate.CONNECTIVE_TYPE getConnectiveType() {
    return _connectionType;
  }

  public ArrayList<SerializableOntDescription> listConditions() {
    return _conditions;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    // connective type
    sb.append("\n    connective type: ");
    sb.append(_connectionType);

    // listing of compound condition elements
    sb.append("\n    compound condition list: ");
    for (Iterator it = _conditions.iterator(); it.hasNext();) {
      SerializableOntDescription od = (SerializableOntDescription) it.next();
      sb.append(od.toString());
    }
    return sb.toString();
  }
}
