/*
 * Creates a Logger for a given object; Logger.getLoggerFactory chooses which implementation is
 * used.
 */
package kaos.core.util;

public interface LoggerFactory
{
    public Logger getLogger(Object loggerObject);
}
