/*
 * Builds a compound policy condition whose class is an OWL union for OR or an intersection
 * otherwise, over the member condition classes. Members are set by hand through the setters and
 * addCondition, or read back from a model, where each operand URI picks a history, state or nested
 * compound builder. getOntModel extends the inherited model on its first call only, merging each
 * member's model and linking its class as an operand.
 */
package kaos.policy.builder;

import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.ArrayList;
import java.util.List;

import kaos.kpat.policyTemplates.HypertextPolicyTemplate.CONNECTIVE_TYPE;
import kaos.ontology.util.BuildingNotCompleted;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.policy.history.HistoryActionBuilder;
import kaos.policy.history.HistoryActionBuilderImpl;

public class CompoundConditionBuilderImpl extends ConditionBuilderImpl implements
		CompoundConditionBuilder{

	/**
	 * Defaults to AND; any value other than OR produces an intersection class in getOntModel.
	 */
	private kaos.kpat.policyTemplates.HypertextPolicyTemplate.CONNECTIVE_TYPE _connectiveType = CONNECTIVE_TYPE.AND;
	/**
	 * Insertion order is kept, so operands are added to the union or intersection in that order.
	 */
	private List<KAoSOntClassBuilder> _conditions = new ArrayList<KAoSOntClassBuilder>();
	
	public CompoundConditionBuilderImpl(String className) {
		super(className);
	}
	
	public CompoundConditionBuilderImpl(SerializableOntModelImpl ontModel) {
		super(ontModel);
		OntClass condition;
		try {
			condition = ontModel.getOntClass(getConditionClassName());
			ExtendedIterator operandIter = null;
			if(condition.isUnionClass()){
				_connectiveType = CONNECTIVE_TYPE.OR;
				operandIter = condition.asUnionClass().listOperands();
			}
			else if(condition.isIntersectionClass()){
				_connectiveType = CONNECTIVE_TYPE.AND;
				operandIter = condition.asIntersectionClass().listOperands();
			}
			while (operandIter.hasNext()){
				OntClass operand = (OntClass)operandIter.next();
				String operandUri = operand.getURI();
				String structure = ontModel.getOntologyStructureId();
				// The model's structure id is pointed at the operand while its member builder is
				// built, then the saved id is restored so the next operand and the caller see the
				// original value.
				ontModel.setOntologyStructureId(operandUri);
				// The substring tests run in this order, so a URI containing both 'ActionHistory'
				// and 'State' becomes a history builder; a URI that matches none is not added.
				if(operandUri.contains("ActionHistory"))
					addCondition(new HistoryActionBuilderImpl(ontModel));
				else if(operandUri.contains("State"))
					addCondition(new KAoSOntClassBuilderImpl(ontModel));
				else if(operandUri.contains("CompoundCondition"))
					addCondition(new CompoundConditionBuilderImpl(ontModel));
				ontModel.setOntologyStructureId(structure);
			}
		} catch (ValueNotSet e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setConnectiveType(CONNECTIVE_TYPE connectiveType)
			throws ClassNameNotSet {
		_connectiveType = connectiveType;
		
	}

	@Override
	public CONNECTIVE_TYPE getConnectiveType() throws ValueNotSet {
		return _connectiveType;
	}

	@Override
	public void setConditions(List<KAoSOntClassBuilder> state)
			throws ClassNameNotSet {
		_conditions = state;
	}

	@Override
	public List<KAoSOntClassBuilder> getConditions() throws ValueNotSet {
		return _conditions;
	}
	
	@Override
	public void addCondition(KAoSOntClassBuilder stateDescription){
		_conditions.add(stateDescription);
	}

	public SerializableOntModelImpl getOntModel(){
		SerializableOntModelImpl ontModel = null;
		try {
			// This flag is read before super.getOntModel because the parent sets
			// needToPopulateModel to false. On the first call, true is captured, the parent fills
			// the model and the union or intersection is then added. Later calls capture false and
			// return the model unchanged, so operands are not added twice.
			boolean firstPass = needToPopulateModel;
			ontModel = super.getOntModel();
			if(!firstPass)
				return ontModel;
			
			if (_connectiveType.equals(CONNECTIVE_TYPE.OR))
				addUnionClass(ontModel);
			else
				addIntersectionClass(ontModel);
		
		} catch (BuildingNotCompleted e) {
			e.printStackTrace();
		} catch (ValueNotSet e) {
			e.printStackTrace();
		}
		return ontModel;
	}
	
	private void addIntersectionClass(SerializableOntModelImpl ontModel) throws BuildingNotCompleted, ValueNotSet{
		RDFList conditionList = ontModel.createList();		
		
		IntersectionClass intersection = ontModel.createIntersectionClass(getClassName(), conditionList);
		
		for (KAoSOntClassBuilder stateBuilder : _conditions){
			// The member's model must be merged before getOntClass below, which looks the operand
			// up by class name in this merged model.
			ontModel.add(stateBuilder.getOntModel());
			
			if(stateBuilder instanceof HistoryActionBuilder){
				ontModel.add(((HistoryActionBuilder)stateBuilder).getRegisteredActionClass().getOntModel());
				ontModel.add(((HistoryActionBuilder)stateBuilder).getHistoryValidityStartDuration().getInstanceOntModel());
				ontModel.add(((HistoryActionBuilder)stateBuilder).getHistoryValidityEndDuration().getInstanceOntModel());
			}
			
			OntClass operand = ontModel.getOntClass(stateBuilder.getClassName());
			intersection.addOperand(operand);
		}
	}
	
	private void addUnionClass(SerializableOntModelImpl ontModel) throws BuildingNotCompleted, ValueNotSet{
		RDFList conditionList = ontModel.createList();		
		
		UnionClass union = ontModel.createUnionClass(getClassName(), conditionList);
		
		for (KAoSOntClassBuilder stateBuilder : _conditions){
			ontModel.add(stateBuilder.getOntModel());
			
			if(stateBuilder instanceof HistoryActionBuilder){
				ontModel.add(((HistoryActionBuilder)stateBuilder).getRegisteredActionClass().getOntModel());
				ontModel.add(((HistoryActionBuilder)stateBuilder).getHistoryValidityStartDuration().getInstanceOntModel());
				ontModel.add(((HistoryActionBuilder)stateBuilder).getHistoryValidityEndDuration().getInstanceOntModel());
			}
			
			OntClass operand = ontModel.getOntClass(stateBuilder.getClassName());
			union.addOperand(operand);
		}
	}
}
