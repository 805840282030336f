/*
 * Checked exception carrying an optional message about an invalid account.
 */
package kaos.kpat.util;

public class InvalidAccountException extends Exception
{
    public InvalidAccountException() {}

    public InvalidAccountException(String s)
    {
	    super(s);
    }
}
