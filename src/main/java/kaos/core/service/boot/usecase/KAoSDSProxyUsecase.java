package kaos.core.service.boot.usecase;

import java.util.List;

import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;

/**
 * A <code>KAoSDSProxyUsecase</code> receives an instance of an agent
 * directory proxy service and uses it to query an agent directory for
 * a list of agent descriptions.
 *
 */
public class KAoSDSProxyUsecase {
	
	/**
	 * Flag names match regardless of case, and any argument other than -transport is skipped.
	 */
	public static void main (String[] args) throws Exception {
		// Stays null when no -transport flag is given, and that null is passed to the bootstrapper
		// as is.
		String transport = null;
		
		if (args.length > 0) {
			for (int i=0;i<args.length;i++) {
				if (args[i].equalsIgnoreCase("-transport")) {
					if (i+1<args.length) {
						transport = args[i+1];
						i++;
					}
					else {
						System.out.println("Must specify Agent transport "
							+"with -transport.  Valid transpors: corba, grid, tcp.");
						System.exit(0);
					}
				}
			}
		}
		
		System.out.println("\n Will request DS proxy using transport: "+transport);  
		
		KAoSAgentDirectoryServiceProxy dsproxy = null;
		try {
			dsproxy = (KAoSAgentDirectoryServiceProxy) KAoSGuardBootstrapper
				.getKAoSDirectoryProxyForTransport(transport);
		}
		catch(Exception err) {
			err.printStackTrace();
			return;
		}
		
		List agentdescrip = null;
		try {
			// If the lookup throws, the trace is printed and agentdescrip stays null, so the line
			// below prints "null".
			agentdescrip = dsproxy.getAllAgentsInDirectory();	
		}
		catch(Exception err) {
			err.printStackTrace();
		}
		
		System.out.println("\n\n    *** Received agent descriptions:  "+agentdescrip);
		
		// wait (ad infinitum)
		synchronized(Thread.currentThread()) { 
			// Nothing in this class notifies this monitor, so the main thread blocks here
			// indefinitely.
			Thread.currentThread().wait(); 
		};
	}
}
