/*
 * Builds a policy condition class that points to one history or state condition through a range
 * restriction, with an optional role value map. It is built either from a class name, where the
 * setters choose the condition, or from a model, where the constructor recovers the condition from
 * the history and state property ranges. getOntModel merges in the condition's model only on the
 * first call, adding the action class and validity durations for a history condition.
 */
package kaos.policy.builder;

import com.hp.hpl.jena.ontology.ObjectProperty;

import java.io.OutputStreamWriter;

import kaos.core.util.Logger;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.KAoSOntBuilder;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.RoleValueMapConcepts;
import kaos.policy.history.HistoryActionBuilder;
import kaos.policy.history.HistoryActionBuilderImpl;

public class ConditionBuilderImpl extends KAoSOntClassBuilderImpl
	implements KAoSOntBuilder, ConditionBuilder{

	private KAoSOntClassBuilder condition = null;
	private KAoSRoleValueMapContainer conditionRVM;
	
	/**
	 * True until getOntModel has merged the condition; subclasses read it to tell the first call
	 * from later ones.
	 */
	protected boolean needToPopulateModel = true;
	private static final Logger _logger =
		Logger.getLogger(ConditionBuilderImpl.class);

	public ConditionBuilderImpl(String className) {
		super(className);
		try {
			// Every condition built from a name is made a subclass of the policy condition
			// concept; a ClassNameNotSet here is ignored.
			setMainSuperClass(PolicyConcepts.PolicyCondition());
		} catch (ClassNameNotSet e) {
		}
	}

	public ConditionBuilderImpl(SerializableOntModelImpl theOntModel){
		super(theOntModel);
		
		ObjectProperty hasRoleHistoryCondition = theOntModel.getObjectProperty(RoleValueMapConcepts.hasRoleValueMap());
		try {
			String conditionRangeClass;
			// Each property is tried in its own try block, so a ValueNotSet for the history range
			// does not stop the state lookup. If both ranges exist, the state builder is kept
			// because it is assigned last.
			try{
				conditionRangeClass = getBasePropertyRangeClass(PolicyConcepts.hasActionHistoryCondition());
				if(conditionRangeClass != null){
					String ontologyStructure = theOntModel.getOntologyStructureId();
					// The nested builder is read while the structure id names the range class, and
					// the original id is then restored.
					theOntModel.setOntologyStructureId(conditionRangeClass);
					condition = new HistoryActionBuilderImpl(theOntModel);
					theOntModel.setOntologyStructureId(ontologyStructure);
				}
			} catch (ValueNotSet e) {
			}
			try{
				conditionRangeClass = getBasePropertyRangeClass(PolicyConcepts.hasActionStateCondition());
				if(conditionRangeClass != null){
					String ontologyStructure = theOntModel.getOntologyStructureId();
					theOntModel.setOntologyStructureId(conditionRangeClass);
					condition = new KAoSOntClassBuilderImpl(theOntModel);
					theOntModel.setOntologyStructureId(ontologyStructure);
				}
			} catch (ValueNotSet e) {
			}
			// The role value map is read only when the model defines the hasRoleValueMap property;
			// a RangeIsBasedOnInstances from either range lookup also skips this step.
			if (hasRoleHistoryCondition != null){
				conditionRVM = new KAoSRoleValueMapContainerImpl();
				conditionRVM.readMapFromOntModel(theOntModel, _className);			
			}
		} catch (RangeIsBasedOnInstances e) {
			_logger.logMessage("Problem parsing condition", e, 2);
		}
	}
	
	public SerializableOntModelImpl getOntModel() {
		try {
			SerializableOntModelImpl ontModel = super.getOntModel();
			
			if(!needToPopulateModel)
				return ontModel;
			
			if(condition != null) {
				ontModel.add(condition.getOntModel());
				if(condition instanceof HistoryActionBuilder) {
					HistoryActionBuilder history = (HistoryActionBuilder)condition;
					
					if(history.getRegisteredActionClass() != null)
						ontModel.add(history.getRegisteredActionClass().getOntModel());
					if(history.getHistoryValidityStartDuration() != null)
						ontModel.add(history.getHistoryValidityStartDuration().getInstanceOntModel());
					if(history.getHistoryValidityEndDuration() != null)
						ontModel.add(history.getHistoryValidityEndDuration().getInstanceOntModel());
					
				}
			}
			// The flag is cleared only after every merge succeeds; if an exception occurs, the
			// flag stays true and null is returned.
			needToPopulateModel = false;
			return ontModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getConditionClassName() throws ValueNotSet{
		if(_className != null){
			return _className;
		}
		return null;
	}
	
	public void setConditionClass(HistoryActionBuilder objectQuery){
		try {
			// The range is recorded before the builder is stored, so if getClassName throws, the
			// previous condition is kept.
			setPropertyRangeClass(PolicyConcepts.hasActionHistoryCondition(), objectQuery.getClassName());
			condition = objectQuery;
		} catch (ClassNameNotSet e) {
			e.printStackTrace();
		} catch (ValueNotSet e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setRVMContainer(KAoSRoleValueMapContainer cond) {
		this.conditionRVM = cond;
	}
	
	@Override
	public KAoSRoleValueMapContainer getRVMContainer() {
		return conditionRVM;
	}
	
	@Override
	public void setConditionClass(KAoSOntClassBuilder state){
		try {
			setPropertyRangeClass(PolicyConcepts.hasActionStateCondition(), state.getClassName());
			condition = state;
		} catch (ClassNameNotSet e) {
			e.printStackTrace();
		} catch (ValueNotSet e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public KAoSOntClassBuilder getConditionClass(){
		return condition;
	}
	
	public void showCondition(){
		try{
			printDebugString("The condition class ", 4);
			getOntModel().write(new OutputStreamWriter(System.out), "RDF/XML-ABBREV");

			// HistoryActionBuilder is tested first because a history builder is also a
			// KAoSOntClassBuilder; a null condition fails at showClass and is reported by the
			// catch.
			if (condition instanceof HistoryActionBuilder)
				printDebugString("The pertinent history class :", 4);
			else if(condition instanceof KAoSOntClassBuilder)
				printDebugString("The pertinent state class :", 4);
			else if (condition instanceof CompoundConditionBuilder)
				printDebugString("The compound condition class :", 4);
			condition.showClass(_logger, 5);

		}catch(Exception e){
			printDebugString("Unable to show policy condition" + e, 2);
			e.printStackTrace();
		}
	}
}
