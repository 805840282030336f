package KAoS.KPAT.tunnel;

/**
 * This class extends the Exception class for more specific tunneling
 * errors.
 *
 */

public class TunnelException extends java.lang.Exception
{
    /**
     * Carries only a message text; this constructor keeps no cause.
     */
    public TunnelException(String msg) { super(msg); }
}
