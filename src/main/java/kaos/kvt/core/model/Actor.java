/*
 * Holds only a private name, initialised to null, with no accessors.
 */
package kaos.kvt.core.model;

public class Actor {
    private String name = null;
}
