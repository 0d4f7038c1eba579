package FenraRel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the connection's log lines to its Logfile: a line is written when its level is at most
 * the Verbosity setting. Without a file it writes nothing.
 */
public class Logger2 implements Tracer
{
  private final String file;
  private final int verbosity;

  public Logger2(String file, int verbosity)
  {
    this.file = file;
    this.verbosity = verbosity;
  }

  public void log(int level, LogCategory category, String pattern, Object... args)
  {
    if (level <= this.verbosity) {
      write(level, category, args.length == 0 ? pattern : MessageFormat.format(pattern, args));
    }
  }

  /** Trace lines are written at the most detailed level, 5. */
  public void trace(String message)
  {
    log(5, LogCategory.QUERY, "{0}", message);
  }

  public void log(String message, LogLevel level)
  {
    log(level.verbosity, LogCategory.QUERY, "{0}", message);
  }

  public void logError(int level, LogCategory category, Throwable error)
  {
    log(level, category, "{0}", ErrorUtils.getMessage(error));
  }

  private synchronized void write(int level, LogCategory category, String message)
  {
    if (this.file == null) {
      return;
    }
    try {
      PrintWriter out = new PrintWriter(new FileWriter(this.file, true));
      try {
        out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + category + "\t" + message);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      // A log that cannot be written does not stop the work it describes.
    }
  }
}
