/*
 * Stores obligation constraints as superclasses of the inherited class builder. Adding, removing
 * and listing a constraint each map to the matching superclass operation.
 */
package kaos.policy.builder;

import java.util.List;

import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.ClassNotSuperClass;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;

public class ObligationConstraintsBuilderImpl extends KAoSOntClassBuilderImpl 
	implements ObligationConstraintsBuilder {
	
	/**
	 * @param ontName
	 */
	public ObligationConstraintsBuilderImpl(String ontName) {		
		super(ontName);		
	}
	
	/**
	 * @param ontModelImpl
	 */
	public ObligationConstraintsBuilderImpl(SerializableOntModelImpl ontModelImpl) {
		super (ontModelImpl);
	}
	
	@Override
	public void addObligationConstraint(String constraintClassName)
	throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
		// Any exception is passed on unchanged from the inherited superclass method.
		super.addSuperlass(constraintClassName);
	}

	@Override
	public void removeObligationConstraint(String constraintClassName)
	throws ClassNotSuperClass{
		super.removeSuperclass(constraintClassName);
	}

	@Override
	public List<String> getObligationCosntraints() throws ValueNotSet{
		// Every superclass is reported, including any added through other inherited methods.
		return super.getAllSuperclasses();
	}

}
