/*
 * Hands out the KAoS directory proxy for a transport as the ontology repository service. The proxy
 * is cached after the first successful lookup, and later calls return it whatever transport they
 * name; a failed lookup leaves nothing cached, so the next call retries.
 */
package kaos.core.csi.ontology;

import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DirectoryService;

public class OntologyRepositoryServiceImpl {
	
	//Singleton
	private static boolean __INITIALIZED = false;
	
	private static DirectoryService _dirProxy = null;

	public static OntologyRepositoryService getInstance(String transport) throws Exception {
		if(__INITIALIZED){
			return _dirProxy; 
		}	
		try{
			_dirProxy = KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport(transport);
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("getInstance: unable to obtain a reference the DirectoryService for transport: " + transport + "!");
		}
		__INITIALIZED = true;
		return _dirProxy;
	}
}
