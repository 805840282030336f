/*
 * Declares the contract for a condition that joins several condition builders under one
 * connective; an implementer keeps the connective type and an ordered list of member conditions.
 */
package kaos.policy.builder;

import java.util.List;

import kaos.kpat.policyTemplates.HypertextPolicyTemplate.CONNECTIVE_TYPE;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.ValueNotSet;

public interface CompoundConditionBuilder {
	void setConnectiveType(CONNECTIVE_TYPE connectiveType) 
			throws ClassNameNotSet;
	CONNECTIVE_TYPE getConnectiveType() throws ValueNotSet;
	void setConditions(List<KAoSOntClassBuilder> conditions)
			throws ClassNameNotSet;
	List<KAoSOntClassBuilder> getConditions() throws ValueNotSet;
	void addCondition(KAoSOntClassBuilder stateDescription);
}
