/*
 * Hands out one shared directory proxy as the QueryState. The first successful call looks it up
 * through the guard bootstrapper for the given conversation ID and caches it in static fields, and
 * later calls return that cached proxy whatever ID they pass.
 */
package kaos.core.csi.query;

import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DirectoryService;

/**
 * This class implements the queries defined in the KAoS CSI.
 *
 */
public class QueryStateImpl
{
	private static boolean __INITIALIZED = false;

	private static DirectoryService _dirProxy = null;

	// Singleton pattern - no one can create one of these class
	private QueryStateImpl ()
	{
	}

	public static QueryState getInstance (String conversationID) throws Exception
	{
		if (__INITIALIZED)
			return _dirProxy;

		try
		{
			_dirProxy = KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport (conversationID);
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();

			throw new Exception (
					"getInstance: unable to obtain a reference the DirectoryService for transport: "
							+ conversationID
							+ "!");
		}

		// Set only after a successful lookup, so a failed call leaves the flag false and the next
		// call retries.
		__INITIALIZED = true;

		return _dirProxy;
	}

	private void initialize (String conversationID) throws Exception
	{
		try
		{
			_dirProxy = KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport (conversationID);
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();

			throw new Exception (
					"    \n\n    *** QueryStateImpl: unable to obtain a reference the DirectoryService for transport: "
							+ conversationID
							+ "!");
		}
	}
}
