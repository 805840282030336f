/*
 * Reasoning context that reads its serialized ontology from a classpath resource chosen by a
 * snapshot name, and logs the resolved URL.
 */
package kaos.ontology.repository;

import java.net.URL;

import jtp.context.daml.DamlReasoningContext;

import kaos.core.util.Logger;
import kaos.ontology.init.InitOntologyRepository;

public class KAoSContext extends DamlReasoningContext {
	
	private String myOntologySnapshotName = "kaos"; // by default 
	private Logger _logger = Logger.getLogger(this);
	
	public KAoSContext(String ontologySnapshotName) {
		// Only these six names are accepted; any other value, including null, leaves the default
		// "kaos" in place. Example: "coax" resolves to the resource "coaxOntologies.ser".
		if ("kaos".equals(ontologySnapshotName) ||
			"ultralog".equals(ontologySnapshotName) ||
			"coax".equals(ontologySnapshotName) ||
			"flexFeed".equals(ontologySnapshotName) ||
			"brahms".equals(ontologySnapshotName) || 
			"cosartsDemo".equals(ontologySnapshotName))
			myOntologySnapshotName = ontologySnapshotName;
	}
	
	public URL getSerializedContentURL() {
		// The resource is resolved relative to InitOntologyRepository's package, and getResource
		// returns null when the file is absent.
		URL myURL = InitOntologyRepository.class.getResource(myOntologySnapshotName +
												 "Ontologies.ser");
		printDebugString(".getSerializedContentURL: " + myURL, 5);
		return myURL;
	}
	
	protected void printDebugString(String msg, int loggerDisplayLevel) {
		_logger.logMessage("**** " + getClass().getName() +
		 	  	  "\n                " + msg,
		 	  	  loggerDisplayLevel);	
	}
	
}
