/*
 * Logger that prints lines of the form name:message, or name:message:throwable, when the message
 * level is at or below a threshold. The output stream, threshold and destination are static, so
 * setLevel and setDestination change every instance at once; each instance holds only its name
 * prefix.
 */
package kaos.core.util;

import java.io.PrintWriter;

/** Simple KAoS implementation of the Logger class.  Sends messages to
 *  standard error or standard out based on the destination selected. 
 */

public class SimpleLogger extends Logger {

    public static final int OUTPUT_STDOUT = 1;
    public static final int OUTPUT_STDERR = 2;

    private static PrintWriter _currentOut = new PrintWriter (System.out, true); 
    private static int _currentLevel = 3; 
    private static int _destination = OUTPUT_STDOUT; 

    private String _classNameStr;

    /**
     * A Class gives its name, a String is used as given, and any other object gives its runtime
     * class name; a null requestor fails at getClass.
     */
    public SimpleLogger (Object requestor) {
        if (requestor instanceof Class)
            _classNameStr = ((Class)requestor).getName ();
        else if (requestor instanceof String)
            _classNameStr = (String)requestor;
        else
            _classNameStr = requestor.getClass ().getName (); 
    }

    public boolean isEnabledFor (int level) {
        return (level <= _currentLevel);
    }

    public void logMessage (String message, int level) {
        logMessage (message, null, level);
    }

    public void logMessage (String message, Throwable t, int level) {
        // With the default threshold of 3, levels 1 to 3 print and levels 4 and 5 are dropped.
        if (level <= _currentLevel) {
            String printThis = _classNameStr +":"+message;
            if (t!=null)
                printThis += ":"+t;
            _currentOut.println (printThis);
        }
    }

    public static int getDestination () {
        return _destination; 
    }

    public static int getLevel () {
        return _currentLevel;
    }

    public static void setLevel (int newLevel) {
        if ((newLevel >= 1)&&(newLevel <= 5))
            _currentLevel = newLevel;
        else
            System.err.println ("Logger.setLevel: Out-of-bounds error message level: "+
                    newLevel+".");
    }

    public static void setDestination (int destination) {
        // An unknown value leaves the stream unchanged but is still stored, so getDestination can
        // return a value other than the two constants.
        switch (destination) {
            case OUTPUT_STDOUT : _currentOut = new PrintWriter (System.out, true); break;
            case OUTPUT_STDERR : _currentOut = new PrintWriter (System.err, true); break;
            default : ;
        }
        _destination = destination; 
    }
}
