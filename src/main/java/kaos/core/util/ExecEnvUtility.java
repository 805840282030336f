package kaos.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about the execution environment (this Java VM and its host) that entities put into
 * their descriptions and names.
 */
public class ExecEnvUtility
{
    /**
     * Cached VM id; null until the first call to getVMID.
     */
    private static String _vmID = null;

    /**
     * An id for this VM, the same for every call: process id @ host name.
     */
    public static synchronized String getVMID()
    {
        // Built once and kept, so a later change of host name does not change the id. The method
        // is synchronized so that concurrent first calls cannot build two different ids.
        if (_vmID == null) _vmID = ProcessHandle.current().pid() + "@" + getHostName();
        return _vmID;
    }

    /**
     * The IP address of this host, or 127.0.0.1 when it cannot be resolved.
     */
    public static String getHostIP()
    {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e) {
            // Falls back to loopback instead of throwing, so callers always get an address string.
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /**
     * The name of this host, or localhost when it cannot be resolved.
     */
    public static String getHostName()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostName();
        }
    }
}
