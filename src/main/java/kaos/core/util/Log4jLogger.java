package kaos.core.util;

import org.apache.log4j.Level;

public class Log4jLogger
   extends Logger
{
   private org.apache.log4j.Logger _logger;
   
   public Log4jLogger(org.apache.log4j.Logger logger)
   {
      _logger = logger;
   }

   /**
    * Return a proper Level instance for this priority.
    *
    * @param priority one of the Logger level constants
    * @return the matching log4j Level, ERROR for unknown priorities
    */
   public static Level getPriority(int priority)
   {
      Level level = null;
      
      switch(priority)
      {
         case Logger.FATAL:
            level = Level.FATAL;
            break;
         case Logger.ERROR:
            level = Level.ERROR;
            break;
         case Logger.WARN:
            level = Level.WARN;
            break;
         case Logger.INFO:
            level = Level.INFO;
            break;
         case Logger.DEBUG:
            level = Level.DEBUG;
            break;
         default:
            level = Level.ERROR;
            break;
      }

      return level;
   }//getPriority

   public void logMessage(String msg, int level)
   {
      _logger.log(getPriority(level), msg);
   }

   public void logMessage(String msg, Throwable t, int level)
   {
      _logger.log(getPriority(level), msg, t);
   }

   /**
    * Asks log4j whether the mapped level would be logged by this category.
    */
   public boolean isEnabledFor(int level)
   {
      return _logger.isEnabledFor(getPriority(level));
   }
}//Log4jLogger
