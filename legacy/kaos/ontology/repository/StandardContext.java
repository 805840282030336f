/*
 * Reasoning context that always loads the fixed resource jtpOntologies.ser, found next to
 * InitOntologyRepository, and logs each lookup at display level 5.
 */
package kaos.ontology.repository;

import java.net.URL;

import jtp.context.daml.DamlReasoningContext;

import kaos.core.util.Logger;
import kaos.ontology.init.InitOntologyRepository;

public class StandardContext extends DamlReasoningContext {

	private Logger _logger = Logger.getLogger(this);
	protected URL getSerializedContentURL() {
		URL myURL = InitOntologyRepository.class.getResource("jtpOntologies.ser");
		printDebugString(".getSerializedContentURL: " + myURL, 5);
		return myURL;
	}
	
	protected void printDebugString(String msg, int loggerDisplayLevel) {
		// The runtime class name is used, so subclasses log under their own name.
		_logger.logMessage("**** " + getClass().getName() +
		 	  	  "\n                " + msg,
		 	  	  loggerDisplayLevel);	
	}

}
