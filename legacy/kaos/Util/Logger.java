/*
 * Static, process-wide logger that prints messages to standard output or standard error when their
 * level passes a shared threshold. setLevel and setDestination change the shared state that
 * logMessage reads, and logMessage builds the writer itself if setDestination was never called.
 */
package KAoS.Util;

import java.io.PrintWriter;
import java.io.Serializable;

public class Logger implements Serializable {

  public static final int LEVEL_GENERAL = 1;
  public static final int LEVEL_MAJOR   = 2;
  public static final int LEVEL_CAPTAIN = 3;
  public static final int LEVEL_PRIVATE = 4;

  public static final int OUTPUT_STDOUT = 1;
  public static final int OUTPUT_STDERR = 2;

  private static PrintWriter currentOut_ = null;
  /**
   * Starts at LEVEL_GENERAL, so by default only level-1 messages print.
   */
  private static int currentLevel_ = LEVEL_GENERAL;
  private static int destination_ = OUTPUT_STDOUT;

  private Logger() {}

  public static void logMessage(String inString, int messageLevel) {
    String logMessage = inString;
    // Lower numbers pass more easily: at LEVEL_MAJOR (2) a level-1 message prints and a level-3
    // message is dropped.
    if (messageLevel <= currentLevel_) {
      if (currentOut_ == null) {
	System.err.println("Logger.logMessage: currentOut is null; resetting....");
	setDestination(destination_);
      }
      currentOut_.println(logMessage);
    }
  }

  public static int getDestination() {
    return destination_;
  }

  public static int getLevel() {
    return currentLevel_;
  }

  public static void setLevel(int level) {
    // Values outside 1 to 4 keep the previous level.
    if ((level >= LEVEL_GENERAL) && (level <= LEVEL_PRIVATE)) {
      currentLevel_ = level;
    }
    else {
      System.err.println("Logger.setLevel: Out-of-bounds error message level: " + level + ".");
    }
  }

  public static void setDestination(int destination) {
    switch (destination) {
    case OUTPUT_STDOUT:
      currentOut_ = new PrintWriter(System.out, true);
      break;
    case OUTPUT_STDERR:
      currentOut_ = new PrintWriter(System.err, true);
    }
    destination_ = destination; 
  }

}
