/*
 * Flattens a HistoryActionBuilder into a serializable snapshot. The constructor copies the
 * registered action through ClassPreComputer.precomputeClass, along with the cardinality, both
 * durations and a history id taken from the class name. The getters return those copies. Any
 * exception in the constructor is printed and leaves the remaining fields at their defaults.
 */
package kaos.policy.history;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.policy.information.ClassPreComputer;
import kaos.policy.util.SerializableOntDescription;
import kaos.time.DurationDescription;

public class HistoryActionDescriptionImpl implements SerializableOntDescription, HistoryActionDescription{

	private static final long serialVersionUID = 3276088289134142618L;
	
	private String _historyRVMId;
	private OntClassDescription _registeredAction;//ontClass for registered action
	private int _minCardinality;
	private DurationDescription _historyValidityStartDuration;
	private DurationDescription _historyValidityEndDuration;
	
	public HistoryActionDescriptionImpl(HistoryActionBuilder historyActionBuilder){
		try {
			_registeredAction = ClassPreComputer.precomputeClass(
					historyActionBuilder.getRegisteredActionClass());
			// Throws ValueNotSet when no cardinality was set, which skips the later copies and
			// leaves the durations and id null.
			_minCardinality = historyActionBuilder.getMinCardinality();
			_historyValidityStartDuration = historyActionBuilder.getHistoryValidityStartDuration();
			_historyValidityEndDuration = historyActionBuilder.getHistoryValidityEndDuration();
			_historyRVMId = historyActionBuilder.getClassName();
			// The id is the text after the first "Condition" in the class name, so
			// "PolicyCondition42Hist" gives "42Hist"; a name without "Condition" is kept whole.
			int index = _historyRVMId.indexOf("Condition");
			if (index!=-1){
				_historyRVMId = _historyRVMId.substring(index+"Condition".length());
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	@Override
	public String getHistoryRVMId() {
		return _historyRVMId;
	}
	@Override
	public void setHistoryRVMId(String historyRVMId) {
		_historyRVMId = historyRVMId;
	}
	@Override
	public int getMinCardinality() {
		return _minCardinality;
	}
	@Override
	public OntClassDescription getRegisteredAction() {
		return _registeredAction;
	}
	
	@Override
	public DurationDescription getHistoryValidityStartDuration() {
		return _historyValidityStartDuration;
	}
	@Override
	public DurationDescription getHistoryValidityEndDuration() {
		return _historyValidityEndDuration;
	}
	
	@Override
	public String toString(){
	    StringBuffer returnString = new StringBuffer();
	    
	    returnString.append("\n    history action class name: ");
	    returnString.append(_registeredAction.toString());
	    
	    returnString.append("\n    cardinality: ");
        returnString.append(_minCardinality);
	    
	    returnString.append("\n    history action: ");
	    returnString.append(_registeredAction);
	    
	    return returnString.toString();
	}
	

}
