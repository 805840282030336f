package kaos.core.kpat.tunnel;

/**
 *  Exception that occurs when something bad has gone wrong in the tunneling mechanism.
 */
public class TunnelException extends Exception
{
    /**
     * Carries only a message; no cause exception is attached.
     */
    public TunnelException(String why) {
        super(why);
    }
}
