/*
 * Creates a fresh JavaLogger on every call, with no caching in the factory.
 */
package kaos.core.util;

public class JavaLoggerFactory
   implements LoggerFactory
{
    public JavaLoggerFactory() {}
    
    public Logger getLogger(Object loggerObject)
    {
        return new JavaLogger(loggerObject);
    }
}
