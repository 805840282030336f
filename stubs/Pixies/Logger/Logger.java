/*
 * Stand-in for Pixies.Logger.Logger (the "Pixies" widget library the visualization tool was
 * written against; no registry serves it), written from its callers in kaos.kvt: prints each
 * message (or exception) to standard output.
 */
package Pixies.Logger;

public class Logger {

    public static void logout(Object message) {
        if (message instanceof Throwable) {
            ((Throwable) message).printStackTrace(System.out);
        } else {
            System.out.println("[KVT] " + message);
        }
    }
}
