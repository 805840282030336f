package kaos.core.util;

/** Factory for KAoS simple logger -- see SimpleLogger class. */

public class SimpleLoggerFactory implements LoggerFactory {

    /**
     * Each call returns a new logger; only the name prefix is per instance.
     */
    public Logger getLogger (Object requestor) {
        return new SimpleLogger (requestor);
    }
}
