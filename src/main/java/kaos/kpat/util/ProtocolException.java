/*
 * Checked exception for received lines that break the expected protocol.
 */
package kaos.kpat.util;

public class ProtocolException extends Exception 
{
    public ProtocolException() 
    {
    }

    public ProtocolException(String msg) 
    {
	    super(msg);
    }
}
