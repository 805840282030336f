package kaos.policy.information;

import java.io.Serializable;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.util.Logger;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.policy.builder.CompoundConditionBuilderImpl;
import kaos.policy.builder.ConditionBuilder;
import kaos.policy.history.HistoryActionBuilderImpl;
import kaos.policy.history.HistoryActionDescriptionImpl;
import kaos.policy.util.SerializableOntDescription;

/**
 * KAoSConditionDescription (KCD) captures the basic structure of the condition
 * part of a policy. It has three parts: the condition class name, the
 * condition, and the condition detail.
 *  
 */

public class KAoSConditionDescription 
	implements Serializable {

	private static final long serialVersionUID = -483816750727608987L;

	/**
	 * _conditionClassName, also called the pointer, is the exact name or URI
	 * of the condition.
	 */
	private String _conditionClassName;

	/**
	 * _conditionWrapper is KAoSOntClassDescription structure, which contains
	 * the condition. Depending on how the original class name was constructed,
	 * this wrapper might not necessarily be a direct representation of the
	 * class passed in; that is, there might be a renameing.
	 */
	private OntClassDescription _conditionWrapper;

	/**
	 * _conditionDetail may either be an OntClassDescription containing extra condition
	 * information, or it may be a HistoryDescription, an entirely different structure with records of
	 * recent history actions.
	 */
	private SerializableOntDescription _conditionDetail;
	
	/**
	 * _conditionRVMContainer may contain role value maps, restricting to the condition.
	 */
	private KAoSRoleValueMapContainer _conditionRVMContainer;

	private static Logger _logger =
		Logger.getLogger(KAoSConditionDescription.class.getName());
	
	public KAoSConditionDescription(ConditionBuilder builderPassed) {
		try {
			_conditionClassName = builderPassed.getConditionClassName();
			if (_conditionClassName != null) {
				// The wrapper is built from the builder's whole model, not only the condition
				// class, and stays null when no class name is set.
				_conditionWrapper = ClassPreComputer.precomputeClass(new KAoSOntClassBuilderImpl(builderPassed.getOntModel()));
			}
			// Read before the detail is computed, so a failure further down still leaves the name,
			// wrapper and container set.
			_conditionRVMContainer = builderPassed.getRVMContainer();
			
			// if the builder to be precomputed is a compound builder,
			// then handle it differently from a regular class
			if (builderPassed instanceof CompoundConditionBuilderImpl) {
				// compound condition descriptions are handled separately
				_conditionDetail = new CompoundConditionDescription((CompoundConditionBuilderImpl) builderPassed);
			} else if (builderPassed.getConditionClass() instanceof HistoryActionBuilderImpl) {
				// if dealing with a HistoryActionBuilder, we should return a
				// HistoryDescription
				_conditionDetail = new HistoryActionDescriptionImpl((HistoryActionBuilderImpl) (builderPassed.getConditionClass()));

			} else{
				// if the builder is not a compound builder nor a
				// HistoryActionBuilder, then assume that it is just a regular
				// class element
				_conditionDetail = ClassPreComputer.precomputeClass(builderPassed.getConditionClass());

			}
		} catch (Exception e) {
			// should never get here
			e.printStackTrace();
		}
	}

	// Accessors
	public String getConditionClassName() {
		return _conditionClassName;
	}
	
	public KAoSRoleValueMapContainer getConditionRVMContainer() {
		return _conditionRVMContainer;
	}
	
	public void setConditionRVMContainer(KAoSRoleValueMapContainer rvmc) {
		_conditionRVMContainer = rvmc;
	}
	
	public OntClassDescription getConditionWrapper() {
		return _conditionWrapper;
	}

	public SerializableOntDescription getConditionDetail() {
		return _conditionDetail;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\n\t*** Condition class name: ");
		sb.append(_conditionClassName);
		sb.append("\n\t*** Condition: ");
		sb.append(_conditionWrapper);
		sb.append("\n\t*** Condition detail: ");
		sb.append(_conditionDetail);

		return sb.toString();
	}

	private void printDebugString(String msg, int priorityLevel) {
		_logger.logMessage("**** " + this.getClass().getName() + msg, priorityLevel);
	}

}
