/*
 * Defines the logging API the project uses and picks its backend: getLoggerFactory builds a
 * factory lazily, and getLogger delegates every request to it. A factory set through
 * setLoggerFactory before the first lookup replaces that choice. One set later affects only
 * loggers requested afterwards.
 */
package kaos.core.util;

import java.io.Serializable;

public abstract class Logger
   implements Serializable
{
    private static final long serialVersionUID = -156363642677728718L;
    
    /**
     * Lower numbers are more severe. Each backend maps these five values and treats other ints its
     * own way.
     */
    public static final int FATAL = 1;
    public static final int ERROR = 2;
    public static final int WARN = 3;
    public static final int INFO = 4;
    public static final int DEBUG = 5;
    
    private static LoggerFactory _factory;

    public static void setLoggerFactory(LoggerFactory factory)
    {
       _factory = factory;
    }
    
    public static LoggerFactory getLoggerFactory()
    {
       if (_factory == null)
       {
          try
          {
             String classNameStr = "kaos.core.util.Log4jLoggerFactory";

             // Without the logger type property, or with a value matching neither name, the Log4j
             // factory stays chosen.
             if (System.getProperty(KAoSConfigurationParameters.LOGGER_TYPE) != null)
             {
                if (System.getProperty(KAoSConfigurationParameters.LOGGER_TYPE).equals(
                      KAoSConfigurationParameters.LOGGER_TYPE_LOG4J))
                {
                   classNameStr = "kaos.core.util.Log4jLoggerFactory";
                }
                else if (System.getProperty(KAoSConfigurationParameters.LOGGER_TYPE).equals(
                      KAoSConfigurationParameters.LOGGER_TYPE_JAVA))
                {
                   classNameStr = "kaos.core.util.JavaLoggerFactory";       
                }
             }
             
             // Reflection calls the public no-argument constructor, so both factory classes need
             // one.
             _factory = (LoggerFactory) Class.forName(classNameStr).
                getConstructor((Class[]) null).newInstance((Object[]) null);
             System.out.println("Using logger: " + classNameStr);
          }
          catch (Exception e)
          {
             // If the chosen factory can't be loaded or built, the java.util.logging factory is
             // tried. If that fails too, _factory stays null and getLogger throws
             // NullPointerException.
             try
             {
                _factory = (LoggerFactory) Class.forName(
                    "kaos.core.util.JavaLoggerFactory").
                   getConstructor((Class[]) null).newInstance(
                      (Object[]) null);
             System.out.println("Using logger: kaos.core.util.JavaLoggerFactory");                      
             }
             catch (Exception f)
             {
             }
          }
       }
       
       return _factory;
    }
    
    public static Logger getLogger(Object classObject)
    {
       return getLoggerFactory().getLogger(classObject);
    }

    /** Test if this category is enabled for the specified log level. */
    public abstract boolean isEnabledFor(int level);

    /** Log the message to the logger. */
    public abstract void logMessage(String message, int level);

    public abstract void logMessage(String message, Throwable t, int level);
}
