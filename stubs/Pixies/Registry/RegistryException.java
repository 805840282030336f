/*
 * Stand-in for Pixies.Registry.RegistryException (see Pixies.Logger.Logger).
 */
package Pixies.Registry;

public class RegistryException extends Exception {

    public RegistryException(String message) {
        super(message);
    }
}
