/*
 * Contract for an obligation policy's constraint classes, which can be added, removed and listed
 * on top of the general ontology class builder.
 */
package kaos.policy.builder;

import java.util.List;

import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.ClassNotSuperClass;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.ValueNotSet;

public interface ObligationConstraintsBuilder extends KAoSOntClassBuilder {
	
	public void addObligationConstraint(String constraintClassName)  
	throws ClassNameNotSet, DisjointClassWithAlreadyAdded;
	public void removeObligationConstraint(String constraintClassName) throws ClassNotSuperClass;
	public List<String> getObligationCosntraints() throws ValueNotSet;
	

}
