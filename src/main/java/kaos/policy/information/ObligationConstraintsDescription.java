package kaos.policy.information;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.util.UniqueIdentifier;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.ObligationConstraintsBuilder;

/**
 *    ObligationConstraintsDescription contains precomputed obligation constraints,
 *    a collection of AuthOn classes or instances which must match requests
 *    for a given policy template.  These constraints are outside the standard
 *    AuthOn policy match.
 *  
 */

public class ObligationConstraintsDescription
  extends OntInstanceDescriptionImpl
  implements Serializable {

  private static final long serialVersionUID = 6571215937894481919L;

  public ObligationConstraintsDescription(ObligationConstraintsBuilder ocb)
    throws URISyntaxException {

    // Each description gets a fresh instance URI from a generated UID, so two descriptions built
    // from the same builder never share an identity.
    super(
      "urn:KAoSInstance#" + UniqueIdentifier.GenerateUID(),
      PolicyConcepts.ObligationConstraint);
    List constraintList = null;
    try {
      // If this fails the list stays null and the loop below throws a NullPointerException out of
      // the constructor.
      constraintList = ocb.getObligationCosntraints();
    } catch (Exception e) {
      // should never get here
      e.printStackTrace();
    }
    OntPropertyDescription ocdesc =
      new OntPropertyDescriptionImpl(
        PolicyConcepts.hasObligationConstraint());
    // Values are added in list order into a property whose getter returns a Set, so duplicate
    // constraints collapse.
    for (Iterator it = constraintList.iterator(); it.hasNext();) {
      ocdesc.addValue((String) it.next());
    }
    super.addProperty(ocdesc);
  }

  public Set<String> getObligationConstraints() {
    OntPropertyDescription opd = super.getProperty(PolicyConcepts.hasObligationConstraint());
    if (opd == null) {
      // Null means no constraint property was stored, distinct from an empty set.
      return null;
    }
    return opd.getValues();
  }

}
