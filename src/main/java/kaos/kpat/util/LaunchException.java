/*
 * Checked exception carrying an optional message about a launch failure.
 */
package kaos.kpat.util;

public class LaunchException extends Exception{
    
    public LaunchException(){}
    
    public LaunchException(String s){
        super(s);
    }

} // end LaunchException
