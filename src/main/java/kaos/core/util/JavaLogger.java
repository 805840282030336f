/*
 * Adapts the project's Logger to java.util.logging: each instance wraps the JDK logger named after
 * a class or string and maps the five integer levels onto JDK Level objects, three of them custom.
 * The first instance constructed also sets up the root logger's handlers and gives each of them
 * MyFormatter. The static _init flag lets later instances skip that setup.
 */
package kaos.core.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class JavaLogger
   extends Logger
{
   private static final long serialVersionUID = 7844667548959845257L;

   /**
    * The empty name gives the JDK root logger, whose handlers receive every named logger's records
    * by default.
    */
   private static java.util.logging.Logger _rootLogger =
      java.util.logging.Logger.getLogger("");

   private static final Level FATAL_LEVEL = new FatalLevel();
   private static final Level ERROR_LEVEL = new ErrorLevel();
   private static final Level DEBUG_LEVEL = new DebugLevel();
   
   private java.util.logging.Logger _logger;
   private String _classNameStr;
   private static boolean _init = false;
   
   public JavaLogger(Object loggerObject)
   {
      if (!_init)
      {
         boolean configFileMissing = false;
         String logConfigFile = null;
         
         Handler[] handlers = _rootLogger.getHandlers();
         // Handlers are only added when the root has none; existing ones are kept and just
         // reformatted below.
         if (handlers.length == 0)
         {
            boolean setupFileHandler = true;
            logConfigFile =
               System.getProperty("java.util.logging.config.file");
            if (logConfigFile != null)
            {
               File file = new File(logConfigFile);
               // When the config file exists, handlers are left to the logging configuration, so
               // no console handler is added here and the loop below has nothing to format.
               if (file.exists())
               {
                  setupFileHandler = false;
               }
               else
               {
                  configFileMissing = true;
               }
            }
            
            if (setupFileHandler)
            {
               handlers = new Handler[1];
               handlers[0] = new ConsoleHandler();
               
               // Only warnings and above go to the console
               handlers[0].setLevel(Level.WARNING);
               _rootLogger.addHandler(handlers[0]);
            }
         }
         
         for (int i = 0; i < handlers.length; i++)
         {
            handlers[i].setFormatter(new MyFormatter());
         }
         _init = true;
      
         // The missing-file warning is logged after the formatters are set, so it already appears
         // in MyFormatter's layout.
         if (configFileMissing)
         {
            _rootLogger.log(Level.WARNING,
               "Could not find logging config file: " + logConfigFile);
         }
      }
      
      // Logger name: a Class gives its full name, a String is used as is, and any other object
      // gives its class name. A null argument reaches the last branch and throws
      // NullPointerException.
      if (loggerObject instanceof Class)
      {
         _classNameStr = ((Class) loggerObject).getName();
      }
      else if (loggerObject instanceof String)
      {
         _classNameStr = (String) loggerObject;
      }
      else
      {
         _classNameStr = loggerObject.getClass().getName();
      }
         
      _logger = java.util.logging.Logger.getLogger(_classNameStr);
   }
   
   public boolean isEnabledFor(int levelInt)
   {
      Level level = getLevelForInt(levelInt);
      return _logger.isLoggable(level);
   }

   public void logMessage(String messageStr, int levelInt)
   {
      logMessage(messageStr, null, levelInt);
   }
   
   public void logMessage(String messageStr, Throwable t, int levelInt)
   {
      // The class name is passed as the record's source class, which MyFormatter prints; the
      // source method is left null.
      _logger.logp(
         getLevelForInt(levelInt), _classNameStr, null, messageStr, t);
   }

   private Level getLevelForInt(int levelInt)
   {
      Level level = null;
      
      switch (levelInt)
      {
         case Logger.FATAL:
            level = FATAL_LEVEL;
            break;
         case Logger.ERROR:
            level = ERROR_LEVEL;
            break;
         case Logger.WARN:
            level = Level.WARNING;
            break;
         case Logger.INFO:
            level = Level.INFO;
            break;
         case Logger.DEBUG:
            level = DEBUG_LEVEL;
            break;
         // Unknown ints map to Level.ALL, the lowest possible value, so such messages pass
         // isLoggable only when the logger's effective level is ALL.
         default:
            level = Level.ALL;
            break;
      }
      
      return level;
   }
   
   public static class MyFormatter
      extends Formatter
   {
      public String format(LogRecord logRecord)
      {
         // For example, an ERROR call from a.B with message x gives "ERROR - a.B : x" and a
         // newline, followed by the stack trace if one was attached.
         String logString = logRecord.getLevel() + " - " +
            logRecord.getSourceClassName() + " : " +
            logRecord.getMessage() + "\n";
   
         Throwable t = logRecord.getThrown();
         if (t != null)
         {
            try
            {
               StringWriter writer = new StringWriter();
               PrintWriter printWriter = new PrintWriter(writer);
               t.printStackTrace(printWriter);
               printWriter.close();
               logString += writer.toString();
            }
            catch (Exception e){}
         }
   
         return logString;
      }
   }
   
   private static class FatalLevel
      extends Level
   {
      private static final long serialVersionUID = 6427008001390719549L;

      public FatalLevel()
      {
         // SEVERE is 1000, so FATAL is 1001 and passes the console handler's WARNING (900)
         // threshold, as does ERROR at 1000. DEBUG, at FINE's 500, does not pass.
         super("FATAL", Level.SEVERE.intValue() + 1);
      }
   }
   
   private static class ErrorLevel
      extends Level
   {
      private static final long serialVersionUID = -7406762425711126023L;

      public ErrorLevel()
      {
         super("ERROR", Level.SEVERE.intValue());
      }
   }
   
   private static class DebugLevel
      extends Level
   {
      private static final long serialVersionUID = 7001282224823364831L;

      public DebugLevel()
      {
         super("DEBUG", Level.FINE.intValue());
      }
   }
}
