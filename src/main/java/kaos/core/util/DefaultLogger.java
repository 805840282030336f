package kaos.core.util;

import java.io.PrintWriter;

/**
 *  This class implements <i>kaos</i>'s default logger.
 *
 *  Messages are printed if their level is not above the current logging level.
 *
 *  Loggers also have destinations - for example stdout or stderr.
 *
 */
public class DefaultLogger extends Logger
{
    public static final int OUTPUT_STDOUT = 0x01;
    public static final int OUTPUT_STDERR = 0x02;

    /**
     * Static state is shared by every instance; autoflush makes each println reach the stream at
     * once.
     */
    private static PrintWriter _currentOut = new PrintWriter(System.out, true);
    private static int _currentLevel = 3;
    private static int _destination = 0x01;


    /**
     *  Checks whether this handler is interested in messages at the given level.
     *
     *  @param level  the message's level
     *  @return  true if this handler is interested in messages at this level, else false.
     */
    public boolean isEnabledFor( final int level ) {
        return level <= _currentLevel;
    }


    public void logMessage( final String messageString, final int messageLevel ) {
        logMessage( messageString, null, messageLevel );
    }


    public void logMessage( final String messageString,
                            final Throwable t,
                            final int messageLevel ) {
        // Lower numbers pass more easily: with the default level 3, messages at levels 1 to 3
        // print and 4 or 5 are dropped.
        if( messageLevel <= _currentLevel ) {

            String printThis = messageString;
            if( t != null ) {
                // The Throwable's string form is appended directly, with no separator, and its
                // stack trace is not printed.
                printThis += t;
            }

            _currentOut.println( printThis );
        }
    }


    /**
     *  Retrieves the current output destination of this default logger.
     *
     *  @return the current output destination, one of the static OUTPUT_* flags
     */
    public static int getDestination() {
        return _destination;
    }


    /**
     *  Retrieves the current logging level.
     *
     *  @return the current logging level
     */
    public static int getLevel() {
        return _currentLevel;
    }


    /**
     *  Sets the logging level.
     *
     *  @param newLevel  the new logging level, from 1 to 5. Defined in <tt>Logger</tt>.
     *  @see #setDestination(int)
     */
    public static void setLevel( final int newLevel ) {
        // An out-of-range value such as 0 or 6 leaves the level unchanged and only reports to
        // stderr.
        if( newLevel >= 1 && newLevel <= 5 ) {
            _currentLevel = newLevel;
        }
        else {
            System.err.println( "Logger.setLevel: Out-of-bounds error message level: " + newLevel + "." );
        }
    }


    /**
     *  Sets the default logger's output destination.
     *
     *  Values other than the OUTPUT_* flags are stored but leave the output stream unchanged.
     *
     *  @param destination  one of the OUTPUT_* flags
     *  @see #setLevel(int)
     */
    public static void setDestination( final int destination ) {
        switch( destination ) {
            case OUTPUT_STDOUT:
                _currentOut = new PrintWriter( System.out, true );
                break;
            case OUTPUT_STDERR:
                // Falling out of the switch after this case matters only for placement; any other
                // value skips both cases, so the old writer stays in use.
                _currentOut = new PrintWriter( System.err, true );
        }

        // Stored even when no case matched, so getDestination can report a value that does not
        // describe the writer actually in use.
        _destination = destination;
    }
}
