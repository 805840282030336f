/*
 * Checked exception that CommHelper throws when socket reading or writing fails.
 */
package kaos.kpat.util;

public class CommException extends Exception 
{
    public CommException() 
    {
    }

    public CommException(String msg) 
    {
	    super(msg);
    }
}
