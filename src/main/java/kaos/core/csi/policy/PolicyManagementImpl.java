/*
 * Hands out the KAoS directory proxy for a transport as the PolicyManagement service. The proxy is
 * cached after the first successful lookup, and later calls return it whatever transport they
 * name; a failed lookup is retried on the next call.
 */
package kaos.core.csi.policy;

import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DirectoryService;

public class PolicyManagementImpl {
	
	//Singleton
	private static boolean __INITIALIZED = false;
	
	private static DirectoryService _dirProxy = null;

	public static PolicyManagement getInstance(String transport) throws Exception {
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
