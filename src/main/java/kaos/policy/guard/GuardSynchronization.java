package kaos.policy.guard;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

/**
 * Every request takes OWL documents from the Directory plus update timestamps, and every method
 * can fail with DirectoryFailure.
 */
public interface GuardSynchronization {

	//builds the policies in the OwlModelManager according to the OWLs received from the Directory
	// policyTimestemps are needed in order to know the time of the last update of each policy
	public void policiesSynchronizationRequest(List<String> policyOwls, List<Long> policyTimestemps) 
	throws DirectoryFailure;
	
	// builds the instance sets in the OwlModelManager according to the OWLs received from the Directory
	// classTimestamps are needed in order to know the time of the last update of each class
	public void instancesSetSynchronizationRequest(List<String> classOwls, List<Long> classTimestamps) 
	throws DirectoryFailure;
	// builds the subclasses sets in the OwlModelManager according to the OWLs received from the Directory
	// classTimestamps are needed in order to know the time of the last update of each class
	public void subclassesSetSynchronizationRequest(List<String> classOwls, List<Long> classTimestamps) 
	throws DirectoryFailure;
	// builds the superclasses sets in the OwlModelManager according to the OWLs received from the Directory
	// classTimestamps are needed in order to know the time of the last update of each class
	public void superclassesSetSynchronizationRequest(List<String> classOwls, List<Long> classTimestamps) 
	throws DirectoryFailure;
	
	// builds the subproperties sets in the OwlModelManager according to the OWLs received from the Directory
	// propertyTimestamps are needed in order to know the time of the last update of each property
	public void subpropertiesSetSynchronizationRequest(List<String> propertyOwls, List<Long> propertyTimestamps) 
	throws DirectoryFailure;
	
	// builds the superproperties sets in the OwlModelManager according to the OWLs received from the Directory
	// propertyTimestamps are needed in order to know the time of the last update of each property
	public void superpropertiesSetSynchronizationRequest(List<String> propertyOwls, List<Long> propertyTimestamps) 
	throws DirectoryFailure;
	
	/**
	 * Takes a boxed Long and can fail with DirectoryFailure like the requests above.
	 */
	public boolean isSynchronizationNeeded(Long timestamp) 
	throws DirectoryFailure;
	
}
