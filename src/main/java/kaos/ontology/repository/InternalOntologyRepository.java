package kaos.ontology.repository;

import java.io.IOException;
import java.net.URL;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.service.directory.KAoSDirectoryService;

/**
 *
 * This interface describes the functionality of the internal ontology repository
 * service
 *
 */

public interface InternalOntologyRepository extends OntologyService{
	
	/**
	 * The reference used to send notifications.
	 */
	public void setNotificationRef(KAoSDirectoryService d);
	/**
	 * Loads a knowledge base from the given URL; it may fail with a reasoning error or an I/O
	 * error.
	 */
	public void loadKB (URL url) throws OntologyService.ReasoningException,IOException ;
}
