/*
 * Carries an event-history condition as serializable data: the history class model, the registered
 * action's model, the two validity durations and an optional role-value-map container.
 * HistoryActionBuilderImpl creates one in getOntologyActionHistoryContainer and can build a new
 * builder from one through its container constructor.
 */
package kaos.policy.history;

import java.io.Serializable;
import java.io.StringWriter;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.time.DurationDescription;

public class OntologyHistoryActionContainer implements Serializable {

	private static final long serialVersionUID = 5403964167124602275L;
	//condition class (history class)
	private String _historyClassName;
	private SerializableOntModelImpl _historyModel;
	//registered action
	private SerializableOntModelImpl _registeredActionModel;
	//validity duration
	private DurationDescription _historyValidityStartDuration;
	private DurationDescription _historyValidityEndDuration;
	/**
	 * Set only through setRegisteredActionRVMContainer, so it is null unless the builder had maps
	 * to hand over.
	 */
	private KAoSRoleValueMapContainer _registeredActionRVMContainer;
	
	public OntologyHistoryActionContainer(SerializableOntModelImpl historyModel,
										  SerializableOntModelImpl registeredActionModel,
										  DurationDescription historyValidityStartDuration,
										  DurationDescription historyValidityEndDuration){
		_historyModel = historyModel;
		_registeredActionModel = registeredActionModel;
		_historyValidityStartDuration = historyValidityStartDuration;
		_historyValidityEndDuration = historyValidityEndDuration;
		if (_historyModel!=null){
			// The class name is the history model's structure id at construction time; with a null
			// model it stays null.
			_historyClassName = _historyModel.getOntologyStructureId();
		}
	}
	
	public void setRegisteredActionRVMContainer(KAoSRoleValueMapContainer registeredActionRVMContainer){
		_registeredActionRVMContainer = registeredActionRVMContainer;
	}
	
	public SerializableOntModelImpl getHistoryModel(){
		return _historyModel;
	}
	

	public String getHistoryClassName(){
		return _historyClassName;
	}
	
	public SerializableOntModelImpl getRegisteredActionModel(){
		return _registeredActionModel;
	}
	
	public DurationDescription getHistoryValidityStartDuration(){
		return _historyValidityStartDuration;
	}
	
	public DurationDescription getHistoryValidityEndDuration(){
		return _historyValidityEndDuration;
	}
	
	public KAoSRoleValueMapContainer getRegisteredActionRVMContainer(){
		return _registeredActionRVMContainer;
	}
	
	/**
	 * Writes each non-null model as abbreviated RDF/XML under a heading; if writing fails, a
	 * message with the exception is appended after any text already written.
	 */
	@Override
	public String toString(){
		StringWriter writer = new StringWriter();
		try {
		    if (_historyModel != null) {
			writer.write("History builder model :\n");
			_historyModel.write(writer, "RDF/XML-ABBREV");
		    }
		    if (_registeredActionModel != null) {
			writer.write("\n\n Registered Action:\n");
			_registeredActionModel.write(writer, "RDF/XML-ABBREV");
		    }
		    
		} catch (Exception e) {
			writer.write("\n\n Unable to convert the condition to a string: "+e);
		}
		return writer.toString();
	}
	
}
